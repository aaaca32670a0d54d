/*
 * Wraps text in double quotes and doubles any inner quotes: a"b becomes "a""b".
 */
package com.evrerel.http.util;

public class StringUtil {

	public static String formatJsonStr(String text){
		if(text.contains("\"")){
			text = text.replaceAll("\"", "\"\"");
		}
		return "\"" + text + "\"";
	}
}
