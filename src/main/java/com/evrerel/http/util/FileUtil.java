/*
 * Small file helpers: one reads a whole text file into a single string, and one creates a file
 * preallocated to a fixed length.
 */
package com.evrerel.http.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {

	/**
	 * 读文件
	 */
	public static String ReadFile(File file){
		try{
		String fileContent = "";
		if (file.exists()){
			FileReader fileReader = new FileReader(file);
			BufferedReader reader = new BufferedReader(fileReader);
			String line = "";
			while ((line = reader.readLine()) != null){
				 // Lines are joined with "\n" and no trailing line break is added. The method
				 // returns null when the file does not exist or reading throws.
				 fileContent += (fileContent.equals("") ?"" : "\n") + line;
			}
			reader.close();
			return fileContent;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 创建文件
	 */
	public static void createdat(String file,int size){
		  try {
			  File f = new File(file);
			  // An existing file is left as it is, whatever its current size; only a new file gets
			  // the requested length.
			  if(!f.exists()){
      		      RandomAccessFile rf = new RandomAccessFile(f,"rw");
	  		      rf.setLength(size);
	  		      rf.close();
			  }
		  }catch (FileNotFoundException e) {
		  		e.printStackTrace();
		  } catch (IOException e){
		       e.printStackTrace();
		  }
	}
}
