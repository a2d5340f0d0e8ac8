/*
 * Bean for the three update fields read from the server. All three stay null until their setters
 * are called.
 */
package com.synorix.weldera.android.crm.model;

/**
 * 升级信息（服务器 update info 中的 version、description、apkurl）
 */
public class UpdateInfo {
	private String version;
	private String description;
	private String apkUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
