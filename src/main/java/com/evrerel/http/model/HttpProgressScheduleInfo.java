/*
 * Holds the counters and display strings for one HTTP transfer test and renders them as a single
 * "|"-delimited progress line. Callers set the run total, the current file number, the repeat
 * count and the percent of the current transfer. getGlobalTestPercent derives the overall percent
 * from those counters and stores the formatted result back into globalTestPercent. toString calls
 * that getter, so every rendering refreshes the stored overall percent.
 */
package com.evrerel.http.model;

import com.evrerel.http.util.TestSettings;
import com.evrerel.monitorlibrary.util.UtilsMethod;

public class HttpProgressScheduleInfo {
	private static final String DOLLAR = "$";
	/**
	 * Number of transfers in the whole test, used as the divisor in getGlobalTestPercent; while it
	 * is 0 the overall percent stays at whatever string was last stored.
	 */
	private int runTotalTimes = 0;
	private int nowDownOrUpFileNum = 0;
	private int nowRepeatTime = 0;
	/**
	 * Percent of the current transfer on a 0–100 scale; it is weighted by 1/runTotalTimes in the
	 * overall figure.
	 */
	private double thisTimePercent = 0.0;
	private String fileSize = "--";
	private String delay = "--";
	private String testDuration = "--";
	private String speed = "--";
	private String globalTestPercent = "--";
    
	
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	public String getDelay() {
		return delay;
	}
	public void setDelay(String delay) {
		this.delay = delay;
	}
	
	public String getSpeed() {
	    return speed;
    }
	public void setSpeed(String speed) {
	    this.speed = speed;
    }
	/**
	 * The getter computes as well as returns: it overwrites globalTestPercent whenever
	 * runTotalTimes is non-zero, so a value passed to setGlobalTestPercent survives only while
	 * runTotalTimes is 0.
	 */
	public String getGlobalTestPercent() {
		if(runTotalTimes!=0){
			double singleFinishedPercent = 1.0 / runTotalTimes ;
			// Finished runs count as (fileNum * repeat - 1) whole shares, plus a partial share for
			// the current run; e.g. total 4, file 1, repeat 2, current 50 gives 100*0.25*1 +
			// 50*0.25 = 37.5.
			double globalTestPercentNum = 100.0 * singleFinishedPercent * (nowDownOrUpFileNum * nowRepeatTime - 1 ) + thisTimePercent * singleFinishedPercent;
			// Values past 100 are reported as 99.99, not 100.
			if(globalTestPercentNum>100){
				globalTestPercentNum = 99.99;
			}
			globalTestPercent = UtilsMethod.decFormat.format(globalTestPercentNum);
		}
	    return globalTestPercent;
    }
	public void setGlobalTestPercent(String globalTestPercent) {
	    this.globalTestPercent = globalTestPercent;
    }
	public int getRunTotalTimes() {
	    return runTotalTimes;
    }
	public void setRunTotalTimes(int runTotalTimes) {
	    this.runTotalTimes = runTotalTimes;
    }
	public int getNowDownOrUpFileNum() {
	    return nowDownOrUpFileNum;
    }
	public void setNowDownOrUpFileNum(int nowDownOrUpFileNum) {
	    this.nowDownOrUpFileNum = nowDownOrUpFileNum;
    }
	public int getNowRepeatTime() {
	    return nowRepeatTime;
    }
	public void setNowRepeatTime(int nowRepeatTime) {
	    this.nowRepeatTime = nowRepeatTime;
    }
	public double getThisTimePercent() {
	    return thisTimePercent;
    }
	public void setThisTimePercent(double thisTimePercent) {
	    this.thisTimePercent = thisTimePercent;
    }
	
	// Progress line: "|" + fields separated by "$" + "|progress"; the last field is 1 for request type 0, else 0
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("|")
				.append(getFileSize()).append("(MB)").append(DOLLAR)
				.append(getDelay()).append("(ms)").append(DOLLAR)
				.append(testDuration).append(DOLLAR)
				.append(getSpeed()).append("(Mbps)").append(DOLLAR)
				.append(getGlobalTestPercent()).append("(%)").append(DOLLAR)
				.append(getThisTimePercent()).append("(%)").append(DOLLAR)
				.append(TestSettings.getRequestType() == 0 ? "1" : "0").append("|progress");
		return result.toString();
	}

}
