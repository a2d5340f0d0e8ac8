/*
 * Covers expenses, complaints with their solutions, and the approval of orders and expenses under
 * Robolectric, reaching each module through CustomerTest.openTile. Some records are created by
 * posting straight to the server through post, which sends the stored app mark id as the forms do,
 * so approval tests can start from a record already submitted. approvals opens a tab of the
 * approval list. decide opens the first request, agrees or rejects, hands a result back to the
 * list, and waits for the row's status to move off "0". Forms are filled by field tag and saved
 * through their function button, and AppRun.awaitNext catches the screen opened after a save.
 */
package com.synorix.weldera;

import static com.synorix.weldera.AppRun.choose;
import static com.synorix.weldera.AppRun.field;
import static com.synorix.weldera.AppRun.menu;
import static com.synorix.weldera.AppRun.open;
import static com.synorix.weldera.AppRun.rows;
import static com.synorix.weldera.AppRun.texts;
import static com.synorix.weldera.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.crm.activity.approval.ApprovalListActivity;
import com.synorix.weldera.android.crm.activity.approval.ApprovalProcessChildViewActivity;
import com.synorix.weldera.android.crm.activity.approval.ApprovalViewActivity;
import com.synorix.weldera.android.crm.activity.complaint.ComplaintAddActivity;
import com.synorix.weldera.android.crm.activity.complaint.ComplaintEditActivity;
import com.synorix.weldera.android.crm.activity.complaint.ComplaintViewActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.activity.expenses.ExpensesAddActivity;
import com.synorix.weldera.android.crm.activity.expenses.ExpensesChildViewActivity;
import com.synorix.weldera.android.crm.activity.expenses.ExpensesEditActivity;
import com.synorix.weldera.android.crm.activity.expenses.ExpensesViewActivity;
import com.synorix.weldera.android.crm.activity.solution.SolutionAddActivity;
import com.synorix.weldera.android.crm.activity.solution.SolutionChildViewActivity;
import com.synorix.weldera.android.crm.activity.solution.SolutionEditActivity;
import com.synorix.weldera.android.crm.activity.solution.SolutionViewActivity;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.view.YikeEditText;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.synorix.weldera.android.crm.view.YikeTextarea;
import com.synorix.weldera.android.crm.view.YikeToggle;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Expenses, complaints, their solutions and the approval of orders and expenses. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesApprovalTest extends AppRun.LoggedIn {

	// ---- helpers

	/** Taps the row of a pull-to-refresh list (position 0 is its header). */
	private static void tapRow(ListView list, int row) {
		// Data row n sits at position n + 1, and position and id are passed the same.
		list.performItemClick(null, row + 1, row + 1);
	}

	/** Posts an action as the app's forms do, with the session of the signed-in user. */
	private static JSONObject post(String action, String... kv) throws Exception {
		// clientAppmarkID goes in first, so a pair in kv with that key would overwrite it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientAppmarkID", SharedPrefUtil.getAppMarkID(RuntimeEnvironment.getApplication()));
		// kv is read as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		// The request runs on its own thread, and get() blocks the test until it ends. A failure
		// in Client.post surfaces as ExecutionException, and the reply text is parsed as one JSON
		// object.
		FutureTask<String> task = new FutureTask<String>(() -> Client.post(action + ".yk", params));
		new Thread(task).start();
		return new JSONObject(task.get());
	}

	/** A new expense of customer 1 sent for approval to the approver rows; returns its id. */
	private static String expenseForApproval(String approvers) throws Exception {
		// approvers is JSON array text of user ids, such as ["1","2"] for two approvers in that
		// order. approvalSubmit "1" submits the expense for approval as it is saved.
		JSONObject reply = post("expenses_save", "entityModelID", "284", "entityID", "1", "consumptionDate", "2016-07-01",
				"consumptionType", "差旅费", "consumptionMoney", "560", "approvalSubmit", "1", "approvalIDs", approvers,
				"approvalDescription", "出差上海");
		// The new id is read from the first object of the reply's "data_for_app" array.
		return reply.getJSONArray("data_for_app").getJSONObject(0).getString("id");
	}

	/** The approval list on the tab of the module (1 orders, 2 expenses). */
	private Activity approvals(HomeActivity from, int tab) throws Exception {
		ApprovalListActivity list = (ApprovalListActivity) CustomerTest.openTile(from, "审批");
		// 1 picks the first tab button; any other value picks the second.
		list.findViewById(tab == 1 ? R.id.tab1leaveButt1 : R.id.tab1leaveButt2).performClick();
		AppRun.focusWhenNoDialog(list);
		return list;
	}

	private static List<String> approvalRows(Activity list) {
		// Rows are identified by their approval serial, such as "SP0001".
		return rows((ListView) list.findViewById(R.id.list_b_xListView), "serialNo");
	}

	/** Opens the first request of the approval list and taps agree (1) or reject (2); the list refreshes. */
	private static void decide(Activity list, int decision) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.list_b_xListView);
		tapRow(lv, 0);
		// The for-result intent is peeked rather than taken, so it stays on hand for receiveResult
		// after the request view closes.
		Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity view = AppRun.next(list);
		// The agree button must be visible on a request opened from the approval list.
		assertEquals(View.VISIBLE, view.findViewById(R.id.appview_but_a).getVisibility());
		view.findViewById(decision == 1 ? R.id.appview_but_a : R.id.appview_but_b).performClick();
		AppRun.waitOnMain(view::isFinishing, 10_000);
		// Result code 20 is passed back as if the request view had returned it, and the wait below
		// then expects a decided status on the first row.
		shadowOf(list).receiveResult(asked, 20, new Intent());
		// The first row's approveStatus must be present and no longer "0"; after an agreement on
		// the first of two approvers it is "1", as the turn test checks.
		AppRun.waitOnMain(() -> !rows(lv, "approveStatus").isEmpty() && !"0".equals(rows(lv, "approveStatus").get(0)), 10_000);
	}

	/** The approval switch of a form, slid on. */
	private static void approvalOn(Activity form) {
		YikeToggle toggle = field(form, "approvalSubmit_1");
		// A press at x 1 and a release at x 500 slide the switch across; the form then shows its
		// approver layout.
		toggle.wiperSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		toggle.wiperSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500, 1, 0));
	}

	/** Picks the user for the approver row at index and confirms. */
	private static void approver(Activity form, int index, String name) {
		// Each child of approvalIDsLayout is an approver row, and clicking its editText1 opens a
		// dialog of checkboxes.
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.approvalIDsLayout);
		rows.getChildAt(index).findViewById(R.id.editText1).performClick();
		ViewGroup boxes = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.checkboxListLayout);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			// Only the box whose text equals name stays checked and all others are cleared, so a
			// name with no box leaves none checked when confirming.
			box.setChecked(name.equals(box.getText().toString()));
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.checkSure).performClick();
	}

	// ---- expenses

	@Test
	public void expenseListShowsAmountsWithTwoDecimalsSearchesAndFilters() throws Exception {
		// The default view lists four expenses, with amounts shown to two decimals and grouped
		// thousands, so 1288 reads "1,288.00".
		Activity list = CustomerTest.openTile(home, "费用");
		ListView lv = (ListView) list.findViewById(R.id.list_b_xListView);
		assertEquals(Arrays.asList("2016-06-07：住宿费450.00", "2016-06-05：礼品费300.00", "2016-06-03：招待费1,288.00",
				"2016-06-01：交通费120.50"), rows(lv, "myName"));

		((Spinner) list.findViewById(R.id.list_spinner_left)).setSelection(1); // 我的费用
		AppRun.focusWhenNoDialog(list);
		// Entry 1 of the view spinner cuts the list to three rows.
		AppRun.waitOnMain(() -> rows(lv, "myName").size() == 3, 10_000);

		EditText search = (EditText) list.findViewById(R.id.search_text);
		search.setText("招待");
		// The search is fired as the keyboard's search action.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.focusWhenNoDialog(list);
		ListView found = (ListView) list.findViewById(R.id.list_b_xListView);
		assertEquals(Arrays.asList("2016-06-03：招待费1,288.00"), rows(found, "myName"));

		// The range 200 to 500 takes in both 450 and 300, yet only the 300 row is expected, so the
		// 450 row lies outside the chosen view. The 300 row also lacks the searched text, so the
		// earlier search does not stay applied under the filter.
		AppRun.columnFilter(list, filter -> {
			((EditText) filter.findViewById(R.id.num_context_a)).setText("200");
			((EditText) filter.findViewById(R.id.num_context_b)).setText("500");
		});
		// within the chosen view (mine): 200 to 500
		AppRun.waitOnMain(() -> rows((ListView) list.findViewById(R.id.list_b_xListView), "myName")
				.equals(Arrays.asList("2016-06-05：礼品费300.00")), 10_000);
	}

	@Test
	public void createBlankExpense() throws Exception {
		Activity list = CustomerTest.openTile(home, "费用");
		list.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(list);
		assertTrue(add instanceof ExpensesAddActivity);
		// The form fields are built after a load, so the test waits for the tag before using it.
		AppRun.waitOnMain(() -> add.getWindow().getDecorView().findViewWithTag("entityID_4") != null, 10_000);
		// before a type is picked there is nothing to choose the linked record from
		((YikeForeign) field(add, "entityID_4")).inputEt.performClick();
		assertNull(shadowOf(add).getNextStartedActivity());
		type(add, "consumptionDate_3", "2016-07-02");
		type(add, "consumptionType_1", "办公用品");
		type(add, "consumptionMoney_6", "99.9");
		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof ExpensesViewActivity);
		// "5" is the id the test server gives the new expense. The view shows the amount as typed,
		// "99.9", without padding it to two decimals.
		assertEquals("5", view.getIntent().getStringExtra("id"));
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("办公用品", "99.9", "2016-07-02")));
	}

	@Test
	public void createExpenseFromTheCustomersExpenseList() throws Exception {
		Activity customer = open(CustomerViewActivity.class, "id", "1");
		Activity expenses = AppRun.subModule(customer, "expenses");
		assertTrue(expenses instanceof ExpensesChildViewActivity);
		ListView lv = (ListView) expenses.findViewById(R.id.list_function);
		// the customer's own expenses only (linkman 1 has one too)
		assertEquals(Arrays.asList("2016-06-03：1288.00", "2016-06-01：120.50"), rows(lv, "myName"));

		expenses.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(expenses);
		AppRun.waitOnMain(() -> add.getWindow().getDecorView().findViewWithTag("entityID_4") != null, 10_000);
		// A form opened from the customer's expense list comes with that customer filled in as the
		// linked record and the kind spinner set to customer.
		assertEquals("北京华信科技有限公司", ((YikeForeign) field(add, "entityID_4")).inputEt.getText().toString());
		YikeSpinner kind = field(add, "entityModelID_20");
		assertEquals("客户", kind.itemSpinner.getSelectedItem().toString());
		type(add, "consumptionDate_3", "2016-07-03");
		type(add, "consumptionType_1", "餐费");
		type(add, "consumptionMoney_6", "66");
		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(texts(view).toString(), texts(view).contains("北京华信科技有限公司"));

		// the linked record opens from the expense
		ViewGroup body = (ViewGroup) ((ViewGroup) view.findViewById(R.id.main_body)).getChildAt(0);
		// In the view body the linked record is tagged "entityID-1", and tapping it starts the
		// customer view with id 1.
		View link = body.findViewWithTag("entityID-1");
		link.performClick();
		Intent opened = shadowOf(view).getNextStartedActivity();
		assertEquals(CustomerViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("id"));
	}

	@Test
	public void editAndDeleteAnExpense() throws Exception {
		Activity view = open(ExpensesViewActivity.class, "id", "1");
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("交通费", "120.5", "北京华信科技有限公司")));
		menu(view, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof ExpensesEditActivity);
		AppRun.focusWhenNoDialog(edit);
		type(edit, "consumptionMoney_6", "130.8");
		edit.findViewById(R.id.function_button).performClick();
		Activity again = AppRun.awaitNext(edit, 10_000);
		assertTrue(texts(again).toString(), texts(again).contains("130.8"));

		AppRun.delete(again);
		Activity list = CustomerTest.openTile(home, "费用");
		// One of the four expenses in the default list was deleted, leaving three.
		assertEquals(3, rows((ListView) list.findViewById(R.id.list_b_xListView), "myName").size());
	}

	@Test
	public void approvedExpenseCannotBeEdited() throws Exception {
		Activity edit = open(ExpensesEditActivity.class, "id", "2"); // approved
		AppRun.focusWhenNoDialog(edit);
		assertTrue(texts(edit).toString(), texts(edit).contains("审批通过，无法修改"));
		// An approved expense opens its edit screen locked: the notice is shown, the function
		// button has no children, and no money field is built.
		assertEquals(0, ((ViewGroup) edit.findViewById(R.id.function_button)).getChildCount());
		assertNull(edit.getWindow().getDecorView().findViewWithTag("consumptionMoney_6"));
	}

	// ---- complaints and solutions

	@Test
	public void createComplaintWithReceiverTimeAndLinkingRules() throws Exception {
		// Minutes since midnight, rounded down to a multiple of 30; at 09:47:10, 35230 seconds
		// give 587 minutes and then 570. Reading the clock both before and after the form opens
		// lets the check pass even if a half-hour boundary falls in between.
		int before = LocalTime.now().toSecondOfDay() / 60 / 30 * 30;
		Activity list = CustomerTest.openTile(home, "投诉");
		list.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(list);
		assertTrue(add instanceof ComplaintAddActivity);
		AppRun.focusWhenNoDialog(add);
		int after = LocalTime.now().toSecondOfDay() / 60 / 30 * 30;
		// The receiver defaults to the signed-in user.
		assertEquals("演示用户", ((YikeForeign) field(add, "receiverID_4")).inputEt.getText().toString());
		String time = ((SpinnerItem) ((YikeSpinner) field(add, "complaintTime_14")).itemSpinner.getSelectedItem()).getValue();
		assertTrue(time, time.equals(String.valueOf(before)) || time.equals(String.valueOf(after)));

		type(add, "name_1", "发票开错");
		// a customer's own complaint: no business, the contact is typed
		((YikeSpinner) field(add, "entityType_5")).itemSpinner.setSelection(1);
		choose(add, "entityID_4", "东方");
		// With entity type 1 the business field is disabled and the contact is not picked from a
		// list.
		assertFalse(((YikeForeign) field(add, "businessID_4")).inputEt.isEnabled());
		assertFalse(((YikeForeign) field(add, "column21_1")).isClickLi());
		// about a business: business and contact are chosen, the contact's phone comes along
		((YikeSpinner) field(add, "entityType_5")).itemSpinner.setSelection(2);
		choose(add, "entityID_4", "华信");
		assertTrue(((YikeForeign) field(add, "businessID_4")).inputEt.isEnabled());
		choose(add, "businessID_4", "华信");
		choose(add, "column21_1", "李娜");
		// Choosing the contact fills column22_1 with that contact's phone.
		assertEquals("13900000002", ((YikeEditText) field(add, "column22_1")).textEt.getText().toString());

		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof ComplaintViewActivity);
		// The view writes the entity kind in brackets after the customer name.
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("发票开错", "北京华信科技有限公司(客户)",
				"华信ERP系统项目", "李娜", "13900000002", "演示用户")));
	}

	@Test
	public void complaintFilterByCustomer() throws Exception {
		Activity list = CustomerTest.openTile(home, "投诉");
		AppRun.columnFilter(list, filter -> {
			// Finds the filter row with the customer title and clicks its check_context_a, which
			// opens a popup of customers; the one whose "displayname" matches is clicked, and if
			// none match nothing is picked.
			ViewGroup body = (ViewGroup) filter.findViewById(R.id.main_body);
			for (int i = 0; i < body.getChildCount(); i++) {
				TextView title = (TextView) body.getChildAt(i).findViewById(R.id.check_title);
				if (title != null && title.getText().toString().equals("所属客户")) {
					body.getChildAt(i).findViewById(R.id.check_context_a).performClick();
				}
			}
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView customers = (ListView) popup.getContentView().findViewById(R.id.function_array);
			for (int i = 0; i < customers.getAdapter().getCount(); i++) {
				if ("上海东方贸易有限公司".equals(((Map<?, ?>) customers.getAdapter().getItem(i)).get("displayname"))) {
					customers.performItemClick(null, i, i);
				}
			}
		});
		AppRun.waitOnMain(() -> rows((ListView) list.findViewById(R.id.list_b_xListView), "myName")
				.equals(Arrays.asList("送货延误  上海东方贸易有限公司")), 10_000);
	}

	@Test
	public void editAndDeleteAComplaint() throws Exception {
		Activity view = open(ComplaintViewActivity.class, "id", "1");
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("设备故障投诉", "北京华信科技有限公司(客户)", "9:30")));
		menu(view, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof ComplaintEditActivity);
		AppRun.focusWhenNoDialog(edit);
		assertTrue(((YikeForeign) field(edit, "businessID_4")).inputEt.isEnabled()); // saved as a business complaint
		type(edit, "name_1", "设备故障二次投诉");
		edit.findViewById(R.id.function_button).performClick();
		Activity again = AppRun.awaitNext(edit, 10_000);
		assertTrue(texts(again).toString(), texts(again).contains("设备故障二次投诉"));

		// After the delete only the other complaint remains in the list.
		AppRun.delete(again);
		Activity list = CustomerTest.openTile(home, "投诉");
		assertEquals(Arrays.asList("送货延误  上海东方贸易有限公司"), rows((ListView) list.findViewById(R.id.list_b_xListView), "myName"));
	}

	@Test
	public void solutionsOfAComplaint() throws Exception {
		Activity complaint = open(ComplaintViewActivity.class, "id", "1");
		Activity solutions = AppRun.subModule(complaint, "solution");
		assertTrue(solutions instanceof SolutionChildViewActivity);
		ListView lv = (ListView) solutions.findViewById(R.id.list_function);
		assertEquals(Arrays.asList("更换服务器"), rows(lv, "title"));

		solutions.findViewById(R.id.function_button).performClick();
		Activity add = AppRun.next(solutions);
		assertTrue(add instanceof SolutionAddActivity);
		YikeSpinner status = (YikeSpinner) add.findViewById(R.id.type);
		YikeEditText title = (YikeEditText) add.findViewById(R.id.title);
		status.itemSpinner.setSelection(0); // 请选择
		// Both errors are set during the click itself, since they are read without any wait.
		add.findViewById(R.id.function_button).performClick();
		assertEquals("必选", status.getErrorMsg());
		assertEquals("必填", title.getErrorMsg());
		title.textEt.setText("更换\uD83D\uDE00");
		status.itemSpinner.setSelection(1);
		add.findViewById(R.id.function_button).performClick();
		// With a status chosen, the title is now checked past emptiness and fails on the emoji.
		assertEquals("不能输入表情", title.getErrorMsg());
		AppRun.waitOnMain(() -> true, 0);
		// Even after the queued work runs, no save request has gone out.
		assertFalse(server.actions().contains("solution_appsave"));

		title.textEt.setText("远程升级");
		((YikeTextarea) add.findViewById(R.id.description)).textEt.setText("升级固件");
		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof SolutionViewActivity);
		// The new solution gets serial "JJ0002" and starts in draft status.
		assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("JJ0002", "草稿", "远程升级", "升级固件", "演示用户")));

		menu(view, 0);
		Activity edit = AppRun.next(view);
		assertTrue(edit instanceof SolutionEditActivity);
		AppRun.focusWhenNoDialog(edit);
		// In the edit form the serial is plain text, not an input.
		assertEquals("JJ0002", ((TextView) edit.findViewById(R.id.contenttext)).getText().toString());
		((YikeSpinner) edit.findViewById(R.id.type)).itemSpinner.setSelection(2);
		// Status entry 2 is saved, and the view then shows its label in place of the draft one.
		edit.findViewById(R.id.function_button).performClick();
		Activity again = AppRun.awaitNext(edit, 10_000);
		assertTrue(texts(again).toString(), texts(again).containsAll(Arrays.asList("已审核", "远程升级")));
	}

	// ---- approvals

	@Test
	public void expenseSentForApprovalFromTheForm() throws Exception {
		Activity add = open(ExpensesAddActivity.class);
		AppRun.focusWhenNoDialog(add);
		type(add, "consumptionDate_3", "2016-07-04");
		type(add, "consumptionType_1", "差旅费");
		type(add, "consumptionMoney_6", "1500");
		approvalOn(add);
		// Sliding the switch on makes approLayout visible.
		assertEquals(View.VISIBLE, add.findViewById(R.id.approLayout).getVisibility());
		approver(add, 0, "演示用户");
		approver(add, 1, "销售员");
		// The description input is the first child of approvalDescriptionLayout.
		YikeTextarea description = (YikeTextarea) ((ViewGroup) add.findViewById(R.id.approvalDescriptionLayout)).getChildAt(0);
		description.textEt.setText("去上海出差");
		add.findViewById(R.id.function_button).performClick();
		Activity view = AppRun.awaitNext(add, 10_000);
		assertTrue(view instanceof ExpensesViewActivity);

		// The request appears only on the expenses tab, and the orders tab stays empty.
		Activity orders = approvals(home, 1);
		assertEquals(0, approvalRows(orders).size());
		Activity expenses = approvals(home, 2);
		assertEquals(Arrays.asList("SP0001"), approvalRows(expenses));
		assertTrue(texts(expenses).toString(), texts(expenses).containsAll(Arrays.asList("演示用户向您提交了一份费用申请", "去上海出差", "未审批")));

		Activity edit = open(ExpensesEditActivity.class, "id", view.getIntent().getStringExtra("id"));
		AppRun.focusWhenNoDialog(edit);
		// While the expense is under approval, its edit screen is locked with a notice.
		assertTrue(texts(edit).toString(), texts(edit).contains("审批中，无法修改"));
	}

	@Test
	public void approvalWithoutApproversIsRefused() throws Exception {
		Activity add = open(ExpensesAddActivity.class);
		AppRun.focusWhenNoDialog(add);
		type(add, "consumptionDate_3", "2016-07-04");
		type(add, "consumptionType_1", "差旅费");
		type(add, "consumptionMoney_6", "1500");
		approvalOn(add);
		add.findViewById(R.id.function_button).performClick();
		// With the switch on and no approver picked, a toast refuses the save and no screen
		// starts.
		AppRun.waitOnMain(() -> "请选择审批人".equals(ShadowToast.getTextOfLatestToast()), 10_000);
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void approversDecideInTurnAndTheRecordIsApproved() throws Exception {
		// Two approvers, user 1 then user 2; the request's approver line lists both in that order,
		// each still undecided.
		String id = expenseForApproval("[\"1\",\"2\"]");
		Activity mine = approvals(home, 2);
		ListView lv = (ListView) mine.findViewById(R.id.list_b_xListView);
		tapRow(lv, 0);
		Activity request = AppRun.next(mine);
		assertTrue(request instanceof ApprovalViewActivity);
		assertEquals("演示用户/未审批\n销售员/未审批", ((TextView) request.findViewById(R.id.appview_text_4)).getText().toString());
		// The summary joins the date, type, amount and module label.
		assertEquals("2016-07-01 差旅费 560费用", ((TextView) request.findViewById(R.id.appview_text_5)).getText().toString());

		// After the first approver agrees, the row status is "1", but the record stays locked.
		decide(mine, 1);
		assertEquals("1", rows(lv, "approveStatus").get(0));
		Activity edit = open(ExpensesEditActivity.class, "id", id);
		AppRun.focusWhenNoDialog(edit);
		assertTrue(texts(edit).toString(), texts(edit).contains("审批中，无法修改"));

		// The second approver signs in as "sales" and agrees from their own list, after which the
		// expense reads as approved.
		HomeActivity sales = LoginTest.login("sales", "sales1234");
		decide(approvals(sales, 2), 1);
		edit = open(ExpensesEditActivity.class, "id", id);
		AppRun.focusWhenNoDialog(edit);
		assertTrue(texts(edit).toString(), texts(edit).contains("审批通过，无法修改"));
	}

	@Test
	public void orderRejectedAndExpenseRejectedIsEditableAgain() throws Exception {
		// The order is submitted before the expense, so it takes serial SP0001 and the expense
		// gets SP0002. Serials therefore run across both modules.
		String order = post("order_save", "name", "年度维护合同", "customerID", "1", "orderNo", "DD-2016-0099", "money", "80000.00", "signDate", "2016-06-01", "approvalSubmit", "1", "approvalIDs", "[\"1\"]",
				"approvalDescription", "维护合同").getJSONArray("data_for_app").getJSONObject(0).getString("id");
		String expense = expenseForApproval("[\"1\"]");
		Activity orders = approvals(home, 1);
		assertEquals(Arrays.asList("SP0001"), approvalRows(orders));
		assertTrue(texts(orders).toString(), texts(orders).contains("演示用户向您提交了一份销售订单申请"));
		// Decision 2 rejects, and the list then shows the rejected label.
		decide(orders, 2);
		assertTrue(texts(orders).toString(), texts(orders).contains("已驳回"));

		// The order's approval history is opened directly, with the sub-module list passed as JSON
		// array text in "sonmodu".
		Activity history = open(ApprovalProcessChildViewActivity.class, "id", order, "mainModul", "order", "sonmodu", "[\"approvalProcess\"]");
		assertTrue(AppRun.visibleTexts(history.findViewById(R.id.list_function)).contains("SP0001审批不通过"));

		Activity expenses = approvals(home, 2);
		assertEquals(Arrays.asList("SP0002"), approvalRows(expenses));
		decide(expenses, 2);
		Activity edit = open(ExpensesEditActivity.class, "id", expense);
		AppRun.focusWhenNoDialog(edit);
		// A rejected expense is editable again, so its money field is built.
		assertNotNull(edit.getWindow().getDecorView().findViewWithTag("consumptionMoney_6"));
	}

	@Test
	public void approvalHistoryOpensTheRequestAndTheRecord() throws Exception {
		String id = expenseForApproval("[\"2\"]");
		Activity view = open(ExpensesViewActivity.class, "id", id);
		Activity history = AppRun.subModule(view, "approvalProcess");
		assertTrue(history instanceof ApprovalProcessChildViewActivity);
		ListView lv = (ListView) history.findViewById(R.id.list_function);
		assertEquals(Arrays.asList("SP0001"), rows(lv, "serialNo"));
		assertTrue(AppRun.visibleTexts(lv).toString(), AppRun.visibleTexts(lv).contains("SP0001审批中"));

		tapRow(lv, 0);
		Activity request = AppRun.next(history);
		// When the request is opened from the history, the agree button is gone and no decision
		// can be made there.
		assertEquals(View.GONE, request.findViewById(R.id.appview_but_a).getVisibility());
		assertEquals("演示用户", ((TextView) request.findViewById(R.id.appview_text_1)).getText().toString());
		assertEquals("出差上海", ((TextView) request.findViewById(R.id.appview_text_3)).getText().toString());
		// Tapping the record summary starts the expense view with the same id.
		request.findViewById(R.id.appview_text_5).performClick();
		Intent record = shadowOf(request).getNextStartedActivity();
		assertEquals(ExpensesViewActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(id, record.getStringExtra("id"));
	}
}
