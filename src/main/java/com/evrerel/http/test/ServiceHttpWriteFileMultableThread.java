/*
 * Thread that writes a list of buffer maps into a RandomAccessFile at its current pointer, since
 * it never seeks. Each entry's key is a byte array and its value the count of bytes to take from
 * index 0. Only a full run without IOException calls writeFinish.
 */
package com.evrerel.http.test;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;

/**
 * 多线程写入文件
 */
public class ServiceHttpWriteFileMultableThread extends Thread {

	private ArrayList<Map<byte[],Integer>> bufferList;
	private RandomAccessFile raf;
	private ServiceHttpWriteFileInterface writeInterface;
	
	public ServiceHttpWriteFileMultableThread(ArrayList<Map<byte[],Integer>> bufferArrayList,RandomAccessFile r,ServiceHttpWriteFileInterface writeInterface) {
		this.bufferList = bufferArrayList;
		this.raf = r;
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
					// A 4096-byte array with value 1500 writes just its first 1500 bytes.
					raf.write(temp.getKey(), 0, temp.getValue());
				}
			}
			writeInterface.writeFinish();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// This runs after success or IOException, emptying the caller's shared list.
		if(bufferList != null) bufferList.clear();
	}
}
