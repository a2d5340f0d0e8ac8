/*
 * Thin facade: each method joins the string from ReadConf.getBaseUrl() with the action path and
 * hands it to the matching HttpClientUtil helper, always with a null id, so no session cookie is
 * attached or recorded.
 */
package com.weldera.android.net;

import com.weldera.android.ReadConf;

import java.util.Map;

public class Client {
	public static String get(String action) throws Exception {
		return HttpClientUtil.get(ReadConf.getBaseUrl() + action);
	}
	
	public static String post(String action, Map<String, Object> data) throws Exception {
		return HttpClientUtil.post(ReadConf.getBaseUrl() + action, data, null);
	}
	public static String workreportPost(String action, Map<String, Object> data) throws Exception {
		return HttpClientUtil.workreportPost(ReadConf.getBaseUrl() + action, data, null);
	}
	
	
	public static String upload(String action, Map<String, Object> data) throws Exception {
		return HttpClientUtil.upload(ReadConf.getBaseUrl() + action, data, null);
	}

	/**
	 * The result is a byte[] when the response's first Content-Type value is exactly "photo",
	 * otherwise a String.
	 */
	public static Object download(String action, Map<String, Object> data) throws Exception {
		return HttpClientUtil.download(ReadConf.getBaseUrl() + action, data, null);
	}
	
}
