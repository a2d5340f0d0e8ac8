package com.synorix.weldera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.crm.activity.SecondColumnActivity;
import com.synorix.weldera.android.crm.view.YikeEditText;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.server.CrmServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as Android would under Robolectric: starts the server replacement, builds each
 * activity the app starts from the Intent it started it with, and waits for background threads.
 * Also the steps the tests share: the demo user's login before each test, a screen's texts, a
 * list's rows, form fields, search, the function menu and the related-record chooser.
 */
public final class AppRun {

	private AppRun() {
	}

	/** A test class whose tests start with the server reset and the demo user on the home screen. */
	public abstract static class LoggedIn {

		protected CrmServer server;
		protected HomeActivity home;

		@Before
		public void logIn() throws Exception {
			server = AppRun.server();
			home = LoginTest.login("demo", "demo1234");
		}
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

	/** The texts of the visible TextViews of a screen's window, in layout order. */
	public static List<String> texts(Activity a) {
		return visibleTexts(a.getWindow().getDecorView());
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

	/** The first view that shows the text; fails if none does. */
	public static View textView(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no view shows " + text, found.isEmpty());
		return found.get(0);
	}

	/** The value under key of each data row a list shows (header, footer and placeholder left out). */
	@SuppressWarnings("unchecked")
	public static List<String> rows(ListView list, String key) {
		List<String> values = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Map) {
				values.add(((Map<String, String>) item).get(key));
			}
		}
		return values;
	}

	/** Types the text into a list screen's search box and runs the search. */
	public static void search(Activity list, String text) throws Exception {
		EditText search = (EditText) list.findViewById(R.id.search_text);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		focusWhenNoDialog(list);
	}

	/**
	 * Opens a list screen's column filter, lets set fill it in, confirms and hands the result back to
	 * the list; returns the intent the list opened the filter with.
	 */
	public static Intent columnFilter(Activity list, Consumer<Activity> set) throws Exception {
		list.findViewById(R.id.list_text_right).performClick();
		Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity filter = next(list);
		assertTrue(filter instanceof SecondColumnActivity);
		focusWhenNoDialog(filter);
		set.accept(filter);
		filter.findViewById(R.id.confirm).performClick();
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		focusWhenNoDialog(list);
		return asked;
	}

	/** The column filter's address field (its one text row); fails if there is none. */
	public static EditText addressFilter(Activity filter) {
		EditText address = null;
		ViewGroup body = (ViewGroup) filter.findViewById(R.id.main_body);
		for (int i = 0; i < body.getChildCount(); i++) {
			if (body.getChildAt(i).getClass().getSimpleName().equals("ListSelectTextInfoView")) {
				address = (EditText) body.getChildAt(i).findViewById(R.id.text_context_a);
			}
		}
		assertNotNull("no address filter row", address);
		return address;
	}

	/** Starts a screen with the extras (name, value, name, value …) as the screen that opens it would. */
	public static Activity open(Class<?> cls, String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(intent);
	}

	/** The form field with that tag; fails if there is none. */
	public static <T extends View> T field(Activity form, String tag) {
		@SuppressWarnings("unchecked")
		T field = (T) form.getWindow().getDecorView().findViewWithTag(tag);
		assertNotNull("no field " + tag, field);
		return field;
	}

	/** Fills a form's text field found by its tag. */
	public static void type(Activity form, String tag, String text) {
		YikeEditText field = field(form, tag);
		field.textEt.setText(text);
	}

	/** Taps the function button of a record screen and the entry at position of the menu it opens. */
	public static void menu(Activity view, int position) {
		view.findViewById(R.id.function_button).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.function_array);
		menu.performItemClick(menu.getChildAt(position), position, position);
	}

	/** Deletes the record a view screen shows: function menu 删除, 确定, then waits until the view closes. */
	public static void delete(Activity view) throws InterruptedException {
		menu(view, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitOnMain(view::isFinishing, 10_000);
	}

	/** Taps a related-record field, searches the chooser it opens and hands its first row back to the form. */
	public static void choose(Activity form, String tag, String keyword) throws Exception {
		YikeForeign foreign = field(form, tag);
		foreign.inputEt.performClick();
		Intent asked = shadowOf(form).peekNextStartedActivityForResult().intent;
		Activity chooser = next(form);
		search(chooser, keyword);
		ListView lv = (ListView) chooser.findViewById(R.id.list_a_xListView);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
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
