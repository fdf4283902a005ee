/*
 * Reads typed values from a Map<String, Object> in which every number must be a boxed Double. An
 * absent key or null value yields 0, false or an empty string, while a value of any other type
 * throws ClassCastException.
 */
package com.solvolin.t.app.utils;

import java.util.Map;
import java.util.regex.Pattern;

public class ResultMap {

	/**
	 * 从map中获取值
	 */
	public static int getInt(Map<String,Object> map,String key){
		int age = 0;
		if(map.get(key) != null){
			// The int conversion truncates toward zero, e.g. 3.9 becomes 3.
			age = ((Double) map.get(key)).intValue();
		}
		return age;
	}
	
	public static float getFloat(Map<String,Object> map,String key){
		float f = 0f;
		if(map.get(key) != null){
			f = ((Double) map.get(key)).floatValue();
		}
		return f;
	}

	public static boolean getBoolean(Map<String,Object> map,String key){
		boolean f = false;
		if(map.get(key) != null){
			f = (Boolean) map.get(key);
		}
		return f;
	}

	public static String getString(Map<String,Object> map,String key){
		String str = "";
		if(map.get(key) != null){
			str = (String) map.get(key);
		}
		return str;
	}

	public static long getLong(Map<String,Object> map,String key){
		long l = 0l;
		if(map.get(key) != null){
			l = ((Double) map.get(key)).longValue();
		}
		return l;
	}

	public static double getDouble(Map<String,Object> map,String key){
	    double dou = 0;
		if(map.get(key) != null){
			dou = ((Double) map.get(key)).doubleValue();
		}
		return dou;
	}

	public static boolean isNumeric(String str){
			 // Accepts digits only, with no sign or decimal point, and the empty string also
			 // matches.
			 Pattern pattern = Pattern.compile("[0-9]*");
			 return pattern.matcher(str).matches();   
			} 

}
