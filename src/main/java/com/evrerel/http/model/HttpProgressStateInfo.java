/*
 * Holds one snapshot of an HTTP test's progress as display-ready strings and renders it as a
 * pipe-separated line. The ifReturnDetail flag picks the shape: a "detail" line with file size,
 * ping delay, elapsed time and current speed, or a "result" line with URL, test result and average
 * speed. Labels come from the LanguageManager singleton, so toString depends on it being
 * available.
 */
package com.evrerel.http.model;

import com.evrerel.http.util.LanguageManager;

public class HttpProgressStateInfo {
	private boolean ifReturnDetail;  //是否是实时详单
	/**
	 * Not read by toString; the "detail" or "result" prefix there comes from ifReturnDetail alone.
	 */
	private String resultType;  //结果种类
	private String testLastingTime;  //当前测试时长（s）
	private String fileLenth;  //当前下载文件大小（Mbits）
	private String singlePingDelay;  //ping时延（ms）
	private String speedNow;  //当前速率（Mbps）
	private String url;  //文件url
	private String testResult;  //测试结果
	private String averageSpeed;  //平均速率 
	
	
	/**
	 * Starts in detail mode with every measurement set to "--", so toString gives a complete line
	 * before any setter is called.
	 */
	public HttpProgressStateInfo() {
		ifReturnDetail = true;
		resultType = "detail";
		testLastingTime = "--";
		fileLenth = "--";
		singlePingDelay = "--";
		speedNow = "--";
		url = "--";
		testResult = "--";
		averageSpeed = "--";
	}
	

	public boolean isIfReturnDetail() {
		return ifReturnDetail;
	}
	public void setIfReturnDetail(boolean ifReturnDetail) {
		this.ifReturnDetail = ifReturnDetail;
	}
	
	public String getResultType() {
		return resultType;
	}


	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public String getTestLastingTime() {
		return testLastingTime;
	}

	public void setTestLastingTime(String testLastingTime) {
		this.testLastingTime = testLastingTime;
	}

	public String getFileLenth() {
		return fileLenth;
	}
	public void setFileLenth(String fileLenth) {
		this.fileLenth = fileLenth;
	}

	public String getSinglePingDelay() {
		return singlePingDelay;
	}

	public void setSinglePingDelay(String singlePingDelay) {
		this.singlePingDelay = singlePingDelay;
	}

	public String getSpeedNow() {
		return speedNow;
	}
	public void setSpeedNow(String speedNow) {
		this.speedNow = speedNow;
	}


	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTestResult() {
		return testResult;
	}
	public void setTestResult(String testResult) {
		this.testResult = testResult;
	}
	public String getAverageSpeed() {
		return averageSpeed;
	}
	public void setAverageSpeed(String averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	
	
	public String toString() {
		StringBuilder output;
		String[] resultTypes = new String[] {"detail","result"};
		if (ifReturnDetail) {
			// With the constructor defaults this gives "detail" followed by four localized
			// entries, each given "--", all joined by "|".
			output = new StringBuilder().append(resultTypes[0]).append("|")
					.append(LanguageManager.getInstance().getString("fileLenthName", getFileLenth()))
					.append("|")
					.append(LanguageManager.getInstance().getString("timedelayname", getSinglePingDelay())).append("|")
					.append(LanguageManager.getInstance().getString("testLastingTimename", getTestLastingTime())).append("|")
					.append(LanguageManager.getInstance().getString("speedNowname", getSpeedNow()));
		} else {
			// Unlike the other fields, the test result is appended after its label instead of
			// being passed into getString, so the language resource does not format it.
			output =  new StringBuilder().append(resultTypes[1]).append("|")
					.append(LanguageManager.getInstance().getString("urlname", getUrl())).append("|")
					.append(LanguageManager.getInstance().getString("testResultname")).append(getTestResult()).append("|")
					.append(LanguageManager.getInstance().getString("averageSpeedname", getAverageSpeed()));
		}
		return output.toString();
	}
}
