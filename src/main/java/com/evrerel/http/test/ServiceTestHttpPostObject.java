/*
 * Test object whose runTest builds a ServiceTestHttpPostThread from its settings.
 */
package com.evrerel.http.test;

import android.os.Handler;

public class ServiceTestHttpPostObject extends ServiceTestBaseObject {

	public ServiceTestHttpPostObject(String serverURLParam,
			String testTypeParam, int threadNumParam,Handler handler) {
		super(serverURLParam, testTypeParam, threadNumParam, handler);
	}

	@Override
	public void runTest() {
		// Passing this hands the new thread a reference back to this object.
		new ServiceTestHttpPostThread(serverURL, threadNum, handler,this);
	}

	

}
