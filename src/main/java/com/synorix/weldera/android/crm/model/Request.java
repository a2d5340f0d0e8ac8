/*
 * Bean holding one request: a string resource id used as the action, plus a parameter map. Callers
 * fill it through the setters.
 */
package com.synorix.weldera.android.crm.model;

import android.content.Context;

import java.util.Map;

/**
 * 一次服务器请求：action 的字符串资源 id 与参数
 */
public class Request {
	private Context context;
	private int url;
	private Map<String, Object> params;

	public void setContext(Context context) {
		this.context = context;
	}

	public int getUrl() {
		return url;
	}

	public void setUrl(int url) {
		this.url = url;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
