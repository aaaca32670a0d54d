/*
 * Runs a "get" or "post" test on its own thread. run clears the factory's finish flag, sets its
 * start flag, calls the subclass's runTest, then polls every 100 ms until the finished-worker
 * count equals threadNum, and finally clears the start flag. Workers report completion through
 * finishThread or setStopThreads. stopThreads asks every registered worker to stop and empties the
 * set.
 */
package com.evrerel.http.test;

import android.os.Handler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 下载总类
 */
public abstract class ServiceTestBaseObject extends Thread {

	/**
	 * 所有的子线程类
	 */
	public Set<ServiceTestBaseThread> threads = new HashSet<ServiceTestBaseThread>();

	/**
	 * 线程个数
	 */
	protected int threadNum;

	/**
	 * 服务器url
	 */
	public String serverURL;

	/**
	 * 测试类型
	 */
	protected String testType;

	/**
	 * Count of finished workers. The wait loop compares it for exact equality with threadNum, so a
	 * count that passes threadNum never ends the wait.
	 */
	protected volatile int stopThreads = 0;

	public Handler handler;

	public ServiceTestBaseObject(String server, String testtype, int threadCount, Handler handler) {
		this.serverURL = server;
		this.testType = testtype;
		this.threadNum = threadCount;
		this.handler = handler;
	}

	@Override
	public void run() {

		ServiceTestFactory.getInstance().setFinish(false);

		// Any other test type returns here without setting the start flag or calling runTest.
		if (testType.equals("get") || testType.equals("post")) {

			startTest();
		}
	}

	private void startTest() {

		ServiceTestFactory.getInstance().setStart(true);
		runTest();
		// 等待所有子线程结束
		while (true) {
			// With threadNum 4, the loop exits only after the fourth finishThread call; interrupts
			// are ignored and polling resumes.
			if (stopThreads == threadNum) {
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
			}

		}
		ServiceTestFactory.getInstance().setStart(false);

	}


	/**
	 * 启动测试
	 */
	public abstract void runTest();

	/**
	 * 每个子线程结束时调用，停止一个
	 */
	public void finishThread() {
		stopThreads += 1;
	}

	/**
	 * 停掉所有下载线程
	 */
	public void stopThreads() {
		Iterator<ServiceTestBaseThread> iterator = threads.iterator();
		while (iterator.hasNext()) {
			ServiceTestBaseThread thread = iterator.next();
			if (thread != null) {
				// 发出下载停止请求
				thread.stopThread();
			}
		}
		// Emptied after stopping, so a second call finds no workers to stop.
		threads.clear();
	}

	public int getStopThreads() {
		return stopThreads;
	}

	public void resetStopThreads() {
		this.stopThreads = 0;
	}

	public void setStopThreads(int num) {
		this.stopThreads = num;

	}
	
	/**
	 * threads is null afterwards, and stopThreads iterates it with no null check, so stopThreads
	 * must not be called after this.
	 */
	public void clear(){
		if(threads!=null){
			threads.clear();
			threads = null;
		}
		handler = null;
	}

}
