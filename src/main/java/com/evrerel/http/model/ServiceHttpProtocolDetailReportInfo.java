/*
 * Collects HTTP test results in memory and appends them as GB2312-encoded text to two report files
 * whose paths come from TestSettings: a summary file and a detail file. fillHeader, fillSummary,
 * fillRecord and fillSecondsInfo only store rows in mheader or in the three lists. flush(fillType)
 * then writes one section and empties the list it drained. reset empties all lists but keeps the
 * instance usable. clear nulls the lists, header and context, so no fill or flush call may follow
 * it.
 */
package com.evrerel.http.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.evrerel.http.HttpActivity;
import com.evrerel.http.util.NetworkUtil;
import com.evrerel.http.util.StringUtil;
import com.evrerel.http.util.TestSettings;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ServiceHttpProtocolDetailReportInfo {

    /**
     * Used by fillHeader for the Wi-Fi service, network type, APN and IMSI lookups; clear sets it
     * to null.
     */
    protected Context mcontext;
    private static final String WRAP = "\r\n";

    public header mheader;
    /**
     * Only the first entry is written by flush(1), and the whole list is then emptied, so extra
     * summaries added between flushes are dropped.
     */
    public List<SummaryTitle> msumTitle;
    /**
     * Detail rows for individual transfers; drained by flush(2).
     */
    public List<Record> mrecHTTP;
    /**
     * Per-second samples; appended under the instance lock and drained under the same lock by
     * flushSeconds.
     */
    public List<SeconsInfo> everysecondsinfoList;

	public ServiceHttpProtocolDetailReportInfo(Context context) {
        mcontext = context;
		msumTitle = new ArrayList<>();
		mrecHTTP = new ArrayList<>();
		mheader = new header();
		everysecondsinfoList = new ArrayList<>();
	}

    /**
     * Fills the single shared header object, replacing any earlier values; buildHeaderInfo reads
     * it on flush(0), so this must run first. rssi, rssi2, net1sinr and net2sinr must be non-null,
     * because they are tested with contains/equals.
     */
    public void fillHeader(long timestamp, String gps, String gpsSpeed, String cell, String lac, String net1standard, String rssi, String net1sinr, String net2standard, String rssi2, String net2sinr,String wifirssi) {
        mheader.model = Build.MODEL;
        WifiManager wifi = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo winfo = wifi.getConnectionInfo();
            if (winfo != null) {
                // MAC address and SSID stay at their defaults when the Wi-Fi service or its
                // connection info is null.
                mheader.macAddr = winfo.getMacAddress();
                mheader.network_name = winfo.getSSID();
            }
        }
        mheader.time = UtilsMethod.sdFormat.format(timestamp);
        mheader.network = NetworkUtil.getCurrentNetworkType(mcontext);
        mheader.localIp = UtilsMethod.getLocalIP();
        mheader.publicIp = UtilsMethod.getExternalIP(TestSettings.OTSCloudServerIP);
        mheader.firmware = Build.VERSION.RELEASE;
        mheader.server = TestSettings.getServer();
        mheader.gps = gps;
        mheader.gpsSpeed = gpsSpeed;
        mheader.cid = cell;
        mheader.lac = lac;
        // A signal reading such as "-95dBm" is stored as "-95" so the report column holds only the
        // number.
        mheader.rssi = rssi.contains("dBm") ? rssi.replace("dBm", "") : rssi;
        mheader.rssi2 = rssi2.contains("dBm") ? rssi2.replace("dBm", "") : rssi2;
        mheader.wifirssi = wifirssi;
        mheader.net1standard = net1standard;
        // "N/A" is written as "--", the same placeholder the other report fields use.
        mheader.net1sinr = net1sinr.equals("N/A") ? "--" : net1sinr;
        mheader.net2standard = net2standard;
        mheader.net2sinr = net2sinr.equals("N/A") ? "--" : net2sinr;
        mheader.apn = UtilsMethod.getCurrentAPN(mcontext);
        mheader.mnc = UtilsMethod.getMNCByIMSI(UtilsMethod.getIMSI(mcontext), "--");
    }

	/**
	 * Builds one summary row and queues it for flush(1). The rssi, rssi2 and SINR arguments must
	 * be non-null and are normalised the same way as in fillHeader.
	 */
	public void fillSummary(String time, String nettype, String protocol, String method, long delay, String average, 
			String maxSpeed, String runseconds, String successRate, int successCount, int failCount, String url, String gps, String gpsSpeed, String cell, String lac, String net1standard, String rssi, String net1sinr, String net2standard, String rssi2, String net2sinr,String wifirssi,String fileSize) {
	    SummaryTitle sum = new SummaryTitle();
	    sum.time = time;
	    sum.nettype = nettype;
	    sum.protocol = protocol;
	    sum.method = method;
	    sum.delay = String.valueOf(delay);
	    sum.averageSpeed = average;
	    sum.maxSpeed = maxSpeed;
	    sum.runseconds = runseconds;
	    sum.successRate = successRate;
	    sum.successCount = String.valueOf(successCount);
	    sum.failCount = String.valueOf(failCount);
	    // The URL and file size are passed through StringUtil.formatJsonStr before they are placed
	    // in the comma-joined summary line.
	    sum.url = StringUtil.formatJsonStr(url);
	    sum.gps = gps;
		sum.gpsSpeed = gpsSpeed;
		sum.cid = cell;
		sum.lac = lac;
		sum.rssi = rssi.contains("dBm") ? rssi.replace("dBm", "") : rssi;
        sum.rssi2 = rssi2.contains("dBm") ? rssi2.replace("dBm", "") : rssi2;
        sum.wifirssi = wifirssi;
        sum.fileSize = StringUtil.formatJsonStr(fileSize);
		sum.net1standard = net1standard;
		sum.net1sinr = net1sinr.equals("N/A") ? "--" : net1sinr;
		sum.net2standard = net2standard;
		sum.net2sinr = net2sinr.equals("N/A") ? "--" : net2sinr;
	    msumTitle.add(sum);
	}

	/**
	 * Queues one transfer row for flush(2). Here rssi and netsinr are stored as given, with no
	 * "dBm" stripping or "N/A" mapping.
	 */
	public void fillRecord(String protocol, String type, String time, String speed, long delay, String downurl, boolean isSuccess, String seconds,String netstandard, String rssi, String netsinr,String gps, String gpsSpeed, String cell, String lac, String wifirssi,String filename) {
        Record rec = new Record();
        rec.time = time;
	    rec.rssi = rssi;
		rec.gps = gps;
        rec.speed = speed;
        rec.protocol = protocol;
	    rec.type = type;
        rec.delay = String.valueOf(delay);
        rec.speed = speed;
        rec.url = downurl;
	    // The success flag is stored as a localised word, taken from the "yi_cg" or "yi_sb" key.
	    rec.isSuccess = isSuccess ? getLanguage("yi_cg") : getLanguage("yi_sb");
	    rec.seconds = seconds;
		rec.gpsSpeed = gpsSpeed; 
		rec.cid = cell;
		rec.lac = lac;
		rec.wifirssi = wifirssi;
	    rec.filename = filename;
		rec.netstandard = netstandard;
		rec.netsinr = netsinr;
	    mrecHTTP.add(rec);
	}
	
	/**
	 * Synchronized with flushSeconds, so a sample added from another thread cannot land in the
	 * list while it is being written and cleared.
	 */
	public synchronized void fillSecondsInfo(String time, String speed, String gps, String gpsSpeed, String cid, String lac, String net1standard, String rssi, String net1sinr, String net2standard, String rssi2, String net2sinr,String wifirssi) {
            SeconsInfo seconsInfo = new SeconsInfo();
            seconsInfo.time = time;
            seconsInfo.speed = speed;
            seconsInfo.gps = gps;
	    	seconsInfo.gpsSpeed = gpsSpeed;
	    	seconsInfo.cid = cid;
	    	seconsInfo.lac = lac;
			seconsInfo.rssi = rssi.contains("dBm") ? rssi.replace("dBm", "") : rssi;
            seconsInfo.rssi2 = rssi2.contains("dBm") ? rssi2.replace("dBm", "") : rssi2;
	    	seconsInfo.wifirssi = wifirssi;
			seconsInfo.net1standard = net1standard;
			seconsInfo.net1sinr = net1sinr.equals("N/A") ? "--" : net1sinr;
			seconsInfo.net2standard = net2standard;
			seconsInfo.net2sinr = net2sinr.equals("N/A") ? "--" : net2sinr;
            everysecondsinfoList.add(seconsInfo);
	}

	// fillType: 0 header, 1 summary, 2 records, 3 test parameters, 4 per-second info
	public void flush(final int fillType, final boolean isMbps) {
		String abstractfilename = TestSettings.getReportDir();
		String detailfilename = TestSettings.getDetailReportDir();
		
		File abstractFile = new File(abstractfilename);
		
		// Only the summary file's parent directory is created here; if the detail file's directory
		// does not exist, its open fails and the method writes nothing.
		if (!abstractFile.getParentFile().exists()) {
			abstractFile.getParentFile().mkdirs();
		}
		FileOutputStream abstractfp;
		try {
			abstractfp = new FileOutputStream(abstractFile, true);
		} catch (FileNotFoundException e) {
			// If the summary file cannot be opened, nothing is written and every queued list is
			// kept.
			return;
		}
		File detailFile = new File(detailfilename);
		FileOutputStream detailfp = null;
		try {
			detailfp = new FileOutputStream(detailFile, true);
		} catch (FileNotFoundException e) {
			// The summary stream is already open at this point, so it is closed before returning
			// without writing.
			if (abstractfp != null) {
				try {
					abstractfp.close();
				} catch (IOException e1) {
					return;
				}
			}
			return;
		}
		// fp is the summary file; detailfp receives the per-transfer and per-second sections.
		FileOutputStream fp = abstractfp;
		switch (fillType) {
			case 0:
				String header = buildHeaderInfo();
				gb2312Write(header, fp);
				String unit = "Mbps";
				if (isMbps) {
					unit = "Mbps";
				} else {
					// Only the unit name changes here; the values stored by the fill methods are
					// not converted.
					unit = "Kbps";
				}
				// testType stays null when the request type is neither 0 nor 1.
				String testType = null;
				if(TestSettings.getRequestType() == 0){
					testType = getLanguage("cswj");
				}else if(TestSettings.getRequestType() == 1){
					testType = getLanguage("scdz");
				}
				// Column heading lines: the summary heading gets the test type and the unit twice,
				// and the detail heading gets the unit once.
				gb2312Write(getLanguage("er_log_1", testType,  unit,unit), fp);
				
				gb2312Write(getLanguage("er_log_2", unit), detailfp);
				break;
			case 1: 
				if (msumTitle.size() > 0) {
					SummaryTitle summ = msumTitle.get(0);
					String resultStr = summ.time + "," + summ.nettype + "," + summ.protocol + "," + summ.method + ","
							+ summ.url + "," + summ.runseconds + "," + summ.maxSpeed + "," + summ.averageSpeed + ","
							+ summ.delay + "," + summ.successCount + "," + summ.failCount + "," + summ.successRate + ","
							+ summ.gps + "," + summ.gpsSpeed + "," + summ.cid + "," + summ.lac + "," +summ.net1standard+","+summ.rssi+","+summ.net1sinr +","+summ.net2standard+","+summ.rssi2+","+summ.net2sinr+","+summ.wifirssi+","+summ.fileSize+ WRAP;
					gb2312Write(resultStr, fp);
				}
				// The list is emptied even when it held nothing or more than one row.
				msumTitle.clear();
			    break;
			case 2: 
				if (mrecHTTP.size() > 0) {
					flushRecord(mrecHTTP, detailfp);
				}
				mrecHTTP.clear();
			    break;
			case 3: 
				String paramInfo = buildParamInfo();
				gb2312Write(paramInfo,fp);
				break;
			case 4:	
				// Unlike section 2, clearing happens inside flushSeconds while the instance lock
				// is held.
				if(everysecondsinfoList != null && everysecondsinfoList.size() > 0){
					flushSeconds(everysecondsinfoList,detailfp);
				}
				break;
			default:
			    break;
		}
		if (abstractfp != null) {
			try {
				abstractfp.flush();
				abstractfp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (detailfp != null) {
			try {
				detailfp.flush();
				detailfp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns each sample into one comma-separated line, empties the shared list, then writes the
	 * whole batch to the detail file in one call.
	 */
	private synchronized void flushSeconds(List<SeconsInfo> secondsInfoList,FileOutputStream detailfp) {
		StringBuilder cell = new StringBuilder();
		for (int i = 0; i < secondsInfoList.size(); i++) {
			SeconsInfo seconsInfo = secondsInfoList.get(i);
			// an entry whose time is a line break marks a blank line
			if (seconsInfo.time.equals(WRAP)) {
				cell.append(WRAP);
			} else {
				cell.append(seconsInfo.time).append(",").append(seconsInfo.speed).append(",")
						.append(seconsInfo.gps).append(",").append(seconsInfo.gpsSpeed).append(",")
						.append(seconsInfo.cid).append(",").append(seconsInfo.lac).append(",")
						.append(seconsInfo.net1standard).append(",").append(seconsInfo.rssi).append(",")
						.append(seconsInfo.net1sinr).append(",").append(seconsInfo.net2standard).append(",")
						.append(seconsInfo.rssi2).append(",").append(seconsInfo.net2sinr).append(",")
						.append(seconsInfo.wifirssi).append(WRAP);
			}
		}
		// The list is emptied before the write, so samples are dropped rather than retried if the
		// write fails.
		if(secondsInfoList != null){
			secondsInfoList.clear();
		}
		gb2312Write(cell.toString(), detailfp);
	}

	/**
	 * Each header field is written as a localised label followed by its value on its own line; a
	 * blank line after the MNC separates the header from the heading lines that flush(0) writes
	 * next.
	 */
	private String buildHeaderInfo() {
		StringBuilder head = new StringBuilder(getLanguage("er_time") + mheader.time + WRAP);
		head.append(getLanguage("er_zdxh") + mheader.model + WRAP);
		head.append(getLanguage("er_osbb") + mheader.firmware + WRAP);
		head.append(getLanguage("er_gpswz") + mheader.gps + WRAP);
		head.append(getLanguage("er_gpssl") + mheader.gpsSpeed + WRAP);
		head.append(getLanguage("er_wllx") + mheader.network + WRAP);
		head.append(getLanguage("er_wlmc") + mheader.network_name + WRAP);
		head.append(getLanguage("er_fwqxx") + mheader.server + WRAP);
		head.append(getLanguage("er_zdnwdz") + mheader.localIp + WRAP);
		head.append(getLanguage("er_zdgwdz") + mheader.publicIp + WRAP);
		head.append(getLanguage("er_zdmacdz") + mheader.macAddr + WRAP);
		head.append(getLanguage("er_wl1xqxx") + mheader.cid + WRAP);
		head.append(getLanguage("er_wl2xqxx") + mheader.lac + WRAP);
		head.append(getLanguage("er_wl1wlzs") + mheader.net1standard + WRAP);
		head.append(getLanguage("er_wl1xhqd") + mheader.rssi + WRAP);
		head.append(getLanguage("er_wl1sinr") + mheader.net1sinr + WRAP);
		head.append(getLanguage("er_wl2wlzs") + mheader.net2standard + WRAP);
		head.append(getLanguage("er_wl2xhqd") + mheader.rssi2 + WRAP);
		head.append(getLanguage("er_wl2sinr") + mheader.net2sinr + WRAP);
		head.append(getLanguage("er_wifixhqd") + mheader.wifirssi + WRAP);
		head.append(getLanguage("logversion") + TestSettings.OTSVersionName + TestSettings.logVersion + WRAP);
		head.append(getLanguage("apn") + mheader.apn + WRAP);
		head.append(getLanguage("mnc") + mheader.mnc + WRAP + WRAP);
		return head.toString();
	}
	
	/**
	 * Describes the configured test from TestSettings: direction, run time, threads, buffer size
	 * in bytes, save-file flag, file list, address type and upload address.
	 */
	private String buildParamInfo(){
        StringBuilder builder = new StringBuilder();
		builder.append("\r\n--- Test Scenario ---\r\n");
		builder.append(getLanguage("er_cslx")
				+ (TestSettings.getRequestType() == 0 ? getLanguage("er_xz") : getLanguage("er_sc")))
				.append(WRAP);
		builder.append(getLanguage("er_cscs") + TestSettings.getRunTime()).append(WRAP);
		builder.append(getLanguage("er_xcs") + TestSettings.getThreadNum()).append(WRAP);
		builder.append(getLanguage("er_hcqdx") + TestSettings.getBuffersize())
				.append("B").append(WRAP);
		builder.append(getLanguage("er_sfbcxzwj") + (TestSettings.getSavefile() == 0 ? getLanguage("er_f") : getLanguage("er_s"))).append(WRAP);
		// substring(1, length - 1) drops the first and last characters; for a list's toString
		// these are the brackets, so "[a.zip, b.zip]" becomes "a.zip, b.zip".
		String upOrDownFileListString = HttpActivity.upOrDownFileList.toString();
		if(TestSettings.getRequestType() == 1){
			builder.append(getLanguage("cswj") + upOrDownFileListString.substring(1, upOrDownFileListString.length() - 1))
			.append(WRAP);
		}
		builder.append(getLanguage("addressType") + TestSettings.getAddrtype()).append(WRAP);
		// The file list is labelled with a different key for request type 0 than for type 1. The
		// upload address line that follows is written only when getPostserver() returns a
		// non-empty string.
		if(TestSettings.getRequestType() == 0){
			builder.append(getLanguage("er_cswj") + upOrDownFileListString.substring(1, upOrDownFileListString.length() - 1))
			.append(WRAP);
		}if(!"".equals(TestSettings.getPostserver())){
			builder.append(getLanguage("er_scdz") + TestSettings.getPostserver()).append(WRAP);
		}
		return builder.toString();
	}
	
	/**
	 * Writes one comma-separated line per transfer in a fixed column order; the order must match
	 * the "er_log_2" heading written by flush(0). The caller clears the list afterwards.
	 */
	private void flushRecord(List<Record> realRec, FileOutputStream writer) {
		StringBuilder cell = new StringBuilder();
		for (int i = 0; i < realRec.size(); i++) {
			Record rec = realRec.get(i);
			cell.append(rec.time).append(",").append(rec.protocol).append(",").append(rec.type).append(",")
					.append(rec.url).append(",")
					.append(rec.seconds).append(",").append(rec.speed).append(",")
					.append(rec.delay).append(",").append(rec.isSuccess).append(",") 
					.append(rec.gps).append(",").append(rec.gpsSpeed ).append(",")
					.append(rec.cid).append(",").append(rec.lac ).append(",")
					.append(rec.netstandard).append(",").append(rec.rssi).append(",").append(rec.netsinr).append(",")
					.append(rec.wifirssi).append(",").append(rec.filename)
					.append(WRAP);
		}
		gb2312Write(cell.toString(),writer);
	}

	public void readDetailFile(long timestamp) {
	}

    /**
     * Encodes the string as GB2312 and writes all of its bytes. Encoding or I/O errors are printed
     * and not thrown, so flush goes on to the next step.
     */
    protected void gb2312Write(String str, FileOutputStream writer) {
        try {
            writer.write(str.getBytes("GB2312"), 0, str.getBytes("GB2312").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Empties all three queues but keeps the header, context and lists, so the instance can be
	 * filled again.
	 */
	public void reset() {
	    msumTitle.clear();
	    mrecHTTP.clear();
	    if(everysecondsinfoList != null){
	        everysecondsinfoList.clear();
	    }
	}

	/**
	 * Final teardown. After this the lists and mheader are null, so the fill methods, flush and
	 * reset must not be called again.
	 */
	public void clear() {
		if (msumTitle != null) {
			msumTitle.clear();
			msumTitle = null;
		}
		if (mrecHTTP != null) {
			mrecHTTP.clear();
			mrecHTTP = null;
		}
		if(everysecondsinfoList != null){
			everysecondsinfoList.clear();
			everysecondsinfoList = null;
			}
		mheader = null;
		mcontext = null;
	}

	/**
	 * Plain holder for the device and network fields written once at the top of the summary file.
	 * The four network fields have no initial value and print as "null" until fillHeader sets
	 * them.
	 */
	public class header {
		public String time = "";
		public String model = "";
		public String firmware = "";
		public String gps = "--";
		public String gpsSpeed = "--";
		public String network = "";
		public String network_name = "CMCC/CMNET";
		public String server = "";
		public String localIp = "";
		public String publicIp = "";
		public String macAddr = "";
		public String cid = "";
		public String lac = "";
        public String rssi2 = "";
		public String rssi = "";
		public String wifirssi = "";
		public String net1standard;
		public String net1sinr;
		public String net2standard;
		public String net2sinr;
		public String mnc = "";
		public String apn = "";
	}

	/**
	 * One summary row; its fields map in order to the comma-joined line built in flush(1).
	 */
	public class SummaryTitle {
		public String time = "";
		public String nettype = "";
		public String protocol = "";
		public String method = "";
		public String runseconds = "";
		public String maxSpeed = "";
		public String averageSpeed = "";
		public String delay = "";
		public String successRate = "";
		public String successCount;
		public String failCount;
		public String url = "";
		public String gps;
		public String gpsSpeed = "--";
		public String cid = "";
		public String lac = "";
		public String net1standard;
		public String rssi = "";
		public String net1sinr;
		public String net2standard;
		public String rssi2 = "";
		public String net2sinr;
		public String wifirssi = "";
		public String fileSize = "";
	}

	/**
	 * One transfer row for the detail file; rssi2 is never set by fillRecord and is not written by
	 * flushRecord.
	 */
	public class Record {
		public String time;
		public String type;
		public String protocol;
		public String url;
		public String seconds;
		public String speed;
		public String delay;
		public String isSuccess;
		public String gps;
		public String gpsSpeed = "--";
		public String cid = "";
		public String lac = "";
		public String rssi = "";
		public String rssi2 = "";
		public String netstandard;
		public String netsinr;
		public String wifirssi = "";
		public String filename = "";
	}

	/**
	 * One per-second sample. A time equal to "\r\n" turns the entry into a blank-line marker when
	 * it is written.
	 */
	public class SeconsInfo {
		public String time;
		public String speed;
		public String gps;
		public String gpsSpeed = "--";
		public String cid = "";
		public String lac = "";
		public String rssi = "";
		public String rssi2 = "";
		public String net1standard;
		public String net1sinr;
		public String net2standard;
		public String net2sinr;
		public String wifirssi = "";
	}

	/**
	 * Both overloads hand the key, and any format arguments, to HttpActivity.getLanguage, which
	 * supplies every localised label and heading in the reports.
	 */
	public static String getLanguage(String key, Object... param) {
        return HttpActivity.getLanguage(key, param);
    }
public static String getLanguage(String key) {
    return HttpActivity.getLanguage(key);
}
}
