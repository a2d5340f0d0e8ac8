/*
 * Gives every module screen a shared base: common setup in onCreate, and background requests whose
 * outcome BaseHandler turns into login, error or data handling on the UI thread. It also builds
 * generic forms: addUI makes one widget per column descriptor and tags it with the column's name
 * and type, and commonSave later finds those widgets in the window, reads and checks them, and
 * posts them, grouping contact blocks into linkmanlist. Record screens get an edit/delete menu
 * from initfunction and viewMenu, and dodelete posts the delete. The static in_list and
 * permissionsList are shared by all screens and read by the bottom-bar popups and the menu.
 */
package com.synorix.weldera.android.crm.activity;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.CusDatePicker;
import com.synorix.weldera.android.crm.view.YikeCheckbox;
import com.synorix.weldera.android.crm.view.YikeEditText;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeForeignchoose;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.synorix.weldera.android.crm.view.YikeTextarea;
import com.synorix.weldera.android.crm.view.YikeToggle;
import com.weldera.android.JsonDictionary;
import com.weldera.android.ModulIDEnum;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;
import org.json.JSONArray;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.app.LoginActivity;
import com.synorix.weldera.android.app.SysApplication;
import com.synorix.weldera.android.crm.model.Request;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.synorix.weldera.android.crm.view.FastNewDialog;
import com.weldera.android.DialogUtil;
import com.weldera.android.ModulUtil;
import com.weldera.android.ReadConf;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有模块界面的基类。onCreate 依次：取 context、读模块名 in_map、准备请求参数，
 * 然后 loadViewLayout → findViewById → setListener → dealProcessLogic。
 * defineView 由子类在需要时自己调用。
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate through getContext before any hook runs; the handler, the dialogs and the
	 * form widgets all use it.
	 */
	protected Context context;
	/** 模块英文名 → 中文名（prefs modul_name） */
	protected Map<String, String> in_map;
	/** 快速新建的模块 {key,value}，由首页设置 */
	public static List<Map<String, String>> in_list;
	/** 可搜索的模块 {key,value}，由首页设置 */
	public static List<Map<String, String>> permissionsList;
	/** 请求参数，已带 clientAppmarkID */
	protected Map<String, Object> params;
	/**
	 * Created before the hooks run, so subclass hooks find it non-null.
	 */
	protected Request ykRequest;

	protected Button in, bottom_left, bottom_right;
	protected LinearLayout back, function_button, headFunction;
	protected ImageView headBc;
	protected TextView titleName;
	protected Intent intent;
	/** 联系人块中的电话列名（新建/编辑客户时由界面设置） */
	protected String linkmanphoneColumn;
	/** isAction: false while a save is being sent (SignAddActivity ignores save and back meanwhile) */
	protected boolean linkrightnowedit, isAction = true;
	protected RelativeLayout mainBody;
	/**
	 * Dismissed both by a click in the new-record sheet and by any viewMenu click while it is set.
	 */
	protected Dialog fastNewDialog;
	protected PopupWindow popupSearch;
	protected ProgressDialog progressDialog;

	/**
	 * Receives the reply on the UI thread. BaseHandler always passes true as the flag, and passes
	 * null as the object when an upload or download fails.
	 */
	public interface DataCallback<T> {
		void processData(T paramObject, boolean paramBoolean);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because the prefs reads below and every later step use context.
		context = getContext();
		in_map = SharedPrefUtil.getShareMsgAll(context, "modul_name");
		params = new HashMap<String, Object>();
		// Every request built from params carries the app mark id; commonSave and dodelete copy
		// this map and do not change it.
		params.put("clientAppmarkID", SharedPrefUtil.getAppMarkID(context));
		ykRequest = new Request();
		// Registered here, so the login, busy and home redirects, which call exitAllActivity, also
		// close this screen.
		SysApplication.getInstance().addActivity(this);
		loadViewLayout();
		findViewById();
		setListener();
		dealProcessLogic();
	}

	/**
	 * Assigns the field as a side effect and returns the activity itself.
	 */
	protected Context getContext() {
		context = this;
		return this;
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void defineView();

	protected abstract void dealProcessLogic();

	/**
	 * Posts the request on a worker thread; the reply comes back on the UI thread. A session
	 * reply (mbllogin/mblinput) leads back to login, linebusy likewise with a toast, mblnone to
	 * the "nothing here" screen; any other reply reaches callBack. A non-empty msg shows the
	 * progress dialog meanwhile.
	 */
	protected void getDataFromServer(Request request, DataCallback<Object> callBack, String msg) {
		// A null request is ignored: no dialog, no thread, and the callback is not called.
		if (request != null) {
			if (msg != null && !"".equals(msg)) {
				showProgressDialog(msg);
			}
			// One new thread per request. The handler is created here on the calling thread, so
			// its messages run on that thread's looper, which is the UI thread when a screen calls
			// this.
			new Thread(new BaseTask(request, new BaseHandler(callBack))).start();
		}
	}

	/**
	 * Maps the code set by BaseTask to one action: 0 session lost, 1 normal JSON reply, 2 no
	 * network, 10 bytes, -1 nothing here, -10 failed upload or download, -101 server error, 6 line
	 * busy. The progress dialog is closed first for every code.
	 */
	class BaseHandler extends Handler {

		private DataCallback<Object> callBack;

		public BaseHandler(DataCallback<Object> callBack) {
			this.callBack = callBack;
		}

		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case 0:
				Map<String, String> tempMap = new HashMap<String, String>();
				// The stored appmark_id is blanked before the dialog appears, so it is gone even
				// if the user never taps the button.
				tempMap.put("appmark_id", "");
				SharedPrefUtil.saveShareMsg(context, "installation_environment", tempMap);
				DialogUtil.showInfoDialog2(context, getString(R.string.caution_str),
						getString(R.string.login_missing), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, LoginActivity.class);
								// Finishes every registered screen, this one included, before
								// login starts.
								SysApplication.getInstance().exitAllActivity();
								startActivity(intent);
							}
						});
				break;
			case 1:
				if (msg.obj != null) {
					try {
						// Every normal reply goes through ModulUtil.saveModul first; the finally
						// makes the callback run even when the body is not a JSON object.
						ModulUtil.saveModul(new JSONObject(msg.obj.toString()), context);
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						callBack.processData(msg.obj, true);
					}
				}
				break;
			case 2:
				// No network: the dialog's button does nothing and the callback is not called, so
				// the screen keeps its current state.
				DialogUtil.showInfoDialog(context, getString(R.string.caution_str),
						getString(R.string.net_error), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				break;
			// Raw bytes from a download are handed over as they are, without the saveModul step.
			case 10:
				callBack.processData(msg.obj, true);
				break;
			case -1:
				finish();
				startActivity(new Intent(context, NoneActivity.class));
				break;
			// The callback receives null, which is how a failed upload or download is signalled.
			case -10:
				callBack.processData(null, true);
				break;
			// Server error: only a toast is shown, and the callback is not called.
			case -101:
				Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				break;
			// Like case 0 this returns to login, but it keeps the stored appmark_id, clears the
			// task above login and shows a toast.
			case 6:
				finish();
				Intent busyintent = new Intent(context, LoginActivity.class);
				busyintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SysApplication.getInstance().exitAllActivity();
				startActivity(busyintent);
				Toast.makeText(context, getString(R.string.line_busi), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Runs off the UI thread. It chooses upload, download or post from the request params, maps
	 * the result to a message code, and sends exactly one message from its finally block.
	 */
	class BaseTask implements Runnable {

		private Request request;
		private Handler handler;

		public BaseTask(Request request, Handler handler) {
			this.request = request;
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = new Message();
			Map<String, Object> requestParams = request.getParams();
			// A non-null "file" param means upload, and a non-null "download" param means
			// download; upload wins when both are set.
			boolean upload = requestParams.get("file") != null;
			try {
				if (NetUtil.hasNetwork(context)) {
					// Loads the base url config the first time a request finds it unset.
					if (ReadConf.getBaseUrl() == null) {
						ReadConf.init(context);
					}
					// getUrl is a string resource id, and its text is the action name passed to
					// Client.
					String action = getString(request.getUrl());
					Object obj;
					if (upload) {
						obj = Client.upload(action, requestParams);
					} else if (requestParams.get("download") != null) {
						obj = Client.download(action, requestParams);
					} else {
						obj = Client.post(action, requestParams);
					}
					// A null result gives -10 for an upload, so the callback gets null, but -101
					// for everything else, a download included, so only a toast appears.
					if (obj == null) {
						msg.what = upload ? -10 : -101;
					} else if (obj instanceof byte[]) {
						msg.what = 10;
					} else {
						// A text body is checked for session states; otherwise a download reply
						// becomes -10 and a normal reply 1. A body that is not JSON throws inside
						// statusWhat and lands in the catch.
						msg.what = statusWhat(obj.toString(),
								requestParams.get("download") != null ? -10 : 1);
					}
					msg.obj = obj;
				} else {
					msg.what = 2;
				}
			} catch (Exception e) {
				// Any failure, a non-JSON body included, gives -10 for an upload and -101 for
				// anything else.
				msg.what = upload ? -10 : -101;
				e.printStackTrace();
			} finally {
				// Sent in finally, so the handler, and with it closeProgressDialog, runs once for
				// every request.
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * mbllogin/mblinput → 0 (login again), linebusy → 6, mblnone → -1, anything else → other.
	 */
	private static int statusWhat(String body, int other) throws JSONException {
		// Throws JSONException when the body is not a JSON object; BaseTask treats that as a
		// failure.
		JSONObject js = new JSONObject(body);
		// A missing or JSON-null resultData_for_app counts as empty and gives other; for example
		// {"id":5} returns other, and {"resultData_for_app":"linebusy"} returns 6.
		String appresult = js.isNull("resultData_for_app") ? "" : js.getString("resultData_for_app");
		if ("mbllogin".equals(appresult) || "mblinput".equals(appresult)) {
			return 0;
		} else if ("linebusy".equals(appresult)) {
			return 6;
		} else if ("mblnone".equals(appresult)) {
			return -1;
		}
		return other;
	}

	protected Dialog showProgressDialog(String msg) {
		// One dialog is reused per activity. If the activity is finishing and no dialog exists
		// yet, nothing is shown and null is returned.
		if (!isFinishing() && progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (progressDialog == null) {
			return null;
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("提示");
		// The message is reset on every call, so "保存中" shows as "保存中...".
		progressDialog.setMessage(msg + "...");
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Dismisses without clearing the field, so the next request shows the same dialog again.
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 底部"新建"：弹出可新建的模块，点一项打开该模块的新建界面
	 */
	protected Dialog showFastNew(final Activity activity) {
		fastNewDialog = FastNewDialog.showSheet(activity, in_list, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				fastNewDialog.dismiss();
				// Tapping item i opens the AddActivity for in_list[i]'s key with type false; key
				// customer, for example, opens crm.activity.customer.CustomerAddActivity.
				openModule(activity, in_list.get(position).get("key"), "AddActivity", false);
			}
		});
		return fastNewDialog;
	}

	/**
	 * 底部"搜索"：在按钮旁弹出可搜索的模块，点一项以搜索方式打开该模块的列表
	 */
	protected PopupWindow showSearch(final Activity activity, View v) {
		// Same pattern against permissionsList, opening the module's ListActivity with type true.
		popupSearch = FastNewDialog.showPopUp(activity, v, permissionsList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupSearch.dismiss();
				openModule(activity, permissionsList.get(position).get("key"), "ListActivity", true);
			}
		});
		return popupSearch;
	}

	/**
	 * Opens crm.activity.<key>.<Key><suffix>; "type" true opens a list ready for a search.
	 */
	private void openModule(Activity activity, String key, String suffix, boolean type) {
		// A key with no matching class only prints the stack trace, and nothing opens.
		try {
			Class<?> cls = Class.forName("com.synorix.weldera.android.crm.activity." + key + "."
					+ toUpperCaseFirstOne(key) + suffix);
			Intent intent = new Intent(activity, cls);
			intent.putExtra("type", type);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This screen closes through the registry in exitAllActivity, not through its own finish call.
	 */
	protected void toHomeActivity() {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SysApplication.getInstance().exitAllActivity();
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * "salesLead" → "SalesLead"
	 */
	public String toUpperCaseFirstOne(String s) {
		// Empty or already capitalised strings come back unchanged, and only the first char
		// changes: "customer" becomes "Customer".
		if (s.length() == 0 || Character.isUpperCase(s.charAt(0))) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Sizes the centre area between header and footer to the rest of the screen.
	 */
	protected void resetCenterHeight(View center) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is the space above the visible window frame. For example, a 1920 px display
		// minus a 150 head, a 130 bottom and a 60 top leaves 1580 px for the centre.
		int height = getWindowManager().getDefaultDisplay().getHeight()
				- (int) getResources().getDimension(R.dimen.head_b)
				- (int) getResources().getDimension(R.dimen.bottom_a) - frame.top;
		ViewGroup.LayoutParams lp = center.getLayoutParams();
		lp.height = height;
		center.setLayoutParams(lp);
	}

	/** 表单：addUI 建的控件按 tag 读回；联系人块 i 对应的已有联系人 id */
	private final Map<Integer, String> blockIds = new HashMap<Integer, String>();
	/** 查看界面功能菜单所属模块 */
	private String functionModul;

	/**
	 * One form widget per column descriptor {"value":{columnName, columnType, columnText,
	 * isRequired (2 = required), options, modul, maxlength}}, tagged
	 * [addlinkman_<blockIndex>_]<columnName>_<columnType> and filled from record when given.
	 * userlist feeds the approval toggle's approver picker.
	 */
	protected void addUI(LinearLayout parent, JSONArray columns, JSONObject record, boolean mainFields,
			Integer blockIndex, JSONArray userlist) throws JSONException {
		// Remembers the existing record id of a contact block, so commonSave can send it back
		// inside that block's object.
		if (blockIndex != null && record != null && !record.isNull("id")) {
			blockIds.put(blockIndex, record.getString("id"));
		}
		// Found once per call by walking up from parent; it is null when the form is not inside a
		// ScrollView. Checkbox and textarea widgets receive it in initUI.
		ScrollView scrollView = scrollViewOf(parent);
		for (int i = 0; i < columns.length(); i++) {
			JSONObject column = columns.getJSONObject(i).getJSONObject("value");
			String name = column.getString("columnName");
			String type = column.getString("columnType");
			String text = column.optString("columnText", name);
			boolean required = column.optInt("isRequired") == 2;
			// A missing or null column gives an empty value, and so does every column when record
			// is null, as on a new form.
			String value = record == null || record.isNull(name) ? "" : record.getString(name);
			View ui;
			// These three columns become toggles whatever their type. They are tagged and added
			// before initView, which receives userlist, and they skip initUI.
			if ("eventType".equals(name) || "warnState".equals(name) || "approvalSubmit".equals(name)) {
				YikeToggle toggle = new YikeToggle(context);
				toggle.setColumnText(text);
				// eventType is on for value 2 and the other two for value 1; the raw value is kept
				// as the toggle's tag and read back by valueOf.
				toggle.setChecked("eventType".equals(name) ? "2".equals(value) : "1".equals(value));
				toggle.setTagUI(value);
				toggle.setColumnName(name);
				ui = toggle;
				ui.setTag(tagOf(blockIndex, name, type));
				parent.addView(ui);
				toggle.initView(context, name, userlist);
				continue;
			}
			// a text column with a modul (complaint contact) is picked like a linked record
			switch ("1".equals(type) && column.has("modul") ? 4 : Integer.parseInt(type)) {
			case 4:
				// An id column and its name column share a base: customerID gives customer, so the
				// shown text comes from customerName and the default modul is customer.
				String base = name.endsWith("ID") ? name.substring(0, name.length() - 2) : name;
				String entityID = record == null || record.isNull(name) ? "" : record.getString(name);
				// For a text column with a modul, the plain value serves as the shown name when no
				// <base>Name exists.
				String entityName = record == null || record.isNull(base + "Name") ? ("1".equals(type) ? value : "")
						: record.getString(base + "Name");
				String modul = column.optString("modul", base);
				// The choose widget is used only for user or owner pickers, and only when this
				// screen implements Foreignchoose, which is handed to it; everything else gets a
				// plain YikeForeign.
				if (this instanceof YikeForeignchoose.Foreignchoose && ("user".equals(modul) || "owner".equals(modul))) {
					YikeForeignchoose choose = new YikeForeignchoose(context);
					choose.setForeignchoose((YikeForeignchoose.Foreignchoose) this);
					choose.setModul(modul);
					choose.setColumnText(text);
					choose.setRequired(required);
					choose.setEntityID(entityID);
					choose.setValueText(entityName);
					ui = choose;
				} else {
					YikeForeign foreign = new YikeForeign(context);
					foreign.setModul(modul);
					foreign.setColumnText(text);
					foreign.setRequired(required);
					foreign.setEntityID(entityID);
					foreign.setValueText(entityName);
					ui = foreign;
				}
				break;
			case 5:
			case 20: // the kind of linked record (entityModelID)
				// A "请选择" prompt with value -1 is put first; see spinner.
				ui = spinner(text, required, options(column), value);
				break;
			case 14:
				// These two columns use the fixed complaintTime array from JsonDictionary, where
				// each entry is a one-key object of value to text.
				if ("warnTime".equals(name) || "complaintTime".equals(name)) {
					List<SpinnerItem> times = new ArrayList<SpinnerItem>();
					JSONArray ja = JsonDictionary.getJobject().getJSONArray("complaintTime");
					for (int j = 0; j < ja.length(); j++) {
						String key = ja.getJSONObject(j).keys().next();
						times.add(new SpinnerItem(key, ja.getJSONObject(j).getString(key)));
					}
					ui = spinner(text, required, times, value);
				} else {
					// Other time columns hold minutes: 570 is shown as 9:30, while the raw minutes
					// stay in the ui tag, which valueOf sends back.
					ui = editText(text, required, column, minutesToTime(value));
					((YikeEditText) ui).setUiTag(value);
				}
				break;
			case 15:
				YikeCheckbox checkbox = new YikeCheckbox(context);
				List<SpinnerItem> items = options(column);
				checkbox.setItemlist(items);
				// The value is a comma list of option values, so "1,3" checks the options valued 1
				// and 3; an empty value matches only an option whose value is empty.
				for (String v : value.split(",")) {
					for (SpinnerItem item : items) {
						if (item.getValue().equals(v)) {
							checkbox.checkedList.add(item);
						}
					}
				}
				checkbox.setColumnText(text);
				checkbox.setRequired(required);
				ui = checkbox;
				break;
			case 18:
				YikeTextarea textarea = new YikeTextarea(context);
				textarea.setColumnText(text);
				textarea.setRequired(required);
				textarea.setMaxlength(column.optInt("maxlength"));
				textarea.setValueText(value);
				ui = textarea;
				break;
			default:
				ui = editText(text, required, column, value);
				((YikeEditText) ui).setDisabled("16".equals(type) || "17".equals(type));
			}
			// The tag names the field for commonSave and carries its type after the last
			// underscore; block 0, column phone, type 11 gives addlinkman_0_phone_11.
			ui.setTag(tagOf(blockIndex, name, type));
			parent.addView(ui);
			// Runs after addView and after all the setters, so the widget builds from its final
			// settings.
			initUI(ui, scrollView);
		}
	}

	private static String tagOf(Integer blockIndex, String name, String type) {
		return (blockIndex == null ? "" : "addlinkman_" + blockIndex + "_") + name + "_" + type;
	}

	private YikeEditText editText(String text, boolean required, JSONObject column, String value) {
		YikeEditText edit = new YikeEditText(context);
		edit.setColumnText(text);
		edit.setRequired(required);
		// optInt gives 0 when the column has no maxlength.
		edit.setMaxlength(column.optInt("maxlength"));
		edit.setValueText(value);
		return edit;
	}

	private YikeSpinner spinner(String text, boolean required, List<SpinnerItem> items, String value) {
		YikeSpinner spinner = new YikeSpinner(context);
		List<SpinnerItem> all = new ArrayList<SpinnerItem>();
		all.add(new SpinnerItem("-1", "请选择"));
		all.addAll(items);
		spinner.setAdapter(new ArrayAdapter<SpinnerItem>(context, R.layout.layout_add_spinner_item, all));
		// Matching starts at 1, so the prompt at 0 stays selected when no option has this value;
		// when several options share it, the last one is selected.
		for (int i = 1; i < all.size(); i++) {
			if (all.get(i).getValue().equals(value)) {
				spinner.setSelection(i);
				all.get(i).setChecked(true);
			}
		}
		spinner.setColumnText(text);
		spinner.setRequired(required);
		return spinner;
	}

	private static List<SpinnerItem> options(JSONObject column) throws JSONException {
		List<SpinnerItem> items = new ArrayList<SpinnerItem>();
		JSONArray options = column.optJSONArray("options");
		// A column without options yields an empty list; an option lacking a value or text string
		// throws JSONException.
		for (int i = 0; options != null && i < options.length(); i++) {
			items.add(new SpinnerItem(options.getJSONObject(i).getString("value"),
					options.getJSONObject(i).getString("text")));
		}
		return items;
	}

	private static ScrollView scrollViewOf(View view) {
		// Starts with the view itself and climbs parents until a ScrollView is found or the chain
		// leaves the view tree.
		for (Object p = view; p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof ScrollView) {
				return (ScrollView) p;
			}
		}
		return null;
	}

	/** (Re)builds a form widget after its setters. */
	private void initUI(View ui, ScrollView scrollView) {
		// Only edit boxes read the tag, taking the type after the last underscore to decide
		// whether they get a picker.
		if (ui instanceof YikeEditText) {
			((YikeEditText) ui).initView(context);
			String tag = ui.getTag().toString();
			String type = tag.substring(tag.lastIndexOf('_') + 1);
			if ("3".equals(type) || "13".equals(type) || "14".equals(type)) {
				pickerOn((YikeEditText) ui, type);
			}
		} else if (ui instanceof YikeSpinner) {
			((YikeSpinner) ui).initView(context);
		} else if (ui instanceof YikeForeign) {
			((YikeForeign) ui).initView(context);
		} else if (ui instanceof YikeForeignchoose) {
			((YikeForeignchoose) ui).initView(context);
		} else if (ui instanceof YikeCheckbox) {
			((YikeCheckbox) ui).initView(context, scrollView);
		} else if (ui instanceof YikeTextarea) {
			((YikeTextarea) ui).initView(context, scrollView);
		}
	}

	/** Date (3), date-time (13) and time (14) fields are picked, not typed. */
	private void pickerOn(final YikeEditText edit, final String type) {
		// The box cannot take focus, so it is never typed into; a click opens the picker.
		edit.textEt.setFocusable(false);
		edit.textEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date picker starts at today, and the time picker always starts at 9:00.
				final Calendar c = Calendar.getInstance();
				if ("14".equals(type)) {
					pickTime(edit, "");
					return;
				}
				new CusDatePicker(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker's month is zero-based, hence the +1.
						String date = year + "-" + JsonParser.formatDateStr(String.valueOf(month + 1)) + "-"
								+ JsonParser.formatDateStr(String.valueOf(day));
						if ("13".equals(type)) {
							// A date-time field then opens the time picker with the date and a
							// space as prefix, so the text becomes the date followed by the time.
							pickTime(edit, date + " ");
						} else {
							edit.textEt.setText(date);
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	private void pickTime(final YikeEditText edit, final String datePrefix) {
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				edit.textEt.setText(datePrefix + hour + ":" + JsonParser.formatDateStr(String.valueOf(minute)));
				// Only a pure time field stores minutes since midnight in the ui tag, so 9:30
				// becomes 570; a date-time field keeps only its text.
				if ("".equals(datePrefix)) {
					edit.setUiTag(String.valueOf(hour * 60 + minute));
				}
			}
		}, 9, 0, true).show();
	}

	/** "570" → "9:30"; anything not a number of minutes stays as it is. */
	private static String minutesToTime(String minutes) {
		// Only all-digit strings convert, so empty input stays empty; 75 becomes 1 hour and
		// formatDateStr of "15".
		if (!minutes.matches("\\d+")) {
			return minutes;
		}
		int m = Integer.parseInt(minutes);
		return m / 60 + ":" + JsonParser.formatDateStr(String.valueOf(m % 60));
	}

	/**
	 * Reads the form widgets back, checks them (required, emoji, the format of the column type)
	 * and posts them to actionRes; a refused field shows its error and nothing is sent. On
	 * success the record's view screen replaces the form.
	 */
	protected void commonSave(int actionRes, int modulType, String parentId, JSONObject extra) throws Exception {
		List<View> uis = new ArrayList<View>();
		// Searches the whole window, so every tagged form widget is collected, not only those in
		// one parent.
		collectUI(getWindow().getDecorView(), uis);
		// Works on a copy, so save fields never end up in the screen's shared params.
		final Map<String, Object> saveParams = new HashMap<String, Object>(params);
		Map<Integer, JSONObject> blocks = new TreeMap<Integer, JSONObject>();
		boolean valid = true;
		for (View ui : uis) {
			String tag = ui.getTag().toString();
			String type = tag.substring(tag.lastIndexOf('_') + 1);
			// Decoding mirrors tagOf: addlinkman_2_phone_11 gives type 11, block 2 and name phone.
			// A column name with underscores stays whole, because only the last underscore and the
			// block prefix are cut.
			String name = tag.substring(0, tag.lastIndexOf('_'));
			Integer block = null;
			if (name.startsWith("addlinkman_")) {
				block = Integer.valueOf(name.split("_")[1]);
				name = name.substring(name.indexOf('_', "addlinkman_".length()) + 1);
			}
			String value = valueOf(ui, type);
			String error = check(ui, type, value);
			// Every field is checked before returning, so all errors show at once; a refused field
			// is left out of the request.
			if (error != null) {
				showError(ui, error);
				valid = false;
				continue;
			}
			Map<String, Object> target = new HashMap<String, Object>();
			target.put(name, value);
			// Linked-record fields also send their shown text as <base>Name, for example
			// customerID together with customerName.
			if (ui instanceof YikeForeign || ui instanceof YikeForeignchoose) {
				String base = name.endsWith("ID") ? name.substring(0, name.length() - 2) : name;
				EditText input = ui instanceof YikeForeign ? ((YikeForeign) ui).inputEt : ((YikeForeignchoose) ui).inputEt;
				target.put(base + "Name", input.getText().toString());
			}
			if (block == null) {
				saveParams.putAll(target);
			} else {
				// The first field of a block creates its JSON object and, if the block came from a
				// record, copies that record's id into it.
				if (!blocks.containsKey(block)) {
					blocks.put(block, new JSONObject());
					if (blockIds.containsKey(block)) {
						blocks.get(block).put("id", blockIds.get(block));
					}
				}
				for (Map.Entry<String, Object> e : target.entrySet()) {
					blocks.get(block).put(e.getKey(), e.getValue());
				}
			}
		}
		if (!valid) {
			return;
		}
		// approval switched on: the approvers in order (each row's ids, comma-joined) and the description
		ViewGroup approvers = (ViewGroup) findViewById(R.id.approvalIDsLayout);
		// Runs only when the approvers layout exists and the toggle's value is 1; rows whose text
		// box has no tag or an empty tag are skipped.
		if (approvers != null && "1".equals(saveParams.get("approvalSubmit"))) {
			JSONArray ids = new JSONArray();
			for (int i = 0; i < approvers.getChildCount(); i++) {
				Object row = approvers.getChildAt(i).findViewById(R.id.editText1).getTag();
				if (row != null && !"".equals(row)) {
					ids.put(row.toString());
				}
			}
			saveParams.put("approvalIDs", ids.toString());
			// The description is the text of the first child of approvalDescriptionLayout when
			// that child is a YikeTextarea, and empty otherwise.
			View description = ((ViewGroup) findViewById(R.id.approvalDescriptionLayout)).getChildAt(0);
			saveParams.put("approvalDescription",
					description instanceof YikeTextarea ? ((YikeTextarea) description).textEt.getText().toString().trim() : "");
		}
		// linkmanlist is sent whenever a block was filled or loaded, as an array of block objects
		// in block-index order, which the TreeMap keeps.
		if (!blocks.isEmpty() || blockIds.size() > 0) {
			saveParams.put("linkmanlist", new JSONArray(blocks.values()).toString());
		}
		// modulType 0 and a null parentId are left out. Each extra value is sent as a string and
		// replaces any form field with the same name.
		if (modulType != 0) {
			saveParams.put("modulType", modulType);
		}
		if (parentId != null) {
			saveParams.put("parentID", parentId);
		}
		if (extra != null) {
			for (Iterator<String> it = extra.keys(); it.hasNext();) {
				String key = it.next();
				saveParams.put(key, extra.get(key).toString());
			}
		}
		// Resolved now because the part before the first underscore names the module of the view
		// screen; customer_add, for example, gives customer.
		final String action = getString(actionRes);
		Request request = new Request();
		request.setContext(context);
		request.setUrl(actionRes);
		request.setParams(saveParams);
		getDataFromServer(request, new DataCallback<Object>() {
			@Override
			public void processData(Object body, boolean b) {
				try {
					JSONObject reply = new JSONObject(body.toString());
					// A refusal shows the server's message and keeps the form open.
					if ("mblerrorrequest".equals(reply.optString("resultData_for_app"))) {
						Toast.makeText(context, reply.optString("errorMsg_for_app"), Toast.LENGTH_SHORT).show();
						return;
					}
					Object id = JsonParser.parserJsonData(body.toString(), "id");
					String modul = action.substring(0, action.indexOf('_'));
					Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					Intent view = moduleIntent(modul, "ViewActivity");
					// When the module has no ViewActivity, the form just closes with RESULT_OK.
					if (view == null) {
						finish();
						return;
					}
					// A reply without an id falls back to the id field that was sent, as when
					// editing a record.
					view.putExtra("id", id != null ? id.toString() : String.valueOf(saveParams.get("id")));
					startAndFinishActivity(view);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "保存中");
	}

	/**
	 * Depth first, so widgets are collected in layout order; a matched widget is not searched
	 * further, so its inner views are never collected.
	 */
	private static void collectUI(View v, List<View> uis) {
		if (v.getTag() != null && (v instanceof YikeEditText || v instanceof YikeSpinner || v instanceof YikeForeign
				|| v instanceof YikeForeignchoose || v instanceof YikeCheckbox || v instanceof YikeTextarea
				|| v instanceof YikeToggle)) {
			uis.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectUI(((ViewGroup) v).getChildAt(i), uis);
			}
		}
	}

	/**
	 * Time boxes send their minutes tag. Spinners send the selected value, or empty for the
	 * prompt. Linked fields send the chosen id when a list item was clicked and the type is 4, and
	 * the typed text otherwise. Checkboxes send comma-joined values.
	 */
	private static String valueOf(View ui, String type) {
		if (ui instanceof YikeEditText) {
			YikeEditText edit = (YikeEditText) ui;
			return "14".equals(type) && edit.getUiTag() != null ? edit.getUiTag() : edit.textEt.getText().toString().trim();
		} else if (ui instanceof YikeSpinner) {
			YikeSpinner spinner = (YikeSpinner) ui;
			// Position 0 is the prompt and -1 means no selection, so both give an empty value.
			return spinner.itemSpinner.getSelectedItemPosition() <= 0 ? ""
					: ((SpinnerItem) spinner.itemSpinner.getSelectedItem()).getValue();
		} else if (ui instanceof YikeForeign) {
			YikeForeign foreign = (YikeForeign) ui;
			return foreign.isClickLi() && "4".equals(type) ? nonNull(foreign.entityID) : foreign.inputEt.getText().toString().trim();
		} else if (ui instanceof YikeForeignchoose) {
			return nonNull(((YikeForeignchoose) ui).entityID);
		} else if (ui instanceof YikeCheckbox) {
			StringBuilder values = new StringBuilder();
			for (SpinnerItem item : ((YikeCheckbox) ui).checkedList) {
				values.append(values.length() == 0 ? "" : ",").append(item.getValue());
			}
			return values.toString();
		} else if (ui instanceof YikeTextarea) {
			return ((YikeTextarea) ui).textEt.getText().toString().trim();
		}
		// Only a YikeToggle gets here, because collectUI returns only the listed widget types and
		// each other type has already returned.
		return nonNull(((YikeToggle) ui).getTagUI());
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** The error a field's value gets, or null. */
	private String check(View ui, String type, String value) {
		// A toggle is never required. An empty value fails only when required, with 必选 for choice
		// widgets and 必填 for the rest; a non-empty value is checked for emoji, and only edit boxes
		// are checked for format.
		boolean required = ui instanceof YikeEditText ? ((YikeEditText) ui).isRequired()
				: ui instanceof YikeSpinner ? ((YikeSpinner) ui).isRequired()
				: ui instanceof YikeForeign ? ((YikeForeign) ui).isRequired()
				: ui instanceof YikeForeignchoose ? ((YikeForeignchoose) ui).isRequired()
				: ui instanceof YikeCheckbox ? ((YikeCheckbox) ui).isRequired()
				: ui instanceof YikeTextarea && ((YikeTextarea) ui).isRequired();
		if ("".equals(value)) {
			return required ? (ui instanceof YikeSpinner || ui instanceof YikeCheckbox ? "必选" : "必填") : null;
		}
		if (isEmoStr(value)) {
			return "不能输入表情";
		}
		if (!(ui instanceof YikeEditText)) {
			return null;
		}
		// Type 6 accepts -12.5 and 3.25 but not 3.255; type 9 accepts 0 to 100 with decimals but
		// not 100.5; type 11 allows 3 to 20 digits, plus, minus and spaces.
		switch (Integer.parseInt(type)) {
		case 2:
			return value.matches("\\d+") ? null : "请输入整数";
		case 6:
			return value.matches("-?\\d+(\\.\\d{1,2})?") ? null : "请输入正确的金额";
		case 7:
			return value.matches("(?i)(https?://)?[\\w-]+(\\.[\\w-]+)+(/\\S*)?") ? null : "请输入正确的网址";
		case 8:
			return value.matches("\\d{6}") ? null : "请输入6位邮编";
		case 9:
			return value.matches("\\d+(\\.\\d+)?") && Double.parseDouble(value) <= 100 ? null : "请输入0-100的数字";
		case 10:
			return value.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") ? null : "请输入正确的邮箱";
		case 11:
			return value.matches("[0-9+\\- ]{3,20}") ? null : "请输入正确的电话号码";
		case 12:
			return value.matches("-?\\d+(\\.\\d+)?") ? null : "请输入数字";
		default:
			return null;
		}
	}

	private void showError(View ui, String error) {
		if (ui instanceof YikeEditText) {
			((YikeEditText) ui).setErrorShow(true);
			((YikeEditText) ui).setErrorMsg(error);
		} else if (ui instanceof YikeSpinner) {
			((YikeSpinner) ui).setErrorShow(true);
			((YikeSpinner) ui).setErrorMsg(error);
		} else if (ui instanceof YikeForeign) {
			((YikeForeign) ui).setErrorShow(true);
			((YikeForeign) ui).setErrorMsg(error);
		} else if (ui instanceof YikeForeignchoose) {
			((YikeForeignchoose) ui).setErrorShow(true);
			((YikeForeignchoose) ui).setErrorMsg(error);
		} else if (ui instanceof YikeCheckbox) {
			((YikeCheckbox) ui).setErrorShow(true);
			((YikeCheckbox) ui).setErrorMsg(error);
		} else if (ui instanceof YikeTextarea) {
			((YikeTextarea) ui).setErrorShow(true);
			((YikeTextarea) ui).setErrorMsg(error);
		}
		// Re-runs initUI so the widget rebuilds and shows the error it was just given.
		initUI(ui, scrollViewOf(ui));
	}

	protected boolean isEmoStr(String str) {
		return JsonParser.isEmoStr(str);
	}

	/** Intent of crm.activity.<modul>.<Modul><suffix>, or null when the app has no such screen. */
	private Intent moduleIntent(String modul, String suffix) {
		try {
			// Uses the same naming as openModule: customer with EditActivity gives
			// crm.activity.customer.CustomerEditActivity.
			return new Intent(context, Class.forName("com.synorix.weldera.android.crm.activity." + modul + "."
					+ toUpperCaseFirstOne(modul) + suffix));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	protected void startAndFinishActivity(Intent intent) {
		// Replaces this screen: the next screen starts first, then this one finishes.
		startActivity(intent);
		finish();
	}

	/**
	 * Function menu of a record's screen: edit (when the module has an edit screen) and delete,
	 * for a module the user may open.
	 */
	protected List<Map<String, String>> initfunction(String modul) {
		// Stored for viewMenu and dodelete, which both act on this module.
		functionModul = modul;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		boolean allowed = false;
		// A null permissionsList counts as empty, so the module is not allowed and the menu is
		// empty.
		for (Map<String, String> m : permissionsList == null ? new ArrayList<Map<String, String>>() : permissionsList) {
			allowed |= modul != null && modul.equals(m.get("key"));
		}
		if (!allowed) {
			return list;
		}
		// Edit appears only when an EditActivity class exists, while delete always appears for an
		// allowed module.
		if (moduleIntent(modul, "EditActivity") != null) {
			Map<String, String> edit = new HashMap<String, String>();
			edit.put("key", "edit");
			edit.put("lable", "编辑");
			list.add(edit);
		}
		Map<String, String> delete = new HashMap<String, String>();
		delete.put("key", "delete");
		delete.put("lable", "删除");
		list.add(delete);
		return list;
	}

	/**
	 * Clicks of the function menu built by initfunction, or of a screen's own menu of labels
	 * ("编辑…" edits, any other deletes) acting on the module of the screen's package.
	 */
	protected AdapterView.OnItemClickListener viewMenu() {
		return new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (fastNewDialog != null) {
					fastNewDialog.dismiss();
				}
				Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
				// A screen that never called initfunction uses the last segment of its package, so
				// a screen in crm.activity.customer acts on customer.
				if (functionModul == null) {
					String pkg = BaseActivity.this.getClass().getPackage().getName();
					functionModul = pkg.substring(pkg.lastIndexOf('.') + 1);
				}
				// A menu item without a key is matched by its label: a label starting with 编辑
				// edits, and any other item deletes.
				if ("edit".equals(item.get("key")) || (item.get("key") == null && item.get("lable").startsWith("编辑"))) {
					Intent edit = moduleIntent(functionModul, "EditActivity");
					// The edit screen receives the same id extra this screen was opened with.
					edit.putExtra("id", getIntent().getStringExtra("id"));
					startAndFinishActivity(edit);
				} else {
					dodelete();
				}
			}
		};
	}

	/** Asks, then deletes the record this screen shows (<modul>_delete with its id). */
	protected void dodelete() {
		DialogUtil.showConfirmDialog(context, getString(R.string.caution_str), "确定删除？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete action is found by resource name: <modul>_delete first, then
						// <modul>_appdelete.
						int res = getResources().getIdentifier(functionModul + "_delete", "string", getPackageName());
						if (res == 0) {
							res = getResources().getIdentifier(functionModul + "_appdelete", "string", getPackageName());
						}
						Map<String, Object> deleteParams = new HashMap<String, Object>(params);
						deleteParams.put("id", getIntent().getStringExtra("id"));
						Request request = new Request();
						request.setContext(context);
						request.setUrl(res);
						request.setParams(deleteParams);
						getDataFromServer(request, new DataCallback<Object>() {
							@Override
							public void processData(Object body, boolean b) {
								JSONObject reply;
								try {
									// A reply that is not JSON is dropped without a message.
									reply = new JSONObject(body.toString());
								} catch (JSONException e) {
									return;
								}
								if ("mblerrorrequest".equals(reply.optString("resultData_for_app"))) {
									Toast.makeText(context, reply.optString("errorMsg_for_app"), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
									// On success the record's screen closes with RESULT_OK.
									setResult(RESULT_OK);
									finish();
								}
							}
						}, "删除中");
					}
				}, null);
	}

	/** The column-filter action of a module (SecondColumnActivity), 0 for a module without one. */
	protected int selectUrl(String modul) {
		String letter = "salesLead".equals(modul) ? "s" : modul.substring(0, 1);
		// The resource name is the module's first letter plus _app_second_choose, so customer
		// gives c_app_second_choose; getIdentifier returns 0 when no such string exists.
		return getResources().getIdentifier(letter + "_app_second_choose", "string", getPackageName());
	}

	/** The module's numeric id, e.g. "customer" → "284". */
	protected String toEnum(String modul) {
		// Upper-cases the name and appends _ID to find the enum constant, so customer gives
		// CUSTOMER_ID; a module with no constant throws IllegalArgumentException.
		return ModulIDEnum.Modul_ID.valueOf(modul.toUpperCase() + "_ID").value();
	}

	/** Shows (true) or removes (false) a picture, e.g. the error image, over the body. */
	protected void addImage(ViewGroup parent, int resId, boolean show) {
		// Any earlier picture tagged addImage is removed first, so at most one is shown and
		// repeated calls never stack them.
		View old = parent.findViewWithTag("addImage");
		if (old != null) {
			parent.removeView(old);
		}
		if (show) {
			ImageView image = new ImageView(context);
			image.setImageResource(resId);
			image.setTag("addImage");
			parent.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * 退出程序：关闭所有界面
	 */
	protected void exit() {
		SysApplication.getInstance().exitAllActivity();
		finish();
	}
}
