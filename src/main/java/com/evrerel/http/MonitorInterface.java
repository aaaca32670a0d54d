/*
 * Declares a monitoring test lifecycle matching the capacity one, but reports progress through two
 * string getters in place of KPI and report getters.
 */
package com.evrerel.http;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public interface MonitorInterface {
	public List<String> checkStatus2();
	
	public void executeTest();
	
	public boolean isTestFinish();
	
	public String progressSchedule();
	
	public String progressState();
	
	public String setup4test(Context context, Bundle bundle);
	
	public void stopTask();
	
	public void teardown4test();
}
