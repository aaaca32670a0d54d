/*
 * Fetches, on its own thread, the address that the given URL resolves to. It sends a GET for the
 * encoded URL, reads the body as UTF-8 and decodes it against the URL. It then calls the callback
 * exactly once, with the decoded text or with "failed".
 */
package com.evrerel.http.test;

import com.evrerel.http.util.EncodingUtil;
import com.evrerel.http.util.OTSLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 向云服务器获取真实的上传/下载地址, 结果交给回调, 失败时为"failed"
 */
public class ServiceGetRemoteurlThread extends Thread {

	private String url;
	private ServiceGetRemoteurlInterface callback;

	public ServiceGetRemoteurlThread(String url, ServiceGetRemoteurlInterface callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Stays "failed" for a status other than 200, for any exception, and for a body that
		// decode leaves unchanged.
		String result = "failed";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResp = httpclient.execute(new HttpGet(EncodingUtil.encodeUrl(url)));
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				String decoded = EncodingUtil.decode(url, body);
				// decode gives the reply back unchanged when the server refused
				if (!decoded.equals(body)) {
					result = decoded;
				}
			}
		} catch (Exception e) {
			OTSLog.e("ServiceGetRemoteurlThread", url + "----->" + e);
		} finally {
			// Shut down in finally, so the client's connections are released on every path before
			// the callback runs.
			httpclient.getConnectionManager().shutdown();
		}
		// Placed outside the try, so the callback runs once even after an error; an exception from
		// the callback ends this thread.
		callback.remoteUrlDownResult(result);
	}
}
