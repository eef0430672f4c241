package com.evritec.sifa.utils;

/**
 * 提供一个接口，生成key，是泛型，支持任意类型
 */
public interface KeySort<K,V> {
	/**
	 * 转换一个对象，返回唯一的键值
	 */
	K getKey(V value);
	
}
