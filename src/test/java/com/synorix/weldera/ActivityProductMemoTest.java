/*
 * Robolectric tests that drive the schedule, product and memo screens as a logged-in user. Each
 * test opens screens through AppRun and the helpers here, which read list rows, fill form fields
 * found by tag, tap the header function button or its menu, and follow the activity each step
 * starts. Saves and deletes are confirmed by querying the list again, by checking
 * server.actions(), or by posting to Client directly. The assertions depend on the fixed demo
 * records behind ids such as customer 1, business 1 and tasks 1 and 3.
 */
package com.synorix.weldera;

import static com.synorix.weldera.AppRun.open;
import static com.synorix.weldera.AppRun.rows;
import static com.synorix.weldera.AppRun.search;
import static com.synorix.weldera.AppRun.texts;
import static com.synorix.weldera.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.android.crm.activity.activity.ActivityAddActivity;
import com.synorix.weldera.android.crm.activity.activity.ActivityChildViewActivity;
import com.synorix.weldera.android.crm.activity.activity.ActivityEditActivity;
import com.synorix.weldera.android.crm.activity.activity.ActivityListActivity;
import com.synorix.weldera.android.crm.activity.activity.ActivityViewActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.activity.memo.MemoChildViewActivity;
import com.synorix.weldera.android.crm.activity.product.ProductCheckActivity;
import com.synorix.weldera.android.crm.activity.product.ProductCheckViewActivity;
import com.synorix.weldera.android.crm.activity.product.ProductChildCheckEditActivity;
import com.synorix.weldera.android.crm.activity.product.ProductChildCheckViewActivity;
import com.synorix.weldera.android.crm.activity.product.ProductChildViewActivity;
import com.synorix.weldera.android.crm.activity.product.ProductViewActivity;
import com.synorix.weldera.android.crm.activity.settings.PageLayoutActivity;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.view.YikeEditText;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeForeignchoose;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.synorix.weldera.android.crm.view.YikeToggle;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Activities (tasks and events), products and their lines on a business, memos of a record. */
@RunWith(RobolectricTestRunner.class)
public class ActivityProductMemoTest extends AppRun.LoggedIn {

	/** the texts of a list's data row at list index i (the view the adapter gives for it) */
	private static List<String> rowTexts(ListView list, int i) {
		// The +1 skips the refresh header at adapter position 0, so i counts data rows only.
		View row = list.getAdapter().getView(i + 1, null, list);
		return AppRun.visibleTexts(row);
	}

	@Test
	public void activityListFiltersAndSearchesInBothLayouts() throws Exception {
		Activity list = CustomerTest.openTile(home, "日程");
		assertTrue(list instanceof ActivityListActivity);
		ListView lv = (ListView) list.findViewById(R.id.list_b_xListView);
		// By default all five schedules are listed, and the compact row shows nothing but the
		// title.
		assertEquals(Arrays.asList("跟进冷链系统需求", "华信产品演示会", "准备ERP报价单", "拜访东方贸易", "电话回访华信"), rows(lv, "title"));
		assertEquals(Arrays.asList("跟进冷链系统需求"), rowTexts(lv, 0));

		Spinner whose = (Spinner) list.findViewById(R.id.list_spinner_left);
		assertEquals("全部日程", ((Map<?, ?>) whose.getItemAtPosition(0)).get("title"));
		whose.setSelection(1); // 我负责的日程
		AppRun.focusWhenNoDialog(list);
		// After each selection, focusWhenNoDialog runs before the rows are read again.
		assertEquals(Arrays.asList("准备ERP报价单", "拜访东方贸易", "电话回访华信"), rows(lv, "title"));
		Spinner kind = (Spinner) list.findViewById(R.id.list_spinner_right);
		assertEquals("事件", ((Map<?, ?>) kind.getItemAtPosition(2)).get("title"));
		kind.setSelection(2);
		AppRun.focusWhenNoDialog(list);
		// Selecting "mine" and the 事件 kind together leaves one schedule.
		assertEquals(Arrays.asList("拜访东方贸易"), rows(lv, "title"));
		kind.setSelection(1);
		AppRun.focusWhenNoDialog(list);
		search(list, "华信");
		// With kind 1 still selected, the search text narrows the list to a single row.
		assertEquals(Arrays.asList("电话回访华信"), rows(lv, "title"));

		// the detailed layout (settings): who, what, customer, date, description
		AppRun.launch(PageLayoutActivity.class).findViewById(R.id.activity_button_b).performClick();
		Activity detailed = CustomerTest.openTile(home, "日程");
		ListView dlv = (ListView) detailed.findViewById(R.id.list_b_xListView);
		assertEquals(Arrays.asList("准备ERP报价单", "电话回访华信"), rows(dlv, "title")); // the filters were kept
		assertEquals(1, ((Spinner) detailed.findViewById(R.id.list_spinner_left)).getSelectedItemPosition());
		// Detailed rows show owner and title, then the customer, date and description where
		// present; the first row has neither customer nor description.
		assertEquals(Arrays.asList("演示用户  准备ERP报价单", "2016-05-10"), rowTexts(dlv, 0));
		assertEquals(Arrays.asList("演示用户  电话回访华信", "北京华信科技有限公司", "2016-05-20", "确认ERP需求范围"), rowTexts(dlv, 1));

		// Position 2 is the second data row, because position 0 is the header; its view opens with
		// record id 1.
		dlv.performItemClick(null, 2, 2);
		Activity view = AppRun.next(detailed);
		assertTrue(view instanceof ActivityViewActivity);
		assertEquals("1", view.getIntent().getStringExtra("id"));
	}

