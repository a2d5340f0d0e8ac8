/*
 * Checks whether the device is connected, and downloads a URL to a file with progress reporting.
 * download owns its connection, both streams and the written file path. It returns the file only
 * after a 200 response has been fully copied, and returns null on any other outcome. closeQuietly
 * lets the finally block release whatever was opened without a second exception hiding the first.
 */
package com.synorix.weldera.android.crm.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具类：网络是否可用、下载文件
 */
public class NetUtil {

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network only counts when it is actually connected, not just present.
		return info != null && info.isConnected();
	}

	/**
	 * Downloads url to savePath, showing the progress in pd; returns the file, or null on any failure.
	 */
	public static File download(String url, String savePath, ProgressDialog pd) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each limit is 10 seconds; the read limit applies to every single read, not to the
			// whole download.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200, redirects included, yields null before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (pd != null) {
				// The dialog's maximum is the server's declared length in bytes; progress below is
				// the running byte count.
				pd.setMax(conn.getContentLength());
			}
			File file = new File(savePath);
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				if (pd != null) {
					pd.setProgress(total);
				}
			}
			// Closed here so that a failed flush shows up as an exception before the file is
			// returned; the close in finally is then harmless.
			fos.close();
			is.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * The file name at the end of url, e.g. "weldera.apk" for http://host/app/weldera.apk.
	 */
	public static String getServerFileName(String url) {
		// The text after the last slash. A URL without a slash is returned whole, since
		// lastIndexOf gives -1 and + 1 is 0.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
