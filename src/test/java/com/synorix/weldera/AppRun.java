package com.synorix.weldera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.synorix.weldera.server.CrmServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as Android would under Robolectric: starts the server replacement, builds each
 * activity the app starts from the Intent it started it with, and waits for background threads.
 */
public final class AppRun {

	private AppRun() {
	}

	/** The server replacement, started once per JVM and reset to its data file. */
	public static CrmServer server() {
		CrmServer server = CrmServer.get();
		server.reset();
		return server;
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		intent.setClassName("com.synorix.weldera", cls.getName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** Builds (create, start, resume, visible) the activity that from started last. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started by " + from.getClass().getSimpleName(), intent);
		return start(intent);
	}

	public static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		focusWhenNoDialog(a);
		return a;
	}

	/** Waits until from starts another activity, then builds it. */
	public static Activity awaitNext(Activity from, long timeoutMs) throws Exception {
		final Intent[] started = new Intent[1];
		waitOnMain(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		return start(started[0]);
	}

	/**
	 * Android gives the window focus once no dialog covers it: the screens that build their
	 * pages on the first focus (home) wait for that. A dialog still open after 10 s keeps it.
	 */
	public static void focusWhenNoDialog(Activity a) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (dialogShowing()) {
			if (System.nanoTime() > end) {
				return;
			}
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean dialogShowing() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Main looper is paused: run what background threads posted to it until cond holds. */
	public static void waitOnMain(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
		long end = System.nanoTime() + timeoutMs * 1_000_000L;
		shadowOf(Looper.getMainLooper()).idle();
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out after " + timeoutMs + " ms");
			}
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of the visible TextViews (buttons and fields included), in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				texts.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}

	/**
	 * Android drops the windows of an activity that finished with a dialog still up (a progress
	 * dialog shown before finish()); Robolectric keeps showing them, which would hold the focus.
	 */
	public static void closeDialogsOf(Activity finished) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c == finished && d.isShowing()) {
				d.dismiss();
			}
		}
	}

	/** Opens the sub-module with that key from a record screen's navigation list. */
	@SuppressWarnings("unchecked")
	public static Activity subModule(Activity view, String key) throws Exception {
		android.widget.ListView nav = (android.widget.ListView) view.findViewById(R.id.navigation_list);
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			if (key.equals(((java.util.Map<String, String>) nav.getAdapter().getItem(i)).get("key"))) {
				nav.performItemClick(null, i, i);
				return next(view);
			}
		}
		throw new AssertionError("no sub-module " + key);
	}

	/** Taps a map where the point shows on it (the map stand-in's projection, BaiduMap.toScreen). */
	public static void tapMap(MapView map, LatLng point) throws Exception {
		Method toScreen = BaiduMap.class.getDeclaredMethod("toScreen", LatLng.class);
		toScreen.setAccessible(true);
		float[] p = (float[]) toScreen.invoke(map.getMap(), point);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
