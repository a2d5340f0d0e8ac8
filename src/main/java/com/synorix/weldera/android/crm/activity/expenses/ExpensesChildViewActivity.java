/*
 * Shows a paged list of expense records that belong to one parent record, plus a fading navigation
 * list for moving between sibling sub-module screens. dealProcessLogic builds the request in
 * initUrl, sending the count of rows already loaded as the offset. Its callback appends the
 * returned "mbllist" rows to list and calls defineView, which labels the rows, binds or refreshes
 * the adapter and decides whether more pages remain. Choosing a navigation row, or swiping left or
 * right, goes through toIn. toIn finds the sibling screen's class by reflection from the
 * sub-module key, finishes this screen and starts the sibling with the same extras and a new
 * position.
 */
package com.synorix.weldera.android.crm.activity.expenses;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListFunctionAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.BaseActivity.DataCallback;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.XListView_function;
import com.synorix.weldera.android.crm.view.XListView_function.IXListViewListener_;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpensesChildViewActivity extends BaseActivity implements
		View.OnClickListener, IXListViewListener_ {

	private List<Map<String, String>> functionList;
	/**
	 * Built from the "sonmodu" extra; in each map, "value" is the title shown in the navigation
	 * list and title bar, and "key" selects the activity class that toIn and itemClickMain open.
	 */
	private List<Map<String, String>> sonmodullist;
	/**
	 * Rows shown by the adapter; each loaded page is appended, and when nothing was loaded it
	 * holds one null placeholder.
	 */
	private List<Map<String, String>> list;
	private ImageView navigation_button;
	private ListView navigation_list;
	private XListView_function mListView;
	private ListFunctionAdapter listFunctionAdapter;
	private String[] valueName;
	private String TAG = "ExpensesChildViewActivity";
	/**
	 * Total row count from the server's "count" field; the rows loaded so far are compared with it
	 * to decide whether another page exists.
	 */
	private int count;
	/**
	 * Rows loaded so far, sent as the "hasLoadNum" request parameter so the server returns the
	 * following page; reset to 0 by a refresh or a spinner change.
	 */
	private int hasLoadNum = 0;
	private String id;
	private String cid;
	private String mainName;
	private String cname;
	private String oid;
	private Handler mHandler;
	private Intent intent;
	private String sonmodu;
	private String mainModul;
	private LinearLayout mainBody;
	/**
	 * Index of this sub-module in sonmodullist; -1 means the "position" extra has not been read
	 * yet.
	 */
	private int num = -1;
	private Spinner list_spinner_left;
	/**
	 * Lets the spinner's first selection callback pass without reloading the list.
	 */
	private Boolean init_spinner_l = true;
	private SimpleAdapter sa;
	private String class_name = "";// 要跳转的具体类

	/**
	 * Fade-out and fade-in animations shared by toShow and toDismiss, which each reset the
	 * duration and listener before use.
	 */
	Animation alphaAnimation = new AlphaAnimation(1f, 0.1f);
	Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1.0f);
	/**
	 * Set by onRefresh and consumed in the request callback, which clears the old rows just before
	 * it appends the first page again.
	 */
	boolean refresh = false;
	int resetHeightCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The code below reads sonmodullist and navigation_button, so findViewById must have
		// assigned them before this point; the navigation button is hidden when there are no
		// sub-modules.
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0))
				.setImageResource(R.drawable.newsearch);
		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		if (sonmodullist.size() > 0) {
			initNavigation(sonmodullist, "value");
		} else {
			navigation_button.setVisibility(View.GONE);
		}
		showProgressDialog(getString(R.string.dialog_text));
	}

	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_function);
	}

	@Override
	protected void findViewById() {
		// Each value is read from the intent only while its field is still unset, so calling this
		// again keeps the values already held.
		intent = this.getIntent();
		if (cid == null) {
			cid = intent.getStringExtra("cid");
			oid = intent.getStringExtra("oid");
		}
		if (id == null) {
			id = intent.getStringExtra("id");
		}
		if (mainModul == null) {
			mainModul = intent.getStringExtra("mainModul");
		}
		if (mainName == null) {
			mainName = intent.getStringExtra("name");
			cname = intent.getStringExtra("cname");
		}
		if (num == -1) {
			num = intent.getIntExtra("position", 0);
		}
		if (functionList == null) {
			functionList = super.initfunction(mainModul);
		}
		if (sonmodullist == null) {
			try {
				// The raw sub-module string is kept so toIn can pass it unchanged to the sibling
				// screen.
				sonmodu = intent.getStringExtra("sonmodu");
				sonmodullist = JsonParser.toFunction(context,
						JsonParser.getJsonForArraylist(sonmodu), in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		in = (Button) findViewById(
				R.id.to_bottom).findViewById(
						R.id.in);
		bottom_right = (Button) findViewById(
				R.id.to_bottom).findViewById(
						R.id.bottom_right);
		bottom_left = (Button) findViewById(
				R.id.to_bottom).findViewById(
						R.id.bottom_left);
		mainBody = (LinearLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(
				R.id.to_hand).findViewById(
						R.id.back);
		function_button = (LinearLayout) findViewById(
				R.id.to_hand).findViewById(
						R.id.function_button);
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		TextView tv = (TextView) findViewById(
				R.id.to_hand).findViewById(
						R.id.title_name);
		// The title is set only when num is a valid index into sonmodullist.
		if (num < sonmodullist.size()) {
			tv.setText(sonmodullist.get(num).get("value"));
		}
		mListView = (XListView_function) findViewById(R.id.list_function);
		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {

		// Rebuilds the "myName" label for every row, earlier pages included; for example, date D
		// and money 12.5 give D, a full-width colon, then the formatted 12.5, and when the money
		// is empty only D remains, without the colon.
		for (Map<String, String> mp : list) {
			boolean type = false;
			if (!JsonParser.getMapStr(mp, "consumptionDate").equals("")
					&& !JsonParser.getMapStr(mp, "consumptionMoney").equals("")) {
				type = true;
			}

			mp.put("myName",
					JsonParser.getMapStr(mp, "consumptionDate")
							+ (type == true ? "：" : "")
							+ DoubleInfo(JsonParser.getMapStr(mp,
									"consumptionMoney")));
		}
		// The adapter is made once, using the list view's current height; because it wraps list,
		// later calls only need to notify it.
		if (listFunctionAdapter == null) {
			listFunctionAdapter = new ListFunctionAdapter(context, list,
					mListView.getHeight(), valueName);
			mListView.setXListViewListener(this);
			mListView.setAdapter(listFunctionAdapter);
			mListView.setOnItemClickListener(itemClick);
			OnScrollListener loadListener = new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads more only when scrolling stops with the last row visible, the server
					// total exceeds the rows loaded and at least one row is loaded; count is
					// zeroed first so that further idle events cannot start a second request
					// before the response sets count again.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							if (count > hasLoadNum && hasLoadNum > 0) {
								count = 0;
								onLoadMore();
							}
						}
					}
				}
			};
			mListView.setOnScrollListener(loadListener);
		} else {
			listFunctionAdapter.notifyDataSetChanged();
		}
		// Example: count 45 with 20 rows loaded enables pull-to-load, and the next request sends
		// hasLoadNum 20.
		hasLoadNum = list.size();
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		onLoad();
		// The placeholder is added after hasLoadNum was taken, so the offset stays 0 and scroll
		// loading stays off.
		if (list != null && list.size() > 0)
			mListView.setBackgroundResource(R.color.main_bgc);
		else {
			list.add(null);// 确保当暂无数据时,点击list不报空指针异常
			listFunctionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns "" for "" and "." before Double.valueOf is called; any other text that is not a
	 * number makes Double.valueOf throw NumberFormatException.
	 */
	private String DoubleInfo(String money) {
		if (money.equals(".") || money.equals("")) {
			return "";
		}
		return JsonParser.DoubleInfo(Double.valueOf(money));
	}

	OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are one ahead of indices into list; position 0 is ignored and null
			// placeholder rows open nothing.
			if (position != 0) {
				if (list.get(position - 1) != null) {
					itemClickMain(position);
				}
			}
		}
	};

	@Override
	protected void setListener() {
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		navigation_button.setOnClickListener(this);
		list_spinner_left.setOnItemSelectedListener(onItemSelectedListener);
	}

	OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (init_spinner_l) {
				init_spinner_l = false;
				return;
			}
			// Restyles the selected spinner view as one ellipsized line with a 5dp left padding.
			TextView tv = (TextView) view;
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLines(1);
			tv.setEllipsize(TruncateAt.END);
			tv.setPadding(AboutPhone.dip2px(context, 5.0f), 0, 0, 0);

			// A new spinner choice restarts from the first page with an empty list.
			showProgressDialog(getString(R.string.dialog_text));
			hasLoadNum = 0;
			list.clear();
			dealProcessLogic();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	protected void dealProcessLogic() {
		mListView.setOnTouchListener(null);
		initUrl();
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				// On a parse failure, the pull indicators are stopped and list keeps its old rows.
				JSONArray jsonobj = new JSONArray();
				try {
					count = (Integer) JsonParser.parserJsonData(
							resultObject.toString(), "count");
					jsonobj = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "mbllist");
					// Clearing happens here, after the response arrives, so the old rows stay
					// visible while the request is pending.
					if (refresh) {
						list.clear();
						refresh = false;
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
					return;
				}
				defineView();
			}
		}, "");
	}

	/**
	 * Writes into the params object held by the base class; valueName tells the adapter to display
	 * the "myName" label, and the spinner is hidden before each request.
	 */
	private void initUrl() {
		ykRequest.setContext(context);
		params.put("id", id);
		params.put("mainModul", mainModul);
		params.put("hasLoadNum", hasLoadNum);
		list_spinner_left.setVisibility(View.GONE);
		valueName = new String[] { "myName" };
		ykRequest.setUrl(R.string.expenses_appsonlist);
		ykRequest.setParams(params);
	}

	@Override
	public void onClick(View v) {
		// Any click other than the navigation button first closes an open navigation list.
		if (v.getId() != R.id.navigation_button) {
			toDismiss();
		}
		Intent ite;
		switch (v.getId()) {
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);
			break;
		case R.id.appview_text_1:
			ite = new Intent(context, CustomerViewActivity.class);
			// The customer id is taken from the clicked view's tag.
			ite.putExtra("id", v.getTag().toString());
			startActivity(ite);
			break;
		case R.id.navigation_button:
			if (sonmodullist != null && sonmodullist.size() > 0) {
				toShow();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.in:
			// The button keeps its pressed background while the quick-create dialog is open and
			// gets its normal one back when the dialog is cancelled.
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(this);
			fastNewDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.function_button:
			// Opens the add screen for the same parent record, passing its id, module and name.
			ite = new Intent(context, ExpensesAddActivity.class);
			ite.putExtra("id", id);
			ite.putExtra("modul", mainModul);
			ite.putExtra("mainName", mainName);
			context.startActivity(ite);
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The counter makes resetCenterHeight run only on the first focus change, not on each
		// return to this screen.
		if (resetHeightCount == 0) {
			resetHeightCount++;
			super.resetCenterHeight(mainBody);
		}
	}

	private void initNavigation(List<Map<String, String>> lists,
			String titleName) {
		// The adapter is created only once; each row shows the map's titleName entry in
		// navigation_title.
		if (sa == null) {
			sa = new SimpleAdapter(
					this,
					lists,
					R.layout.layout_navigation_item,
					new String[] { titleName },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));// 黑色半透明
			navigation_list.setOnItemClickListener(function_itemClick);
		}
	}

	private void toDismiss() {
		// Acts only when the button is hidden, which is the state in which the list is open: the
		// list is hidden and faded out, its clicks are detached, and when the fade ends the button
		// fades back in.
		if (navigation_button.getVisibility() == View.GONE) {
			alphaAnimation.setDuration(200);// 淡出动画
			alphaAnimation_.setDuration(200);// 淡入动画
			navigation_list.setOnItemClickListener(null);
			navigation_list.setVisibility(View.GONE);
			navigation_list.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					navigation_button.setVisibility(View.VISIBLE);
					navigation_button.startAnimation(alphaAnimation_);
				}
			});
		}
	}

	/**
	 * Reverse of toDismiss: the button fades out, and only after that fade ends does the list
	 * appear and accept clicks again.
	 */
	private void toShow() {
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
		navigation_button.setVisibility(View.GONE);
		navigation_button.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				navigation_list.setOnItemClickListener(function_itemClick);
				navigation_list.setVisibility(View.VISIBLE);
				navigation_list.startAnimation(alphaAnimation_);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open navigation list instead of leaving the screen; the method returns
		// false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (navigation_list.getVisibility() == View.VISIBLE) {
				toDismiss();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Stop refreshing or loading
	 */
	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// The refresh time label is a fixed literal, not a clock time.
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {
		// Reloads from offset 0; the progress dialog appears only when the null placeholder is
		// showing.
		hasLoadNum = 0;
		refresh = true;
		if (list.size() > 0 && list.get(0) == null) {
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		// Uses the current hasLoadNum, so the next page is appended.
		dealProcessLogic();
	}

	private void toIn(int num) {
		String key = sonmodullist.get(num).get("key");
		// Key k maps to "com.synorix.weldera.android.crm.activity.k." plus toUpperCaseFirstOne(k)
		// plus "ChildViewActivity". The activity keys and the approval key live in fixed packages
		// instead. An unknown class leaves this screen as it is.
		if (key.equals("undoneActivity") || key.equals("doneActivity")) {
			class_name = "com.synorix.weldera.android.crm.activity.activity."
					+ toUpperCaseFirstOne(key) + "ChildViewActivity";
		} else if (key.equals("approvalProcess")) {
			class_name = "com.synorix.weldera.android.crm.activity.approval."
					+ toUpperCaseFirstOne(key) + "ChildViewActivity";
		} else {
			class_name = "com.synorix.weldera.android.crm.activity." + key + "."
					+ toUpperCaseFirstOne(key) + "ChildViewActivity";
		}
		Class<?> cls = null;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// num changes only after the class is found, so an unknown key leaves the index unchanged;
		// this screen finishes before the sibling starts, so the sibling replaces it, using the
		// animations chosen by the swipe handlers, which default to sliding left.
		this.num = num;
		Intent intent = new Intent(context, cls);
		intent.putExtra("id", id);
		intent.putExtra("cid", cid);
		intent.putExtra("oid", oid);
		intent.putExtra("name", mainName);
		intent.putExtra("cname", cname);
		intent.putExtra("sonmodu", sonmodu);
		intent.putExtra("mainModul", mainModul);
		intent.putExtra("position", num);
		finish();
		context.startActivity(intent);
		this.overridePendingTransition(push_in, push_out);

	}

	private void itemClickMain(int position) {
		// The class comes from the current sub-module's key, and both activity keys open one
		// shared view screen; the row id goes with position - 1, matching the offset in itemClick.
		String key = sonmodullist.get(num).get("key");
		if (key.equals("undoneActivity") || key.equals("doneActivity")) {
			class_name = "com.synorix.weldera.android.crm.activity.activity.ActivityViewActivity";
		} else {
			class_name = "com.synorix.weldera.android.crm.activity." + key + "."
					+ toUpperCaseFirstOne(key) + "ViewActivity";
		}
		Class<?> cls = null;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Intent inte = new Intent(context, cls);
		inte.putExtra("id", list.get(position - 1).get("id"));
		context.startActivity(inte);
	}

	OnItemClickListener function_itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int ids,
				long id) {
			toDismiss();
			// ids is the clicked row's index in sonmodullist.
			toIn(ids);
		}
	};

	/**
	 * Default slide-left animations for toIn; onPushRight and onPushLeft set the pair before each
	 * move.
	 */
	int push_in = R.anim.push_left_in;
	int push_out = R.anim.push_left_out;

	@Override
	public void onPushRight() {
		// Moves to the previous sub-module; nothing happens on the first one.
		if (0 == num) {
		} else {
			push_in = R.anim.push_right_in;
			push_out = R.anim.push_right_out;
			toIn(num - 1);
		}
	}

	@Override
	public void onPushLeft() {
		// Moves to the next sub-module; nothing happens on the last one.
		if (num + 1 < sonmodullist.size()) {
			push_in = R.anim.push_left_in;
			push_out = R.anim.push_left_out;
			toIn(num + 1);
		} else {
		}
	}

	@Override
	public void onDismiss() {
		// Closing the base class's popup also closes an open navigation list.
		toDismiss();
	}

}
