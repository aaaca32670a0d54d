/*
 * Runs an HTTP download or upload throughput test as a monitoring task that a host drives through
 * setup4test, executeTest, progress and status polling, and teardown4test. setup4test reads JSON
 * parameters into the static TestSettings and starts two looper threads. On the first, TestHandler
 * receives delay and file-size messages and, through message 3, creates the GPS and signal
 * helpers. On the second, handRun writes per-second and final detail-report rows. executeTest
 * waits for the helpers, builds the file list and starts WorkThread, which repeats each file
 * through ServiceTestFactory, samples speed every second, and logs summaries and a KPI line.
 * isFinish turns true when finishReport runs after WorkThread ends, or when the test stops before
 * WorkThread starts.
 */
package com.evrerel.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.evrerel.http.model.HttpProgressScheduleInfo;
import com.evrerel.http.model.HttpProgressStateInfo;
import com.evrerel.http.model.ServiceHttpProtocolDetailReportInfo;
import com.evrerel.http.test.ServiceGetRemoteurlInterface;
import com.evrerel.http.test.ServiceGetRemoteurlThread;
import com.evrerel.http.test.ServiceTestFactory;
import com.evrerel.http.util.FileUtil;
import com.evrerel.http.util.LanguageManager;
import com.evrerel.http.util.NetworkUtil;
import com.evrerel.http.util.OTSLog;
import com.evrerel.http.util.TestSettings;
import com.evrerel.monitorlibrary.util.GetGPS;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;
import com.evrerel.report.map.db.bean.BDMapMessage;
import com.evrerel.report.map.db.bean.TDownload;
import com.evrerel.report.map.db.util.BDDaoHelpImpl;
import com.evrerel.report.map.db.util.ReportMapCRUDUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http业务监控任务类
 */
public class HttpActivity implements MonitorInterface{
	
	//============================================================
	private static LanguageManager language;
	//============================================================
	private boolean isFinish = true;
	/**
	 * Set by setup4test and cleared by teardown4test, so it must not be used after teardown.
	 */
	private Context mContext;
	/**
	 * Created by TestHandler message 3 on the test looper thread; WorkThread does not start
	 * measuring until this is non-null.
	 */
	private GetGPS mGps;
	/**
	 * Static and created by TestHandler message 3; executeTest polls it, and the static
	 * getMessageEnd reads it.
	 */
	private static UtilInterfaceMethod uiInterfaceMethod;

	/**
	 * Built by setFileList; each entry is a URL to download or a local file path to upload, and
	 * each entry is run runTime times.
	 */
	public static ArrayList<String> upOrDownFileList;	//所有要下载的文件列表
	/**
	 * Lines of local.txt beside the parameter file; a random entry is the fallback when a remote
	 * URL lookup returns "failed".
	 */
	public static ArrayList<String> localFileList;	//本地文件列表
	private Bundle bundle;
	private String taskItemParamPath;
	/**
	 * setTestMethod treats every value other than 0 as post.
	 */
	private int requestType = 0;//请求类型：0:get 1:post 
	/**
	 * Copied from TestSettings at the end of parseHttpParams; WorkThread waits until this many
	 * transfer threads report stopped.
	 */
	private int threadNum;//线程数
	/**
	 * Number of repeats for each file in the list.
	 */
	private int runTime;//运行次数
	/**
	 * Byte length from TestHandler message 2; it is the denominator of the progress percentage and
	 * the size shown in summaries.
	 */
	private int fileLength;//文件大小
	/**
	 * Set by message 2 and appended to the download result line, then reset to "" after each
	 * repeat.
	 */
	private String filename = "";//文件名
	private String networkType;//网络制式
	private String currTestType;//当前测试类型
	private String testMethod;//测试方式
	/**
	 * Section ids passed to mDetail.flush to choose which part of the detail report is written.
	 */
	public int HEADER = 0;
	public int SUMMARYTITLE = 1;
	public int RECORD = 2;
	public int PARAM = 3;
	public int SCONDSINFO = 4;
	
	//============================================================

	//语言环境编码
	private String OTSLanguageCode = "";

	/**
	 * Separator between the fields of the KPI string built by getKpiString.
	 */
	private static final String DOLLAR = "$";
	/**
	 * 工作线程
	 */
	private WorkThread workThread;
	/**
	 * 实时更新界面数据
	 */
	private HttpProgressScheduleInfo httpProgressScheduleInfo;
	/**
	 * HTTP当前任务的实时数据:延时,吞吐量,已消耗流量，已运行次数等
	 */
	private HttpProgressStateInfo httpProgressStateInfo;
	
	/**
	 * 是否为OTS测试模式
	 */
	private boolean isOTSTest = true;
	/**
	 * 服务器延时
	 */
	private long singlePing;
	/**
	 * 服务器延时1
	 */
	private long delayTime = 0;
	/**
	 * 服务器The average delay延时1
	 */
	private long totaldelayTime = 0;
	/**
	 * 是否为本地停止
	 */
	private boolean islocalFinish;
	/**
	 * 测试单位：吞吐量*
	 */
	private String unit;
	/**
	 * 单次开始下载的时间
	 */
	long singleStartTestTime;
	/**
	 * 记录报表
	 */
	private ServiceHttpProtocolDetailReportInfo mDetail;
	/**
	 * 初始化Handler消息
	 */
	private Handler handRun = null;
	
	/**
	 * 处理关闭消息的handle
	 */
	Handler stopHandler = null;
	
	/**
	 * Its only message quits the TestHandler looper thread; teardown4test sends it.
	 */
	private Handler stopTestHandler = null;

	/**
	 * Result of setup4test: "success", or "fail" when parameter parsing throws JSONException.
	 */
	private String strResult = null;
	
	/**
	 * 是否为下载实单字段
	 */
	private String isSuccessForKpi ="fail";
	/**
	 * 测试失败原因
	 */
	private String failReason = "(I do not know)";
	/**
	 * 合计流量
	 */
	private double totalSendBytes = 0;
	
