/*
 * writeTo wraps the destination stream so each write passes through and then reports the running
 * byte total to the listener. The count starts again from zero on every writeTo call.
 */
package com.lorvaro.camera;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart body that tells its listener how many bytes have been written, for the upload's
 * progress bar.
 */
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// The array form is overridden because FilterOutputStream's own version writes
				// byte by byte. This one passes the block on in one call and adds len once.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
