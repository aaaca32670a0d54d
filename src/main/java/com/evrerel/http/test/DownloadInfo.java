/*
 * Mutable holder of four public int fields, with no behaviour of its own.
 */
package com.evrerel.http.test;

public class DownloadInfo {
	
	public int startPos;
	public int endPos;
	public int amount;
	public int index;
	
}
