/*
 * post builds in memory the multipart head and the closing tail. The head holds one part per text
 * field plus the file part's header. post takes Content-Length from those byte counts and the
 * file's length. It then writes the request line, headers, head, streamed file and tail on one
 * socket. readReply reads until the server closes the connection, which the Connection: close
 * header asks for. It then checks the status and unwraps a plain or chunked body.
 */
package com.lorvaro.net.upload;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Sends a multipart/form-data POST over a plain socket: the text fields, then the file, and returns
 * the body of the reply (null unless the server answers 200).
 */
public class SocketHttpRequester {

	/**
	 * Each part starts with -- and this boundary, and the body ends with -- boundary --.
	 */
	private static final String BOUNDARY = "---------7d4a6d158c9";

	public static String post(String path, Map<String, String> params, FormFile file) throws Exception {
		StringBuilder head = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			head.append("--").append(BOUNDARY).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
					.append(entry.getValue()).append("\r\n");
		}
		head.append("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(file.parameterName)
				.append("\"; filename=\"").append(file.fileName).append("\"\r\n")
				.append("Content-Type: ").append(file.contentType).append("\r\n\r\n");
		// The length counts encoded bytes, not characters, so a Chinese character in a field value
		// adds 3.
		byte[] before = head.toString().getBytes("UTF-8");
		byte[] after = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		long length = before.length + file.file.length() + after.length;

		URL url = new URL(path);
		// A URL with no port uses 80.
		int port = url.getPort() == -1 ? 80 : url.getPort();
		Socket socket = new Socket(url.getHost(), port);
		try {
			OutputStream out = socket.getOutputStream();
			// getFile keeps the path and the query, for example /up/file.do?x=1.
			out.write(("POST " + url.getFile() + " HTTP/1.1\r\n"
					+ "Host: " + url.getHost() + ":" + port + "\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
					+ "Content-Length: " + length + "\r\n"
					+ "Connection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(before);
			// The file is copied in 4 KB blocks, so it never has to fit in memory.
			InputStream in = new FileInputStream(file.file);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(after);
			out.flush();
			return readReply(socket.getInputStream());
		} finally {
			socket.close();
		}
	}

	/** The body of an HTTP/1.1 reply read to the end of the connection; null unless its status is 200. */
	private static String readReply(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		byte[] reply = bos.toByteArray();
		// ISO-8859-1 maps each byte to one char, so indexes in text equal byte offsets in reply.
		// The UTF-8 slicing below relies on this.
		String text = new String(reply, "ISO-8859-1");
		int split = text.indexOf("\r\n\r\n");
		// The second space-separated word of the status line is the code, for example 200 in
		// "HTTP/1.1 200 OK".
		if (!text.startsWith("HTTP/1.") || split < 0 || !text.split(" ")[1].equals("200")) {
			return null;
		}
		int pos = split + 4;
		// Header names are matched regardless of case by lower-casing the whole head.
		if (!text.substring(0, split).toLowerCase().contains("transfer-encoding: chunked")) {
			return new String(reply, pos, reply.length - pos, "UTF-8");
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while (true) {
			int eol = text.indexOf("\r\n", pos);
			// Each chunk starts with its size in hex on its own line, so "1a" means 26 bytes. CRLF
			// follows both the size line and the data, hence the +2 twice. A size of 0 ends the
			// body.
			int size = Integer.parseInt(text.substring(pos, eol).trim(), 16);
			if (size == 0) {
				return body.toString("UTF-8");
			}
			body.write(reply, eol + 2, size);
			pos = eol + 2 + size + 2;
		}
	}
}
