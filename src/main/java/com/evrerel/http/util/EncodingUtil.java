package com.evrerel.http.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncodingUtil {

	/**
	 * 转化request的url
	 */
	public static String encodeUrl(String url){
		String res = url;
		OTSLog.e("","111--encodeUrl -->"+res);
		// The pattern is anchored at ^, so at most one prefix can match. With no match, ip stays
		// empty and the whole URL is scrambled.
		Pattern ipPattern = Pattern.compile("^http://(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(\\:(\\d{2,5})){0,1}/"); 
		
		Matcher matcher = ipPattern.matcher(res);
		String ip = "";
		while(matcher.find()){
			ip += matcher.group();
		}
		String address = res.replace(ip,"");
		res = ip + encode(url,address);
		
		OTSLog.e("","111--encodeUrl-encrypt->"+res);
		return res;
	}
	/**
	 * 加密内容
	 */
	public static String encode(String url,String content){
		if(!(TextUtils.isEmpty(content))){
			String encodeStr = Base64.encodeToString(content.getBytes(),Base64.DEFAULT);
			// 将*s,\t,\r,\n过滤掉
			encodeStr = encodeStr.replaceAll("\\*s|\t|\r|\n", "");
			// For example, "abc" encodes to "YWJj", which splits into begin "YWJ" and end "j",
			// giving "jYWJ=". Non-empty input always yields at least four Base64 characters, so
			// substring(0,3) has room.
			String begin = encodeStr.substring(0,3).trim();
			String end = encodeStr.substring(3,encodeStr.length()).trim();
			
			encodeStr = end+begin+"=";
			return encodeStr;
		}
		return content;
	}

	public static String decode(String requestUrl,String content){
		if(!(TextUtils.isEmpty(content))){
			// Content containing "{" or "refused" is treated as plain text: it is logged and
			// returned unchanged.
			if(!isEncryptionContent(content)){
				OTSLog.e("123456",requestUrl+"has been refused!----"+"" +">"+content);
			}else{
				OTSLog.e("123456","111--beforeDecodeContent-->"+content);
				String decodeStr = content.trim();
				// Reverses encode: "jYWJ=" drops the "=" to give "jYWJ", then the last three
				// characters move to the front to give "YWJj", which decodes to "abc".
				decodeStr = decodeStr.substring(0,decodeStr.length()-1);
				String begin = decodeStr.substring(0,decodeStr.length()-3).trim();
				String end = decodeStr.substring(decodeStr.length()-3).trim();
				decodeStr = end +begin;
				try {
					decodeStr = new String(Base64.decode(decodeStr,Base64.DEFAULT),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				OTSLog.e("123456","111--afterDecodeContent-->"+decodeStr);
				return decodeStr;
			}
		}
		return content;
	}
	private static boolean isEncryptionContent(String content){
		boolean flag = true;
		if(content.contains("{") || content.contains("refused")){
			flag = false;
		}
		return flag;
	}
	
}
