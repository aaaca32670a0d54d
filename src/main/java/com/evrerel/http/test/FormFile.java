/*
 * Holds one file for an upload: its name, content type and input stream, set by the constructor
 * and only read back afterwards. The stream is kept as given and is never read or closed here.
 */
package com.evrerel.http.test;

import java.io.InputStream;

/**
 * 上传的文件: 文件名, 内容类型和数据流
 */
public class FormFile {

	private String fileName;
	private String contentType;
	private InputStream inStream;

	public FormFile(String fileName, InputStream inStream, String contentType) {
		this.fileName = fileName;
		this.inStream = inStream;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public InputStream getInStream() {
		return inStream;
	}
}
