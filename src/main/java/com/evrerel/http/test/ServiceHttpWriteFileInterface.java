/*
 * Callback that both writer threads call only after every buffer is written without IOException.
 */
package com.evrerel.http.test;

public interface ServiceHttpWriteFileInterface {
	
	public void writeFinish();

}
