/*
 * Gives the HTTP GET form of the base test: runTest builds a Downloader from the server URL, the
 * TestSettings temp directory, the thread count, the handler and this object.
 */
package com.evrerel.http.test;

import android.os.Handler;

import com.evrerel.http.util.TestSettings;

/**
 * HTTP 下载类
 */
public class ServiceTestHttpGetObject extends ServiceTestBaseObject {

	
	public ServiceTestHttpGetObject(String server, String testtype,
			int threadCount, Handler handler) {
		super(server, testtype, threadCount, handler);
		
	}

	@Override
	public void runTest() {
		new Downloader(this.serverURL, TestSettings.getTempDir(), this.threadNum, this.handler,this);
	}

}
