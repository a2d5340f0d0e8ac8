package com.synorix.weldera.android.crm.activity;

import android.app.Activity;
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
public abstract class BaseActivity extends Activity {

	protected Context context;
	/** 模块英文名 → 中文名（prefs modul_name） */
	protected Map<String, String> in_map;
	/** 快速新建的模块 {key,value}，由首页设置 */
	public static List<Map<String, String>> in_list;
	/** 可搜索的模块 {key,value}，由首页设置 */
	public static List<Map<String, String>> permissionsList;
	/** 请求参数，已带 clientAppmarkID */
	protected Map<String, Object> params;
	protected Request ykRequest;

	protected Button in, bottom_left, bottom_right;
	protected LinearLayout back, function_button;
	protected ImageView headBc;
	protected RelativeLayout mainBody;
	protected Dialog fastNewDialog;
	protected PopupWindow popupSearch;
	protected ProgressDialog progressDialog;

	public interface DataCallback<T> {
		void processData(T paramObject, boolean paramBoolean);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		in_map = SharedPrefUtil.getShareMsgAll(context, "modul_name");
		params = new HashMap<String, Object>();
		params.put("clientAppmarkID", SharedPrefUtil.getAppMarkID(context));
		ykRequest = new Request();
		SysApplication.getInstance().addActivity(this);
		loadViewLayout();
		findViewById();
		setListener();
		dealProcessLogic();
	}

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
		if (request != null) {
			if (msg != null && !"".equals(msg)) {
				showProgressDialog(msg);
			}
			new Thread(new BaseTask(request, new BaseHandler(callBack))).start();
		}
	}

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
				tempMap.put("appmark_id", "");
				SharedPrefUtil.saveShareMsg(context, "installation_environment", tempMap);
				DialogUtil.showInfoDialog2(context, getString(R.string.caution_str),
						getString(R.string.login_missing), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, LoginActivity.class);
								SysApplication.getInstance().exitAllActivity();
								startActivity(intent);
							}
						});
				break;
			case 1:
				if (msg.obj != null) {
					try {
						ModulUtil.saveModul(new JSONObject(msg.obj.toString()), context);
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						callBack.processData(msg.obj, true);
					}
				}
				break;
			case 2:
				DialogUtil.showInfoDialog(context, getString(R.string.caution_str),
						getString(R.string.net_error), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				break;
			case 10:
				callBack.processData(msg.obj, true);
				break;
			case -1:
				finish();
				startActivity(new Intent(context, NoneActivity.class));
				break;
			case -10:
				callBack.processData(null, true);
				break;
			case -101:
				Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				break;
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
			boolean upload = requestParams.get("file") != null;
			try {
				if (NetUtil.hasNetwork(context)) {
					if (ReadConf.getBaseUrl() == null) {
						ReadConf.init(context);
					}
					String action = getString(request.getUrl());
					Object obj;
					if (upload) {
						obj = Client.uoload(action, requestParams);
					} else if (requestParams.get("download") != null) {
						obj = Client.download(action, requestParams);
					} else {
						obj = Client.post(action, requestParams);
					}
					if (obj == null) {
						msg.what = upload ? -10 : -101;
					} else if (obj instanceof byte[]) {
						msg.what = 10;
					} else {
						msg.what = statusWhat(obj.toString(),
								requestParams.get("download") != null ? -10 : 1);
					}
					msg.obj = obj;
				} else {
					msg.what = 2;
				}
			} catch (Exception e) {
				msg.what = upload ? -10 : -101;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * mbllogin/mblinput → 0 (login again), linebusy → 6, mblnone → -1, anything else → other.
	 */
	private static int statusWhat(String body, int other) throws JSONException {
		JSONObject js = new JSONObject(body);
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

	protected void showProgressDialog(String msg) {
		if (!isFinishing() && progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(msg + "...");
		progressDialog.show();
	}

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
				openModule(activity, in_list.get(position).get("key"), "AddActivity", false);
			}
		});
		return fastNewDialog;
	}

	/**
	 * 底部"搜索"：在按钮旁弹出可搜索的模块，点一项以搜索方式打开该模块的列表
	 */
	protected PopupWindow showSearch(final Activity activity, View v) {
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
		int height = getWindowManager().getDefaultDisplay().getHeight()
				- (int) getResources().getDimension(R.dimen.head_b)
				- (int) getResources().getDimension(R.dimen.bottom_a) - frame.top;
		ViewGroup.LayoutParams lp = center.getLayoutParams();
		lp.height = height;
		center.setLayoutParams(lp);
	}

	/**
	 * 退出程序：关闭所有界面
	 */
	protected void exit() {
		SysApplication.getInstance().exitAllActivity();
		finish();
	}
}
