package com.umeng.analytics;

/**
 * Stand-in for the analytics SDK's MobclickAgent (the real SDK is not served by a public registry).
 * It sends nothing: it only keeps the signed-in account, so that sign-in and sign-off can be seen.
 */
public class MobclickAgent {

	private static String profile;

	public static void onProfileSignIn(String userId) {
		profile = userId;
	}

	public static void onProfileSignOff() {
		profile = null;
	}

	/** The account the app last signed in, or null after sign-off. */
	public static String getProfile() {
		return profile;
	}
}