	/**
	 * Kept so the looper threads stay referenced; they end only when teardown4test sends their
	 * quit messages.
	 */
	private Thread initHandlerThread=null;
	private Thread initTestHandlerThread=null;
	/**
	 * The fixed 3-second sleep below is the only wait for handRun and stopHandler to be assigned
	 * on the new thread before setup4test continues.
	 */
	private void initHandlerThread() {
		initHandlerThread=new Thread(){
			
			public void run()
			{
				// Looper.prepare must run before the Handlers are created, because a Handler built
				// without a Looper argument binds to the current thread's looper.
				Looper.prepare();
				initHandlerAction();
				// Any message to stopHandler quits this looper, after the reports queued before it. teardown4test sends it.
				stopHandler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						Looper.myLooper().quit();
					}
					
				};
				// Blocks this thread and dispatches report messages until stopHandler quits the
				// looper.
				Looper.loop();
			}
		};
		initHandlerThread.start();
		
		try {
			// An interrupt only shortens the wait; the exception is ignored.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Must be called on a thread with a prepared looper. Message 11 carries a one-element Double[]
	 * speed for a per-second row, and message 22 closes the reports.
	 */
	public void initHandlerAction(){
		handRun = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 11) {
					updateReport((Double[])msg.obj);
				} else if(msg.what == 22) {
					finishReport();
				}
			}
		};
	}
	
	/**
	 * 进行数据变量初始化
	 * @param context,paramBundle
	 * @return String
	 */
	@Override
	public String setup4test(Context context, Bundle paramBundle) {
		// Context and bundle are kept for later steps; the bundle keys below overwrite static
		// TestSettings values only when present.
		mContext = context;
		bundle = paramBundle;
		try {
			
		//定义测试时的消息处理器
				initTestHandlerThread=new Thread(){
					
					// Held so stopTestHandler can quit this looper once; it is set to null
					// afterwards so a second quit message does nothing.
					Looper myLooper=null;
					
					public void run()
					{
						Looper.prepare();
						myLooper=Looper.myLooper();
						// The handler is bound to this thread's looper, and message 3 is queued at
						// once, so GPS and signal helpers are built here as soon as Looper.loop
						// starts.
						testHandler=new TestHandler(myLooper);
						if(testHandler==null){
							strResult = "fail";
						}else{
							Message msg=new Message();
							msg.what=3;
							testHandler.sendMessage(msg);
						}
						
						// Any message to stopTestHandler quits this looper. teardown4test sends it.
						stopTestHandler = new Handler(){

							@Override
							public void handleMessage(Message msg) {
								if(myLooper != null){
									myLooper.quit();
									myLooper = null;
								}
							}
							
						};
						Looper.loop();
						
					}
				};
				// The test thread starts first; initHandlerThread then blocks this call for 3
				// seconds while the report thread sets up.
				initTestHandlerThread.start();
				initHandlerThread();
				
				
			// mDetail accumulates and writes the detail report sections selected by HEADER,
			// SUMMARYTITLE, RECORD, PARAM and SCONDSINFO.
			mDetail = new ServiceHttpProtocolDetailReportInfo(context);
			if(bundle.getString("taskItemOutputPath") != null){
				TestSettings.setReportDir(bundle.getString("taskItemOutputPath"));
			}
			
			if(bundle.getString("taskItemOutputDetailReportPath") != null){
				TestSettings.setDetailReportDir(bundle.getString("taskItemOutputDetailReportPath"));
			}else{
				// Without an explicit path, the detail directory is derived from the report
				// directory. For example, ".../summary/x" becomes ".../detail/x"; every occurrence
				// of "summary" is replaced.
				TestSettings.setDetailReportDir(TestSettings.getReportDir().replace("summary", "detail"));
			}
			
			if(bundle.getString("taskItemTempPath") != null){
				TestSettings.setTempDir(bundle.getString("taskItemTempPath"));
			}
			
			if(bundle.getString("OTSCloudServerIP") != null){
				TestSettings.OTSCloudServerIP = bundle.getString("OTSCloudServerIP");
			}

			if(bundle.getString("OTSCloudServerPort") != null){
				TestSettings.OTSCloudServerPort = bundle.getString("OTSCloudServerPort");
			}
			
			if(bundle.getString("taskItemChildFileName") != null){
				TestSettings.taskItemChildFileName = bundle.getString("taskItemChildFileName");
			}
				
			if(bundle.getString("DetailReportPath")!=null) {
				TestSettings.OTSDetailReportDir = bundle.getString("DetailReportPath");
			}
			
			if(bundle.getString("OTSVersionName")!=null) {
				TestSettings.OTSVersionName = bundle.getString("OTSVersionName");
			}
			
			OTSLanguageCode = bundle.getString("OTSLanguageCode");

			language = LanguageManager.getInstance();
			language.init(HttpActivity.class, OTSLanguageCode);

			// The parameter file path is also used by setFileList, which looks for the list file
			// and local.txt in the same directory.
			taskItemParamPath = bundle.getString("taskItemParamPath");
			File dir = new File(taskItemParamPath);
			String params = FileUtil.ReadFile(dir);
			
			OTSLog.e("setup4test", "--parseParams start--");
			// A JSONException from here lands in the catch below, while both looper threads
			// started above keep running until teardown4test.
			parseParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
			// Failure leaves isFinish true, so a host polling isTestFinish sees the task as done.
			isFinish = true;
			strResult = "fail";
			return strResult;
		}
		//=================================参数初始化==========================================================
		this.isFinish = false;
		this.islocalFinish = false;
		// Progress objects are created only on success; progressSchedule and progressState read
		// them.
		httpProgressScheduleInfo = new HttpProgressScheduleInfo();
		httpProgressStateInfo =new HttpProgressStateInfo();
		
		strResult = "success";
		
		return strResult;
	}

	/**
	 * 解析Json参数
	 * @param params
	 * @throws JSONException
	 */
	public void parseParams(String params) throws JSONException {
		// Throws JSONException when the text is not a JSON object, which setup4test turns into
		// "fail".
		JSONObject json = new JSONObject(params);
		parseHttpParams(json);
	}
	
	/**
	 * 解析网络Json参数
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public void parseHttpParams(JSONObject json) throws JSONException {
		// isOTSTest is always true here, so OTS keys are matched case-insensitively in any order. A
		// missing key leaves the earlier TestSettings value as it was.
		if(isOTSTest) { //OTS测试参数获取，键名不区分大小写
			JSONObject jsonObj = null;
			
			Iterator<String> iteratorout  = json.keys();
			
			while (iteratorout.hasNext()) {
				
				String keyout = iteratorout.next();
				
				// Only the task name, task id and the nested parameter object are read at this
				// level; other keys are ignored.
				if(keyout.equalsIgnoreCase("taskitemname")){
					TestSettings.setTaskitemname(json.getString(keyout));
				}
				else if(keyout.equalsIgnoreCase("taskitemid")){
					TestSettings.setTaskitemid(json.getString(keyout));
				}
				else if(keyout.equalsIgnoreCase("taskitempara")){
					jsonObj = json.getJSONObject(keyout);
				}
			}
			
			// Without a nested parameter object, no test parameter is changed. Inside it, getInt
			// throws JSONException for a non-numeric value, which aborts setup.
			if(jsonObj != null){
				Iterator<String> iteratorin = jsonObj.keys();
				while (iteratorin.hasNext()) {
					String keyin = iteratorin.next();
					if(keyin.equalsIgnoreCase("addrtype")){
						TestSettings.setAddrtype(jsonObj.getInt(keyin));
					}
					else if(keyin.equalsIgnoreCase("filename")){
						TestSettings.setAddr(jsonObj.getString(keyin));
					}
					else if(keyin.equalsIgnoreCase("buffersize")){
						TestSettings.setBuffersize(jsonObj.getInt(keyin));
					}
					else if(keyin.equalsIgnoreCase("save")){
						TestSettings.setSavefile(jsonObj.getInt(keyin));
					}
					else if(keyin.equalsIgnoreCase("postserver")){
						TestSettings.setPostserver(jsonObj.getString(keyin));
					}
					else if(keyin.equalsIgnoreCase("waitSecondsBeforeStart")){
						TestSettings.setWaitSecondsBeforeStart(jsonObj.getInt(keyin));
					}
					else if(keyin.equalsIgnoreCase("requesttype")){
						TestSettings.setRequestType(jsonObj.getInt(keyin));
					}
					else if(keyin.equalsIgnoreCase("threadnum")){
						TestSettings.setThreadNum(jsonObj.getInt(keyin));
					}
					else if(keyin.equalsIgnoreCase("runtime")){
						TestSettings.setRunTime(jsonObj.getInt(keyin));
					}
				}
			}
		}
		else { //非OTS测试参数获取
			// In this branch filename, requesttype, threadnum and runtime are required and throw
			// when missing; the wrapped keys only log, and waitSecondsBeforeStart falls back to 0.
			TestSettings.setTaskitemname(json.getString("taskitemname"));
			TestSettings.setTaskitemid(json.getString("taskitemid"));
			OTSLog.e("parseParams", "--parseParams--");			
			JSONObject jsonObj = json.getJSONObject("taskitempara");
			TestSettings.setAddr(jsonObj.getString("filename"));

			try {
				TestSettings.setAddrtype(jsonObj.getInt("addrtype"));				
			} catch (Exception e) {
				OTSLog.e("parseParams", "no key addrtype");
			}

			try {
				TestSettings.setBuffersize(jsonObj.getInt("buffersize"));
			} catch (Exception e) {
				OTSLog.e("parseParams", "no key buffersize");
			}
			
			try {
				TestSettings.setSavefile(jsonObj.getInt("save"));
			} catch (Exception e) {
				OTSLog.e("parseParams", "no key save");
			}
			
			try {
				TestSettings.setPostserver(jsonObj.getString("postserver"));
			} catch (Exception e) {
				OTSLog.e("parseParams", "no key postserver");
			}
			
			try {
				TestSettings.setWaitSecondsBeforeStart(jsonObj.getInt("waitSecondsBeforeStart"));
			} catch (Exception e) {
				OTSLog.e("parseParams", "no key waitSecondsBeforeStart");
				TestSettings.setWaitSecondsBeforeStart(0);
			}
			
			TestSettings.setRequestType(jsonObj.getInt("requesttype"));
			TestSettings.setThreadNum(jsonObj.getInt("threadnum"));
			TestSettings.setRunTime(jsonObj.getInt("runtime"));
		}
		// runTime and threadNum are copied into fields because WorkThread reads the fields, not
		// TestSettings.
		runTime = TestSettings.getRunTime();
		threadNum = TestSettings.getThreadNum();
	}


	/**
	 * 执行网络测试入口
	 * @param 无
	 * @return 无
	 */
	@Override
	public void executeTest() {
		//====================================初始化网络测试参数及工具类===========================================
		if(ServiceTestFactory.events != null) {
			// Clears log events left from an earlier run before new ones are added.
			ServiceTestFactory.events.clear();
		}
		
		// Blocks until message 3 on the TestHandler thread has created uiInterfaceMethod, checking
		// once a second.
		while(uiInterfaceMethod == null){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		setTestMethod();
		// setTestMethod must run first because it builds upOrDownFileList. For example, runTime 3
		// with 2 files gives 6 total runs.
		httpProgressScheduleInfo.setRunTotalTimes(TestSettings.getRunTime() * upOrDownFileList.size());
		setMbps();
		
		// A wait of 0 starts at once; otherwise one log line with the current network is written
		// about every second.
		int waitSeconds = TestSettings.getWaitSecondsBeforeStart();
		if(waitSeconds == 0) {
			sendLog(getLanguage("yi_log_1", testMethod), false, 1);
		} else {
			sendLog(getLanguage("yi_log_2", testMethod, waitSeconds), false, 1);
			long startTime = System.currentTimeMillis();
			long currentTime = 0;
			int index = 1;
			boolean isstart = true;
			// The loop ends when waitSeconds have passed or stopTask sets islocalFinish.
			// currentTime starts at 0, so the first check always passes.
			while(isstart && currentTime - startTime < waitSeconds * 1000 && !islocalFinish){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// If the helper is still null, it is created on this thread so the network query
				// below has an object to call.
				if(uiInterfaceMethod == null){
					uiInterfaceMethod = new UtilInterfaceMethod(mContext,OTSLanguageCode);
				}
				String netWork = uiInterfaceMethod.GetNet1();
				sendLog(getLanguage("yi_log_3", index, netWork), false, 2);
				currentTime = System.currentTimeMillis();
				index += 1;
			}
			
		}
		
		// A stop during the wait ends the task without starting WorkThread.
		if(islocalFinish) { 
			// Because the wait was stopped, WorkThread never starts, so isFinish is set here
			// instead of in finishReport.
			isFinish = true;
		}else {
			if(!NetworkUtil.isNetworkAvailable(mContext)){
				isFinish = true;
				sendLog(getLanguage("yi_wlyc"), false, 1);
				isSuccessForKpi = "fail";
				failReason = "(" + getLanguage("yi_wlyc") + ")";
			}else{
				// The factory's finish flag and the delay accumulators are reset before WorkThread
				// starts, because its repeat loop stops on that flag.
				ServiceTestFactory service = ServiceTestFactory.getInstance();
				service.setFinish(false);
				singlePing = 0;
				delayTime = 0;
				totaldelayTime = 0;
				workThread = new WorkThread();
				workThread.start();
			}
		}
	}

	/**
	 * 设置测试方式
	 */
	public void setTestMethod() {
		// requestType is set before setFileList because it decides whether list entries get the
		// temp-directory prefix.
		requestType=TestSettings.getRequestType();
		if(requestType == 0){
			currTestType = "get";
			testMethod = getLanguage("yi_xz");
		}else{
			currTestType = "post";
			testMethod = getLanguage("yi_sc");
		}
		
		setFileList();
	}
	
	private void setFileList(){
		upOrDownFileList=new ArrayList<String>();
		// caseRoot is the parameter file's directory with its trailing slash; for example,
		// "/a/b/param.json" gives "/a/b/".
		String caseRoot = taskItemParamPath.substring(0, taskItemParamPath.lastIndexOf("/") + 1); 
		//读取上传/下载文件配置文件
		if(TestSettings.getAddrtype() == 0){
			// Address type 0 means the address is the single entry: a URL for download, or a file
			// name under the temp directory for upload.
			if(requestType == 0) {
				upOrDownFileList.add(TestSettings.getAddr());
			} else {
				upOrDownFileList.add(TestSettings.getTempDir() + File.separator + TestSettings.getAddr());
			}
		}else{
			// Any other address type treats the address as a list file in caseRoot, with one entry
			// per line.
			readDownFile(caseRoot, requestType, upOrDownFileList);
		}
		
		// local.txt is read for both request types; it feeds the fallback when a remote URL lookup
		// fails.
		readLocalFile(caseRoot, requestType);
		
		ServiceTestFactory service =ServiceTestFactory.getInstance();
		service.setUpOrDownFileList(upOrDownFileList);
	}
	
	public void readDownFile(String caseRoot, int requestType, ArrayList<String> upOrDownFileList){
		FileReader fr;
		try {
			// A missing or unreadable list file is only printed, leaving the list empty so
			// WorkThread runs no file.
			fr = new FileReader(caseRoot+TestSettings.getAddr());
			BufferedReader br=new BufferedReader(fr);  
			String pathString = null;  
			// For upload, each line is a file name under the temp directory; download lines are
			// used as they are.
			while ((pathString = br.readLine()) != null) {
				if(requestType == 1) {
					upOrDownFileList.add(TestSettings.getTempDir() + File.separator + pathString);
				} else {
					OTSLog.e("pathString", "pathString------>" + pathString);
					upOrDownFileList.add(pathString);
				}
			}
			br.close();
			fr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void readLocalFile(String caseRoot, int requestType){
		// A new empty list is made first, so a missing local.txt leaves an empty list and disables
		// the fallback.
		localFileList = new ArrayList<String>();
		FileReader fr;
		try {
			File localFile = new File(caseRoot + "local.txt");
			if(localFile.exists()){
				fr = new FileReader(localFile);
				BufferedReader br=new BufferedReader(fr);
				String pathString = null;
				while ((pathString = br.readLine()) != null) {
					localFileList.add(pathString);
				}
				br.close();
				fr.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置速率单位为Mbps
	 */
	private void setMbps() {
		// The network type is stored for the summary rows that WorkThread writes.
		networkType=NetworkUtil.getCurrentNetworkType(mContext);
		
		// Mbps is set unconditionally here, which fixes unit and the speed scale for the whole
		// run.
		TestSettings.setMbps(true);
		unit="Mbps";
	}

	/**
	 * 停止HTTP测试
	 * @return 无
	 */
	@Override
	public void stopTask() {
		// islocalFinish is checked by the wait loop and by WorkThread between files and repeats.
		// isFinish is not set here; it comes later from finishReport.
		islocalFinish = true;
		
		if(mGps != null) mGps.removeGpsListener();
		
		// These factory flags end a transfer in progress and stop the WorkThread repeat loop,
		// which tests isFinish on the factory.
		ServiceTestFactory.getInstance().stopTest();
		ServiceTestFactory.getInstance().setFinish(true);
		ServiceTestFactory.getInstance().setStart(false);
	}

	/**
	 * 返回当前HTTP业务日志信息
	 * @return List<String>
	 */
	@Override
	public List<String> checkStatus2() {
		// The last event is logged for tracing only.
		if(ServiceTestFactory.events.size() > 0) {
			OTSLog.e("123456", ServiceTestFactory.events.get(ServiceTestFactory.events.size()-1));
		}
		// The factory's static list itself is returned, so the caller sees it change as logging
		// continues.
		return ServiceTestFactory.events;
	}

	/**
	 * 返回当前任务状态，是否执行完毕
	 * @return Boolean
	 */
	@Override
	public boolean isTestFinish() {
		return isFinish;
	}
	
	@Override
	public void teardown4test() {
		// The transfer is stopped before the resources it uses are released below.
		ServiceTestFactory.getInstance().stopTest();
		ServiceTestFactory.getInstance().setFinish(true);
		ServiceTestFactory.getInstance().setStart(false);
	
	
		if(ServiceTestFactory.events!=null) {
			ServiceTestFactory.events.clear();
		}
		
		if(mGps!=null){
			mGps.removeGpsListener();
			mGps = null;
		}

		if(upOrDownFileList!=null){
			upOrDownFileList.clear();
			upOrDownFileList = null;
		}
		
		if(localFileList!=null){
			localFileList.clear();
			localFileList = null;
		}
		
		// The quit message ends the TestHandler looper thread; the reference is cleared so a
		// second teardown sends nothing.
		if(stopTestHandler!=null){
			stopTestHandler.sendEmptyMessage(0);
			stopTestHandler = null;
		}
		
		
		if(mDetail != null){
			mDetail.clear();
			mDetail = null;
		}
		language = null;
		
		if(uiInterfaceMethod != null){		
			uiInterfaceMethod.removeSignal();
			uiInterfaceMethod = null;
		}
		
		// The report looper quits only after it handles this message, so report messages queued
		// before it run first.
		if(stopHandler!=null) {
			stopHandler.sendEmptyMessage(0);
			stopHandler = null;
		}
		
		// The map database helper is closed while mContext is still set, since mContext is nulled
		// on the next line.
		ReportMapCRUDUtil.getInstance(mContext, TestSettings.OTSDetailReportDir).close();
		mContext = null;
		
		// After this, getLanguage cannot be called until setup4test runs again.
		LanguageManager.clearInstance();
		httpProgressStateInfo = null;
        httpProgressScheduleInfo = null;
		workThread = null;
		testHandler = null;
		handRun = null;
		
		ServiceTestFactory.getInstance().clear();
	}
	
	/**
	 * 汇总输出结果包括总时间、日志显示信息和最大速率
	 * @param time,runSeconds,averageSpeed,maxSpeed,failedTime
	 * @return String
	 */
	private String updateTotalInfo(int time, double runSeconds, String averageSpeed, String maxSpeed, int failedTime) {
		// Builds a multi-part summary text. The average delay uses integer division; for example,
		// delayTime 300 over 3 runs gives "100ms".
		DecimalFormat df3=new DecimalFormat("#.##");
		
		DecimalFormat df4 = new DecimalFormat("0.00");
		String totalSecond = df4.format(runSeconds)+"s";
		String times = getLanguage("yi_log_18", String.valueOf(time)); 
		String successRate = getSuccessRate(time,failedTime);
		String avedelay = (delayTime/time)+"ms";
		double holeBytes = singleFileUpOrDownBytes();
		// Bytes per MiB. For example, 5242880 bytes gives "5MB".
		double formatTotalBytes = holeBytes/(1024 * 1024.0);
		String totalBytes = df3.format(formatTotalBytes)+"MB";
		
		StringBuilder builder = new StringBuilder();
		builder.append(getLanguage("yi_log_19", totalSecond));
		builder.append(getLanguage("yi_log_20", times));
		if(requestType == 0){
			builder.append(getLanguage("yi_log_21", totalBytes));
		}else{
			builder.append(getLanguage("yi_log_22", totalBytes));
		}
		builder.append("  " + getLanguage("yi_log_23", successRate));
		builder.append("  " + getLanguage("yi_log_24", avedelay));
		builder.append("  " + getLanguage("yi_log_33", maxSpeed+unit));
		builder.append("  " + getLanguage("yi_log_25", averageSpeed+unit));
		
		return builder.toString();
	}
	
	/**
	 * 返回单次下载文件的大小
	 * @return double
	 */
	private double singleFileUpOrDownBytes(){
		double holeBytes;
		// While the factory is finished, the current file's send bytes are added to the cumulative
		// bytes; otherwise only the cumulative count is used.
		if(ServiceTestFactory.getInstance().isFinish()){
			holeBytes = ServiceTestFactory.getInstance().getSendOrGetBytes()+ServiceTestFactory.getInstance().getSingleFileSendBytes();
		}else{
			holeBytes = ServiceTestFactory.getInstance().getSendOrGetBytes();
		}
		return holeBytes;
	}
	
	/**
	 * 下载文件大小转成MB字符串
	 * @return String
	 */
	private String parseFileLengthToMB(int fileLength){
		String totalBytes = "";
		// Converts bytes to MiB. For example, 1048576 bytes gives 1, formatted with
		// UtilsMethod.decFormat.
		double formatTotalBytes = fileLength/(1024 * 1024.0);
		totalBytes = UtilsMethod.decFormat.format(formatTotalBytes);
		return totalBytes;
	}
	
	/**
	 * 将下载的字节转成相应数据
	 * @param fileLength
	 * @return String
	 */
	private String parseFileLengthToString(int fileLength){
		String totalBytes = "";
		DecimalFormat df3=new DecimalFormat("#.##");
		// Converts bytes to megabits. For example, 1048576 bytes times 8 over 1048576 gives "8".
		totalBytes = df3.format(fileLength * 8 / (1024.0 * 1024));
		return totalBytes;
	}
	
	/**
	 * 单次汇总输出结果包括字节、日志显示信息和平均速率
	 * @param time,fileLength,averageSpeed,isSuccess,delay
	 * @return String
	 */
	private String getSingleTimeRunInfo(int time,int fileLength,String averageSpeed,boolean isSuccess,long delay) {
		// For example, 2621440 bytes is 2.5 MiB and gives "2.5MB".
		double formatTotalBytes =fileLength/(1024 * 1024.0);
		DecimalFormat df3=new DecimalFormat("#.##");
		String totalBytes = df3.format(formatTotalBytes)+"MB";
		
		StringBuilder builder = new StringBuilder();
		builder.append(getLanguage("yi_log_29", time, testMethod));
		builder.append(getLanguage("yi_log_28", totalBytes)+",");
		
		String language = isSuccess? getLanguage("yi_cg"):getLanguage("yi_sb");
		builder.append(getLanguage("yi_csjg") + language + ",");
		// Marks the repeat as closed in the progress state; WorkThread sets the flag back to true
		// at the start of the next repeat.
		httpProgressStateInfo.setIfReturnDetail(false);
		httpProgressStateInfo.setTestResult(language);
		builder.append(getLanguage("yi_log_30", delay));
		builder.append(getLanguage("yi_log_25", averageSpeed));
		httpProgressStateInfo.setAverageSpeed(averageSpeed);
		
		return builder.toString();
	}
	
	/**
	 * 获取下载成功率
	 * @param runTime,failedTime
	 * @return String
	 */
	private String getSuccessRate(int runTime,int failedTime) {
		// Integer percentage rounded down. For example, 3 runs with 1 failure gives 200/3 = 66,
		// which is "66%".
		return (runTime - failedTime) * 100 / runTime + "%";
	}
	
	/**
	 * 返回当前WiFi信号强度
	 * @return String
	 */
	public String getwifiSingal(){
		WifiManager mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		int wifiSignal = mWifiInfo.getRssi();
		// RSSI in dBm is shown only when strictly between -130 and -10. For example, -65 gives
		// "-65" and -5 gives "--".
		return ((wifiSignal < -10 && wifiSignal > -130) ? String.valueOf(wifiSignal) : "--");
	}
	
	private class TestHandler extends Handler{
		
		/**
		 * The handler runs on the looper passed in, which is the test thread made in setup4test.
		 */
		public TestHandler(Looper looper){
			super(looper);
		}
		
		/**
		 * 处理网络延时，下载文件信息，GPS及信号工具初始化等消息
		 * @Param msg 消息对象，what=1,处理网络延时;what=2下载开始时间和文件大小;what=3初始化GPS和信号工具;
		 * @return 无
		 */
		@Override
		public void handleMessage(Message msg) {
			// All three cases run on the test looper thread, so they do not overlap with one
			// another.
			switch (msg.what) {
			// The delay in ms is kept as the last value, added to delayTime (reset after each
			// file) and added to totaldelayTime (kept for the whole task).
			case 1:
				singlePing =(Long) msg.obj;
				delayTime +=  (Long) msg.obj;
				totaldelayTime+= (Long) msg.obj;
				httpProgressStateInfo.setSinglePingDelay(singlePing+"");
				httpProgressScheduleInfo.setDelay(singlePing+"");
				break;
			// The start time and length of the transfer that just began; WorkThread uses the start
			// time for elapsed time and the length for percentages.
			case 2:
				Bundle bundle = msg.getData();
				singleStartTestTime = bundle.getLong("startDown");
				fileLength = bundle.getInt("fileLength");
				filename = bundle.getString("filename");
				
				httpProgressStateInfo.setFileLenth(parseFileLengthToString(fileLength));
				httpProgressScheduleInfo.setFileSize(parseFileLengthToMB(fileLength));
				break;
			// Creating uiInterfaceMethod here is what releases the wait loop in executeTest.
			case 3:
				mGps = new GetGPS(mContext);
				if(mGps != null){
					mGps.registerGpsListener();
				}
				uiInterfaceMethod = new UtilInterfaceMethod(mContext, OTSLanguageCode);
				break;
			}
		}
	}
	
	/**
	 * 记录日志信息
	 * @return 无
	 */	
	public static synchronized void sendLog(String msg, boolean isShowEnd, int isShowHoleTime){
		// Synchronized so that executeTest and WorkThread add log events one at a time.
		ServiceTestFactory.sendLog(msg, isShowEnd, isShowHoleTime);
	}
	
	/**
	 * 获取日志结尾的网络信息
	 * @return String
	 */
	public static String getMessageEnd(){
		// Needs uiInterfaceMethod to have been created by message 3.
		return "\n" + uiInterfaceMethod.GetNet1();
	}

	/**
	 * 获取语言环境key值
	 * @return String
	 */
	public static String getLanguage(String key,Object...param) {
		// Needs language to have been set in setup4test; teardown4test sets it to null.
		return language.getString(key,param);
	}	
	public static String getLanguage(String key) {
		return language.getString(key);
	}

	/**
	 * 插入监控数据到地图上
	 * @param startTime_mapdb
	 * @param type
	 * @param startLat_mapdb
	 * @param startLon_mapdb
	 * @param fileSize_mapdb
	 * @param webAddress
	 * @param speed_avg_mapdb
	 * @param speed_max
	 * @param delay_avg_mapdb
	 * @param successRate_mapdb
	 * @return 无
	 */
	private void insertInfo2ReportMapDB(long startTime_mapdb,String type,double startLat_mapdb,double startLon_mapdb,String fileSize_mapdb,String webAddress,String speed_avg_mapdb,String speed_max,String delay_avg_mapdb,String successRate_mapdb){
		OTSLog.e("TAG", "-http--webAddress---"+webAddress+"---speed_max---"+speed_max);
		try
        {
                // The other package's context gives access to its "StreetInfo" preferences for
                // city and street. If that package is absent, NameNotFoundException skips the
                // whole insert.
                Context context = mContext.createPackageContext("com.evrerel.autotest.speedtest", Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences sharedPreferences = context.getSharedPreferences("StreetInfo",Context.MODE_WORLD_READABLE);
                
                TDownload data = new TDownload();
                data.setId(startTime_mapdb+"");
    			data.setTime(UtilsMethod.getSimpleDateFormat7(startTime_mapdb));
    			data.setType(type);
    			// Coordinates arrive as degrees times 1e6 and are divided back. For example,
    			// 39904200 becomes 39.9042.
    			data.setLat(startLat_mapdb/1e6);
    			data.setLon(startLon_mapdb/1e6);
    			data.setNetwork(NetworkUtil.getCurrentNetworkType(mContext));
    			
    			String city = sharedPreferences.getString("city", "");
                String street = sharedPreferences.getString("street", "");
    			
    			OTSLog.e("TAG", "---http---lat---"+startLat_mapdb/1e6);
    			OTSLog.e("TAG", "---http---city---"+city);
    			OTSLog.e("TAG", "---http---street---"+street);
    			
    			data.setCityInfo(city);
    			data.setStreetInfo(street);
    			
    			data.setLte_rsrp(uiInterfaceMethod.getSignalManager().getLTESignal().getLTE_RSRP());
    			data.setLte_sinr(uiInterfaceMethod.getSignalManager().getLTESignal().getLTE_SNR());
    			data.setLte_ta(UtilsMethod.getTac(mContext));
    			data.setLte_pci(UtilsMethod.getPci(mContext));
    			
    			// The TD-SCDMA fields are always written as "N/A".
    			data.setTdscdma_rscp("N/A");
    			data.setTdscdma_ci("N/A");
    			data.setTdscdma_nodeBnumber("N/A");
    			
    			data.setGsm_rxlev(uiInterfaceMethod.getSignalManager().getGSMSignal().getGSM_RSSI());
    			data.setGsm_ci(uiInterfaceMethod.getSignalManager().getGSMSignal().getGSM_ECIO());
    			data.setGsm_lac(UtilsMethod.getLac(mContext));
    			data.setGsm_cid(UtilsMethod.getCid(mContext));
    			
    			data.setFileSize(fileSize_mapdb);
    			data.setWebAddress(webAddress);
    			data.setSpeed_avg(speed_avg_mapdb);
    			data.setSpeed_max(speed_max);
    			data.setDelay_avg(delay_avg_mapdb);
    			data.setSuccessRate(successRate_mapdb);
    			
    			// The row id is the start time in milliseconds, and the row is written with the
    			// same helper that teardown4test closes.
    			ReportMapCRUDUtil.getInstance(mContext, TestSettings.OTSDetailReportDir).insert(data, true);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                    e.printStackTrace();
            }
	}
	/**
	 * 获取百度地图信息
	 * @return BDMapMessage
	 */
	private BDMapMessage getBDMessageFromDB(){
		// Returns the first stored row, or a new empty object when none exist; the database is
		// closed before returning.
		BDDaoHelpImpl bdDaoHelp = new BDDaoHelpImpl(mContext);
		List<BDMapMessage> al = bdDaoHelp.findAll();
		BDMapMessage bdMapMessage;
		if(al != null && al.size() != 0){
			bdMapMessage = al.get(0);
		}else{
			bdMapMessage = new BDMapMessage();
		}
		bdDaoHelp.closeDB();
		return bdMapMessage;
	}

	/**
	 * Milliseconds summed over every repeat of every file; the KPI string shows it as whole
	 * seconds.
	 */
	private long totalRunTime = 0;
	
	/**
	 * Passed to the factory's runTest so the transfer side can post delay (1) and file-info (2)
	 * messages to the test thread.
	 */
	private TestHandler testHandler;
	
	/**
	 * HTTP当前任务的实时数据:延时,吞吐量,已消耗流量，已运行次数等
	 */
	@Override
	public  String progressSchedule() {
		// Returns text built from the schedule object, which WorkThread and TestHandler update
		// during the test.
		return httpProgressScheduleInfo.toString();
	}
	
	
	
	@Override
	public  String progressState() {
		// Returns text built from the state object, which holds the current URL, speed, elapsed
		// time and last result.
		return httpProgressStateInfo.toString();
	}
	
	



	/**
	 * Runs on the report thread through message 11 and writes one seconds-info row for each speed
	 * sample.
	 */
	public void updateReport(Double ... values){
		DecimalFormat df = new DecimalFormat("0.00");
		Double speed = values[0];
		String cell1 = "--/--",cell2 = "--/--";
		
		// Cell info needs at least four comma-separated fields. For example, "a,b,c,d" gives "a/b"
		// and "c/d"; fewer fields keep "--/--".
		String cellInfo = uiInterfaceMethod.getCellInfo();
		if(cellInfo != null){
			try{
				String [] splitArray;
				if(cellInfo.split(",").length > 3){
					splitArray = cellInfo.split(",");
					cell1 = splitArray[0]+"/"+splitArray[1];
					cell2 = splitArray[2]+"/"+splitArray[3];
				}
			}catch(Exception e){
			}
		}
		String [] netWorkArray = UtilsMethod.getNetWorkArray(mContext);
		String net1standard = netWorkArray[0], net2standard = netWorkArray[1];
		// Empty network standards are shown as "N/A".
		if("".equals(net1standard))	net1standard = "N/A";
		if("".equals(net2standard))	net2standard = "N/A";
		
		String net1sinr = "N/A", net2sinr = "N/A";
		// SINR is read only when a standard contains "LTE" in any letter case; both slots read the
		// same LTE value.
		if(net1standard.toUpperCase().contains("LTE")){
			net1sinr = uiInterfaceMethod.getLTESnr();
		}
		if(net2standard.toUpperCase().contains("LTE")){
			net2sinr = uiInterfaceMethod.getLTESnr();
		}
		
		mDetail.fillSecondsInfo(
				UtilsMethod.sdFormat.format(new Date()),df.format(speed),
				mGps.getGpsCoordinate(), mGps.getGPSSpeedInfo(),
				cell1, cell2, net1standard,
				(uiInterfaceMethod.getSignal().equalsIgnoreCase("N/A") ? "--" : uiInterfaceMethod.getSignal()), net1sinr, net2standard,
				(uiInterfaceMethod.getGsmSignal().equalsIgnoreCase("N/A") ? "--" : uiInterfaceMethod.getGsmSignal()), net2sinr,
				getwifiSingal());
		// Each sample is written at once rather than kept until the end.
		mDetail.flush(SCONDSINFO, TestSettings.isMbps());
	}
	
	/**
	 * Runs on handRun's thread, after the worker's finally block. The task is finished only after
	 * the reports are written, so a host may tear down at once.
	 */
	public void finishReport(){
		mDetail.flush(PARAM, TestSettings.isMbps());
		mDetail.flush(SCONDSINFO, TestSettings.isMbps());
		isFinish = true;
	}

	/**
	 * The remote URL lookup thread reports through remoteUrlDownResult, giving a URL or "failed".
	 * run polls remoteDownloadUrl every 100 ms, and the field is reset to null after each repeat
	 * so the next lookup can be seen.
	 */
	private class WorkThread extends Thread implements ServiceGetRemoteurlInterface {
		/**
		 * A path or post server containing this marker is resolved through
		 * ServiceGetRemoteurlThread before each repeat.
		 */
		private static final String URLKEY="getCtpHTTPUrl";
		private DecimalFormat df = new DecimalFormat("0.00");
		DecimalFormat dfOneZero=new DecimalFormat("0.0");
		/**
		 * The address shown in the summary row: the resolved URL for download, or
		 * TestSettings.getRealserver() for upload.
		 */
		String downloadUrlOrUploadServer="";
		String filename;
		/**
		 * Task totals: totalTestTime counts repeats started and totalSuccessFile counts repeats
		 * that succeeded.
		 */
		int totalSuccessFile = 0, totalTestTime = 0, totalAverageDelay = 0;
		/**
		 * Sum of per-repeat average speeds of successful repeats; dividing it by totalSuccessFile
		 * gives the overall average.
		 */
		double totalSuccessFileAverageSpeed = 0;
		String totalInfoString;
		
		/**
		 * Position in degrees times 1e6 and the map-record strings; getTotalInfo fills the strings
		 * for download runs.
		 */
		private int startLat,startLon;
		private long startTime_mapdb;
		private String fileSize_mapdb,speed_avg_mapdb,speed_max,delay_avg_mapdb,successRate_mapdb;
		
		private String remoteDownloadUrl;
		
		/**
		 * 将下载文件地址赋值给remoteDownloadUrl
		 * @return 无
		 */
		@Override
		public void remoteUrlDownResult(String resultUrl) {
			// Called from the lookup thread; run polls this field to learn that the lookup
			// finished.
			remoteDownloadUrl=resultUrl;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				long startTestTime = System.currentTimeMillis();
				sendLog(getLanguage("yi_log_4",upOrDownFileList.size(),threadNum,runTime), false, 2);
				// 等待GPS初始化完成后开始测试
				do {
					// The loop repeats without pausing until message 3 sets mGps. The body runs
					// the whole test and returns, so the loop only waits, or ends without testing
					// if isFinish becomes true first.
					if(mGps != null) {
						String cell1 = "--/--", cell2 = "--/--";
						String cellInfo = uiInterfaceMethod.getCellInfo();
						if(cellInfo != null){
							try{
								String [] splitArray;
								if(cellInfo.split(",").length > 3){
									splitArray = cellInfo.split(",");
									cell1 = splitArray[0]+"/"+splitArray[1];
									cell2 = splitArray[2]+"/"+splitArray[3];
								}
							}catch(Exception e){
							}
						}
						String [] netWorkArray = UtilsMethod.getNetWorkArray(mContext);
						String net1standard = netWorkArray[0], net2standard = netWorkArray[1];
						if("".equals(net1standard))	net1standard = "N/A";
						if("".equals(net2standard))	net2standard = "N/A";
						
						String net1sinr = "N/A", net2sinr = "N/A";
						if(net1standard.toUpperCase().contains("LTE")){
							net1sinr = uiInterfaceMethod.getLTESnr();
						}
						if(net2standard.toUpperCase().contains("LTE")){
							net2sinr = uiInterfaceMethod.getLTESnr();
						}
						// The header row records the task start time and the radio, GPS and WiFi
						// state before the first transfer.
						mDetail.fillHeader(startTestTime,
								(mGps == null ? "--" : mGps.getGpsCoordinate()), 
								(mGps == null ? "--" : mGps.getGPSSpeedInfo()),
								cell1, cell2, net1standard,
								(uiInterfaceMethod.getSignal().equalsIgnoreCase("N/A") ? "--" : uiInterfaceMethod.getSignal()), net1sinr, net2standard,
								(uiInterfaceMethod.getGsmSignal().equalsIgnoreCase("N/A") ? "--" : uiInterfaceMethod.getGsmSignal()), net2sinr,
								getwifiSingal());
						mDetail.flush(HEADER, TestSettings.isMbps());
						// Map start time and position are taken once before the first file.
						startTime_mapdb = System.currentTimeMillis();
						startLat = uiInterfaceMethod.getLatWith1E6();
						startLon = uiInterfaceMethod.getLonWith1E6();
						// The stop flag is checked before each file, after the URL and file number
						// have been shown.
						for(int i=0;i < upOrDownFileList.size(); i++){
							String httpPath=upOrDownFileList.get(i);
							
							httpProgressStateInfo.setUrl(httpPath);
							httpProgressScheduleInfo.setNowDownOrUpFileNum(i+1);
							
							if(islocalFinish) {
								break;
							}
										
							sendLog(getLanguage("yi_log_5", httpPath), false, 2);
										
							// Per-file counters; times is one-based and also sets the repeat
							// number shown.
							int times = 1, failed = 0, successedTime = 0;
							double singleFileRunSeconds = 0, singleFileTotalSpeed = 0, singleFileMax = 0, singleFileAverage = 0;
							
							// Repeats run up to runTime times for each file, ending early when the
							// factory's finish flag is set or the task is stopped locally.
							while( !ServiceTestFactory.getInstance().isFinish() && times <= runTime && !islocalFinish){
								httpProgressStateInfo.setIfReturnDetail(true);
								httpProgressScheduleInfo.setNowRepeatTime(times);
								sendLog(getLanguage("yi_log_6",times), false, 2);
								totalTestTime += 1;
								
								if(requestType==0){
									// For a download, a path with the marker is resolved remotely.
									// On "failed" a random local.txt entry is used, or null when
									// the list is empty; any other path is used as it is.
									if(httpPath.contains(URLKEY)){
										sendLog(getLanguage("yi_kshqwjxzlj"), false, 2);
										new ServiceGetRemoteurlThread(httpPath, this).start();
										// Waits for the lookup callback in 100 ms steps; a local
										// stop ends the wait with the URL still null.
										while(remoteDownloadUrl==null && !islocalFinish){
											Thread.sleep(100);
										}
										if("failed".equals(remoteDownloadUrl)){
											sendLog(getLanguage("yi_wjxzljhqsb") + "\r\n", false, 2);
											failReason = "(" + getLanguage("yi_wjxzljhqsb") + ")";
											if(localFileList != null && localFileList.size() > 0){
												remoteDownloadUrl = localFileList.get(new Random().nextInt(localFileList.size()));
												sendLog(getLanguage("yi_log_7",remoteDownloadUrl) + "\r\n", false, 2);
											} else {
												sendLog(getLanguage("yi_bdwsjxzdzsb") + "\r\n", false, 2);
												
												failReason = "(" + getLanguage("yi_bdwsjxzdzsb") + ")";
												remoteDownloadUrl=null;
											}
										} else {
											sendLog(getLanguage("yi_log_8",remoteDownloadUrl), false, 2);
										}
									} else {
										remoteDownloadUrl=httpPath;
									}
									downloadUrlOrUploadServer=remoteDownloadUrl;
									filename = "--";
								} else {
									String postserver = TestSettings.getPostserver();
									// For an upload, the list entry stays the local file to send,
									// and only the server is resolved: the lookup result, a random
									// local.txt entry when lookup fails, or null.
									if(postserver.contains(URLKEY)){
										sendLog(getLanguage("yi_log_10",postserver), false, 2);
										sendLog(getLanguage("yi_kshqsclj"), false, 2);
										new ServiceGetRemoteurlThread(postserver, this).start();
										while(remoteDownloadUrl==null && !islocalFinish){
											Thread.sleep(100);
										}
										if("failed".equals(remoteDownloadUrl)){
											sendLog(getLanguage("yi_scljhqsb"), false, 2);
											failReason = "(" + getLanguage("yi_scljhqsb") + ")";
											if(localFileList != null && localFileList.size() > 0){
												String localUrl = localFileList.get(new Random().nextInt(localFileList.size()));
												sendLog(getLanguage("yi_log_11",localUrl), false, 2);
												remoteDownloadUrl = httpPath;
												
												TestSettings.setRealserver(localUrl);
											} else {
												sendLog(getLanguage("yi_bdwsjscljsb"), false, 2);
												failReason = "(" + getLanguage("yi_bdwsjscljsb") + ")";
												remoteDownloadUrl=null;
												
												TestSettings.setRealserver(null);
											}
										} else {
											sendLog(getLanguage("yi_log_12",remoteDownloadUrl), false, 2);
											TestSettings.setRealserver(remoteDownloadUrl);
											remoteDownloadUrl = httpPath;
										}
									}else{
										// An empty post server is logged and used as "--".
										if("".equals(postserver)) postserver = "--";
										sendLog(getLanguage("yi_log_9",postserver), false, 2);
										TestSettings.setRealserver(postserver);
										remoteDownloadUrl=httpPath;
									}
									downloadUrlOrUploadServer=TestSettings.getRealserver();
									filename = httpPath;
								}
								
								if(islocalFinish){
									break;
								}
								
								// isFirst marks the wait for the first successful connection;
								// isSuccess becomes false when any transfer thread fails.
								boolean isFirst = true, isSuccess = true;
								double singleTimeTotalSpeed = 0, singleTimeMax = 0;
								// The temp directory's contents are deleted before every download
								// repeat.
								if(requestType == 0){
									File tempDir=new File(TestSettings.getTempDir());
									deleteTree(tempDir);
								}
								long startBytes = 0;
								// The sampling loop below runs until the factory reports threadNum
								// stopped threads.
								ServiceTestFactory.getInstance().runTest(remoteDownloadUrl,currTestType,threadNum,runTime,testHandler);
								while (ServiceTestFactory.getInstance().getServiceTestObject().getStopThreads() != threadNum) {
									// On the first successful connection, upload takes a baseline
									// of the device-wide transmitted byte count.
									if(isFirst && ServiceTestFactory.getInstance().isConnectedSuccess()) {
										isFirst = false;
										if(requestType==1){
											startBytes = TrafficStats.getTotalTxBytes();
										}
									}
									// No sample is taken before a connection succeeds; after that,
									// one sample follows each 1-second sleep.
									if (!isFirst && ServiceTestFactory.getInstance().isConnectedSuccess()) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
										}
										Double speed = ServiceTestFactory.getInstance().getSpeed();
										
										// Upload speed is the device-wide transmit delta over
										// about one second in Mbit. For example, 2621440 bytes
										// gives 20 Mbps; the delta is also stored as the file's
										// sent bytes.
										if(requestType ==1){
											long txBytes = TrafficStats.getTotalTxBytes() - startBytes;
											speed = txBytes*8/(1024.0*1024);
											startBytes = TrafficStats.getTotalTxBytes();
											
											ServiceTestFactory.getInstance().setSingleFileSendBytes(txBytes);
										}
										
										// Converts Mbps to Kbps when Mbps is off.
										if(!TestSettings.isMbps()) {
											speed = speed * 1024; 
										}
										OTSLog.e("HttpActivity", "speed = " + speed + " times="+times);
										
										String percent = null;
										// Download percent is received bytes over fileLength with
										// one decimal; for example, 512000 of 1024000 gives
										// "50.0%".
										if(requestType == 0){
											percent = dfOneZero.format(ServiceTestFactory.getInstance().getSingleFileSendOrGetBytes()*100.0/fileLength)+"%";
											percent = getLanguage("yi_xzl")+ percent;
										}else{
											// Upload percent is held at 99.9% until the transfer
											// ends, both when the byte count reaches fileLength
											// and when rounding gives "100.0%".
											if(ServiceTestFactory.getInstance().getSingleFileSendBytes()>=fileLength){
												percent ="99.9%";
												ServiceTestFactory.getInstance().setSchedule99(true);
											}else{
												percent = dfOneZero.format(ServiceTestFactory.getInstance().getSingleFileSendBytes()*100.0/fileLength)+"%";
												ServiceTestFactory.getInstance().setSchedule99(false);
												if("100.0%".equals(percent))percent="99.9%";
											}
											
											percent = getLanguage("yi_scl")+ percent;
										}
										
										// Elapsed ms since message 2, or 0 before message 2
										// arrives.
										long singleFileHaveRunSeconds = ( singleStartTestTime == 0 ? 0 : System.currentTimeMillis()-singleStartTestTime );
										
										httpProgressStateInfo.setTestLastingTime(String.valueOf(singleFileHaveRunSeconds));
										httpProgressStateInfo.setSpeedNow(df.format(speed)+unit);
										
										httpProgressScheduleInfo.setSpeed(UtilsMethod.decFormat.format(speed));
										
										sendLog(getLanguage("yi_log_13", df.format(speed)+unit, singleFileHaveRunSeconds, percent), true, 2);
										
										// The number after the last colon is parsed. For example,
										// "Label:50.0%" becomes "Label:50.0", which gives 50.0.
										String [] sendOutPercentNums= percent.replace("%", "").split(":");
										
										httpProgressScheduleInfo.setThisTimePercent(Double.parseDouble( sendOutPercentNums[sendOutPercentNums.length-1]) );
										
										sendLog(httpProgressScheduleInfo.toString(), false,0);
										OTSLog.e("123456","progressString = "+ httpProgressScheduleInfo.toString());
										
										// Peak values are kept for the file and for this repeat;
										// sums of samples give the averages later.
										if(speed > singleFileMax) {
											singleFileMax = speed;
										}
										if(speed > singleTimeMax) {
											singleTimeMax = speed;
										}
										
										singleTimeTotalSpeed += speed;
										singleFileTotalSpeed += speed;
										
										// Each sample is sent to the report thread, which writes
										// it through updateReport.
										Message message = handRun.obtainMessage(11, new Double[]{speed});
										handRun.sendMessage(message);
									} 
								} // end inner while
								
								// The timeout uses this thread's CPU time from
								// SystemClock.currentThreadTimeMillis, which grows while the loop
								// spins without sleeping.
								long begin=SystemClock.currentThreadTimeMillis();
								
								while (true) {
		
									long doing=SystemClock.currentThreadTimeMillis();
									
									
									// On either exit, stopTest and resetStopThreads run, so the
									// next repeat counts stopped threads from zero.
									if(ServiceTestFactory.getInstance().isCanStop()){
										Thread.sleep(111);
										ServiceTestFactory.getInstance().stopTest();
										ServiceTestFactory.getInstance().getServiceTestObject().resetStopThreads();
									
										break;
									}
									if (doing-begin> 10*1000) {
										
										ServiceTestFactory.getInstance().stopTest();
										ServiceTestFactory.getInstance().getServiceTestObject().resetStopThreads();
										break;
									}
								}
								OTSLog.e("HTTPCAPACITY", times+" test finish");
								
								// Duration runs from message 2, with 1 s or 1000 ms when no start
								// time arrived. For example, a start 4.5 s ago gives 4.5 and 4500.
								double singleTimeRunSeconds = singleStartTestTime == 0 ? 1 : (System.currentTimeMillis() - singleStartTestTime)/1000.0;
								long singleTimeRunMillisSeconds = singleStartTestTime == 0 ? 1000 : System.currentTimeMillis() - singleStartTestTime;
								singleFileRunSeconds += singleTimeRunSeconds ;
								// A repeat fails when the failed-thread count is between 1 and
								// threadNum.
								if(ServiceTestFactory.getInstance().getFailedThread() != 0 && ServiceTestFactory.getInstance().getFailedThread() <=threadNum ){
									sendLog(getLanguage("yi_log_14", ServiceTestFactory.getInstance().getFailedThread()), true, 2);
									failReason = "(" + getLanguage("yi_log_14", ServiceTestFactory.getInstance().getFailedThread()) + ")";
									failed++;
									isSuccess = false;
								} else {
									
									// Once any repeat succeeds, the KPI status stays "success" for
									// the rest of the run.
									isSuccessForKpi = "success";
									successedTime++;
									totalSuccessFile+=1;
									
									if(requestType == 0){
										sendLog(getLanguage("yi_wjxzwc"), false, 2);
									}else{
										sendLog(getLanguage("yi_wjsccg"), false, 2);
									}
								}
		
								// If a successful repeat had no samples, its speed comes from the
								// factory's cumulative bytes minus the file's sample sum. For
								// example, 1310720 bytes gives 10 Mbit, which also becomes this
								// repeat's peak.
								if(isSuccess && singleTimeTotalSpeed < 0.001 ){
									if(!TestSettings.isMbps()) {
										singleTimeTotalSpeed = ServiceTestFactory.getInstance().getSendOrGetBytes()*8L/1024.0 - singleFileTotalSpeed;
									}else{
										singleTimeTotalSpeed = ServiceTestFactory.getInstance().getSendOrGetBytes()*8L/(1024.0*1024) - singleFileTotalSpeed;
									}
									singleFileTotalSpeed += singleTimeTotalSpeed;
									singleTimeMax = singleTimeTotalSpeed;
									if(singleTimeTotalSpeed > singleFileMax) {
										singleFileMax = singleTimeTotalSpeed;
									}
									Message message = handRun.obtainMessage(11, new Double[]{singleTimeTotalSpeed});
									handRun.sendMessage(message);
								}
								
								sendLog(getLanguage("yi_log_15", times), false, 2);
								sendLog(getLanguage("yi_log_16", singleTimeRunMillisSeconds), false, 2);
								totalRunTime += singleTimeRunMillisSeconds; 
								
								// Average is the sample sum over seconds. For example, samples 10,
								// 20 and 30 over 3 s give 20.
								double singleTimeAverage = singleTimeRunSeconds == 0 ? singleTimeTotalSpeed : singleTimeTotalSpeed / singleTimeRunSeconds;
								// The peak is capped before reporting: 100 in Mbps, or 102400 in
								// Kbps. For example, 130 becomes 100.
								if(TestSettings.isMbps()) {
									if(Double.compare(singleTimeMax, 100) > 0)
										singleTimeMax = 100;
								} else {
									if(Double.compare(singleTimeMax, 1024 * 100) > 0)
										singleTimeMax = 1024 * 100;
								}
								String singleTimeMaxSpeed = df.format(singleTimeMax);
								String singleTimeAverageSpeed = df.format(singleTimeAverage);
								// Only successful repeats add to the per-file and task average
								// sums.
								if(isSuccess){
									singleFileAverage +=singleTimeAverage;
									totalSuccessFileAverageSpeed+=singleTimeAverage;
								} 
								sendLog(getLanguage("yi_log_17", singleTimeAverageSpeed+unit), false, 2);
								String totalFileAverageSpeed ="0.0";
								if(totalSuccessFile !=0){
									totalFileAverageSpeed = df.format(totalSuccessFileAverageSpeed/totalSuccessFile);
								}
								
								
								// The totals text is rebuilt after every repeat; the version from
								// the last repeat is logged after all files.
								totalInfoString=getTotalInfo(totalTestTime, totalSuccessFile, totalFileAverageSpeed, singleFileUpOrDownBytes(), totaldelayTime, singleTimeMaxSpeed+unit);
								String totalString = getSingleTimeRunInfo(totalTestTime, fileLength,singleTimeAverageSpeed+unit,isSuccess,singlePing);
								// The result line holds the child file name, the summary, then
								// "|result", the file name and "|filename"; the download name is
								// cleared after use.
								if(requestType == 0){
									sendLog("<"+TestSettings.taskItemChildFileName + ">\n" + totalString +"\r\n|result" + HttpActivity.this.filename + "|filename", false,0);
									HttpActivity.this.filename = "";
								}else{
									// Upload uses the last path segment; for example,
									// "/tmp/up/a.bin" gives "a.bin".
									sendLog("<"+TestSettings.taskItemChildFileName + ">\n" + totalString +"\r\n|result" + filename.substring(filename.lastIndexOf("/")+1) + "|filename", false,0);
								}
								
								double formatTotalBytes = fileLength/(1024 * 1024.0);
								DecimalFormat df3=new DecimalFormat("#.##");
								
								String totalBytes = df3.format(formatTotalBytes);
							
								// A summary row for each repeat, with success written as "100%"
								// and counts 1/0, or "0%" and 0/1.
								mDetail.fillSummary(
										UtilsMethod.getSimpleDateFormat7(singleStartTestTime), networkType, "HTTP", testMethod, singlePing, 
										singleTimeAverageSpeed, singleTimeMaxSpeed,
										Long.toString(singleTimeRunMillisSeconds),
										(isSuccess ? "100%" : "0%"), (isSuccess ? 1 : 0), (isSuccess ? 0 : 1),
										downloadUrlOrUploadServer == null ? getLanguage("yi_csdzhqsb") : downloadUrlOrUploadServer, 
										mGps == null ? "--" : mGps.getGpsCoordinate(), 
										mGps == null ? "--" : mGps.getGPSSpeedInfo(),
										cell1, cell2, net1standard,
										(uiInterfaceMethod.getSignal().equalsIgnoreCase("N/A") ? "--" : uiInterfaceMethod.getSignal()), net1sinr, net2standard,
										(uiInterfaceMethod.getGsmSignal().equalsIgnoreCase("N/A") ? "--" : uiInterfaceMethod.getGsmSignal()), net2sinr,
										getwifiSingal(), totalBytes);
								mDetail.flush(SUMMARYTITLE, TestSettings.isMbps());
																				
								times++ ;
								// A blank seconds-info row separates the samples of consecutive
								// repeats.
								mDetail.fillSecondsInfo("\r\n", "", "", "",
										"", "", "", "", "", "", "", "", "");
								mDetail.flush(SCONDSINFO, TestSettings.isMbps());
								// Factory counters and the remote URL are reset so the next repeat
								// starts from zero and a new lookup can be seen.
								ServiceTestFactory.getInstance().resetFailedThreads();
								ServiceTestFactory.getInstance().setConnectedSuccess(false);
								ServiceTestFactory.getInstance().setSingleFileSendOrGetBytes(0L);
								ServiceTestFactory.getInstance().singleFileSendBytes=0;
								remoteDownloadUrl =null;
								Thread.sleep(3000);
								
							}// end while
							
							
							// The file's bytes are added to the task total before factory reset
							// zeroes the counters.
							totalSendBytes += singleFileUpOrDownBytes();
							
							// delayTime covers only one file, while totaldelayTime keeps the whole
							// task.
							delayTime = 0;
							ServiceTestFactory.getInstance().reset();
							Thread.sleep(3000);
							remoteDownloadUrl =null;
						}// end for
				
						// The final log line joins the last totals text with the KPI string.
						sendLog(totalInfoString + "\r\n|result" + getKpiString(), false, 0);
						OTSLog.e("123456", "kpiString = "+getKpiString());
						if(requestType==0){
							// For download, the position is taken again if it was 0,0 at start,
							// and the map record is written only when both coordinates are
							// non-zero.
							if(startLat == 0 && startLon == 0){
								startLat = uiInterfaceMethod.getLatWith1E6();
								startLon = uiInterfaceMethod.getLonWith1E6();
							}
							if(startLat != 0 && startLon != 0){
								insertInfo2ReportMapDB(startTime_mapdb,"download",startLat,startLon,fileSize_mapdb,TestSettings.server,speed_avg_mapdb,speed_max,delay_avg_mapdb,successRate_mapdb);
							}
						}
						// all task finish
						ServiceTestFactory.getInstance().reset();
						OTSLog.e("HTTPCAPACITY", " all test finish");
						// The RECORD section is written before return; the finally block then
						// sends message 22 so finishReport can close the reports.
						mDetail.flush(RECORD, TestSettings.isMbps());
						return;
					}
				} while(!isFinish);
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				// finishReport sets isFinish once the reports are written
				handRun.sendEmptyMessage(22);
			}
		}
		
		/**
		 * Recursively deletes the contents of path but keeps path itself.
		 */
		public void deleteTree(File path) {
			try {
				// listFiles returns null for a non-directory; the resulting exception is caught
				// and printed, so nothing is deleted.
				File[] files = path.listFiles();
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f.isDirectory()) {
						deleteTree(f);
					}
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * For example, 10485760 bytes, 450 ms delay, 12500 ms run, 20.00 Mbps, download, success
		 * and 3 runs of 2 files give "|10(MB)$450(ms)$12(s)$20.00(Mbps)$1$success$6|kpi".
		 */
		private String getKpiString() {
			StringBuilder sBuilder = new StringBuilder();
			double formatTotalBytes = totalSendBytes/(1024 * 1024.0);
			DecimalFormat df3=new DecimalFormat("#.##");
			String totalBytes = df3.format(formatTotalBytes)+"(MB)";
			sBuilder.append("|").append(totalBytes).append(DOLLAR);
			sBuilder.append(totaldelayTime).append("(ms)").append(DOLLAR);
			sBuilder.append(totalRunTime/1000).append("(s)").append(DOLLAR);
			String totalFileAverageSpeed ="0.0";
			if(totalSuccessFile !=0){
				totalFileAverageSpeed = df.format(totalSuccessFileAverageSpeed/totalSuccessFile);
			}
			sBuilder.append(totalFileAverageSpeed).append("("+unit+")").append(DOLLAR);
			// The flag is 1 for download and 0 otherwise, followed by the success status and the
			// planned run count.
			sBuilder.append((TestSettings.getRequestType() == 0? 1:0)).append(DOLLAR).append(isSuccessForKpi).append(DOLLAR).append((TestSettings.getRunTime() * upOrDownFileList.size())).append("|kpi");
			return sBuilder.toString();
		
		}

		/**
		 * holeBytes is the current file's bytes and totalSendBytes holds earlier files, so
		 * together they give the task total so far.
		 */
		private String getTotalInfo(int times,int singleSuccessTime,String totalAverageSpeed,double holeBytes,long totalDelay,String singleMaxSpeed) {
			
			double formatTotalBytes = (holeBytes+totalSendBytes)/(1024 * 1024.0);
			DecimalFormat df3=new DecimalFormat("#.##");
			String totalBytes = df3.format(formatTotalBytes)+"MB";
			StringBuilder builder = new StringBuilder();
			if(requestType == 0){
				builder.append(getLanguage("yi_log_26", times));
			}else{
				builder.append(getLanguage("yi_log_27", times));
			}
			builder.append(getLanguage("yi_log_28", totalBytes)+",");
			// Successes are turned into failures for getSuccessRate. For example, 4 runs with 3
			// successes gives "75%".
			String successRate = getSuccessRate(times, times-singleSuccessTime);
			String avedelay = (totalDelay/times)+"ms";
			builder.append(getLanguage("yi_log_23", successRate)+",");
			builder.append(getLanguage("yi_log_24", avedelay)+",");
			builder.append(getLanguage("yi_log_25", totalAverageSpeed+unit));
			
			// For download, the formatted values are also kept for the map record written at the
			// end of run.
			if(requestType == 0){
				speed_avg_mapdb = totalAverageSpeed+unit;
				fileSize_mapdb = totalBytes;
				delay_avg_mapdb = avedelay;
				successRate_mapdb = successRate;
				speed_max = singleMaxSpeed;
			}
			return builder.toString();
		}
		
	}

}
