/*
 * Thread that writes a list of buffer maps in order to a FileOutputStream. Each entry's key is a
 * byte array and its value the count of bytes to write from index 0. The stream is flushed, then
 * writeFinish is called, and only when no IOException occurs.
 */
package com.evrerel.http.test;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 单线程写入文件
 */
public class ServiceHttpWriteFileThread extends Thread {

	private ArrayList<Map<byte[],Integer>> bufferList;
	private FileOutputStream fs;
	private ServiceHttpWriteFileInterface writeInterface;
	
	public ServiceHttpWriteFileThread(ArrayList<Map<byte[],Integer>> bufferArrayList,FileOutputStream fs,ServiceHttpWriteFileInterface writeInterface) {
		this.bufferList = bufferArrayList;
		this.fs = fs;
		this.writeInterface = writeInterface;
	}
	
	@Override
	public void run() {
		
		try {
			Map<byte[],Integer> map = null;
			for(java.util.Iterator<Map<byte[],Integer>> it = bufferList.iterator();it.hasNext();){
				map = it.next();
				for(java.util.Iterator<Map.Entry<byte[], Integer>> go = map.entrySet().iterator();go.hasNext();){
					Map.Entry<byte[], Integer> temp = go.next();
					fs.write(temp.getKey(), 0, temp.getValue());
				}
			}
			// Because flush comes first, a failing flush also skips the callback.
			fs.flush();
			writeInterface.writeFinish();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs after success or IOException, so the caller's list ends up empty.
		if(bufferList != null) bufferList.clear();
	}
}
