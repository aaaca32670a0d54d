package com.evrerel.http.test;

import java.io.InputStream;

/**
 * 上传的文件: 文件名, 内容类型和数据流
 */
public class FormFile {

	private String filname;
	private String contentType;
	private InputStream inStream;

	public FormFile(String filname, InputStream inStream, String contentType) {
		this.filname = filname;
		this.inStream = inStream;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public String getContentType() {
		return contentType;
	}

	public InputStream getInStream() {
		return inStream;
	}
}
