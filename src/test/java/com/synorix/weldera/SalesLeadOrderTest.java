/*
 * Drives the sales-lead, order and payment-record screens under Robolectric, logged in through
 * AppRun.LoggedIn, which supplies home and server. Each test reaches a screen from a home tile,
 * from a record id, or from a record's sub-module drawer, then acts through the AppRun helpers. It
 * checks the rows shown, the screen or intent started next, and the action names the server
 * logged. Saves are followed with AppRun.awaitNext and a 10 s limit, because the next screen opens
 * only after the server answers.
 */
package com.synorix.weldera;

import static com.synorix.weldera.AppRun.field;
import static com.synorix.weldera.AppRun.menu;
import static com.synorix.weldera.AppRun.open;
import static com.synorix.weldera.AppRun.textView;
import static com.synorix.weldera.AppRun.texts;
import static com.synorix.weldera.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.activity.order.OrderAddActivity;
import com.synorix.weldera.android.crm.activity.order.OrderChildViewActivity;
import com.synorix.weldera.android.crm.activity.order.OrderEditActivity;
import com.synorix.weldera.android.crm.activity.order.OrderViewActivity;
import com.synorix.weldera.android.crm.activity.reimbursement.ReimbursementAddActivity;
import com.synorix.weldera.android.crm.activity.reimbursement.ReimbursementChildViewActivity;
import com.synorix.weldera.android.crm.activity.reimbursement.ReimbursementEditActivity;
import com.synorix.weldera.android.crm.activity.reimbursement.ReimbursementViewActivity;
import com.synorix.weldera.android.crm.activity.salesLead.SalesLeadAddActivity;
import com.synorix.weldera.android.crm.activity.salesLead.SalesLeadEditActivity;
import com.synorix.weldera.android.crm.activity.salesLead.SalesLeadViewActivity;
import com.synorix.weldera.android.crm.view.YikeEditText;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeForeignchoose;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sales leads, orders (also a customer's orders) and an order's payment records. */
@RunWith(RobolectricTestRunner.class)
public class SalesLeadOrderTest extends AppRun.LoggedIn {

	/** the value under key of each data row a list shows */
	private static List<String> rows(Activity a, int listId, String key) {
		// The view under listId must be a ListView, or the cast throws ClassCastException.
		return AppRun.rows((ListView) a.findViewById(listId), key);
	}

	/** taps the entry with that label in a record's sub-module list and returns the screen it opens */
	private static Activity openSubModule(Activity record, String label) throws Exception {
		// Drawer entries are maps whose "value" key holds the label shown.
		ListView drawer = (ListView) record.findViewById(R.id.navigation_list);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) drawer.getAdapter().getItem(i);
			if (label.equals(item.get("value"))) {
				// The first entry whose label matches is clicked with a null view, passing its
				// position as both position and id.
				drawer.performItemClick(null, i, i);
				return AppRun.next(record);
			}
		}
		// The adapter is put into the message so the failure shows which labels the drawer did
		// offer.
		throw new AssertionError("no sub-module " + label + " in " + drawer.getAdapter());
	}

	// ---- sales leads

	@Test
	public void salesLeadListSearchesAndFiltersByView() throws Exception {
		// Lead rows read as the company, two spaces, then the contact; a lead with no company
		// shows only the name. The expected order is the order the list shows the rows in.
		Activity list = CustomerTest.openTile(home, "潜在客户");
		assertEquals(Arrays.asList("深圳前海物流有限公司  吴刚", "广州华南电器有限公司  周婷", "黄磊", "上海新源贸易有限公司  林晓",
				"北京远航科技有限公司  陈明"), rows(list, R.id.list_b_xListView, "myName"));

		Spinner views = (Spinner) list.findViewById(R.id.list_spinner_left);
		// Index 1 of the left spinner switches to another view, which narrows the five leads to
		// four.
		views.setSelection(1);
		AppRun.focusWhenNoDialog(list);
		assertEquals(4, rows(list, R.id.list_b_xListView, "myName").size());

		EditText search = (EditText) list.findViewById(R.id.search_text);
		search.setText("林");
		// The search runs on the IME search action; setText alone does not refilter the list.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.focusWhenNoDialog(list);
		assertEquals(Arrays.asList("上海新源贸易有限公司  林晓"), rows(list, R.id.list_b_xListView, "myName"));
	}

	@Test
	public void salesLeadColumnFilter() throws Exception {
		Activity list = CustomerTest.openTile(home, "潜在客户");
		// AppRun.columnFilter fills the address filter with a city through the lambda and returns
		// the intent the filter screen was opened with. Its ModulName extra is checked below.
		Intent filterIntent = AppRun.columnFilter(list, filter -> AppRun.addressFilter(filter).setText("广州"));
		assertEquals("salesLead", filterIntent.getStringExtra("ModulName"));
		assertEquals(Arrays.asList("广州华南电器有限公司  周婷"), rows(list, R.id.list_b_xListView, "myName"));
	}

	@Test
	public void createSalesLeadAddsOptionalPhonesOnRequest() throws Exception {
		Activity list = CustomerTest.openTile(home, "潜在客户");
		list.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(list);
		assertTrue(add instanceof SalesLeadAddActivity);
		// Before any tap, the add-phone button is visible and the phone container holds no fields,
		// so optional phones start hidden.
		View addPhone = add.findViewById(R.id.phoneAddLayout);
		assertEquals(View.VISIBLE, addPhone.getVisibility());
		assertEquals(0, ((ViewGroup) add.findViewById(R.id.phoneLayout)).getChildCount());

		// Tapping the add image hides the add button and makes the mobile field available to type
		// into.
		add.findViewById(R.id.addPhomeImg).performClick();
		assertEquals(View.GONE, addPhone.getVisibility());
		type(add, "name_1", "赵云");
		type(add, "mobile_11", "13755556666");
		type(add, "company_1", "常山实业有限公司");
		add.findViewById(R.id.function_button).performClick();
		// Saving answers asynchronously, so the view screen is awaited for up to 10 s.
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof SalesLeadViewActivity);
		assertTrue(texts(view).containsAll(Arrays.asList("赵云", "13755556666", "常山实业有限公司")));
	}

	@Test
	public void requiredPhoneIsShownAtOnceAndChecked() throws Exception {
		// Marking mobile as required on the server before the screen starts makes the phone field
		// show at once, with no add button.
		server.setRequired("salesLead", "mobile", true);
		Activity add = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SalesLeadAddActivity.class));
		assertEquals(View.GONE, add.findViewById(R.id.phoneAddLayout).getVisibility());
		type(add, "name_1", "赵云");
		type(add, "company_1", "常山实业有限公司");
		add.findViewById(R.id.function_button).performClick();
		AppRun.waitOnMain(() -> true, 0);
		// The empty required mobile field shows its error state, and the missing action below
		// proves the save request was never sent.
		YikeEditText mobile = (YikeEditText) field(add, "mobile_11");
		assertTrue(mobile.isErrorShow());
		assertFalse(server.actions().contains("salesLead_save"));
	}

	@Test
	public void viewEditAndDeleteSalesLead() throws Exception {
		// AppRun.open starts the screen with the id extra set to "1".
		Activity view = open(SalesLeadViewActivity.class, "id", "1");
		assertTrue(texts(view).containsAll(Arrays.asList("陈明", "13700000001", "北京远航科技有限公司")));

		// Menu item 0 opens the edit screen.
		menu(view, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof SalesLeadEditActivity);
		AppRun.focusWhenNoDialog(edit);
		// The edit form arrives filled from the record: the mobile field holds the stored number.
		assertEquals("13700000001", ((YikeEditText) field(edit, "mobile_11")).textEt.getText().toString());
		type(edit, "position_1", "董事长");
		edit.findViewById(R.id.function_button).performClick();
		Activity again = AppRun.awaitNext(edit, 10_000);
		assertTrue(texts(again).contains("董事长"));

		// AppRun.delete removes the record; the server's action log then proves a delete request
		// was made.
		AppRun.delete(again);
		assertTrue(server.actions().contains("salesLead_delete"));
	}

	// ---- orders

	@Test
	public void orderListAndCreate() throws Exception {
		// Order rows read as the name, one space, then the order number.
		Activity list = CustomerTest.openTile(home, "销售订单");
		assertEquals(Arrays.asList("海洋渔业冷库改造 DD-2016-004", "东方贸易年度合同 DD-2016-003", "华信服务器采购 DD-2016-002",
				"华信ERP系统一期 DD-2016-001"), rows(list, R.id.list_b_xListView, "myName"));

		list.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(list);
		assertTrue(add instanceof OrderAddActivity);
		AppRun.focusWhenNoDialog(add);
		type(add, "name_1", "明珠电子备件");
		type(add, "orderNo_1", "DD-2016-005");
		type(add, "money_6", "9800.00");
		type(add, "signDate_3", "2016-10-10");
		// the customer is chosen on the chooser screen
		((YikeForeign) field(add, "customerID_4")).inputEt.performClick();
		// This call takes the chooser's start off the for-result list; the next line takes the
		// same start off the plain list.
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).getNextStartedActivity(); // the chooser is answered here, not opened
		// The reply echoes the request's uitag, which tells the form which field the choice
		// belongs to. The id, name and modul extras are what the customer field keeps.
		Intent chosen = new Intent().putExtra("uitag", choose.getStringExtra("uitag")).putExtra("id", "3")
				.putExtra("name", "广州明珠电子有限公司").putExtra("modul", "customer");
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK, chosen);
		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof OrderViewActivity);
		// The view screen fills its fields after it opens, so the texts are polled for up to 10 s
		// rather than checked once.
		AppRun.waitOnMain(() -> texts(view).containsAll(Arrays.asList("明珠电子备件", "DD-2016-005", "广州明珠电子有限公司")), 10_000);
	}

	@Test
	public void customerOrdersListAndCreatePrelinked() throws Exception {
		Activity customer = open(CustomerViewActivity.class, "id", "1");
		// Opening orders from customer 1's drawer gives the child list, which holds only that
		// customer's two orders, under the "name" key in list_function.
		Activity orders = openSubModule(customer, "销售订单");
		assertTrue(orders instanceof OrderChildViewActivity);
		assertEquals(Arrays.asList("华信ERP系统一期", "华信服务器采购"), rows(orders, R.id.list_function, "name"));

		orders.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(orders);
		assertTrue(add instanceof OrderAddActivity);
		AppRun.focusWhenNoDialog(add);
		// Started from a customer's orders, the new order already carries that customer, so no
		// chooser is needed.
		assertEquals("北京华信科技有限公司", ((YikeForeign) field(add, "customerID_4")).inputEt.getText().toString());
		type(add, "name_1", "华信运维服务");
		type(add, "orderNo_1", "DD-2016-006");
		type(add, "money_6", "12000");
		type(add, "signDate_3", "2016-11-01");
		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(texts(view).containsAll(Arrays.asList("华信运维服务", "北京华信科技有限公司")));
	}

	@Test
	public void customerOrdersSwipeToTheSiblingSubModule() throws Exception {
		Activity customer = open(CustomerViewActivity.class, "id", "1");
		Activity orders = openSubModule(customer, "销售订单");
		ListView list = (ListView) orders.findViewById(R.id.list_function);
		// order is the customer's last sub-module: a swipe to the next one stays
		swipe(list, -300);
		// A left swipe from the last sub-module leaves the screen open.
		assertFalse(orders.isFinishing());
		String previous = "com.synorix.weldera.android.crm.activity.expenses.ExpensesChildViewActivity";
		// A right swipe starts the previous sibling for the same customer, passing id, mainModul
		// and position, and finishes the orders screen.
		swipe(list, 300);
		Intent sibling = shadowOf(orders).getNextStartedActivity();
		assertEquals(previous, sibling.getComponent().getClassName());
		assertEquals("1", sibling.getStringExtra("id"));
		assertEquals("customer", sibling.getStringExtra("mainModul"));
		assertEquals(3, sibling.getIntExtra("position", -1));
		assertTrue(orders.isFinishing());
	}

	/**
	 * Sends a down at x=160, then ten moves 10 ms apart, each advancing dx/10, then an up at
	 * 160+dx. With dx=300, the moves step 30 px to x=460; with dx=-300, they step to x=-140.
	 */
	private static void swipe(View list, float dx) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 160 + dx * i / 10, 100, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 160 + dx, 100, 0));
	}

	@Test
	public void orderViewLinksEditAndDelete() throws Exception {
		Activity view = open(OrderViewActivity.class, "id", "1");
		// Tapping the linked customer name starts CustomerViewActivity for id 1.
		textView(view, "北京华信科技有限公司").performClick();
		Intent customer = shadowOf(view).getNextStartedActivity();
		assertEquals(CustomerViewActivity.class.getName(), customer.getComponent().getClassName());
		assertEquals("1", customer.getStringExtra("id"));
		// Tapping the linked business starts the business view, named by class string, with id 1.
		textView(view, "华信ERP系统项目").performClick();
		Intent business = shadowOf(view).getNextStartedActivity();
		assertEquals("com.synorix.weldera.android.crm.activity.business.BusinessViewActivity", business.getComponent().getClassName());
		assertEquals("1", business.getStringExtra("id"));

		// Edit is reached through menu item 0, just as for leads, and deletion is confirmed
		// through the server's order_delete action.
		menu(view, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof OrderEditActivity);
		AppRun.focusWhenNoDialog(edit);
		type(edit, "money_6", "130000.00");
		edit.findViewById(R.id.function_button).performClick();
		Activity again = AppRun.awaitNext(edit, 10_000);
		assertTrue(texts(again).contains("130000.00"));

		AppRun.delete(again);
		assertTrue(server.actions().contains("order_delete"));
	}

	// ---- payment records

	@Test
	public void orderPaymentRecordsListAndAdd() throws Exception {
		Activity order = open(OrderViewActivity.class, "id", "1");
		// Payment records open from the order's drawer and load asynchronously, so the test waits
		// for the two rows of order 1.
		Activity payments = openSubModule(order, "回款记录");
		assertTrue(payments instanceof ReimbursementChildViewActivity);
		AppRun.waitOnMain(() -> rows(payments, R.id.list_function, "id").size() == 2, 10_000);
		ListView list = (ListView) payments.findViewById(R.id.list_function);
		// AppRun.visibleTexts gives the texts the list shows; one of them is an amount followed by
		// its period label.
		assertTrue(AppRun.visibleTexts(list).contains("60000.00期次2"));

		payments.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(payments);
		assertTrue(add instanceof ReimbursementAddActivity);
		AppRun.focusWhenNoDialog(add);
		// A new payment record starts with the order's customer and the logged-in user as owner
		// already set.
		assertEquals("北京华信科技有限公司", ((YikeForeign) field(add, "customerID_4")).inputEt.getText().toString());
		assertEquals("演示用户", ((YikeForeignchoose) field(add, "ownerID_4")).inputEt.getText().toString());
		type(add, "planAmount_6", "30000.00");
		type(add, "period_2", "3");
		type(add, "planDate_3", "2017-01-20");
		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof ReimbursementViewActivity);
		assertTrue(texts(view).containsAll(Arrays.asList("30000.00", "3", "北京华信科技有限公司", "演示用户")));

		// The old list is finished and the drawer entry is tapped again, so the fresh list loads
		// and shows the third record.
		payments.finish();
		Activity again = openSubModule(order, "回款记录");
		AppRun.waitOnMain(() -> rows(again, R.id.list_function, "id").size() == 3, 10_000);
	}

	@Test
	public void paymentRecordViewEditAndDelete() throws Exception {
		// The view is started with a name extra; the texts checked below include that name
		// followed by 详情.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ReimbursementViewActivity.class);
		open.putExtra("id", "1");
		open.putExtra("name", "回款记录");
		Activity view = AppRun.start(open);
		assertTrue(texts(view).containsAll(Arrays.asList("回款记录详情", "60000.00", "北京华信科技有限公司")));
		textView(view, "北京华信科技有限公司").performClick();
		// The customer link starts a screen carrying the customer's id, 1.
		assertEquals("1", shadowOf(view).getNextStartedActivity().getStringExtra("id"));

		menu(view, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof ReimbursementEditActivity);
		AppRun.focusWhenNoDialog(edit);
		// The edit form is filled from the record, so the plan amount already holds the stored
		// value before it is replaced.
		assertEquals("60000.00", ((YikeEditText) field(edit, "planAmount_6")).textEt.getText().toString());
		type(edit, "planAmount_6", "55000.00");
		edit.findViewById(R.id.function_button).performClick();
		Activity again = AppRun.awaitNext(edit, 10_000);
		assertTrue(texts(again).contains("55000.00"));

		AppRun.delete(again);
		assertTrue(server.actions().contains("reimbursement_delete"));
	}
}
