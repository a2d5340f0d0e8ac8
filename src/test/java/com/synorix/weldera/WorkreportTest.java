/*
 * Work report tests drive the report list, the add screen and the attachment screen under
 * Robolectric against the scripted CrmServer, whose day is fixed to a Wednesday before each login.
 * The list's pager keeps one page per period, with position 30 the current one and lower positions
 * earlier ones; swipes move between pages, and the day, week and month buttons change the period's
 * length. Activities the app starts are built by hand from the recorded intents. openAdd and
 * backTo work as a pair: the first keeps the request the list used, the second returns the add
 * screen's result under it. settle and dialogOn wait until a screen's progress dialog is gone, and
 * asked counts requests by action name to show whether one was sent.
 */
package com.synorix.weldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.crm.activity.AttachmentActivity;
import com.synorix.weldera.android.crm.activity.NoneActivity;
import com.synorix.weldera.android.crm.activity.workreport.WorkreportAddActivity;
import com.synorix.weldera.android.crm.activity.workreport.WorkreportListActivity;
import com.synorix.weldera.server.CrmServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Work reports: browse by day, week and month, write and edit, replies, attachments, no permission. */
@RunWith(RobolectricTestRunner.class)
public class WorkreportTest {

	/**
	 * Scripted back end: logIn fixes its day, revoke takes a module away, and actions() records
	 * each request by action name for asked.
	 */
	private CrmServer server;
	private HomeActivity home;
	/** how the list started the add screen last */
	private ShadowActivity.IntentForResult addStarted;

	@Before
	public void logIn() throws Exception {
		server = AppRun.server();
		// a Wednesday: its week is 06-13..06-19
		server.setToday("2016-06-15");
		home = LoginTest.login("demo", "demo1234");
	}

	/** the reports list as the home tile opens it, once its requests are answered */
	private WorkreportListActivity openList() throws Exception {
		WorkreportListActivity list = (WorkreportListActivity) CustomerTest.openTile(home, "工作报告");
		settle(list);
		return list;
	}

