/*
 * Abstract Thread base that stores the test object and a stop flag, and leaves getPack to
 * subclasses.
 */
package com.evrerel.http.test;

/**
 * 业务测试基础线程
 */
public abstract class ServiceTestBaseThread extends Thread {

	//标识是否终止
	protected boolean isStop = false;
	//测试对象。用于进行线程结束时方法的调用
	protected ServiceTestBaseObject testObj;
	
	//constant
	public static final int SUCCESS_CODE = 200;
	
	public ServiceTestBaseThread(ServiceTestBaseObject testObj){
		this.testObj = testObj;
	}
	
	abstract public String getPack();

	
	/**
	 * 停止线程
	 */
	public void stopThread(){
		// This only sets the flag, so a subclass's run must check isStop to end.
		this.isStop = true;
	}
	
	
}
