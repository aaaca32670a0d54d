/*
 * Callback contract whose single method, remoteUrlDownResult, receives one String.
 */
package com.evrerel.http.test;

public interface ServiceGetRemoteurlInterface {
	
	public void remoteUrlDownResult(String str);

}