	/** runs what the app posted to the main thread until the screen shows no progress dialog */
	private static void settle(Activity a) throws Exception {
		// The first wait lets the loading dialog close, the 400 ms idle runs messages the app
		// posted with a delay, and the second wait covers any request those messages started.
		AppRun.waitOnMain(() -> !dialogOn(a), 10_000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		AppRun.waitOnMain(() -> !dialogOn(a), 10_000);
	}

	private static boolean dialogOn(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context may wrap the activity, for example in a theme wrapper, so base
			// contexts are unwrapped until the activity is reached or a context that wraps nothing
			// more.
			while (c instanceof ContextWrapper && c != a) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c == a && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** the list of the pager's page (30 = the current period) */
	private static ListView page(WorkreportListActivity list, int position) {
		// FragmentPagerAdapter tags each page's fragment with this pattern; a position the adapter
		// hasn't created has no fragment, so the tests read only the current page and the one just
		// left.
		Fragment f = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.work_page + ":" + position);
		return (ListView) f.getView().findViewById(R.id.work_listview);
	}

	/** the summary of each report a page shows */
	private static List<String> summaries(ListView lv) {
		return AppRun.rows(lv, "reportsummary");
	}

	/** a finger drawn across the pager: to the right shows the period before, to the left the one after */
	private static void swipe(WorkreportListActivity list, boolean toEarlier) throws Exception {
		View pager = list.findViewById(R.id.work_page);
		// A 240-pixel drag at a fixed height: from x 40 to 280 pulls the earlier page in from the
		// left, and the reverse pulls in the later one.
		float from = toEarlier ? 40 : 280, to = toEarlier ? 280 : 40;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart, each a tenth of the way: toward earlier, step 5 is at 40 +
			// 240 * 5 / 10 = 160; the up event at 220 ms ends the drag.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to, 100, 0));
		settle(list);
	}

	private static String dateText(Activity a) {
		return ((TextView) a.findViewById(R.id.date_time)).getText().toString();
	}

	@Test
	public void browseByDayWeekAndMonth() throws Exception {
		WorkreportListActivity list = openList();
		assertEquals("2016-06-15", dateText(list));
		ListView today = page(list, 30);
		// The current day's page shows the first ten reports, and the adapter's last item is the
		// load-more footer.
		assertEquals(10, summaries(today).size());
		assertEquals("拜访北京华信科技，演示ERP方案", summaries(today).get(0));

		// paging within the day: the footer loads the other two
		today.getAdapter().getView(today.getAdapter().getCount() - 1, null, today).performClick();
		AppRun.waitOnMain(() -> summaries(today).size() == 12, 10_000);

		// a swipe to the right: the day before
		swipe(list, true);
		assertEquals("2016-06-14", dateText(list));
		assertEquals(Arrays.asList("拜访上海东方贸易，确认采购需求"), summaries(page(list, 29)));
		assertEquals(View.VISIBLE, list.findViewById(R.id.back_button).getVisibility());

		list.findViewById(R.id.radio_date_w).performClick();
		settle(list);
		assertEquals("2016-06-13~06-19", dateText(list));
		assertEquals(Arrays.asList("本周：拜访客户三家，推进两个销售机会"), summaries(page(list, 30)));
		swipe(list, true);
		assertEquals("2016-06-06~06-12", dateText(list));
		assertEquals(Arrays.asList("上周：完成华信ERP方案初稿"), summaries(page(list, 29)));

		list.findViewById(R.id.radio_date_m).performClick();
		settle(list);
		assertEquals("2016-06", dateText(list));
		assertEquals(Arrays.asList("六月：签约一家，回款二十万"), summaries(page(list, 30)));
		swipe(list, true);
		assertEquals("2016-05", dateText(list));
		assertEquals(Arrays.asList("五月：新增客户五家"), summaries(page(list, 29)));
		// and forward again
		swipe(list, false);
		assertEquals("2016-06", dateText(list));
		assertTrue(summaries(page(list, 30)).contains("六月：签约一家，回款二十万"));
	}

	/** the add screen as the list's function button opens it (request 200), once loaded */
	private WorkreportAddActivity openAdd(WorkreportListActivity list) throws Exception {
		list.findViewById(R.id.function_button).performClick();
		// Reading the plain started intent first consumes it; the loop then drops earlier
		// started-for-result records, so addStarted holds the one with request code 200 that the
		// list's result handling expects.
		Intent intent = shadowOf(list).getNextStartedActivity();
		do {
			addStarted = shadowOf(list).getNextStartedActivityForResult();
		} while (addStarted.requestCode != 200);
		// Robolectric records the start without running it, so the add screen is built from the
		// recorded intent.
		WorkreportAddActivity add = Robolectric.buildActivity(WorkreportAddActivity.class, intent).setup().get();
		settle(add);
		return add;
	}

	/** the add screen has finished: the list gets its result */
	private void backTo(WorkreportListActivity list, WorkreportAddActivity add) throws Exception {
		assertTrue(add.isFinishing());
		// Hands the add screen's result code and data to the list under the original request, so
		// the list's own result handling runs before settle.
		shadowOf(list).receiveResult(addStarted.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		settle(list);
	}

	/** the row view of a report (after the list's header) */
	private static View row(ListView lv, int position) {
		// ListView children cover only the visible rows, and child 0 is the header, so report 0
		// with first visible position 0 is child 1.
		return lv.getChildAt(position + 1 - lv.getFirstVisiblePosition());
	}

	/** the texts of a row's replies */
	private static List<String> replies(View row) {
		List<String> texts = new ArrayList<String>();
		ViewGroup box = (ViewGroup) row.findViewById(R.id.reply);
		for (int i = 0; i < box.getChildCount(); i++) {
			texts.add(replyText(box.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static TextView replyText(View reply) {
		// Each reply is a group whose first child group holds the reply text as its first child.
		return (TextView) ((ViewGroup) ((ViewGroup) reply).getChildAt(0)).getChildAt(0);
	}

	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private int asked(String action) {
		int n = 0;
		for (String a : server.actions()) {
			n += a.equals(action) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void writeTodaysReportAndEditIt() throws Exception {
		WorkreportListActivity list = openList();
		WorkreportAddActivity add = openAdd(list);
		assertEquals("2016-06-15", dateText(add));
		EditText text = (EditText) add.findViewById(R.id.add_work_text);
		assertEquals("", text.getText().toString());
		assertEquals(add.getString(R.string.edittext_hint), text.getHint().toString());
		text.setText("回访客户三家");
		add.findViewById(R.id.function_button).performClick();
		settle(add);
		assertEquals("保存成功", toast());
		backTo(list, add);
		ListView today = page(list, 30);
		// The footer loads the rest: the twelve reports seen before plus the one just saved make
		// 13.
		today.getAdapter().getView(today.getAdapter().getCount() - 1, null, today).performClick();
		AppRun.waitOnMain(() -> summaries(today).size() == 13, 10_000);
		assertTrue(summaries(today).contains("回访客户三家"));

		// the same period again: the report written is edited
		add = openAdd(list);
		text = (EditText) add.findViewById(R.id.add_work_text);
		assertEquals("回访客户三家", text.getText().toString());
		text.setText("回访客户四家");
		add.findViewById(R.id.function_button).performClick();
		settle(add);
		backTo(list, add);
		ListView again = page(list, 30);
		again.getAdapter().getView(again.getAdapter().getCount() - 1, null, again).performClick();
		AppRun.waitOnMain(() -> summaries(again).size() == 13, 10_000);
		assertTrue(summaries(again).contains("回访客户四家"));
		assertFalse(summaries(again).contains("回访客户三家"));
	}

	@Test
	public void onlyRecentPeriodsAndRealTextAreWritten() throws Exception {
		WorkreportListActivity list = openList();
		swipe(list, true);
		swipe(list, true);
		swipe(list, true);
		WorkreportAddActivity add = openAdd(list);
		// Three swipes back from the fixed day reach the third day before it, the earliest a daily
		// report may be filled in.
		assertEquals("2016-06-12", dateText(add));
		// three days back is as far as a daily report goes
		assertEquals(View.GONE, add.findViewById(R.id.date_reduce).getVisibility());
		add.findViewById(R.id.function_button).performClick();
		assertEquals("工作报告,内容不能为空!", toast());
		((EditText) add.findViewById(R.id.add_work_text)).setText("周末加班😀");
		add.findViewById(R.id.function_button).performClick();
		assertEquals(add.getString(R.string.activity_error_str), toast());
		// Neither the empty text nor the emoji text reached the server: the app rejected both.
		assertEquals(0, asked("workreport_appsave"));
		add.findViewById(R.id.back).performClick();
		backTo(list, add);

		swipe(list, true);
		assertEquals("2016-06-11", dateText(list));
		list.findViewById(R.id.function_button).performClick();
		assertEquals("只可补填3天日报", toast());
		// A fourth day back is refused on the list itself with a toast, and no add screen is
		// started.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void replyToAReportAndToAReply() throws Exception {
		WorkreportListActivity list = openList();
		ListView lv = page(list, 30);
		// The reply button of the first report opens a reply box addressed to the report's author;
		// the 400 ms idle lets it show.
		row(lv, 0).findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Dialog box = ShadowDialog.getLatestDialog();
		assertEquals("回复:销售员", ((TextView) box.findViewById(R.id.date_title)).getText().toString());
		EditText text = (EditText) box.findViewById(R.id.date_text);
		View send = box.findViewById(R.id.date_button);
		send.performClick();
		assertEquals(list.getString(R.string.activity_error_work_a), toast());
		text.setText("👍");
		send.performClick();
		assertEquals(list.getString(R.string.activity_error_str), toast());
		// 1000 copies of one character exceed the limit the toast names; like the empty and emoji
		// attempts, this never reaches workreport_replySave.
		text.setText(new String(new char[1000]).replace('\0', '好'));
		send.performClick();
		assertEquals("工作报告内容超过上限999字节!", toast());
		assertEquals(0, asked("workreport_replySave"));

		text.setText("明天一起去华信");
		send.performClick();
		settle(list);
		assertEquals("回复成功", toast());
		// The new reply is appended after the two replies the report already had.
		assertEquals(Arrays.asList("演示用户: 报价前先和我过一下", "销售员 回复 演示用户: 好的，周一上午给您", "演示用户: 明天一起去华信"),
				replies(row(lv, 0)));

		// a tap on the name in a reply answers that reply
		TextView reply = replyText(((ViewGroup) row(lv, 0).findViewById(R.id.reply)).getChildAt(1));
		((Spanned) reply.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(reply);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		box = ShadowDialog.getLatestDialog();
		assertEquals("回复:销售员", ((TextView) box.findViewById(R.id.date_title)).getText().toString());
		((EditText) box.findViewById(R.id.date_text)).setText("好，周一见");
		box.findViewById(R.id.date_button).performClick();
		settle(list);
		assertEquals("演示用户 回复 销售员: 好，周一见", replies(row(lv, 0)).get(3));

		// kept by the server: a new list shows them
		list.finish();
		// The reopened list fetches the reports again, and the four replies still show on the
		// first report.
		assertEquals(4, replies(row(page(openList(), 30), 0)).size());
	}

	@Test
	public void attachmentIsDownloadedOnceThenOpenedFromItsCopy() throws Exception {
		WorkreportListActivity list = openList();
		TextView file = (TextView) ((ViewGroup) row(page(list, 30), 0).findViewById(R.id.files)).getChildAt(0);
		assertEquals("客户拜访记录.txt(116.0B)", file.getText().toString());
		file.performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		// The extra is the attachment's id and its name joined by a dot.
		assertEquals("1.客户拜访记录.txt", started.getStringExtra("fileInfo"));

		// The same intent opens the screen twice; each time it views a copy named with the id,
		// while the download count stays at 1, so the second opening reads the copy.
		for (int i = 0; i < 2; i++) {
			AttachmentActivity screen = Robolectric.buildActivity(AttachmentActivity.class, started).setup().get();
			settle(screen);
			assertEquals("客户拜访记录.txt", ((TextView) screen.findViewById(R.id.title_name)).getText().toString());
			Intent view = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("text/plain", view.getType());
			File copy = new File(view.getData().getPath());
			assertEquals("客户拜访记录_1.txt", copy.getName());
			assertEquals("welderaFile", copy.getParentFile().getName());
			assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("结论：下周提交ERP报价。"));
			assertEquals(1, asked("workreport_appattachmentdownload"));
		}
	}

	@Test
	public void anAttachmentNoLongerKeptIsToldSo() throws Exception {
		// a list shown before the file was taken off its report
		Intent started = new Intent().putExtra("fileInfo", "99.旧计划.pdf");
		// Built straight from an intent carrying the fileInfo extra the list would send, with no
		// list involved.
		AttachmentActivity screen = Robolectric.buildActivity(AttachmentActivity.class, started).setup().get();
		settle(screen);
		assertEquals("文件已不存在", toast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void withoutTheModuleTheNothingHereScreenShows() throws Exception {
		// an administrator took the module away after the home screen was built
		server.revoke("demo", "workreport");
		// The tile is still there because the home screen was built before the revoke; the list
		// finishes itself once it finds the module gone, and NoneActivity follows.
		Activity list = CustomerTest.openTile(home, "工作报告");
		AppRun.waitOnMain(() -> list.isFinishing(), 10_000);
		Activity none = AppRun.next(list);
		assertTrue(none instanceof NoneActivity);
		assertTrue(AppRun.visibleTexts(none.getWindow().getDecorView()).contains("没有可查看的内容"));
	}
}
