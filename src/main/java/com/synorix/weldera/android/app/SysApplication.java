/*
 * Keeps one shared list of open activities so a single call can finish them all; each screen adds
 * itself when it is created, and exitAllActivity finishes the ones still open and then empties the
 * list.
 */
package com.synorix.weldera.android.app;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 统一管理打开的activity，用于一次关闭全部界面（注册成功、回到首页、退出登录）
 */
public class SysApplication {

	private static SysApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/**
	 * Drops activities that are already finishing, then removes and re-adds this one, so it
	 * appears only once and sits at the end.
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> iterator = activityList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isFinishing()) {
				iterator.remove();
			}
		}
		activityList.remove(activity);
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity that is still open; the caller then starts the next screen.
	 */
	public void exitAllActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
