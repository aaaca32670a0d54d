/*
 * Keeps the HTTP test's configuration as process-wide static state with built-in defaults, read
 * and written through static getter and setter pairs plus a few public fields. Nothing is per
 * instance, so a setter changes the value every later reader in the same class loader sees.
 * Setters store values as given, with no validation or synchronization, and they must run before
 * the readers if the defaults are not wanted.
 */
package com.evrerel.http.util;

public class TestSettings {	
	/**
	 * These public fields have no default and stay null until code assigns them directly.
	 */
	public static String OTSDetailReportDir;
	public static String OTSVersionName;
	public static String OTSCloudServerIP = "203.0.113.20";
	public static String taskItemChildFileName;
	
	private static String taskitemid = "03001";
	private static int runTime = 1;
	private static int threadNum = 1;
	private static int requestType = 0;
	/**
	 * reportDir and detailReportDir start with the same path, so both name one file until either
	 * is set.
	 */
	private static String reportDir = "/mnt/sdcard/ots/xxx.csv";
	private static String detailReportDir = "/mnt/sdcard/ots/xxx.csv";
	private static int addrtype = 0;
	private static String addr = "httpfile.txt";
	private static String taskitemname = "HTTP";
	private static boolean isMbps = true;
	private static String tempDir = "/mnt/sdcard/ots";
	/**
	 * postserver and realserver start with the same URL but are separate fields, so setting one
	 * leaves the other unchanged.
	 */
	private static String postserver = "http://203.0.113.10:3337/cgi-bin/upload.cgi";
	private static String realserver = "http://203.0.113.10:3337/cgi-bin/upload.cgi";
	/**
	 * There is a getter but no setter, so this value changes only by direct assignment. It starts
	 * equal to OTSCloudServerIP, yet assigning either field does not update the other.
	 */
	public  static String server =  "203.0.113.20";
	/**
	 * The byte count is stored as given, and no check here rejects zero or negative sizes.
	 */
	private static int buffersize = 4096;//Bytes
	private static int savefile = 1;
	private static int random = 0;
	private static int waitSecondsBeforeStart = 0;
	
	public static String logVersion = "_10";///log version value
	/**
	 * Null until assigned, like the other unset public fields above.
	 */
	public static String OTSCloudServerPort;
	
	public static int getRequestType() {
		return requestType;
	}
	public static void setRequestType(int requestType) {
		TestSettings.requestType = requestType;
	}
	public static String getReportDir() {
		return reportDir;
	}
	public static void setReportDir(String reportDir) {
		TestSettings.reportDir = reportDir;
	}
	public static String getDetailReportDir() {
		return detailReportDir;
	}
	public static void setDetailReportDir(String detailReportDir) {
		TestSettings.detailReportDir = detailReportDir;
	}
	public static String getTaskitemid() {
		return taskitemid;
	}
	public static void setTaskitemid(String taskitemid) {
		TestSettings.taskitemid = taskitemid;
	}
	
	public static int getAddrtype() {
		return addrtype;
	}
	public static void setAddrtype(int addrtype) {
		TestSettings.addrtype = addrtype;
	}
	public static String getAddr() {
		return addr;
	}
	public static void setAddr(String addr) {
		TestSettings.addr = addr;
	}
	public static String getTaskitemname() {
		return taskitemname;
	}
	public static void setTaskitemname(String taskitemname) {
		TestSettings.taskitemname = taskitemname;
	}

	public static boolean isMbps() {
		return isMbps;
	}
	public static void setMbps(boolean isMbps) {
		TestSettings.isMbps = isMbps;
	}


	public static void setRunTime(int runTime) {
		TestSettings.runTime = runTime;
	}
	public static int getRunTime() {
		return runTime;
	}
	
	public static void setThreadNum(int threadNum) {
		TestSettings.threadNum = threadNum;
	}
	public static int getThreadNum() {
		return threadNum;
	}
	
	public static String getTempDir() {
		return tempDir;
	}
	public static void setTempDir(String tempDir) {
		TestSettings.tempDir = tempDir;
	}
	public static String getServer() {
		return server;
	}
	

	public static int getBuffersize() {
		return buffersize;
	}
	public static void setBuffersize(int buffersize) {
		TestSettings.buffersize = buffersize;
	}

	public static int getSavefile() {
		return savefile;
	}
	public static void setSavefile(int savefile) {
		TestSettings.savefile = savefile;
	}
	
	public static String getPostserver() {
		return postserver;
	}
	public static void setPostserver(String postserver) {
		TestSettings.postserver = postserver;
	}
	public static String getRealserver() {
		return realserver;
	}
	public static void setRealserver(String realserver) {
		TestSettings.realserver = realserver;
	}
	
	public static int getRandom() {
		return random;
	}
	public static void setRandom(int random) {
		TestSettings.random = random;
	}
	
	/**
	 * Stored as a plain int count of seconds, with no range check, so a negative value is kept as
	 * set.
	 */
	public static int getWaitSecondsBeforeStart() {
		return waitSecondsBeforeStart;
	}

	public static void setWaitSecondsBeforeStart(int waitSecondsBeforeStart) {
		TestSettings.waitSecondsBeforeStart = waitSecondsBeforeStart;
	}
}