	/**
	 * Fields are looked up by tag on the decor view, so a field at any depth in the window is
	 * found; a missing tag gives null.
	 */
	private static View field(Activity form, String tag) {
		return form.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static String chosen(Activity form, String tag) {
		// Returns the value of the selected SpinnerItem, not its label.
		return ((SpinnerItem) ((YikeSpinner) field(form, tag)).itemSpinner.getSelectedItem()).getValue();
	}

	/** slides a form's switch to on, as a finger would */
	private static void switchOn(Activity form, String tag) {
		View wiper = ((YikeToggle) field(form, tag)).wiperSwitch;
		// A down at x 1 and an up 10 ms later at x 500 stand in for a finger sliding across the
		// whole switch.
		wiper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		wiper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500, 1, 0));
	}

	/** taps item i of the function menu the header's function button opens, then closes the menu */
	private static void menu(Activity a, int i) {
		a.findViewById(R.id.function_button).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		ListView menu = (ListView) dialog.findViewById(R.id.function_array);
		// The latest dialog is taken to be the function menu the button just opened.
		menu.performItemClick(menu.getChildAt(i), i, i);
		dialog.dismiss(); // the product screens leave it open behind what the item opens
	}

	@Test
	public void createTaskThenEditAndDeleteIt() throws Exception {
		Activity list = CustomerTest.openTile(home, "日程");
		list.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(list);
		assertTrue(add instanceof ActivityAddActivity);
		// The form opens as an event; tapping the task radio removes the start-date field.
		assertNotNull("the event form comes first", field(add, "startDate_3"));
		add.findViewById(R.id.taskradio).performClick();
		assertEquals(null, field(add, "startDate_3"));
		assertEquals("480", chosen(add, "warnTime_14")); // a task reminds at 8:00
		assertEquals("1", ((YikeForeignchoose) field(add, "userID_4")).entityID); // the user is in charge
		type(add, "title_1", "寄送合同");
		// the record chooser searches the kind picked at each tap, not the kind of an earlier tap
		Spinner kind = ((YikeSpinner) field(add, "entityType_5")).itemSpinner;
		kind.setSelection(2);
		assertEquals("2", chosen(add, "entityType_5"));
		((YikeForeign) field(add, "entityID_4")).inputEt.performClick();
		// getNextStartedActivity removes the intent it returns, so the second tap's intent is
		// checked on its own.
		assertEquals("customer", shadowOf(add).getNextStartedActivity().getStringExtra("modul"));
		kind.setSelection(3);
		((YikeForeign) field(add, "entityID_4")).inputEt.performClick();
		assertEquals("business", shadowOf(add).getNextStartedActivity().getStringExtra("modul"));
		type(add, "endDate_3", "2016-06-30");
		// The reminder block stays hidden until the remind switch is turned on.
		assertEquals(View.GONE, add.findViewById(R.id.warnlayout).getVisibility());
		switchOn(add, "warnState_5"); // remind me
		assertEquals(View.VISIBLE, add.findViewById(R.id.warnlayout).getVisibility());
		add.findViewById(R.id.function_button).performClick();
		// The save is awaited for up to 10 seconds before the view screen is checked.
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof ActivityViewActivity);
		List<String> texts = texts(view);
		// The view shows the stored reminder value 480 as 8:00, next to the title, deadline and
		// owner.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("寄送合同", "截止日期", "2016-06-30", "演示用户", "提醒", "是", "8:00")));

		// Menu entry 0 of the view screen opens the edit form.
		menu(view, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof ActivityEditActivity);
		AppRun.focusWhenNoDialog(edit);
		// The edit form is filled from the saved task, reminder included.
		assertEquals("寄送合同", ((YikeEditText) field(edit, "title_1")).textEt.getText().toString());
		assertEquals("480", chosen(edit, "warnTime_14"));
		type(edit, "title_1", "寄送合同（加急）");
		edit.findViewById(R.id.function_button).performClick();
		Activity again = AppRun.awaitNext(edit, 10_000);
		assertTrue(texts(again).toString(), texts(again).contains("寄送合同（加急）"));

		AppRun.delete(again);
		search(list, "寄送合同");
		// The list opened at the start is searched again, and the deleted task is gone.
		assertEquals(0, rows((ListView) list.findViewById(R.id.list_b_xListView), "title").size());
	}

	@Test
	public void anEventEndingBeforeItStartsIsRefused() throws Exception {
		Activity add = AppRun.launch(ActivityAddActivity.class);
		AppRun.focusWhenNoDialog(add);
		type(add, "title_1", "年中总结会");
		type(add, "startDate_3", "2016-06-09");
		type(add, "endDate_3", "2016-06-08");
		add.findViewById(R.id.function_button).performClick();
		// An end date one day before the start is refused with a toast, and the form stays open;
		// equal dates then save.
		AppRun.waitOnMain(() -> "结束时间不能早于开始时间".equals(ShadowToast.getTextOfLatestToast()), 10_000);
		assertFalse(add.isFinishing());
		type(add, "endDate_3", "2016-06-09");
		add.findViewById(R.id.function_button).performClick();
		assertTrue(AppRun.awaitNext(add, 10_000) instanceof ActivityViewActivity);
	}

	@Test
	public void customerActivitiesSplitPlannedAndDone_andANewEventIsLinkedToTheCustomer() throws Exception {
		Activity customer = open(CustomerViewActivity.class, "id", "1");
		Activity activities = AppRun.subModule(customer, "activity");
		assertTrue(activities instanceof ActivityChildViewActivity);
		AppRun.focusWhenNoDialog(activities);
		ListView lv = (ListView) activities.findViewById(R.id.list_function);
		// The customer's schedules are split over two tabs, with one schedule under each.
		assertEquals(Arrays.asList("电话回访华信"), rows(lv, "title"));
		activities.findViewById(R.id.tab1leaveButt2).performClick();
		AppRun.focusWhenNoDialog(activities);
		assertEquals(Arrays.asList("华信产品演示会"), rows(lv, "title"));

		activities.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(activities);
		AppRun.focusWhenNoDialog(add);
		// Opened from the customer, the form starts with record kind 2 and customer 1 already
		// chosen.
		assertEquals("2", chosen(add, "entityType_5"));
		assertEquals("北京华信科技有限公司", ((YikeForeign) field(add, "entityID_4")).inputEt.getText().toString());
		type(add, "title_1", "华信签约仪式");
		type(add, "startDate_3", "2016-06-08");
		type(add, "endDate_3", "2016-06-08");
		switchOn(add, "eventType_5"); // all day
		// Turning on all day fills the start time with 0:00, and the saved view shows 0:00 to
		// 23:59.
		assertEquals("0:00", ((YikeEditText) field(add, "startTime_14")).textEt.getText().toString());
		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		List<String> texts = texts(view);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("华信签约仪式", "是", "0:00", "23:59", "客户", "北京华信科技有限公司")));
		List<View> links = new ArrayList<View>();
		view.getWindow().getDecorView().findViewsWithText((ArrayList<View>) links, "北京华信科技有限公司", View.FIND_VIEWS_WITH_TEXT);
		// The customer's name on the view screen opens that customer's record, id 1.
		links.get(0).performClick();
		Intent opened = shadowOf(view).getNextStartedActivity();
		assertEquals(CustomerViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("id"));

		activities.findViewById(R.id.tab1leaveButt1).performClick();
		AppRun.focusWhenNoDialog(activities);
		// Back on the first tab, the new event is listed together with the existing one.
		assertEquals(Arrays.asList("华信签约仪式", "电话回访华信"), rows(lv, "title"));
	}

	/** the year header, date, time and text each memo row shows, in list order */
	private static List<String> timeline(ListView lv) {
		List<String> shown = new ArrayList<String>();
		// Indexes 1 to count - 2 are the memos; the refresh header and the "more" footer are
		// skipped.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// A row's visible texts are joined with spaces, so a row that starts a year reads as
			// the year, date, time and text.
			shown.add(String.join(" ", AppRun.visibleTexts(row)));
		}
		return shown;
	}

	/** types a memo into the input bar and taps its send button */
	private static void send(Activity memos, String text) throws Exception {
		EditText input = (EditText) memos.findViewById(R.id.record_edittext).findViewById(R.id.search_text);
		// The input gets a touch down and up, like a finger tap, before its text is set.
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		input.setText(text);
		memos.findViewById(R.id.search_cancel_button).performClick();
		AppRun.focusWhenNoDialog(memos);
	}

	private static void longPress(ListView lv, int i) {
		View row = lv.getAdapter().getView(i + 1, null, lv);
		// Calls the list's long-click listener directly with the data row at i + 1, as a real long
		// press would.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, i + 1, i + 1);
	}

	@Test
	public void aLongPressOnTheEmptyMemoListSelectsNothing() throws Exception {
		Activity task = open(ActivityViewActivity.class, "id", "3");
		((ListView) task.findViewById(R.id.navigation_list)).performItemClick(null, 0, 0);
		// The memo screen is built from the intent that the task screen started.
		Activity memos = Robolectric.buildActivity(MemoChildViewActivity.class, shadowOf(task).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) memos.findViewById(R.id.xlistview);
		AppRun.waitOnMain(() -> lv.getAdapter() != null, 10_000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		longPress(lv, 0);
		// The function button having no child views means no selection was made on the empty list.
		assertEquals(0, ((android.view.ViewGroup) memos.findViewById(R.id.function_button)).getChildCount());
	}

	@Test
	public void memosOfATaskByYearWithPaging_addAndDeleteOwn() throws Exception {
		Activity task = open(ActivityViewActivity.class, "id", "1");
		((ListView) task.findViewById(R.id.navigation_list)).performItemClick(null, 0, 0);
		Intent opened = shadowOf(task).getNextStartedActivity();
		assertEquals(MemoChildViewActivity.class.getName(), opened.getComponent().getClassName());
		Activity memos = Robolectric.buildActivity(MemoChildViewActivity.class, opened).setup().get();
		// The started intent names the parent module as activitytask.
		assertEquals("activitytask", memos.getIntent().getStringExtra("mainModul"));
		ListView lv = (ListView) memos.findViewById(R.id.xlistview);
		AppRun.waitOnMain(() -> lv.getAdapter() != null, 10_000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen keeps its dialog up a second
		AppRun.focusWhenNoDialog(memos);
		List<String> shown = timeline(lv);
		// The first page holds 10 memos, and a year appears only on the first memo of that year.
		assertEquals(10, shown.size());
		assertEquals("2016 05-19 17:30 张总同意下周演示", shown.get(0));
		assertEquals("05-18 10:00 客户要求补充财务模块报价", shown.get(1));
		assertEquals("2015 12-28 16:45 年底前初步接触", shown.get(6));
		// The last adapter view is the "more" footer; clicking it loads the second page, which
		// adds 2 memos.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // more
		AppRun.waitOnMain(() -> timeline(lv).size() == 12, 10_000);
		assertEquals("03-12 18:00 首次获得线索", timeline(lv).get(11));

		// A blank memo and one of 1000 characters are both refused, the long one with a byte-limit
		// toast.
		send(memos, "   ");
		send(memos, "长".repeat(1000));
		assertEquals("记录内容超过上限999字节!", ShadowToast.getTextOfLatestToast());
		// Neither refused memo reached the server: no memo_appsave action is recorded.
		assertFalse(server.actions().contains("memo_appsave"));
		send(memos, "客户确认签约日期");
		// Cutting "YYYY-" from the ISO date leaves the "MM-DD" that memo rows show.
		String today = LocalDate.now().toString().substring(5);
		assertTrue(timeline(lv).get(0), timeline(lv).get(0).startsWith(today + " ")); // this year's memos get no header
		assertTrue(timeline(lv).get(0).endsWith("客户确认签约日期"));
		// The sent memo brings the list to 13.
		assertEquals(13, timeline(lv).size());

		// a long press selects the user's own memos; a tap then adds one more; others' stay out
		longPress(lv, 3); // 已发送产品资料, by another user
		assertEquals(0, ((android.view.ViewGroup) memos.findViewById(R.id.function_button)).getChildCount());
		// Long-pressing the new memo selects it, and tapping data row 2 adds the next one, so the
		// delete removes both.
		longPress(lv, 0);
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		// With a selection, the function button holds a 删除 label.
		assertEquals("删除", ((TextView) ((android.view.ViewGroup) memos.findViewById(R.id.function_button)).getChildAt(0)).getText());
		memos.findViewById(R.id.function_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // taps are gathered for half a second
		AppRun.waitOnMain(() -> timeline(lv).size() == 10 && !timeline(lv).get(0).endsWith("客户确认签约日期"), 10_000);
		// The reloaded first page starts with the next memo, which now carries its year.
		assertEquals("2016 05-18 10:00 客户要求补充财务模块报价", timeline(lv).get(0));
		assertTrue(server.actions().contains("memo_appdelete"));

		// Back first drops a selection, then leaves
		longPress(lv, 0);
		// The two Back presses go straight to onKeyDown with a key-down event.
		memos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(memos.isFinishing());
		assertEquals(0, ((android.view.ViewGroup) memos.findViewById(R.id.function_button)).getChildCount());
		memos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(memos.isFinishing());
	}

	@Test
	public void productListSearchFilterAndView() throws Exception {
		Activity list = CustomerTest.openTile(home, "产品");
		ListView lv = (ListView) list.findViewById(R.id.list_b_xListView);
		// The first page holds ten products, and the footer loads the remaining two.
		assertEquals(10, rows(lv, "name").size());
		assertEquals("赠品U盘", rows(lv, "name").get(0));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // more
		AppRun.waitOnMain(() -> rows(lv, "name").size() == 12, 10_000);
		search(list, "服务");
		assertEquals(Arrays.asList("数据迁移服务", "培训服务", "年度运维服务", "实施服务", "服务器主机"), rows(lv, "name"));
		search(list, "");
		((Spinner) list.findViewById(R.id.list_spinner_left)).setSelection(1); // 服务类产品
		AppRun.focusWhenNoDialog(list);
		// Kind 1 keeps the four service products and drops 服务器主机, which only matches the search
		// text.
		assertEquals(Arrays.asList("数据迁移服务", "培训服务", "年度运维服务", "实施服务"), rows(lv, "name"));

		AppRun.columnFilter(list, filter -> ((EditText) filter.findViewById(R.id.num_context_a)).setText("10000")); // 单价 from
		// Only 年度运维服务 passes both the kind filter and the price bound.
		AppRun.waitOnMain(() -> rows(lv, "name").equals(Arrays.asList("年度运维服务")), 10_000);

		// Position 1 is the first data row.
		lv.performItemClick(null, 1, 1);
		Activity view = AppRun.next(list);
		assertTrue(view instanceof ProductViewActivity);
		// The view shows the name, kind, price with two decimals, and unit.
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("年度运维服务", "服务", "12000.00", "年")));
		menu(view, 0); // 删除, the only entry: products are not edited in the app
		// Confirming the alert deletes the product; the view then closes, and a search finds
		// nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitOnMain(view::isFinishing, 10_000);
		search(list, "年度");
		assertEquals(0, rows(lv, "name").size());
	}

	/** the products screen of business 1 as the business screen opens it */
	private static Activity businessProducts() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductChildViewActivity.class);
		intent.putExtra("id", "1");
		intent.putExtra("name", "华信ERP系统项目");
		intent.putExtra("mainModul", "business");
		intent.putExtra("sonmodu", "[\"activity\",\"expenses\",\"product\",\"stage\"]");
		intent.putExtra("position", 2);
		return AppRun.start(intent);
	}

	/** picks the products at these list indexes and confirms: the line entry screen */
	private static Activity pick(Activity products, int... indexes) throws Exception {
		products.findViewById(R.id.function_button).performClick(); // 选择产品
		Activity picker = AppRun.next(products);
		assertTrue(picker instanceof ProductCheckActivity);
		ListView lv = (ListView) picker.findViewById(R.id.list_a_xListView);
		for (int i : indexes) {
			// The +1 skips the header row, as in rowTexts.
			lv.performItemClick(null, i + 1, i + 1);
		}
		picker.findViewById(R.id.function_button).performClick(); // 确定
		// Confirming finishes the picker and starts the line entry screen.
		assertTrue(picker.isFinishing());
		AppRun.closeDialogsOf(picker);
		Activity entry = AppRun.next(picker);
		assertTrue(entry instanceof ProductCheckViewActivity);
		return entry;
	}

	/** the field of the line entry's i-th product */
	private static EditText line(Activity entry, int i, int id) {
		// Each child of main_body is the line of one picked product, in the order picked.
		return (EditText) ((android.view.ViewGroup) entry.findViewById(R.id.main_body)).getChildAt(i).findViewById(id);
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void productLinesOfABusiness_enterSaveViewEditDelete() throws Exception {
		Activity products = businessProducts();
		assertEquals("产品", shown(products, R.id.title_name));
		Activity entry = pick(products, 0, 1); // 赠品U盘 (no price: no discount), 数据迁移服务 5000.00
		assertFalse(line(entry, 0, R.id.prodctcheck_zk).isEnabled());
		line(entry, 0, R.id.prodctcheck_num).setText("5.");
		line(entry, 1, R.id.prodctcheck_num).setText("2");
		line(entry, 1, R.id.prodctcheck_zk).setText("0.9");
		// A discount of 0.9 on 5000.00 gives a discounted price of 4500.00.
		assertEquals("4500.00", line(entry, 1, R.id.prodctcheck_zhdj).getText().toString());
		entry.findViewById(R.id.function_button).performClick();
		assertEquals("填写有误，请检查标红的字段", ShadowToast.getTextOfLatestToast()); // "5." is no quantity
		assertFalse(server.actions().contains("product_appprorelationsave"));
		line(entry, 0, R.id.prodctcheck_num).setText("5");
		line(entry, 1, R.id.prodctcheck_jybz).setText("😀");
		entry.findViewById(R.id.function_button).performClick();
		// An emoji in the prodctcheck_jybz field makes the save fail with the general error toast.
		assertEquals(entry.getString(R.string.activity_error_str), ShadowToast.getTextOfLatestToast());
		// a refused save leaves the prices to work with
		line(entry, 1, R.id.prodctcheck_zhdj).setText("4000");
		// Typing a discounted price works the discount back out: 4000 / 5000 = 0.80.
		assertEquals("0.80", line(entry, 1, R.id.prodctcheck_zk).getText().toString());
		line(entry, 1, R.id.prodctcheck_zk).setText("0.9");
		line(entry, 1, R.id.prodctcheck_jybz).setText("");
		line(entry, 1, R.id.prodctcheck_rq).setText("2016-06-20");
		entry.findViewById(R.id.function_button).performClick();
		AppRun.waitOnMain(entry::isFinishing, 10_000);
		AppRun.closeDialogsOf(entry);
		// After a valid save, the entry screen finishes and confirms with a toast.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		products = businessProducts();
		ListView lv = (ListView) products.findViewById(R.id.list_function);
		// The two saved lines follow the line the business already had.
		assertEquals(Arrays.asList("CRM标准版", "赠品U盘", "数据迁移服务"), rows(lv, "name"));
		lv.performItemClick(null, 3, 3);
		Activity view = AppRun.next(products);
		assertTrue(view instanceof ProductChildCheckViewActivity);
		assertEquals("数据迁移服务", shown(view, R.id.prodctcheck_cpmc));
		// The view formats money with thousands separators: 2 × 4,500.00 = 9,000.00.
		assertEquals("5,000.00", shown(view, R.id.prodctcheck_dj));
		assertEquals("2", shown(view, R.id.prodctcheck_num));
		assertEquals("4,500.00", shown(view, R.id.prodctcheck_zhdj));
		assertEquals("9,000.00", shown(view, R.id.prodctcheck_zkzj));
		assertEquals("2016-06-20", shown(view, R.id.prodctcheck_rq));

		menu(view, 0); // 编辑产品
		// Peeking leaves the intent for AppRun.next, and keeps it to hand the edit result back to
		// the view.
		Intent editIntent = shadowOf(view).peekNextStartedActivityForResult().intent;
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof ProductChildCheckEditActivity);
		((EditText) edit.findViewById(R.id.prodctcheck_num)).setText("3");
		edit.findViewById(R.id.function_button).performClick();
		AppRun.waitOnMain(edit::isFinishing, 10_000);
		AppRun.closeDialogsOf(edit);
		// receiveResult delivers the edit's result code and data to the view, as the framework
		// would on return.
		shadowOf(view).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Quantity 3 at 4,500.00 gives 13,500.00 once the view reloads.
		AppRun.waitOnMain(() -> shown(view, R.id.prodctcheck_zkzj).equals("13,500.00"), 10_000);

		menu(view, 1); // 删除
		// Deleting the line finishes the view and reopens the products list without that line.
		Activity again = AppRun.awaitNext(view, 10_000);
		assertTrue(view.isFinishing());
		assertTrue(again instanceof ProductChildViewActivity);
		assertEquals(Arrays.asList("CRM标准版", "赠品U盘"), rows((ListView) again.findViewById(R.id.list_function), "name"));

		// the business list labels its row with the product lines left, tag = line id
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientAppmarkID", SharedPrefUtil.getAppMarkID(RuntimeEnvironment.getApplication()));
		// Entry 2 of mbllist in the first data_for_app group is checked by name to be business 1.
		JSONObject business = new JSONObject(Client.post("business_applist.yk", params)).getJSONArray("data_for_app")
				.getJSONObject(0).getJSONArray("mbllist").getJSONObject(2);
		assertEquals("华信ERP系统项目", business.getString("name"));
		JSONArray labels = business.getJSONArray("productlist");
		// Two lines remain on the business, and label 1 is 赠品U盘.
		assertEquals(2, labels.length());
		assertEquals("赠品U盘", labels.getJSONObject(1).getString("name"));
		Intent label = new Intent(RuntimeEnvironment.getApplication(), ProductChildCheckViewActivity.class);
		label.putExtra("pid", labels.getJSONObject(1).getString("id"));
		// Opened from a label, the line view receives the line id as pid, with business_type 1.
		label.putExtra("business_type", 1);
		Activity fromLabel = AppRun.start(label);
		assertEquals("赠品U盘", shown(fromLabel, R.id.prodctcheck_cpmc));
		// Menu entry 1 deletes the line opened from the label.
		menu(fromLabel, 1);
		AppRun.waitOnMain(fromLabel::isFinishing, 10_000);
		assertEquals(Activity.RESULT_OK, shadowOf(fromLabel).getResultCode()); // the business list reloads
		assertEquals(null, shadowOf(fromLabel).getNextStartedActivity());
	}

	@Test
	public void pickerRefusesNoPickAndAnEleventh() throws Exception {
		Activity products = businessProducts();
		products.findViewById(R.id.function_button).performClick();
		Activity picker = AppRun.next(products);
		picker.findViewById(R.id.function_button).performClick();
		// Confirming with nothing picked shows a toast and keeps the picker open.
		assertEquals("请至少选择一个产品", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		ListView lv = (ListView) picker.findViewById(R.id.list_a_xListView);
		// Positions 1 to 10 pick the first ten products.
		for (int i = 1; i <= 10; i++) {
			lv.performItemClick(null, i, i);
		}
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // more
		AppRun.waitOnMain(() -> rows(lv, "name").size() == 12, 10_000);
		lv.performItemClick(null, 11, 11);
		// The eleventh pick is refused with a toast, and its check value stays null.
		assertEquals("最多只能选择10个", ShadowToast.getTextOfLatestToast());
		assertEquals(null, rows(lv, "check").get(10));
		lv.performItemClick(null, 1, 1); // a second tap unpicks
		// Unpicking row 1 makes room, so the eleventh product is now marked "1".
		lv.performItemClick(null, 11, 11);
		assertEquals("1", rows(lv, "check").get(10));
		picker.findViewById(R.id.function_button).performClick();
		AppRun.closeDialogsOf(picker);
		Activity entry = AppRun.next(picker);
		// The entry screen has one line for each of the ten picks.
		assertEquals(10, ((android.view.ViewGroup) entry.findViewById(R.id.main_body)).getChildCount());
	}

	@Test
	public void customerProductsInProgressAndWon() throws Exception {
		Activity entry = pick(businessProducts(), 1); // 数据迁移服务 for 华信ERP系统项目 (customer 1)
		entry.findViewById(R.id.function_button).performClick();
		AppRun.waitOnMain(entry::isFinishing, 10_000);
		AppRun.closeDialogsOf(entry);

		Activity customer = open(CustomerViewActivity.class, "id", "1");
		Activity products = AppRun.subModule(customer, "product");
		assertTrue(products instanceof ProductChildViewActivity);
		ListView lv = (ListView) products.findViewById(R.id.list_function);
		// The customer's products include the line just saved on its business.
		assertEquals(Arrays.asList("CRM标准版", "数据迁移服务"), rows(lv, "name"));
		Spinner state = (Spinner) products.findViewById(R.id.list_spinner_left);
		// For a customer's products, the state dropdown's row is visible.
		assertEquals(View.VISIBLE, ((View) state.getParent()).getVisibility());
		assertEquals("已成交的产品", ((Map<?, ?>) state.getItemAtPosition(1)).get("value"));
		state.setSelection(1);
		AppRun.focusWhenNoDialog(products);
		// Before the business is won, none of its lines is listed as won.
		assertEquals(0, rows(lv, "name").size());

		// the business is won (its stage, as the business screens set it)
		Map<String, Object> params = new HashMap<String, Object>();
		// The stage update is posted through Client directly, with the app mark that identifies
		// this login.
		params.put("clientAppmarkID", SharedPrefUtil.getAppMarkID(RuntimeEnvironment.getApplication()));
		params.put("id", "1");
		params.put("stage", "5");
		Client.post("business_update.yk", params);
		state.setSelection(0);
		AppRun.focusWhenNoDialog(products);
		// Once the business is won, the first choice lists nothing and the won choice lists both
		// lines.
		assertEquals(0, rows(lv, "name").size());
		state.setSelection(1);
		AppRun.focusWhenNoDialog(products);
		assertEquals(Arrays.asList("CRM标准版", "数据迁移服务"), rows(lv, "name"));
		lv.performItemClick(null, 2, 2);
		Intent opened = shadowOf(products).getNextStartedActivity();
		assertEquals(ProductViewActivity.class.getName(), opened.getComponent().getClassName());
		// Tapping data row 2 opens the product view with id 11.
		assertEquals("11", opened.getStringExtra("id"));
	}
}
