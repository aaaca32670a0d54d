/*
 * Runs one worker of a GET test. It sends the request and, on status 200, reads the body in
 * 1024-byte chunks. It reports the time to the first read as ping and each chunk's size to the
 * ServiceTestFactory singleton. A non-200 status or an exception counts as a failed thread.
 * Another thread may call stopThread, which sets isStop and shuts the connection down; the loop
 * checks isStop before each read. The finally block always shuts the client down, sleeps, then
 * calls finishSingleThread.
 */
package com.evrerel.http.test;

import com.evrerel.http.util.OTSLog;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceTestHttpGetThread extends ServiceTestBaseThread {

	private String url;
	private String TAG = "ServiceTestHttpGetThread";
	/**
	 * Kept as a field so stopThread, on another thread, can shut down the client that run uses; it
	 * is null until run starts.
	 */
	private DefaultHttpClient httpclient;

	/**
	 * Used only in the finish log message.
	 */
	private int number;
	public ServiceTestHttpGetThread(String url,
			ServiceTestBaseObject threadcontext, int number) {
		super(threadcontext);
		this.url = url;
		this.number = number;
	}

	@Override
	public void run() {

		try {
			httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			/**
			 * 记录开始时间 计算 Ping时间
			 */
			long startTime = System.currentTimeMillis();

			// Makes ping get recorded once, after the first read returns, whether that read got
			// data or end of stream.
			boolean isconnect = false;

			HttpResponse httpResp = httpclient.execute(httpGet);

			int statusCode = httpResp.getStatusLine().getStatusCode();
			InputStream input = null;
			HttpEntity entity = null;
			// A non-200 response is not read and counts as a failed thread.
			if (statusCode == 200) {

				entity = httpResp.getEntity();

				if (entity != null) {
					input = entity.getContent();

					byte b[] = new byte[1024];

					int readed = 0;

					while (true) {
						if (isStop) {
							break;
						}

						// Blocks until data arrives; a shutdown from stopThread can end it with an
						// exception.
						readed = input.read(b);

						if (!isconnect) {
							ServiceTestFactory.getInstance().setPingTime(
									System.currentTimeMillis() - startTime);
							isconnect = true;
						}

						if (readed == -1) {
							break;
						}

						ServiceTestFactory.getInstance().setSendOrGetBytes(
								readed);
					}

				}

				// Also reached when isStop broke off the loop, so any unread body is consumed
				// here.
				if (entity != null) {

					entity.consumeContent();

				}

			} else {
				ServiceTestFactory.getInstance().setFailedThread();
			}

		} catch (Exception e) {
			// The same message is logged whatever the exception is.
			OTSLog.e(TAG, TAG + "----->" + "java.net.SocketException: Socket closed");

			// a read that stopThread broke off is no failure
			if (!isStop) {
				ServiceTestFactory.getInstance().setFailedThread();
			}

		} finally {

			httpclient.getConnectionManager().shutdown();
			OTSLog.e(TAG, "NO." + number + " thread finish");
			try {
				// Every worker, failed or not, reports completion only after this 1.5 s pause.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			ServiceTestFactory.getInstance().finishSingleThread();
		}

	}

	@Override
	public String getPack() {
		// A GET worker has no pack and returns null.
		return null;
	}

	@Override
	public void stopThread() {

		// Set first: shutting down the connection can make a blocked read throw, and the catch
		// then sees a stop, not a failure.
		isStop = true;

		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
		}

	}
}
