/*
 * Declares the lifecycle of an HTTP capacity test: setup from an Android Context and Bundle,
 * execution, completion polling, stop and teardown, plus getters for status lists, KPI strings and
 * summary or detail reports.
 */
package com.evrerel.http;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/** 
 * interface of Http
 */
public interface CapacityInterface
{
	public List<String> checkStatus2();

	public void executeTest();

	public boolean isTestFinish();

	public List<String> obtainDetailReportInfo();

	public String obtainFinalKPI();

	public String obtainProgressKPI();

	public String obtainSectionKPI();

	public List<String> obtainSummaryReportInfo();

	public String setup4test(Context context, Bundle bundle);

	public void stopTask();

	public void teardown4test();

}
