/*
 * Keeps a task's named values in a map. The constructor stores the first pair, and put adds or
 * overwrites more.
 */
package cn.com.valtedor.util;

import java.util.HashMap;

/**
 * Named parameters handed to a GenericTask.
 */
public class TaskParams {
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public TaskParams(String key, Object value) {
		put(key, value);
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	/**
	 * Returns null for a key that was never put.
	 */
	public Object get(String key) {
		return params.get(key);
	}
}
