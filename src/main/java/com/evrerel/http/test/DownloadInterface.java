/*
 * Callback contract with one no-argument method, downloadFinish, for implementers to supply.
 */
package com.evrerel.http.test;

public interface DownloadInterface {
	 
	public void downloadFinish();

}
