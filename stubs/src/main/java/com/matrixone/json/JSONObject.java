// Stand-in for the platform's JSON object: hands on to the served org.json package.
package com.matrixone.json;

import java.util.Iterator;

public class JSONObject {

	private final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) {
		json = new org.json.JSONObject(source);
	}

	public int length() {
		return json.length();
	}

	public boolean contains(String key) {
		return json.has(key);
	}

	public String getString(String key) {
		return json.getString(key);
	}

	public Object get(String key) {
		return json.get(key);
	}

	public Iterator<String> keys() {
		return json.keys();
	}

	public JSONObject put(String key, Object value) {
		json.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
