/*
 * Robolectric tests of the linkman and business-opportunity screens, run logged in through
 * AppRun.LoggedIn, which supplies the home and server fields used here. Screens are reached by a
 * home tile, by launching an activity with extras, or through a record's sub-module list via
 * subModule(). Forms are filled through the AppRun helpers that find fields by tag, and saved with
 * save(). Checks read list rows, screen texts, the next started intent, and the actions the server
 * recorded.
 */
package com.synorix.weldera;

import static com.synorix.weldera.AppRun.choose;
import static com.synorix.weldera.AppRun.menu;
import static com.synorix.weldera.AppRun.open;
import static com.synorix.weldera.AppRun.rows;
import static com.synorix.weldera.AppRun.search;
import static com.synorix.weldera.AppRun.textView;
import static com.synorix.weldera.AppRun.texts;
import static com.synorix.weldera.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.android.crm.activity.business.BusinessAddActivity;
import com.synorix.weldera.android.crm.activity.business.BusinessListActivity;
import com.synorix.weldera.android.crm.activity.business.BusinessViewActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.activity.linkman.LinkmanAddActivity;
import com.synorix.weldera.android.crm.activity.linkman.LinkmanChildViewActivity;
import com.synorix.weldera.android.crm.activity.linkman.LinkmanEditActivity;
import com.synorix.weldera.android.crm.activity.linkman.LinkmanViewActivity;
import com.synorix.weldera.android.crm.activity.stage.StageChildViewActivity;
import com.synorix.weldera.android.crm.view.XListView;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeForeignchoose;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.weldera.android.SharedPrefUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Linkmen (list, form, view, a customer's linkmen), business opportunities and their stage history. */
@RunWith(RobolectricTestRunner.class)
public class LinkmanBusinessTest extends AppRun.LoggedIn {

	/** Taps the entry of a record screen's sub-module list with that label and returns the screen it opens. */
	private static Activity subModule(Activity view, String label) throws Exception {
		// The navigation button is pressed first so the list is in place; entries are matched on
		// their "value" key and clicked by position with a null view.
		view.findViewById(R.id.navigation_button).performClick();
		ListView modules = (ListView) view.findViewById(R.id.navigation_list);
		for (int i = 0; i < modules.getAdapter().getCount(); i++) {
			if (label.equals(((Map<?, ?>) modules.getAdapter().getItem(i)).get("value"))) {
				modules.performItemClick(null, i, i);
				return AppRun.next(view);
			}
		}
		// Reached only when no entry carries the label, which fails the test with that label in
		// the message.
		throw new AssertionError("no sub-module " + label);
	}

	private static void save(Activity form) {
		// Forms save from function_button; list screens use the same id to open a new form.
		form.findViewById(R.id.function_button).performClick();
	}

	// ---- linkmen

	@Test
	public void linkmanListSearchesAndFiltersByView() throws Exception {
		Activity list = CustomerTest.openTile(home, "联系人");
		XListView lv = (XListView) list.findViewById(R.id.list_b_xListView);
		// The first page of the list holds 10 rows.
		assertEquals(10, CustomerTest.rows(lv).size());
		assertEquals("沈涛  深圳创新软件有限公司", rows(lv, "myName").get(0));

		((Spinner) list.findViewById(R.id.list_spinner_left)).setSelection(1); // 我的联系人: 刘洋 is another's
		AppRun.focusWhenNoDialog(list);
		// Building and clicking the adapter's last view loads the next page; the wait ends at 15
		// rows, i.e. 10 plus 5 more, with a 10 000 ms limit.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		AppRun.waitOnMain(() -> CustomerTest.rows(lv).size() == 15, 10_000);
		assertFalse(CustomerTest.rows(lv).contains("刘洋"));

		search(list, "李");
		assertEquals(Arrays.asList("李娜  北京华信科技有限公司"), rows(lv, "myName"));
		// The single match is clicked at position 1, so position 0 of this list is not a data row.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Activity view = AppRun.next(list);
		assertTrue(view instanceof LinkmanViewActivity);
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("李娜", "采购经理", "13900000002")));
	}

	@Test
	public void createLinkmanFromTheList() throws Exception {
		Activity list = CustomerTest.openTile(home, "联系人");
		list.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(list);
		assertTrue(add instanceof LinkmanAddActivity);
		type(add, "name_1", "马超");
		type(add, "mobile_11", "13700001111");
		// Without a customer the form must not reach the server: after the main thread drains, the
		// recorded actions hold no linkman_save.
		save(add); // the customer is required
		AppRun.waitOnMain(() -> true, 0);
		assertFalse(server.actions().contains("linkman_save"));

		// choose picks the customer entry matching 明珠; the saved view then shows its full name and
		// the logged-in user 演示用户.
		choose(add, "customerID_4", "明珠");
		save(add);
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof LinkmanViewActivity);
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("马超", "广州明珠电子有限公司", "13700001111", "演示用户")));
	}

	@Test
	public void viewLinksToItsCustomerAndEditsAndDeletes() throws Exception {
		Activity view = open(LinkmanViewActivity.class, "id", "1");
		// Tapping the customer name on the view starts CustomerViewActivity with that customer's
		// id.
		textView(view, "北京华信科技有限公司").performClick();
		Intent customer = shadowOf(view).getNextStartedActivity();
		assertEquals(CustomerViewActivity.class.getName(), customer.getComponent().getClassName());
		assertEquals("1", customer.getStringExtra("id"));

		// Menu entry 0 opens the edit form.
		menu(view, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof LinkmanEditActivity);
		AppRun.focusWhenNoDialog(edit);
		type(edit, "position_1", "董事长");
		save(edit);
		Activity again = AppRun.awaitNext(edit, 10_000);
		assertTrue(texts(again).toString(), texts(again).containsAll(Arrays.asList("张伟", "董事长", "北京华信科技有限公司")));

		// After the delete, 张伟 no longer appears on customer 1's view, while 李娜, another of its
		// linkmen, still does.
		AppRun.delete(again);
		Activity customerView = open(CustomerViewActivity.class, "id", "1");
		assertFalse(texts(customerView).contains("张伟"));
		assertTrue(texts(customerView).contains("李娜"));
	}

	/** the customer's linkmen as CustomerViewActivity opens them */
	private Activity customerLinkmen(String customerId) throws Exception {
		Activity linkmen = subModule(open(CustomerViewActivity.class, "id", customerId), "联系人");
		assertTrue(linkmen instanceof LinkmanChildViewActivity);
		return linkmen;
	}

	private static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// Ten moves of dx/10, 10 ms apart, then a release 120 ms after the down, all at y 100
		// starting from x 250; e.g. dx -200 moves to 230, 210 … 50 and lifts at 50.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 250 + dx * i / 10, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 250 + dx, 100, 0));
	}

	@Test
	public void customersLinkmenPageAndSwipeToTheNextSubModule() throws Exception {
		Activity linkmen = customerLinkmen("4");
		ListView lv = (ListView) linkmen.findViewById(R.id.list_function);
		assertEquals(10, CustomerTest.rows(lv).size());
		assertEquals("沈涛", CustomerTest.rows(lv).get(0));
		// The last adapter view loads more rows; 12 rows means the second page added 2.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		AppRun.waitOnMain(() -> CustomerTest.rows(lv).size() == 12, 10_000);
		assertEquals("赵敏", CustomerTest.rows(lv).get(11));

		swipe(lv, 200); // rightwards: there is no sub-module before the linkmen
		assertFalse(linkmen.isFinishing());
		swipe(lv, -200); // leftwards: the next one, products
		// The leftward swipe finishes this screen and starts the next sub-module with position 1
		// and the same customer id 4.
		assertTrue(linkmen.isFinishing());
		Intent next = shadowOf(linkmen).getNextStartedActivity();
		assertEquals("com.synorix.weldera.android.crm.activity.product.ProductChildViewActivity", next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("position", 0));
		assertEquals("4", next.getStringExtra("id"));
	}

	@Test
	public void newLinkmanFromACustomersLinkmenIsLinkedToIt() throws Exception {
		Activity linkmen = customerLinkmen("2");
		linkmen.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(linkmen);
		assertTrue(add instanceof LinkmanAddActivity);
		// Opened from customer 2, the form's customerID_4 field is already filled with that
		// customer's name.
		assertEquals("上海东方贸易有限公司", ((YikeForeign) add.getWindow().getDecorView().findViewWithTag("customerID_4")).inputEt.getText().toString());
		type(add, "name_1", "黄忠");
		save(add);
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("黄忠", "上海东方贸易有限公司")));
		// Opening customer 2's linkmen again lists the new linkman before 王强.
		assertEquals(Arrays.asList("黄忠", "王强"), CustomerTest.rows((ListView) customerLinkmen("2").findViewById(R.id.list_function)));
	}

	@Test
	public void ownerPopupSearchesPagesAndPicks() throws Exception {
		// The form is launched directly with the customer's id and name as extras.
		Activity add = open(LinkmanAddActivity.class, "id", "2", "mainName", "上海东方贸易有限公司");
		AppRun.focusWhenNoDialog(add);
		type(add, "name_1", "关羽");
		YikeForeignchoose owner = (YikeForeignchoose) add.getWindow().getDecorView().findViewWithTag("ownerID_4");
		owner.inputEt.performClick();
		View popup = owner.pWindow.getContentView();
		EditText search = (EditText) popup.findViewById(R.id.popEt);
		// The search for 业务员 returns 11 users: 10 on the first popup page and 业务员11 alone on the
		// second.
		search.setText("业务员");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(10, owner.listview.getAdapter().getCount());
		// Previous on the first page and next on the last page each show a toast.
		popup.findViewById(R.id.iv_pre_page).performClick();
		assertEquals("已是第一页", ShadowToast.getTextOfLatestToast());
		popup.findViewById(R.id.iv_next_page).performClick();
		assertEquals(1, owner.listview.getAdapter().getCount());
		assertEquals("业务员11", owner.listview.getAdapter().getItem(0).toString());
		popup.findViewById(R.id.iv_next_page).performClick();
		assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
		// Picking a row closes the popup and writes the row's text into the field.
		owner.listview.performItemClick(null, 0, 0);
		assertFalse(owner.pWindow.isShowing());
		assertEquals("业务员11", owner.inputEt.getText().toString());

		save(add);
		Activity view = AppRun.awaitNext(add, 10_000);
		// 负责人 is the label the view shows next to the chosen owner.
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("关羽", "负责人", "业务员11")));
	}

	// ---- business opportunities

	@Test
	public void businessListFiltersByViewAndPhase() throws Exception {
		Activity list = CustomerTest.openTile(home, "销售机会");
		ListView lv = (ListView) list.findViewById(R.id.list_b_xListView);
		assertEquals(Arrays.asList("海洋渔业冷链系统  青岛海洋渔业有限公司", "东方贸易年度采购  上海东方贸易有限公司", "华信ERP系统项目  北京华信科技有限公司"),
				rows(lv, "myName"));
		// rows() lists the third opportunity at index 2, while the adapter shows it at position 3,
		// so adapter positions run one past the row index.
		assertEquals("华信ERP系统项目  北京华信科技有限公司", ((TextView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.saleslead_text)).getText().toString());

		((Spinner) list.findViewById(R.id.list_spinner_left)).setSelection(1); // 我的销售机会
		AppRun.focusWhenNoDialog(list);
		AppRun.waitOnMain(() -> CustomerTest.rows(lv).size() == 2, 10_000);
		Spinner phases = (Spinner) list.findViewById(R.id.list_spinner_right);
		// The phase spinner has 7 entries; index 2 is 需求确定.
		assertEquals(7, phases.getCount());
		phases.setSelection(2); // 需求确定
		AppRun.focusWhenNoDialog(list);
		AppRun.waitOnMain(() -> CustomerTest.rows(lv).size() == 1, 10_000);
		assertEquals("华信ERP系统项目", CustomerTest.rows(lv).get(0));

		// both choices are kept for the next opening
		Activity again = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BusinessListActivity.class));
		assertEquals(1, ((Spinner) again.findViewById(R.id.list_spinner_left)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) again.findViewById(R.id.list_spinner_right)).getSelectedItemPosition());
		assertEquals(Arrays.asList("华信ERP系统项目"), CustomerTest.rows((ListView) again.findViewById(R.id.list_b_xListView)));
	}

	@Test
	public void detailedLayoutShowsOwnerDateAndProducts() throws Exception {
		// Storing "2" for businessInfo under pagelayout_info before the list opens gives rows the
		// layout with list_title, list_customerName, list_endDate and business_product.
		SharedPrefUtil.saveShareMsg(RuntimeEnvironment.getApplication(), "pagelayout_info", Collections.singletonMap("businessInfo", "2"));
		Activity list = CustomerTest.openTile(home, "销售机会");
		ListView lv = (ListView) list.findViewById(R.id.list_b_xListView);
		View row = lv.getAdapter().getView(3, null, lv);
		assertEquals("演示用户  华信ERP系统项目", ((TextView) row.findViewById(R.id.list_title)).getText().toString());
		assertEquals("北京华信科技有限公司", ((TextView) row.findViewById(R.id.list_customerName)).getText().toString());
		assertEquals("2016-09-30", ((TextView) row.findViewById(R.id.list_endDate)).getText().toString());
		TextView product = (TextView) ((android.view.ViewGroup) row.findViewById(R.id.business_product)).getChildAt(0);
		assertEquals("CRM标准版", product.getText().toString());
		// A product tap starts ProductChildCheckViewActivity with pid 1; the expected 17,640.00 on
		// that screen is 2 × 8,820.00.
		product.performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("com.synorix.weldera.android.crm.activity.product.ProductChildCheckViewActivity", intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("pid"));
		Activity line = AppRun.start(intent);
		assertTrue(AppRun.texts(line).toString(), AppRun.texts(line).containsAll(Arrays.asList("CRM标准版", "2", "9,800.00", "8,820.00",
				"17,640.00", "2016-06-15", "首期两套")));
	}

	@Test
	public void createBusinessForACustomerAndFollowItsStages() throws Exception {
		Activity add = open(BusinessAddActivity.class, "id", "4", "mainName", "深圳创新软件有限公司");
		AppRun.focusWhenNoDialog(add);
		assertEquals("深圳创新软件有限公司", ((YikeForeign) add.getWindow().getDecorView().findViewWithTag("customerID_4")).inputEt.getText().toString());
		type(add, "name_1", "创新软件云平台");
		type(add, "money_6", "80000");
		type(add, "signDate_3", "2016-12-31");
		((YikeSpinner) add.getWindow().getDecorView().findViewWithTag("stage_5")).itemSpinner.setSelection(3); // 方案报价
		save(add);
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof BusinessViewActivity);
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("创新软件云平台", "80000", "方案报价")));
		textView(view, "深圳创新软件有限公司").performClick();
		Intent customer = shadowOf(view).getNextStartedActivity();
		assertEquals(CustomerViewActivity.class.getName(), customer.getComponent().getClassName());
		assertEquals("4", customer.getStringExtra("id"));

		Activity stages = subModule(view, "销售阶段");
		List<String> rows = rows((ListView) stages.findViewById(R.id.list_function), "stage");
		assertEquals(1, rows.size());
		// The only stage row carries the time of saving, so it is matched by pattern (yyyy-MM-dd
		// HH:mm) rather than by value.
		assertTrue(rows.get(0), rows.get(0).matches("方案报价  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void stageHistoryListsEachPhaseChangeWithItsDate() throws Exception {
		Activity stages = subModule(open(BusinessViewActivity.class, "id", "1"), "销售阶段");
		assertTrue(stages instanceof StageChildViewActivity);
		assertEquals(Arrays.asList("初步接洽  2016-06-01 09:00", "需求确定  2016-06-20 15:30"),
				rows((ListView) stages.findViewById(R.id.list_function), "stage"));
	}
}
