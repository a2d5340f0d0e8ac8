/*
 * Drives the customer screens end to end under Robolectric, signed in through the AppRun.LoggedIn
 * base, whose home screen and server each test uses. Tests reach the list through openTile, which
 * ExpensesApprovalTest also calls, and act on views found by resource id or by field tags such as
 * "name_1". Waits on background loads go through AppRun.waitOnMain with a ten-second limit.
 * server.actions() shows whether a save or delete request went out. Started screens are taken with
 * AppRun.next or awaitNext, or read off the shadow's queue of started intents.
 */
package com.synorix.weldera;

import static com.synorix.weldera.AppRun.open;
import static com.synorix.weldera.AppRun.search;
import static com.synorix.weldera.AppRun.textView;
import static com.synorix.weldera.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.crm.activity.ForeignchooseActivity;
import com.synorix.weldera.android.crm.activity.NoneActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerAddActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerEditActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerListActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.view.XListView;
import com.synorix.weldera.android.crm.view.YikeEditText;
import com.synorix.weldera.android.crm.view.YikeSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The customer module: list, create, view, edit, delete, related-record chooser, footer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends AppRun.LoggedIn {

	/** Taps the home tile with that label and returns the screen it opens. */
	static Activity openTile(HomeActivity home, String label) throws Exception {
		// The grid sits under the home view with id 1. Only tiles laid out as children are
		// searched, so a label outside them ends in the AssertionError below.
		ViewGroup grid = (ViewGroup) home.findViewById(1).findViewById(R.id.body_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.body_item_text);
			// On a match, position and id are both the child index, so the grid's item listener
			// runs as if the tile had been tapped.
			if (label.equals(text.getText().toString())) {
				((android.widget.GridView) grid).performItemClick(grid.getChildAt(i), i, i);
				return AppRun.next(home);
			}
		}
		throw new AssertionError("no tile " + label);
	}

	/** the "name" of each data row a list shows (header and footer left out) */
	static List<String> rows(ListView list) {
		return AppRun.rows(list, "name");
	}

	/**
	 * Fakes a vertical drag: a press at y 5, ten moves each adding a tenth of dy, and a release at
	 * 5 + dy. With dy 400 the moves land at 45, 85 and so on up to 405, at event times 10 to 100,
	 * and the release comes at 120.
	 */
	private static void pull(ListView list, float dy) throws Exception {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 50, 5 + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
	}

	/**
	 * The footer is the adapter's last item, and clicking its view takes the list from 10 to 14
	 * rows. A downward pull then reloads only the first page.
	 */
	@Test
	public void listPagesRefreshesAndSearches() throws Exception {
		Activity list = openTile(home, "客户");
		XListView lv = (XListView) list.findViewById(R.id.list_b_xListView);
		List<String> first = rows(lv);
		assertEquals(10, first.size());
		assertEquals("厦门鹭岛旅游有限公司", first.get(0));

		// load more: the footer
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		AppRun.waitOnMain(() -> rows(lv).size() == 14, 10_000);

		// pull to refresh: back to the first page
		pull(lv, 400);
		AppRun.waitOnMain(() -> rows(lv).size() == 10, 10_000);

		search(list, "华信");
		assertEquals(Arrays.asList("北京华信科技有限公司"), rows(lv));

		search(list, "没有这个客户");
		// A search with no match leaves no data rows, yet the adapter still counts three items.
		assertEquals(0, rows(lv).size());
		assertEquals(3, lv.getAdapter().getCount()); // the placeholder row between header and footer
	}

	/**
	 * The view picked in the spinner must outlast a fresh start of the list screen: after entry 1
	 * is picked, the reopened screen still has position 1 selected and shows that view's first
	 * row.
	 */
	@Test
	public void chosenViewIsRememberedOnNextOpen() throws Exception {
		Activity list = openTile(home, "客户");
		Spinner views = (Spinner) list.findViewById(R.id.list_spinner_left);
		views.setSelection(1);
		AppRun.focusWhenNoDialog(list);
		XListView lv = (XListView) list.findViewById(R.id.list_b_xListView);
		AppRun.waitOnMain(() -> rows(lv).size() == 10 && rows(lv).get(0).equals("苏州园林设计有限公司"), 10_000);

		// Started straight from an intent rather than through the tile, so the selection can only
		// come from what the list screen kept.
		Activity again = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CustomerListActivity.class));
		assertEquals(1, ((Spinner) again.findViewById(R.id.list_spinner_left)).getSelectedItemPosition());
		assertEquals("苏州园林设计有限公司", rows((ListView) again.findViewById(R.id.list_b_xListView)).get(0));
	}

	/**
	 * Text typed into the address part of the column filter cuts the list to the single customer
	 * whose address matches.
	 */
	@Test
	public void columnFilterNarrowsTheList() throws Exception {
		CustomerListActivity list = (CustomerListActivity) openTile(home, "客户");
		AppRun.columnFilter(list, filter -> AppRun.addressFilter(filter).setText("海淀"));
		AppRun.waitOnMain(() -> rows((ListView) list.findViewById(R.id.list_b_xListView)).size() == 1, 10_000);
		assertEquals("北京华信科技有限公司", rows((ListView) list.findViewById(R.id.list_b_xListView)).get(0));
	}

	/**
	 * With the customer views removed on the server, the list body shows the view tagged
	 * "addImage" and the view spinner has no entries.
	 */
	@Test
	public void noViewShowsTheErrorImage() throws Exception {
		server.dropViews("customer");
		Activity list = openTile(home, "客户");
		AppRun.waitOnMain(() -> list.findViewById(R.id.main_body).findViewWithTag("addImage") != null, 10_000);
		assertEquals(0, ((Spinner) list.findViewById(R.id.list_spinner_left)).getCount());
	}

	@Test
	public void createCustomerWithTwoLinkmen() throws Exception {
		Activity list = openTile(home, "客户");
		list.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(list);
		assertTrue(add instanceof CustomerAddActivity);

		// a required field left empty: refused with the field's message, nothing sent
		type(add, "name_1", "新客户有限公司");
		add.findViewById(R.id.function_button).performClick();
		// Called with a condition that is already true and no timeout, so it returns on its first
		// check and the assertions read the state at that point.
		AppRun.waitOnMain(() -> true, 0);
		YikeEditText telephone = (YikeEditText) add.getWindow().getDecorView().findViewWithTag("telephone_11");
		assertTrue(telephone.isErrorShow());
		assertEquals("必填", telephone.getErrorMsg());
		// No "customer_save" action means validation refused the form before any request was sent.
		assertFalse(server.actions().contains("customer_save"));

		type(add, "telephone_11", "010-88886666");
		((YikeSpinner) add.getWindow().getDecorView().findViewWithTag("customerType_5")).itemSpinner.setSelection(2);
		// Each click adds a linkman row, so two clicks give rows 0 and 1, whose fields are tagged
		// addlinkman_0_… and addlinkman_1_….
		add.findViewById(R.id.addPhomeImg).performClick();
		add.findViewById(R.id.addPhomeImg).performClick();
		type(add, "addlinkman_0_name_1", "孙悟空");
		type(add, "addlinkman_0_mobile_11", "13911112222");
		type(add, "addlinkman_1_name_1", "猪八戒");
		type(add, "addlinkman_1_mobile_11", "13933334444");
		add.findViewById(R.id.function_button).performClick();
		// A successful save finishes the form and opens the view of the new record; "15" is the id
		// the test server gives it.
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof CustomerViewActivity);
		assertTrue(add.isFinishing());
		assertEquals("15", view.getIntent().getStringExtra("id"));
		List<String> texts = AppRun.visibleTexts(view.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("新客户有限公司"));
		assertTrue(texts.toString(), texts.contains("孙悟空"));
		assertTrue(texts.toString(), texts.contains("猪八戒"));
	}

	@Test
	public void formatAndEmojiChecksRefuseTheSave() throws Exception {
		Activity add = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CustomerAddActivity.class));
		type(add, "name_1", "好客户\uD83D\uDE00");
		type(add, "telephone_11", "电话");
		type(add, "email_10", "not-an-email");
		type(add, "postCode_8", "1234");
		type(add, "website_7", "no site");
		type(add, "staffNum_2", "3.5");
		type(add, "capital_6", "12.345");
		((YikeSpinner) add.getWindow().getDecorView().findViewWithTag("customerType_5")).itemSpinner.setSelection(1);
		add.findViewById(R.id.function_button).performClick();
		AppRun.waitOnMain(() -> true, 0);
		String[][] expected = {{"name_1", "不能输入表情"}, {"telephone_11", "请输入正确的电话号码"},
				{"email_10", "请输入正确的邮箱"}, {"postCode_8", "请输入6位邮编"}, {"website_7", "请输入正确的网址"},
				{"staffNum_2", "请输入整数"}, {"capital_6", "请输入正确的金额"}};
		// Each tag is checked for both the error flag and the exact message. The tag is also the
		// assertion message, so a failure names the field.
		for (String[] e : expected) {
			YikeEditText field = (YikeEditText) add.getWindow().getDecorView().findViewWithTag(e[0]);
			assertTrue(e[0], field.isErrorShow());
			assertEquals(e[0], e[1], field.getErrorMsg());
		}
		assertFalse(server.actions().contains("customer_save"));
	}

	@Test
	public void viewShowsFieldsAndHandsActionsOn() throws Exception {
		Activity view = open(CustomerViewActivity.class, "id", "1");
		List<String> texts = AppRun.visibleTexts(view.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("北京华信科技有限公司"));
		assertTrue(texts.toString(), texts.contains("张伟"));
		assertTrue(texts.toString(), texts.contains("13900000001"));

		View call = view.findViewById(R.id.call);
		// The call button keeps the number in its tag, and the dial intent's data must be "tel:"
		// followed by that number.
		call.performClick();
		Intent dial = shadowOf(view).getNextStartedActivity();
		assertEquals(Uri.parse("tel:" + call.getTag()), dial.getData());
		view.findViewById(R.id.sms).performClick();
		assertEquals("smsto", shadowOf(view).getNextStartedActivity().getData().getScheme());
		textView(view, "www.example1.com").performClick();
		assertEquals(Uri.parse("http://www.example1.com"), shadowOf(view).getNextStartedActivity().getData());
		textView(view, "北京市海淀区中关村大街1号").performClick();
		// Tapping the address starts the route screen, with the address inside its "info" extra.
		Intent route = shadowOf(view).getNextStartedActivity();
		assertEquals("com.synorix.weldera.android.crm.activity.RoutePlanActivity", route.getComponent().getClassName());
		assertTrue(route.getStringExtra("info").contains("北京市海淀区中关村大街1号"));
	}

	@Test
	public void everyOfferedSubModuleOpensItsScreen() throws Exception {
		Activity view = open(CustomerViewActivity.class, "id", "1");
		ListView nav = (ListView) view.findViewById(R.id.navigation_list);
		List<String> offered = new ArrayList<String>();
		// Each navigation item is a map whose "value" is its label. A click must start some
		// screen, and getNextStartedActivity takes that intent off the queue, so each click is
		// checked on its own.
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			offered.add(String.valueOf(((Map<?, ?>) nav.getAdapter().getItem(i)).get("value")));
			nav.performItemClick(null, i, i);
			assertNotNull(offered.get(i), shadowOf(view).getNextStartedActivity());
		}
		assertEquals(Arrays.asList("联系人", "产品", "日程", "费用", "销售订单"), offered);
	}

	@Test
	public void editAndDeleteFromTheFunctionMenu() throws Exception {
		Activity view = open(CustomerViewActivity.class, "id", "1");
		view.findViewById(R.id.function_button).performClick();
		// The function button opens a dialog whose list has exactly two entries. Entry 0 opens the
		// edit form and finishes the view.
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.function_array);
		assertEquals(2, menu.getAdapter().getCount());
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof CustomerEditActivity);
		assertTrue(view.isFinishing());
		AppRun.focusWhenNoDialog(edit);
		type(edit, "name_1", "北京华信科技集团");
		type(edit, "addlinkman_0_mobile_11", "13900009999");
		edit.findViewById(R.id.function_button).performClick();
		// Saving the edit opens a fresh view of the record, which must show the new name.
		Activity again = AppRun.awaitNext(edit, 10_000);
		List<String> texts = AppRun.visibleTexts(again.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("北京华信科技集团"));

		AppRun.delete(again);
		assertTrue(server.actions().contains("customer_delete"));
	}

	@Test
	public void aRowWhoseRecordWasDeletedOpensTheNothingHereScreen() throws Exception {
		Activity list = openTile(home, "客户");
		ListView lv = (ListView) list.findViewById(R.id.list_b_xListView);
		search(list, "金陵");
		// Position 1 is the first data row, after the list header.
		lv.performItemClick(null, 1, 1);
		Activity view = AppRun.next(list);
		AppRun.delete(view);

		assertEquals(Arrays.asList("南京金陵机械有限公司"), rows(lv)); // shown until a pull
		// Tapping the stale row opens a view that finds no record. That view finishes itself and
		// starts NoneActivity.
		lv.performItemClick(null, 1, 1);
		Activity gone = AppRun.next(list);
		AppRun.waitOnMain(gone::isFinishing, 10_000);
		Activity none = AppRun.next(gone);
		assertTrue(none instanceof NoneActivity);
	}

	@Test
	public void chooserScreenSearchesAndReturnsTheRecord() throws Exception {
		// The chooser gets the asking form field as uitag, the search request as a string resource
		// id passed as an int, and the module name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForeignchooseActivity.class);
		intent.putExtra("uitag", "customerID_4");
		intent.putExtra("postUrl", R.string.customer_quksearch);
		intent.putExtra("modul", "customer");
		Activity chooser = AppRun.start(intent);
		XListView lv = (XListView) chooser.findViewById(R.id.list_a_xListView);
		assertNull(lv.getAdapter()); // the chooser lists nothing until a search
		search(chooser, "明珠");
		assertEquals(Arrays.asList("广州明珠电子有限公司"), rows(lv));
		// The pick starts no screen. Instead it sets a result intent carrying the same uitag and
		// the record's id and name.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals("customerID_4", result.getStringExtra("uitag"));
		assertEquals("3", result.getStringExtra("id"));
		assertEquals("广州明珠电子有限公司", result.getStringExtra("name"));
	}

	@Test
	public void footerSearchOpensTheModuleListInSearchMode() throws Exception {
		Activity list = openTile(home, "客户");
		// bottom_right opens a popup listing modules. Item 1 starts the customer list with boolean
		// extra "type" set to true, and in that mode the view spinner is invisible.
		list.findViewById(R.id.bottom_right).performClick();
		ListView modules = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.search_array);
		modules.performItemClick(modules.getChildAt(1), 1, 1);
		Intent searchIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(CustomerListActivity.class.getName(), searchIntent.getComponent().getClassName());
		assertTrue(searchIntent.getBooleanExtra("type", false));
		Activity searching = AppRun.start(searchIntent);
		assertEquals(View.INVISIBLE, searching.findViewById(R.id.list_spinner_left).getVisibility());
		search(searching, "东方");
		assertEquals(Arrays.asList("上海东方贸易有限公司"), rows((ListView) searching.findViewById(R.id.list_b_xListView)));

		// The other footer controls: bottom_left starts the home screen and the "in" view shows a
		// dialog.
		list.findViewById(R.id.bottom_left).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.in).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
