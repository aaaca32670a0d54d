/*
 * Measures an HTTP download. The constructor derives a name from the URL and calls ini. ini opens
 * a probe connection, reports its time and the content length to the Handler, and then starts
 * reader threads. With one thread, SingleDownloadThread reads the probe connection itself. With
 * more, the length is split into byte ranges and each DownloadThread requests its own range over a
 * new connection. TestSettings.getSavefile chooses whether the bytes are only counted (0), written
 * as they are read (1), or gathered in batches for a writer thread (2).
 */
package com.evrerel.http.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrerel.http.HttpActivity;
import com.evrerel.http.util.OTSLog;
import com.evrerel.http.util.TestSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Downloader implements DownloadInterface {

	// 下载路径
	public String url;
	// 线程数
	public int count;
	// 文件路径
	public String tempPath;

	/**
	 * Last segment of the URL after its final slash, shortened when over 255 characters. It is
	 * used in status messages and as the fallback local name in getFilePath.
	 */
	private String filename;

	/**
	 * Receives setStopThreads on each failure path, and its threads list collects every reader
	 * thread started here.
	 */
	private ServiceTestBaseObject testObj;

	// 文件大小
	public int fileLength;
	// 开始下载时间
	private long startDown;
	// 下载信息
	public List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

	/**
	 * Counted up by downloadFinish and reset to zero when it reaches count. SingleDownloadThread
	 * sets it to count - 1 just before its one call.
	 */
	private int finishCount;

	/**
	 * Set by getFilePath before any thread starts or any pre-fill runs; those steps read and write
	 * this path.
	 */
	private String localFilePath;

	public Handler h;

	/**
	 * ini runs on the caller's thread. Construction therefore blocks through the probe connection,
	 * a one-second sleep and, for multi-thread saving modes, the pre-fill of the whole file.
	 */
	public Downloader(String url, String tempPath, int count, Handler h, ServiceTestBaseObject testObj) {
		try {
			this.url = url;
			this.tempPath = tempPath;
			// With no slash, lastIndexOf gives -1 and the whole URL becomes the name. A URL ending
			// in a slash gives an empty name.
			this.filename = url.substring(url.lastIndexOf("/") + 1);
			// 文件名长度大于255
			if (this.filename.length() > 255) {
				// Keeps the prefix plus the last 10 characters, so a 300-character name becomes 16
				// characters long.
				this.filename = "03001_" + this.filename.substring(this.filename.length() - 10);
			}
			this.count = count;
			this.h = h;
			this.testObj = testObj;
		} catch (Exception e) {
			// The parameter testObj is used here, since the field may not be assigned yet. A null
			// url reaches this catch through substring, and ini is skipped.
			ServiceTestFactory.getInstance().setFailedThread(count);
			testObj.setStopThreads(count);
			return;
		}
		ini();
	}

	public void ini() {
		HttpURLConnection conn = null;
		// Start of the interval reported as ping time. It covers opening, connecting and reading
		// the length.
		long pingTime = System.currentTimeMillis();
		try {
			sendMessage(Downloader.getLanguage("san_ksxzwj") + filename, true, 2);

			// Disables persistent HTTP connections process-wide before this connection opens. Each
			// DownloadThread sets it again.
			System.setProperty("http.keepAlive", "false");
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.connect();
		} catch (Exception e) {
			e.printStackTrace();
			ServiceTestFactory.getInstance().setFailedThread(count);
			testObj.setStopThreads(count);
			sendMessage(Downloader.getLanguage("san_cxyc"), false, 2);
			return;
		}
		try {
			// getContentLength returns -1 when the length is unknown or larger than
			// Integer.MAX_VALUE, so such downloads end below as failures.
			fileLength = conn.getContentLength();
			OTSLog.e("HTTPCAPACITY", "fileLength:" + fileLength);
			if (this.fileLength <= 0) {
				sendMessage(Downloader.getLanguage("san_cwj") + fileLength, true, 2);
				ServiceTestFactory.getInstance().setFailedThread(count);
				testObj.setStopThreads(count);
				conn.disconnect();
				return;
			} else {
				ServiceTestFactory.getInstance().setPingTime(System.currentTimeMillis() - pingTime);

				// Message what 1 carries the ping time in obj. Message what 2 carries the length,
				// start time and name in a Bundle.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = ServiceTestFactory.getInstance().getPingTime();
				h.sendMessage(msg);

				startDown = System.currentTimeMillis();
				Message msg2 = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("fileLength", fileLength);
				bundle.putLong("startDown", startDown);
				bundle.putString("filename", filename);
				msg2.setData(bundle);
				msg2.what = 2;
				h.sendMessage(msg2);
				Thread.sleep(1000);
				// 连接成功
				ServiceTestFactory.getInstance().setConnectedSuccess(true);
				sendMessage(Downloader.getLanguage("san_ljcgys") + ServiceTestFactory.getInstance().getPingTime() + "ms",
						true, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ServiceTestFactory.getInstance().setFailedThread(count);
			testObj.setStopThreads(count);
			sendMessage(Downloader.getLanguage("san_cxyc"), false, 2);
			return;
		}
		// Must run before the pre-fill and before any thread starts, because both use
		// localFilePath.
		if (conn != null)
			getFilePath(conn);
		// 执行下载
		// 文件的长度小于等于0
		if (this.fileLength <= 0) {
			sendMessage(Downloader.getLanguage("san_cwj") + fileLength, true, 2);
			ServiceTestFactory.getInstance().setFailedThread(count);
			testObj.setStopThreads(count);
		} else {
			// Mode 0 only counts bytes, so no local file is prepared. A savefile value other than
			// 0, 1 or 2 starts no thread at all.
			if (TestSettings.getSavefile() == 0) {
				if (count == 1)
					doSingleDown(conn);
				else {
					// the part threads open their own connections
					conn.disconnect();
					getDownloadInfos();
					doDownload();
				}
			} else if (TestSettings.getSavefile() == 1 || TestSettings.getSavefile() == 2) {
				if (count == 1) {
					doSingleDown(conn);
				} else {
					conn.disconnect();
					try {
						// 其他需要同时下载，都需要先占位文件
						File localFile = new File(localFilePath);
						if (localFile.exists())
							localFile.delete();
						FileOutputStream fileOutputStream = null;
						boolean createResult = true;
						try {
							fileOutputStream = new FileOutputStream(localFile);
							BufferedOutputStream out = new BufferedOutputStream(fileOutputStream);
							// Example: fileLength 2500 gives two 1024-byte blocks and a 452-byte
							// tail, 2500 zero bytes in all.
							int buffercount = fileLength / 1024;
							int res = fileLength % 1024;
							byte buffer[] = new byte[1024];
							byte[] resbuffer = new byte[res];
							for (int i = 0; i < buffercount; i++) {
								// If the test has finished meanwhile, the pre-fill stops and
								// createResult turns false. The partial file is then deleted and
								// no thread starts.
								if (ServiceTestFactory.getInstance().isFinish()) {
									createResult = false;
									break;
								}
								out.write(buffer);
							}
							out.write(resbuffer);
							out.flush();
							out.close();
							fileOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							createResult = false;
						}
						if (!createResult) {
							ServiceTestFactory.getInstance().setFailedThread(count);
							testObj.setStopThreads(count);
							sendMessage(Downloader.getLanguage("san_cxyc"), false, 2);
							if (localFile.exists())
								localFile.delete();
						} else {
							getDownloadInfos();
							doDownload();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ServiceTestFactory.getInstance().setFailedThread(count);
						testObj.setStopThreads(count);
						sendMessage(Downloader.getLanguage("san_cxyc"), false, 2);
					}
				}
			}
		}
	}

	/**
	 * 获得下载信息
	 */
	public void getDownloadInfos() {
		// Splits 0 to fileLength - 1 into count inclusive ranges of fileLength / count bytes each,
		// and the last range also takes the remainder. Example: fileLength 10 and count 3 give
		// block 3 and the ranges 0-2, 3-5 and 6-9. A count of zero throws ArithmeticException.
		// Each call appends a full set without clearing downloadInfos.
		OTSLog.e("fdsfs", "count:" + count);
		// 获得每片的大小
		int block = this.fileLength / count;
		for (int i = 0; i < count; i++) {
			DownloadInfo info = new DownloadInfo();
			int startPos = i * block;
			int endPos = 0;
			if (i == count - 1)
				endPos = this.fileLength - 1;
			else
				endPos = (i + 1) * block - 1;
			info.startPos = startPos;
			info.endPos = endPos;
			info.amount = 0;
			info.index = i;
			downloadInfos.add(info);
		}
	}

	/**
	 * 执行下载
	 */
	public void doDownload() {
		// Starts one DownloadThread per range, in range order, and records each one in
		// testObj.threads.
		for (DownloadInfo info : downloadInfos) {
			DownloadThread downloadThread = new DownloadThread(info, testObj, this);
			downloadThread.start();
			testObj.threads.add(downloadThread);
		}
	}

	/**
	 * The already connected probe connection is handed over, so the whole body is read from it
	 * with no Range header.
	 */
	private void doSingleDown(HttpURLConnection conn) {
		SingleDownloadThread downloadThread = new SingleDownloadThread(testObj, conn, this);
		downloadThread.start();
		testObj.threads.add(downloadThread);
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 * @param isShowEnd
	 * @param isShowHoleTime
	 */
	private void sendMessage(String msg, boolean isShowEnd, int isShowHoleTime) {
		ServiceTestFactory.sendLog(msg, isShowEnd, isShowHoleTime);
	}

	/**
	 * Downloads one range over its own connection. It reads the enclosing Downloader's url and
	 * localFilePath directly.
	 */
	class DownloadThread extends ServiceTestBaseThread implements ServiceHttpWriteFileInterface {

		private HttpURLConnection conn;
		public DownloadInfo info;
		private Downloader downloader;

		public DownloadThread(DownloadInfo info, ServiceTestBaseObject testObj, Downloader downloader) {
			super(testObj);
			this.info = info;
			this.downloader = downloader;
		}

		/**
		 * Reads queued since the last hand-off to a writer. Each map holds one read buffer as its
		 * key and the count of valid bytes in it as its value.
		 */
		ArrayList<Map<byte[], Integer>> bufferArrayList = new ArrayList<Map<byte[], Integer>>();
		/**
		 * The batch currently owned by a writer thread; writeFinish replaces it.
		 */
		ArrayList<Map<byte[], Integer>> bufferArrayList2 = new ArrayList<Map<byte[], Integer>>();
		/**
		 * Set when a writer starts, and cleared by writeFinish on the writer's thread, hence
		 * volatile. While it is set, new reads keep queuing.
		 */
		volatile boolean iswritefile = false;// 是否文件正在写入

		public void run() {
			try {
				URL u  = new URL(url);
				System.setProperty("http.keepAlive", "false");// 关闭服务器复用http
				conn = (HttpURLConnection) u.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(20 * 1000);
				// amount is 0 from getDownloadInfos, so the request covers the whole range.
				// Example: the range 3-5 sends bytes=3-5.
				conn.setRequestProperty("Range", "bytes=" + (info.startPos + info.amount) + "-" + info.endPos);
				conn.connect();
				InputStream is = conn.getInputStream();
				// 判断文件读取长度一直为0的时间，若超过10秒认为超时
				boolean isFirstZero = true;
				long lenInZeroStartTime = 0;
				if (TestSettings.getSavefile() == 1) {
					RandomAccessFile raf = new RandomAccessFile(localFilePath, "rwd");
					raf.seek(info.startPos + info.amount);
					int len;
					byte buffer[] = new byte[TestSettings.getBuffersize()];
					while ((len = is.read(buffer)) != -1) {
						if (isStop || ServiceTestFactory.getInstance().isFinish()) {
							break;
						}
						// The first zero-length read starts a timer, and any non-empty read resets
						// it. isReadTimeout throws once zero reads have lasted over 10 seconds.
						if (len == 0) {
							if (isFirstZero) {
								lenInZeroStartTime = System.currentTimeMillis();
								isFirstZero = false;
							}
							isReadTimeout(lenInZeroStartTime);
						} else {
							isFirstZero = true;
							lenInZeroStartTime = 0;
						}
						// The file was pre-filled, so each write lands in place at this thread's
						// offset. The rwd mode makes content writes reach storage before
						// returning.
						raf.write(buffer, 0, len);
						ServiceTestFactory.getInstance().setSendOrGetBytes(len);
					}
					is.close();
					raf.close();
				} else if (TestSettings.getSavefile() == 2) {
					RandomAccessFile raf = new RandomAccessFile(localFilePath, "rwd");
					raf.seek(info.startPos + info.amount);
					int len;
					byte buffer[] = new byte[TestSettings.getBuffersize()];
					long num = 0;
					Map<byte[], Integer> bufferlist = new HashMap<byte[], Integer>();
					while ((len = is.read(buffer)) != -1) {
						if (isStop || ServiceTestFactory.getInstance().isFinish()) {
							break;
						}
						ServiceTestFactory.getInstance().setSendOrGetBytes(len);

						bufferlist = new HashMap<byte[], Integer>();
						bufferlist.put(buffer, len);
						num = num + len;
						// Once 3145728 bytes (3 MiB) have been read since the last hand-off and no
						// writer is running, the queue moves to a new writer. Otherwise reads keep
						// queuing and num is not reset, so the next read tries the hand-off again.
						if (num >= 3145728L) {
							if (iswritefile) {
								bufferArrayList.add(bufferlist);
							} else {
								bufferArrayList.add(bufferlist);
								num = 0;
								iswritefile = true;
								bufferArrayList2.addAll(bufferArrayList);
								bufferArrayList.clear();
								ServiceHttpWriteFileMultableThread thread = new ServiceHttpWriteFileMultableThread(
										bufferArrayList2, raf, this);
								thread.start();
							}
						} else
							bufferArrayList.add(bufferlist);
						// A fresh buffer is needed because the map just queued keeps a reference
						// to the one that was filled.
						buffer = new byte[TestSettings.getBuffersize()];
					}
					// 等待剩余数据写完
					while (iswritefile) {
						sleep(20);
					}
					if (!bufferArrayList.isEmpty()) {
						ServiceHttpWriteFileMultableThread thread = new ServiceHttpWriteFileMultableThread(
								bufferArrayList, raf, this);
						thread.start();
					}
				} else {
					int len;
					byte buffer[] = new byte[TestSettings.getBuffersize()];
					while ((len = is.read(buffer)) != -1) {
						if (isStop || ServiceTestFactory.getInstance().isFinish()) {
							break;
						}
						if (len == 0) {
							if (isFirstZero) {
								lenInZeroStartTime = System.currentTimeMillis();
								isFirstZero = false;
							}
							isReadTimeout(lenInZeroStartTime);
						} else {
							isFirstZero = true;
							lenInZeroStartTime = 0;
						}
						ServiceTestFactory.getInstance().setSendOrGetBytes(len);
					}
					is.close();
				}
				ServiceTestFactory.getInstance().finishSingleThread();
				// Reached after a stop or finish as well as at end of stream, since both simply
				// leave the read loop.
				downloader.downloadFinish();
			} catch (Exception e) {
				e.printStackTrace();
				ServiceTestFactory.getInstance().setFailedThread();
				ServiceTestFactory.getInstance().finishSingleThread();
			} finally {
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			}

		}

		@Override
		public String getPack() {
			return null;
		}

		@Override
		public void stopThread() {
			isStop = true;
		}

		@Override
		public void writeFinish() {
			// The next writer gets a list of its own, as this writer clears its list after this call.
			// The reads queued in bufferArrayList while this writer ran are the next writer's.
			bufferArrayList2 = new ArrayList<Map<byte[], Integer>>();
			iswritefile = false;
		}

	}

	/**
	 * Reads the whole body from the probe connection opened by ini. Its modes match
	 * DownloadThread's, but modes 1 and 2 write through a FileOutputStream from offset zero.
	 */
	class SingleDownloadThread extends ServiceTestBaseThread implements ServiceHttpWriteFileInterface {

		private HttpURLConnection conn;
		private Downloader downloader;

		public SingleDownloadThread(ServiceTestBaseObject testObj, HttpURLConnection conn, Downloader downloader) {
			super(testObj);
			this.conn = conn;
			this.downloader = downloader;
		}

		ArrayList<Map<byte[], Integer>> bufferArrayList = new ArrayList<Map<byte[], Integer>>();
		ArrayList<Map<byte[], Integer>> bufferArrayList2 = new ArrayList<Map<byte[], Integer>>();
		volatile boolean iswritefile = false;// 是否文件正在写入

		public void run() {
			// 判断文件读取长度一直为0的时间，若超过10秒认为超时
			boolean isFirstZero = true;
			long lenInZeroStartTime = 0;
			if (TestSettings.getSavefile() == 0) {
				InputStream inStream = null;
				try {
					File resultFile = new File(localFilePath);
					// Any earlier local file is deleted in this mode even though nothing is
					// written.
					if (resultFile.exists())
						resultFile.delete();
					inStream = conn.getInputStream();
					int len;
					byte buffer[] = new byte[TestSettings.getBuffersize()];
					while ((len = inStream.read(buffer)) != -1) {
						if (isStop || ServiceTestFactory.getInstance().isFinish()) {
							break;
						}
						if (len == 0) {
							if (isFirstZero) {
								lenInZeroStartTime = System.currentTimeMillis();
								isFirstZero = false;
							}
							isReadTimeout(lenInZeroStartTime);
						} else {
							isFirstZero = true;
							lenInZeroStartTime = 0;
						}
						ServiceTestFactory.getInstance().setSendOrGetBytes(len);
					}
					testObj.setStopThreads(count);
					// count is 1 on this path, so finishCount becomes 0 and the single
					// downloadFinish call brings it to count, which resets it.
					downloader.finishCount = count - 1;
					downloader.downloadFinish();
				} catch (Exception e) {
					e.printStackTrace();
					ServiceTestFactory.getInstance().setFailedThread(count);
					testObj.setStopThreads(count);
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			} else if (TestSettings.getSavefile() == 2) {
				FileOutputStream resultStream = null;
				InputStream inStream = null;
				try {
					File resultFile = new File(localFilePath);
					if (resultFile.exists()) {
						resultFile.delete();
						// createNewFile runs only after deleting an existing file; otherwise
						// FileOutputStream creates the file below.
						resultFile.createNewFile();
					}
					inStream = conn.getInputStream();
					resultStream = new FileOutputStream(resultFile);
					int len;
					byte buffer[] = new byte[TestSettings.getBuffersize()];
					long num = 0;
					Map<byte[], Integer> bufferlist = new HashMap<byte[], Integer>();
					while ((len = inStream.read(buffer)) != -1) {
						if (isStop || ServiceTestFactory.getInstance().isFinish()) {
							break;
						}
						bufferlist = new HashMap<byte[], Integer>();
						bufferlist.put(buffer, len);
						ServiceTestFactory.getInstance().setSendOrGetBytes(len);

						num = num + len;
						// Same 3145728-byte hand-off as in DownloadThread, here to a writer on the
						// shared FileOutputStream.
						if (num >= 3145728L) {
							if (iswritefile) {
								bufferArrayList.add(bufferlist);
							} else {
								bufferArrayList.add(bufferlist);
								num = 0;
								iswritefile = true;
								bufferArrayList2.addAll(bufferArrayList);
								bufferArrayList.clear();
								ServiceHttpWriteFileThread thread = new ServiceHttpWriteFileThread(bufferArrayList2,
										resultStream, this);
								thread.start();
							}
						} else
							bufferArrayList.add(bufferlist);
						buffer = new byte[TestSettings.getBuffersize()];
					}
					// 等待剩余数据写完
					while (iswritefile) {
						sleep(20);
					}
					if (!bufferArrayList.isEmpty()) {
						ServiceHttpWriteFileThread thread = new ServiceHttpWriteFileThread(bufferArrayList,
								resultStream, this);
						thread.start();
					}
					testObj.setStopThreads(count);
					downloader.finishCount = count - 1;
					downloader.downloadFinish();
				} catch (Exception e) {
					e.printStackTrace();
					ServiceTestFactory.getInstance().setFailedThread(count);
					testObj.setStopThreads(count);
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			} else if (TestSettings.getSavefile() == 1) {
				InputStream inStream = null;
				FileOutputStream resultStream = null;
				try {
					File resultFile = new File(localFilePath);
					if (resultFile.exists()) {
						resultFile.delete();
						resultFile.createNewFile();
					}
					inStream = conn.getInputStream();
					resultStream = new FileOutputStream(resultFile);
					int len;
					byte buffer[] = new byte[TestSettings.getBuffersize()];
					while ((len = inStream.read(buffer)) != -1) {
						if (isStop || ServiceTestFactory.getInstance().isFinish()) {
							break;
						}
						if (len == 0) {
							if (isFirstZero) {
								lenInZeroStartTime = System.currentTimeMillis();
								isFirstZero = false;
							}
							isReadTimeout(lenInZeroStartTime);
						} else {
							isFirstZero = true;
							lenInZeroStartTime = 0;
						}
						resultStream.write(buffer, 0, len);
						ServiceTestFactory.getInstance().setSendOrGetBytes(len);
					}
					testObj.setStopThreads(count);
					downloader.finishCount = count - 1;
					downloader.downloadFinish();
				} catch (Exception e) {
					e.printStackTrace();
					ServiceTestFactory.getInstance().setFailedThread(count);
					testObj.setStopThreads(count);
				} finally {
					// Closes the output first, then the input, then the connection, and logs any
					// close failure without rethrowing.
					if (resultStream != null) {
						try {
							resultStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}

		@Override
		public String getPack() {
			return null;
		}

		@Override
		public void stopThread() {
			isStop = true;
		}

		@Override
		public void writeFinish() {
			// The next writer gets a list of its own, as this writer clears its list after this call.
			// The reads queued in bufferArrayList while this writer ran are the next writer's.
			bufferArrayList2 = new ArrayList<Map<byte[], Integer>>();
			iswritefile = false;
		}

	}

	@Override
	public void downloadFinish() {
		// Example with count 3: the calls take it to 1, 2 and 3, and 3 resets it to 0 for another
		// round.
		finishCount++;
		if (finishCount == count) {
			finishCount = 0;
		}
	}

	/**
	 * 截取下载到本地的文件路径名称
	 * 
	 * @param conn
	 */
	private void getFilePath(HttpURLConnection conn) {
		// getURL on a connected HttpURLConnection gives the URL after any followed redirect, so
		// the name can differ from the one taken from url.
		String fileurl = conn.getURL().toString();
		String fileName = fileurl.substring(fileurl.lastIndexOf("/") + 1);
		// An extension of up to 5 characters, dot included, is kept unchanged. A longer one that
		// holds a query has the query cut off, so a.zip?x=1 becomes a.zip. An html or shtml page
		// drops the name and falls back to Content-Disposition, and without one to the name from
		// the task's URL.
		if (fileName.lastIndexOf(".") > 0) {
			String extName = fileName.substring(fileName.lastIndexOf("."));
			if (extName != null && extName.length() <= 5) {
			} else if (extName.length() > 5 && extName.indexOf("?") != -1) {
				if (extName.substring(1).startsWith("shtml") || extName.substring(1).startsWith("html")) {
					fileName = null;
				} else {
					int start = fileName.indexOf(extName);
					String preString = fileName.substring(0, start);
					String endString = extName.substring(0, extName.indexOf("?"));
					fileName = preString + endString;
				}
			}
		}
		if (fileName == null) {
			fileName = conn.getHeaderField("Content-Disposition");
			if (fileName != null && fileName.indexOf("filename") >= 0) {
				try {
					// The offset of "filename" plus 9 skips the eight letters and the equals sign,
					// and the quotes, if any, are dropped. So attachment; filename="r.apk" and
					// attachment; filename=r.apk give r.apk.
					fileName = URLDecoder.decode(fileName.substring(fileName.indexOf("filename") + 9)
							.replace("\"", ""), "UTF-8");
					// 只保留文件名部分，不带目录
					fileName = new File(fileName).getName();
					// getName keeps only the last path segment, so ../x.apk gives x.apk. An empty,
					// . or .. result falls back to the URL name.
					if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
						fileName = filename;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					fileName = null;
				}
			}
			if (fileName == null) {
				fileName = filename;
			}
		}
		// 文件名长度大于255
		if (fileName.length() > 255) {
			// Keeps the prefix plus the last 10 characters, as in the constructor.
			fileName = "03001_" + fileName.substring(fileName.length() - 10);
		}
		// The directory is tempPath as given; nothing here creates it.
		localFilePath = tempPath + File.separator + fileName;
	}

	/**
	 * Throws once more than 10 seconds have passed since lenInZeroStartTime. Each caller's catch
	 * block then handles the IOException as a failed download.
	 */
	void isReadTimeout(long lenInZeroStartTime) throws IOException {
		if (System.currentTimeMillis() - lenInZeroStartTime > 10 * 1000)
			throw new IOException("文件读取长度一直为0的时间是否超过10秒");
	}

	/**
	 * Both overloads forward to HttpActivity, which looks up the message text for the given key.
	 */
	public static String getLanguage(String key, Object... param) {
		return HttpActivity.getLanguage(key, param);
	}

	public static String getLanguage(String key) {
		return HttpActivity.getLanguage(key);
	}

}
