/*
 * Lazily created singleton that serves UI strings loaded from a properties resource. init must run
 * before getString, because pro stays null until then. clearInstance drops the instance, so the
 * next getInstance returns a new one that needs init again.
 */
package com.evrerel.http.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {

	/**
	 * 本实例
	 */
	private static LanguageManager instance;
	private Properties pro = null;
		

	/**
	 * 私有的构造函数
	 */
	private LanguageManager() {
	}

	/**
	 * 获取本实例
	 */
	public static LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	/**
	 * 初始化方法
	 */
	@SuppressWarnings("rawtypes")
	public void init(Class pClass, String pLanguage) {

		String file_language = "";
		// "en" and "zh" select a suffixed file; any other code loads the unsuffixed
		// /assets/otsLanguage.properties.
		if (pLanguage.equals("en")) {
			file_language = "_en_US";
		} else if (pLanguage.equals("zh")) {
			file_language = "_zh_CN";
		}
		pro = new Properties();
		try {
			InputStream stream = pClass.getResourceAsStream("/assets/otsLanguage" + file_language
					+ ".properties");
			pro.load(stream);
			stream.close();
		} catch (IOException e) {

		}

	}
	/**
	 * 取得资源
	 */
	public String getString(String key) {
		String temp = pro.getProperty(key);
		String res = "";
		try {
			// Properties.load reads the stream as ISO-8859-1, so turning the value back into those
			// bytes and decoding them as UTF-8 recovers UTF-8 text.
			res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}//这里转码解决中文问题
		return res;  
	}

	/**
	 * 取得文字资源(带参)
	 */
	public String getString(String key, Object... param) {
		String res = this.getString(key);
		// Placeholders follow MessageFormat rules; for example, "{0} left" with 3 gives "3 left".
		return MessageFormat.format(res, param);
	}
	
	public static void clearInstance(){
		if(instance != null){
			instance = null;
		}
	}
}
