package com.synorix.weldera.android.crm.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：后台请求排队在几个工作线程上执行，免得每个请求各开一个线程。
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	private ThreadPoolManager() {
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/** Runs the task on one of the pool's threads, in the order tasks were added. */
	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
