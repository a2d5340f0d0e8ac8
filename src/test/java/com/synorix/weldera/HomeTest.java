/*
 * Robolectric tests that log in and then drive the home screen against the server that
 * AppRun.server() sets up before each test. The grid helper finds a page's grid by using the page
 * number as a view id. tiles() reads the labels of the cells on screen, and values() reads the
 * "value" entry of every adapter item. touch(), tap() and drag() send synthetic motion events
 * through the grid's own touch handling, then advance the main looper so posted work runs. Several
 * checks relaunch HomeActivity, so they depend on the tile order surviving between launches.
 */
package com.synorix.weldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.crm.view.DragGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home grid: tiles, reordering, second page, quick-create, search, reload, Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Runs before every test so each login below has a server to answer it; the returned server is
	 * not kept here.
	 */
	@Before
	public void startServer() {
		AppRun.server();
	}

	/** page 1 is the main grid, page 2 the "more" page */
	private static DragGridView grid(HomeActivity home, int page) {
		// The page number is looked up directly as a view id on the activity, and each page holds
		// its own body_gridview, so the page container must be resolved before the grid.
		return (DragGridView) home.findViewById(page).findViewById(R.id.body_gridview);
	}

	/** the tile labels a grid shows */
	private static List<String> tiles(GridView grid) {
		List<String> names = new ArrayList<String>();
		// Only attached children are read, so this covers the cells laid out on screen, not the
		// whole adapter; values() below reads the adapter instead.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.body_item_text)).getText().toString());
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	private static List<String> values(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is cast to a String map; an item that is not a map throws
			// ClassCastException, and a map without "value" adds null.
			names.add(((Map<String, String>) adapter.getItem(i)).get("value"));
		}
		return names;
	}

	/** one touch event on the grid at the middle of v (a cell or a view in it) */
	private static void touch(DragGridView grid, int action, View v) {
		// The event position is v's window position minus the grid's, plus half of v's size, so it
		// is relative to the grid; e.g. a 100-wide cell at window x 300 in a grid at x 20 gets x
		// 280 + 50 = 330.
		int[] at = new int[2];
		int[] origin = new int[2];
		v.getLocationInWindow(at);
		grid.getLocationInWindow(origin);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
				at[0] - origin[0] + v.getWidth() / 2f, at[1] - origin[1] + v.getHeight() / 2f, 0));
	}

	private static void tap(DragGridView grid, View v) {
		touch(grid, MotionEvent.ACTION_DOWN, v);
		touch(grid, MotionEvent.ACTION_UP, v);
		// Advancing the main looper a second lets the click and any delayed work it posted run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** long press on cell from, move onto cell to, release there */
	private static void drag(DragGridView grid, int from, int to) {
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(from));
		// Holding for twice the long-press timeout lets the grid's long press fire before the
		// move, which starts a drag rather than a scroll; e.g. a 500 ms timeout advances the
		// looper 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(to));
		// The release is sent at the same cell as the move, so the drop lands on cell to.
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(to));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static HomeActivity relaunch() throws Exception {
		// A fresh HomeActivity with no extras, so whatever it shows comes from what the earlier
		// instance saved.
		return (HomeActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	@Test
	public void tilesAreTheModulesTheServerAllowsPlusTheFixedOnes() throws Exception {
		// The sales account gets fewer modules than demo: its allowed modules, then the fixed
		// tiles, then 更多 last, with page 2 left empty.
		HomeActivity home = LoginTest.login("sales", "sales1234");
		assertEquals(Arrays.asList("客户", "联系人", "工作报告", "审批", "签到", "统计", "设置", "更多"), tiles(grid(home, 1)));
		assertEquals(0, grid(home, 2).getAdapter().getCount());
	}

	@Test
	public void dragAndMoveToSecondPageAreKeptOnNextLaunch() throws Exception {
		HomeActivity home = LoginTest.login("demo", "demo1234");
		DragGridView grid = grid(home, 1);
		assertEquals(Arrays.asList("潜在客户", "客户", "联系人", "销售机会", "日程", "销售订单", "费用", "产品", "投诉", "工作报告",
				"审批", "更多"), tiles(grid));
		assertEquals(Arrays.asList("签到", "统计", "设置"), values(grid(home, 2).getAdapter()));

		// Dragging cell 0 onto cell 2 puts 潜在客户 at index 2 and shifts the two tiles between them
		// left by one.
		drag(grid, 0, 2);
		assertEquals(Arrays.asList("客户", "联系人", "潜在客户"), tiles(grid).subList(0, 3));

		// the badge of 客户 moves it to the second page
		tap(grid, grid.getChildAt(0).findViewById(R.id.body_item_button));
		// 更多 has none: a tap where a badge would be is a tap on 更多, which opens the second page
		View more = grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.body_item_button);
		assertEquals(View.INVISIBLE, more.getVisibility());
		tap(grid, more);
		assertEquals(View.VISIBLE, home.findViewById(2).getVisibility());

		// After relaunch 客户 is gone from page 1 and appended last on page 2, and the dragged order
		// of the remaining tiles is kept.
		HomeActivity again = relaunch();
		assertEquals(Arrays.asList("联系人", "潜在客户", "销售机会", "日程", "销售订单", "费用", "产品", "投诉", "工作报告", "审批",
				"更多"), tiles(grid(again, 1)));
		assertEquals(Arrays.asList("签到", "统计", "设置", "客户"), values(grid(again, 2).getAdapter()));
	}

	@Test
	public void oneTapAfterADragOpensTheTappedTile() throws Exception {
		HomeActivity home = LoginTest.login("demo", "demo1234");
		DragGridView main = grid(home, 1);
		// Cell 5 onto cell 1 inserts 销售订单 at index 1 and pushes 客户 to 2; the tap on cell 2 must
		// then open the customer list, so clicks follow the new order.
		drag(main, 5, 1); // 销售订单 onto 客户
		assertEquals(Arrays.asList("潜在客户", "销售订单", "客户"), tiles(main).subList(0, 3));
		tap(main, main.getChildAt(2));
		assertEquals("com.synorix.weldera.android.crm.activity.customer.CustomerListActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		tap(main, main.getChildAt(main.getChildCount() - 1)); // 更多
		DragGridView second = grid(home, 2);
		// The second page has its own drag: 签到 moved from 0 to 2 leaves 统计 first, and a tap on it
		// opens statistics.
		drag(second, 0, 2); // 签到 onto 设置
		assertEquals(Arrays.asList("统计", "设置", "签到"), tiles(second));
		tap(second, second.getChildAt(0));
		assertEquals("com.synorix.weldera.android.crm.activity.statistics.StatisticsListActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDropOnMoreLeavesTheGridAndTheLastBadgeStillMovesItsTile() throws Exception {
		HomeActivity home = LoginTest.login("demo", "demo1234");
		DragGridView main = grid(home, 1);
		List<String> before = tiles(main);
		// Dropping onto the last cell, 更多, leaves the order unchanged.
		drag(main, 7, main.getChildCount() - 1); // 产品 onto 更多
		assertEquals(before, tiles(main));
		// Of the 12 tiles, index 10 is 审批; its badge moves it to the end of page 2, leaving 11
		// tiles with 更多 last.
		tap(main, main.getChildAt(main.getChildCount() - 2).findViewById(R.id.body_item_button)); // 审批's badge
		assertEquals(Arrays.asList("投诉", "工作报告", "更多"), tiles(main).subList(8, 11));
		assertEquals(Arrays.asList("签到", "统计", "设置", "审批"), values(grid(home, 2).getAdapter()));
	}

	@Test
	public void anotherAccountKeepsTheSavedOrderWithoutTheModulesItMayNotUse() throws Exception {
		HomeActivity demo = LoginTest.login("demo", "demo1234");
		// performClick on the badge skips the touch path; waitOnMain with a true condition and no
		// timeout then lets the work the click posted run before the second login.
		grid(demo, 1).getChildAt(1).findViewById(R.id.body_item_button).performClick(); // 客户 to the second page
		AppRun.waitOnMain(() -> true, 0);
		HomeActivity sales = LoginTest.login("sales", "sales1234");
		// Sales sees demo's saved sequence, page 1 then page 2, filtered to its modules with 更多
		// still last, so 客户 now comes after 设置.
		assertEquals(Arrays.asList("联系人", "工作报告", "审批", "签到", "统计", "设置", "客户", "更多"), tiles(grid(sales, 1)));
	}

	@Test
	public void quickCreateSearchReloadAndBack() throws Exception {
		HomeActivity home = LoginTest.login("demo", "demo1234");

		// R.id.in opens a dialog whose grid lists the quick-create modules; 产品 is absent there but
		// present in the search list below.
		home.findViewById(R.id.in).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		assertEquals(Arrays.asList("潜在客户", "客户", "联系人", "销售机会", "日程", "销售订单", "费用", "投诉"),
				values(((GridView) sheet.findViewById(R.id.fastnewaidlog_gridview)).getAdapter()));
		sheet.cancel();

		home.findViewById(R.id.bottom_right).performClick();
		PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(search.isShowing());
		assertEquals(Arrays.asList("潜在客户", "客户", "联系人", "销售机会", "日程", "销售订单", "费用", "产品", "投诉"),
				values(((ListView) search.getContentView().findViewById(R.id.search_array)).getAdapter()));
		search.dismiss();

		// bottom_left starts a new HomeActivity and finishes the current one.
		home.findViewById(R.id.bottom_left).performClick();
		Intent reload = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), reload.getComponent().getClassName());
		assertTrue(home.isFinishing());

		HomeActivity again = relaunch();
		DragGridView grid = grid(again, 1);
		// performItemClick on the last adapter position opens page 2 without touch events.
		int more = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(more), more, more);
		assertEquals(View.VISIBLE, again.findViewById(2).getVisibility());
		// The first Back only hides page 2 and keeps the activity; the second Back finishes it.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, again.findViewById(2).getVisibility());
		assertFalse(again.isFinishing());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}
}
