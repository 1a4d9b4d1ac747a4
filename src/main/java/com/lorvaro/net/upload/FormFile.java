package com.lorvaro.net.upload;

import java.io.File;

/**
 * One file part of a multipart upload: its file name, the file, the form field it goes under and
 * its content type.
 */
public class FormFile {

	final String fileName;
	final File file;
	final String parameterName;
	final String contentType;

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}
}
