/*
 * Converts objects to JSON with one shared Gson instance. It also parses JSON back into a list of
 * StockTimes, a list of StockK, or a map from string keys to StockTimes lists.
 */
package com.evritec.sifa.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.beans.StockTimes;

import java.util.List;
import java.util.Map;

public class SerializeUtil {

	private static final Gson gson = new Gson();
	
	public static String getSerializeStr(Object obj) {
		if(obj == null) {
			return null;
		}
		return gson.toJson(obj);
	}
	
	public static List<StockTimes> getSerializeStockTimes(String str) {
		// Null, empty or blank input gives null, not an empty list.
		if(str == null || str.trim().length() == 0) {
			return null;
		}
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// StockTimes objects instead of plain maps.
		java.lang.reflect.Type type = new TypeToken<List<StockTimes>>(){
		}.getType();  
		return gson.fromJson(str, type);  
	}
	
	public static List<StockK> getSerializeStockKs(String str) {
		if(str == null || str.trim().length() == 0) {
			return null;
		}
		java.lang.reflect.Type type = new TypeToken<List<StockK>>(){
		}.getType();  
		return gson.fromJson(str, type);  
	}
	
	public static Map<String,List<StockTimes>> getSerializeMap(String str) {
		if(str == null || str.trim().length() == 0) {
			return null;
		}
		java.lang.reflect.Type type = new TypeToken<Map<String,List<StockTimes>>>(){
		}.getType();  
		return gson.fromJson(str, type); 
	}
}
