/*
 * Uploads one local file to the test server as part of a POST test. The constructor takes the file
 * name from the path and calls ini. ini creates the file if it is missing, sized from its name,
 * and then starts a single PostThread registered in the test object's thread list. PostThread
 * first opens a POST connection to time the connect and sends handler messages 1 (connect time)
 * and 2 (file length and start time). It then uploads the file as multipart with Apache HttpClient
 * and reports the bytes or a failure to ServiceTestFactory. If setup fails, the failed-thread
 * count is set to count and the test object is asked to stop its threads.
 */
package com.evrerel.http.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrerel.http.HttpActivity;
import com.evrerel.http.util.FileUtil;
import com.evrerel.http.util.OTSLog;
import com.evrerel.http.util.TestSettings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceTestHttpPostThread {
	private File localFile;

	private String filename;
	/**
	 * Multipart boundary, used by post both in the Content-Type header and between the parts.
	 */
	private String BOUNDARY = "---------------------------196841975432266";
	public String url;
	public int count, fileLength;
	public Handler h;
	private ServiceTestBaseObject testObj;

	public ServiceTestHttpPostThread(String filename, int count, Handler h,
			ServiceTestBaseObject testObj) {
		try {
			// Holds the local file path; PostThread's own url field, which holds the server
			// address from TestSettings, hides this one inside the inner class.
			this.url = filename;
			// Example: "/sdcard/up/10M.dat" gives "10M.dat"; with no slash, lastIndexOf returns -1
			// and the whole string is kept.
			this.filename = filename
					.substring(filename.lastIndexOf("/") + 1);
			this.count = count;
			this.h = h;
			this.testObj = testObj;

		} catch (Exception e) {
			ServiceTestFactory.getInstance().setFailedThread(count);
			// 当前线程失败时应该终止所有的线程
			testObj.setStopThreads(count);
			return;
		}

		ini();
	}

	public void ini() {
		try {
			localFile = new File(url);
			if (!localFile.exists()) {
				localFile.getParentFile().mkdirs();
				String name = localFile.getName();
				int length = 0;
				// The size comes from the text before the first unit letter, which is checked in
				// the order K, M, G. For example, "10M.dat" splits to "10", giving 10 × 1024 ×
				// 1024 = 10,485,760 bytes. A name without any of these letters gives length 0.
				if (name.contains("K")) {
					String lengthname = name.split("K")[0];
					length = Integer.parseInt(lengthname) * 1024;
				} else if (name.contains("M")) {
					String lengthname = name.split("M")[0];
					length = Integer.parseInt(lengthname) * 1024 * 1024;
				} else if (name.contains("G")) {
					String lengthname = name.split("G")[0];
					length = Integer.parseInt(lengthname) * 1024 * 1024 * 1024;
				}

				FileUtil.createdat(url, length);

			}
			// This length is credited to the byte counters after each successful upload and is
			// sent to the handler in message 2.
			fileLength = (int) localFile.length();
			doUpload();
		} catch (Exception e) {
			e.printStackTrace();
			ServiceTestFactory.getInstance().setFailedThread(count);
			// 当前线程失败时应该终止所有的线程
			testObj.setStopThreads(count);
			sendMessage(getLanguage("san_cxyc"), false, 2);
		}

	}

	public void doUpload() {
		// Each instance starts exactly one upload thread, always with number 1, aimed at the
		// configured server rather than the local path.
		PostThread uploadThread = new PostThread(TestSettings.getRealserver(), testObj, 1);
		uploadThread.start();
		testObj.threads.add(uploadThread);
	}

	public class UploadInfo {
		public int index;
		public int startPos;
		public int endPos;
		public int amount;

	}

	/**
	 * Routes through ServiceTestFactory.sendLog, so the text is also stored in the shared events
	 * list.
	 */
	private void sendMessage(String mLog, boolean isShowMetrics, int isHoleTime) {
		ServiceTestFactory.sendLog(mLog, isShowMetrics, isHoleTime);
	}
	public static String getLanguage(String key,Object...param){
		return HttpActivity.getLanguage(key, param);
	}
	public static String getLanguage(String key){
		return HttpActivity.getLanguage(key);
	}
	class PostThread extends ServiceTestBaseThread{

		private String TAG = "ServiceTestHttpPostThread";
		private HttpURLConnection connection;
		HttpURLConnection uploadUrlConnection;
		private DefaultHttpClient httpclient;
		HttpResponse httpResp = null;
		private String url;
		private int number;

		public PostThread(String url, ServiceTestBaseObject testObj,
				int number) {
			super(testObj);
			this.url = url;
			this.number = number;
		}

		public void run() {
			// Start of the connect-time measurement; it ends when getOutputStream returns, since
			// that call opens the connection.
			long pingTime = System.currentTimeMillis();

			try {// 检查服务器连通性
				URL remoteUrl = new URL(url);
				connection = (HttpURLConnection) remoteUrl.openConnection();
				connection.setConnectTimeout(10 * 1000);
				connection.setReadTimeout(10 * 1000);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");

				BufferedOutputStream out = new BufferedOutputStream(
						connection.getOutputStream());

				ServiceTestFactory.getInstance().setPingTime(
						System.currentTimeMillis() - pingTime);
				// Message 1 carries the connect time in milliseconds as a boxed Long.
				Message message = Message.obtain();
				message.what = 1;
				message.obj = ServiceTestFactory.getInstance().getPingTime();
				h.sendMessage(message);

				// Message 2 gives the handler the file size and the moment the transfer phase
				// starts.
				Message m = Message.obtain();
				Bundle b = new Bundle();
				b.putInt("fileLength", fileLength);
				b.putLong("startDown", System.currentTimeMillis());
				m.setData(b);
				m.what = 2;
				h.sendMessage(m);
				sleep(1000);
				sendMessage(
						getLanguage("san_ljcgys")
								+ ServiceTestFactory.getInstance().getPingTime() + "ms",  true, 2);
				// Set only after the probe connection succeeded and the connect time was logged.
				ServiceTestFactory.getInstance().setConnectedSuccess(true);
				if (out != null)
					out.close();

			} catch (Exception e) {
				// On failure, the thread is counted as failed and finished, and it returns before
				// any upload; the finally block still disconnects the probe connection.
				e.printStackTrace();
				ServiceTestFactory.getInstance().setConnectedSuccess(false);
				ServiceTestFactory.getInstance().setFailedThread();
				ServiceTestFactory.getInstance().finishSingleThread();
				return;
			} finally {
				if (connection != null)
					connection.disconnect();
			}

			try {
				sendMessage(getLanguage("si_ksscwj")+filename, true, 2);
				// 上传指定的文件
				httpclient = new DefaultHttpClient();
				// 10-second connect timeout and 20-second socket read timeout for the upload
				// client.
				httpclient.getParams().setParameter("http.connection.timeout", 10*1000);
				httpclient.getParams().setParameter("http.socket.timeout", 20*1000);
				HttpPost httppost = new HttpPost(url);
				MultipartEntity mpEntity = new MultipartEntity();// 这个类用于创建文件上传请求

				ContentBody cbFile = new FileBody(localFile);

				// 将带有内容的内容消息体加入选择的文件httpPost请求中
				mpEntity.addPart("file", cbFile);

				httppost.setEntity(mpEntity);
				// canStop stays false while execute blocks and is restored to true in the finally
				// block below.
				ServiceTestFactory.getInstance().setCanStop(false);
				httpResp = httpclient.execute(httppost);
				// 上传成功
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					// HTTP 200 credits the whole file length. Under the schedule-99 rule, a
					// non-200 reply resets the failure count and still credits the file; otherwise
					// it counts one failure and adds 0 bytes.
					ServiceTestFactory.getInstance().setSendOrGetBytes(
							fileLength);
				} else {
					if (ServiceTestFactory.getInstance().isSchedule99()) {
						// 如果为计划任务里面99%的时候,这种情况不算作失败的文件
						ServiceTestFactory.getInstance().resetFailedThreads();
						ServiceTestFactory.getInstance().setSendOrGetBytes(
								fileLength);
					} else {
						ServiceTestFactory.getInstance().setFailedThread();
						// 设置流量
						ServiceTestFactory.getInstance().setSendOrGetBytes(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions follow the same schedule-99 rule but credit no bytes.
				if (ServiceTestFactory.getInstance().isSchedule99()) 
					ServiceTestFactory.getInstance().resetFailedThreads();
				else
				ServiceTestFactory.getInstance().setFailedThread();
			} finally {
				// Runs on every path after the probe succeeded: it shuts down the client, finishes
				// this thread once in the test object and lets the test stop again.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
				ServiceTestFactory.getInstance().finishSingleThread();
				ServiceTestFactory.getInstance().setCanStop(true);
			}

		}

		/**
		 * Builds a multipart body by hand. It writes each form field first, then each file part
		 * streamed in 1 MB chunks, then the closing boundary, and finally reads the whole
		 * response. On HTTP 200 it credits fileLength and logs success. run does not call this
		 * method.
		 */
		public void post(String actionUrl, Map<String, String> params,
				FormFile[] files) throws IOException {

			String result = "";
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
			URL uri = new URL(actionUrl);
			uploadUrlConnection = (HttpURLConnection) uri.openConnection();
			uploadUrlConnection.setReadTimeout(20 * 1000); // 读取超时

			uploadUrlConnection.setDoInput(true);// 允许输入
			uploadUrlConnection.setDoOutput(true);// 允许输出
			uploadUrlConnection.setUseCaches(false); // 不允许使用缓存
			uploadUrlConnection.setRequestMethod("POST");
			uploadUrlConnection.setRequestProperty("connection", "keep-alive");
			uploadUrlConnection.setRequestProperty("Charsert", "UTF-8");
			uploadUrlConnection.setRequestProperty("Content-Type",
					MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			StringBuilder sb = new StringBuilder();
			// params must be non-null; each entry becomes one text part.
			for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			DataOutputStream outStream = new DataOutputStream(
					uploadUrlConnection.getOutputStream());
			outStream.write(sb.toString().getBytes());
			// 发送文件数据
			if (files != null)
				for (FormFile file : files) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINEND);
					sb1.append("Content-Disposition: form-data; name=\"file\";"
							+ "filename=\"" + file.getFileName() + "\"" + LINEND);
					sb1.append("Content-Type:" + file.getContentType()
							+ "; charset=" + CHARSET + LINEND);
					sb1.append(LINEND);
					outStream.write(sb1.toString().getBytes());
					InputStream is = file.getInStream();
					byte[] buffer = new byte[1024 * 1024];
					int len = 0;
					// 持续向服务器发送文件,到结束或手动结束时
					while ((len = is.read(buffer)) != -1
							&& !ServiceTestFactory.getInstance().isFinish()) {
						// The loop also stops once the factory's finish flag is set, so the
						// remaining bytes are skipped, but the part's line end and the closing
						// boundary are still written.
						outStream.write(buffer, 0, len);
						outStream.flush();
					}
					is.close();
					outStream.write(LINEND.getBytes());
				}

			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			// The closing delimiter is the boundary with "--" on both sides.
			outStream.write(end_data);
			outStream.flush();
			// 得到响应码
			int res = uploadUrlConnection.getResponseCode();
			InputStream in = uploadUrlConnection.getInputStream();
			InputStreamReader isReader = new InputStreamReader(in);
			BufferedReader bufReader = new BufferedReader(isReader);
			String line = null;
			while ((line = bufReader.readLine()) != null)
				result += line;
			OTSLog.e("upload", "upload:" + result);
			if (outStream != null) {
				outStream.close();

			}
			if (uploadUrlConnection != null) {
				uploadUrlConnection.disconnect();
			}
			if (res == 200) {
				ServiceTestFactory.getInstance().setSendOrGetBytes(fileLength);
				sendMessage(getLanguage("yi_wjsccg"), true, 2);
			}
		}

		@Override
		public void stopThread() {
			// Sets the stop flag first, then drops the hand-built connection if one exists.
			isStop = true;
			if (uploadUrlConnection != null) {
				uploadUrlConnection.disconnect();
			}
			// Polls every 100 ms, for at most 10 seconds, for run to create httpclient, which
			// happens only after the probe connection and its one-second sleep; the client's
			// connection manager can then be shut down.
			long startTime = System.currentTimeMillis();
			long endTime = System.currentTimeMillis();
			// 等待上传客户端创建后再关闭,最多等待10秒
			while (httpclient == null && endTime - startTime < 10 * 1000) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				endTime = System.currentTimeMillis();
			}
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();

		}

		/**
		 * Returns null.
		 */
		@Override
		public String getPack() {

			return null;
		}

	}

}
