/*
 * Shows the list of child records under one parent record, loaded page by page from the
 * linkman_appsonlist endpoint, with pull-to-refresh, load-more on scroll and a navigation overlay
 * of sibling sub-modules. The parent id, its name, the parent module, the sub-module JSON and the
 * current index num arrive as intent extras. dealProcessLogic sends id plus hasLoadNum as the
 * offset and appends the returned rows to list, then defineView refreshes the adapter and the
 * load-more state. Choosing another sub-module, by tapping the overlay or by a left or right
 * swipe, resolves an activity class from the entry's key by reflection, finishes this screen and
 * starts that one with the same extras. The header button opens LinkmanAddActivity for the parent.
 */
package com.synorix.weldera.android.crm.activity.linkman;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.XListView_function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LinkmanChildViewActivity extends BaseActivity implements
		View.OnClickListener, XListView_function.IXListViewListener_ {
	/**
	 * Total row count reported by the server; compared against hasLoadNum to decide whether more
	 * pages exist.
	 */
	private int count;
	private Spinner list_spinner_left;
	private Handler mHandler;
	private String id;
	private String mainModul;
	private String TAG = "LinkmanChildViewActivity";
	/**
	 * Number of rows already held, sent as the offset of the next request.
	 */
	private int hasLoadNum = 0;
	private SimpleAdapter sa;
	private String mainName;
	/**
	 * Index of the current sub-module in sonmodullist; -1 means it is not yet read from the
	 * "position" extra.
	 */
	private int num = -1;
	private List<Map<String, String>> functionList;
	private List<Map<String, String>> sonmodullist;
	private Intent intent;
	private Boolean init_spinner_l = true;
	private ListFunctionAdapter listFunctionAdapter;
	private ListView navigation_list;
	private ImageView navigation_button;
	private List<Map<String, String>> list;
	private XListView_function mListView;
	private String[] valueName;
	private String class_name = "";
	private LinearLayout mainBody;
	private String sonmodu;
	Animation alphaAnimation = new AlphaAnimation(1, 0.1f); 
	Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1); 
	/**
	 * Set by onRefresh so the next successful response replaces the rows instead of appending to
	 * them.
	 */
	boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0))
				.setImageResource(R.drawable.newsearch);
		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		// Requires function_button, sonmodullist and navigation_button to be assigned already by
		// findViewById. With no sibling sub-modules, the overlay button is hidden.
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
		intent = getIntent();
		// Each field is read from the intent only while still unset, so calling this method again
		// keeps the values already held.
		if (id == null) {
			id = intent.getStringExtra("id");
		}
		if (mainModul == null) {
			mainModul = intent.getStringExtra("mainModul");
		}
		if (mainName == null) {
			mainName = intent.getStringExtra("name");
		}
		if (num == -1) {
			num = intent.getIntExtra("position", 0);
		}
		if (functionList == null) {
			functionList = super.initfunction(mainModul);
		}
		if (sonmodullist == null) {
			try {
				// The raw JSON string is kept so toIn can forward it unchanged to the next
				// sub-module screen.
				sonmodu = intent.getStringExtra("sonmodu");
				sonmodullist = JsonParser.toFunction(context,
						JsonParser.getJsonForArraylist(sonmodu), in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_left);

		mainBody = (LinearLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.function_button);
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);

		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		// The title, the "value" entry at num, is set only when num is a valid index into sonmodullist.
		if (num < sonmodullist.size()) {
			tv.setText(sonmodullist.get(num).get("value"));
		}

		mListView = (XListView_function) findViewById(R.id.list_function);
		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {
		// The adapter is built once and receives the list view's height at that moment and
		// valueName. Later calls only notify it of the changed list.
		if (listFunctionAdapter == null) {
			listFunctionAdapter = new ListFunctionAdapter(
					context, list, mListView.getHeight(), this.valueName);
			mListView.setXListViewListener(this);
			mListView.setAdapter(listFunctionAdapter);
			mListView.setOnItemClickListener(itemClick);
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// 滚动停止，且最后一个可见条目是最后一页已经显示条目
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& hasLoadNum < count) {
						// Zeroing count before loading stops further idle-scroll events from
						// firing duplicate requests; the next response sets count again. For
						// example, with count 45 and 20 rows, an idle stop at the last row sends
						// one request with offset 20.
						if (count > hasLoadNum && hasLoadNum>0) {
							count = 0;
							onLoadMore();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			};

			mListView.setOnScrollListener(loadListener);

		} else {
			listFunctionAdapter.notifyDataSetChanged();
		}
		// Pull-to-load is enabled only while the server total exceeds the rows held; for example,
		// 45 > 20 enables it and 45 > 45 does not.
		hasLoadNum = list.size();
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}

		onLoad();

		if (list != null && list.size() > 0) {
			mListView.setBackgroundResource(R.color.main_bgc);
		} else {
			// An empty result gets a single null placeholder row. itemClick skips null rows, and
			// onRefresh uses a leading null to decide whether to show the progress dialog.
			list.add(null);
			listFunctionAdapter.notifyDataSetChanged();
		}
	}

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

	@Override
	protected void dealProcessLogic() {
		// Detaches the list view's touch listener before each request.
		mListView.setOnTouchListener(null);
		initUrl();
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {

				JSONArray jsonobj = new JSONArray();
				try {
					count = (Integer) JsonParser.parserJsonData(
							resultObject.toString(), "count");
					jsonobj = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "mbllist");

					// The old rows are cleared only once a refresh response arrives. On a
					// JSONException the method stops the indicators and returns early, refresh
					// stays true so the next response still replaces the old rows, and the view
					// is not updated.
					if (refresh) {
						list.clear();
						refresh = false;
					}
					list.addAll(JsonParser
							.getlistForJson(jsonobj.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
					return;
				}
				defineView();

			}
		}, "");
	}

	private void initUrl() {
		ykRequest.setContext(context);
		params.put("id", id);
		// hasLoadNum is re-read on every call, so the request asks for rows after those already
		// loaded, and 0 after a refresh or a spinner change.
		params.put("hasLoadNum", hasLoadNum);

		list_spinner_left.setVisibility(View.GONE);
		// The adapter takes valueName when defineView first creates it, so this column name has to
		// be set before that.
		valueName = new String[] { "name" };

		ykRequest.setUrl(R.string.linkman_appsonlist);
		ykRequest.setParams(params);
	}

	@Override
	public void onClick(View v) {
		// Any tap except the overlay button closes an open navigation overlay first.
		if (v.getId() != R.id.navigation_button) {
			toDismiss();
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.bottom_left:
			this.toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(LinkmanChildViewActivity.this,v);
			break;
		case R.id.appview_text_1:
			intent = new Intent(context, CustomerViewActivity.class);
			// The tapped view's tag carries the customer id to open.
			intent.putExtra("id", v.getTag().toString());
			startActivity(intent);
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
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(this);
			fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.function_button:
			Intent ite = new Intent(context, LinkmanAddActivity.class);
			// LinkmanAddActivity turns these two extras into the customerID and customerName of
			// the new contact.
			ite.putExtra("id", id);
			ite.putExtra("mainName", mainName);
			context.startActivity(ite);
			break;
		default:
			break;
		}
	}

	int iii = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The counter limits resetCenterHeight to the first focus change.
		if (iii == 0) {
			iii++;
			super.resetCenterHeight(mainBody);
		}
	}

	// 初始化listview和item显示的内容
	private void initNavigation(List<Map<String, String>> lists, String titleName) {
		// The adapter is created once and shows the titleName field of each entry in
		// navigation_title over a semi-transparent black background.
		if (sa == null) {
			sa = new SimpleAdapter(this, lists,
					R.layout.layout_navigation_item,
					new String[] { titleName },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(function_itemClick);
		}
	}

	private void toDismiss() {
		// Acts only while the overlay is open, which is exactly when the button is hidden. The
		// item listener is removed before the fade-out so taps during the animation do nothing,
		// and the button fades back in when it ends.
		if (navigation_button.getVisibility() == View.GONE) {
			alphaAnimation.setDuration(200); // 设置动画持续时间
			alphaAnimation_.setDuration(200); // 设置动画持续时间

			navigation_list.setOnItemClickListener(null);
			navigation_list.setVisibility(View.GONE);
			navigation_list.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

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
	 * The reverse of toDismiss: the button fades out, and only when that ends is the list shown
	 * and its click listener attached again. Both methods share the two Animation objects, so each
	 * call resets their duration and listener.
	 */
	private void toShow() {
		alphaAnimation.setDuration(300); // 设置动画持续时间
		alphaAnimation_.setDuration(300); // 设置动画持续时间

		navigation_button.setVisibility(View.GONE);
		navigation_button.startAnimation(alphaAnimation);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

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

	/** back按钮页面事件监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open overlay and only finishes the screen when the overlay is
			// not showing.
			if (navigation_list.getVisibility() == View.VISIBLE) {
				toDismiss();
			} else {
				finish();
			}
		}
		return false;
	}

	/** 结束listView的刷新和加载更多 */
	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			// Resets the list's pull-refresh and load-more indicators; guarded because it can run
			// before mListView is assigned.
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {
		// 当下拉刷新的时候，清空list中所有的数据，重新加载
		hasLoadNum = 0;
		refresh = true;

		// The progress dialog is shown only when the list holds the empty-result placeholder;
		// otherwise the pull header already shows progress.
		if (list.size()>0&&list.get(0)==null) {
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		dealProcessLogic();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is not a data row, so row n maps to list index n-1; for example, position
			// 3 opens list.get(2). Null placeholder rows are ignored.
			if (position != 0 && list.get(position - 1) != null) {
				itemClickMain(position);
			}
		}
	};
	
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// The first selection callback is skipped. Each later one styles the selected view and
			// reloads from offset 0 with an empty list.
			if(init_spinner_l){
				init_spinner_l = false;
			}else{
				TextView tv = (TextView) v;
				tv.setSingleLine(true);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLines(1);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setPadding(AboutPhone.dip2px(context, 5), 0, 0, 0);
				showProgressDialog(getString(R.string.dialog_text));
				hasLoadNum = 0;
				list.clear();
				dealProcessLogic();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	AdapterView.OnItemClickListener function_itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long ids) {
			toDismiss();
			toIn(position);
		}
	};

	private void toIn(int num) {
		// Keys for undone and done activities map to the shared activity package. Any other key is
		// used both as the package name and, through toUpperCaseFirstOne, as the class-name
		// prefix.
		String str = sonmodullist.get(num).get("key");
		if (str.equals("undoneActivity") || str.equals("doneActivity")) {
			class_name = "com.synorix.weldera.android.crm.activity.activity."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		} else {
			class_name = "com.synorix.weldera.android.crm.activity." + str + "."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		}
		Class cls;
		try {
			// If no class matches, the method returns and the current screen stays open.
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// This screen is finished before the new one starts, and the new one gets the same parent
		// extras with the new index as "position". overridePendingTransition uses whichever push
		// animation the caller last set.
		this.num = num;
		Intent intent = new Intent(context, cls);
		intent.putExtra("id", id);
		intent.putExtra("sonmodu", sonmodu);
		intent.putExtra("name", mainName);
		intent.putExtra("mainModul", mainModul);
		intent.putExtra("position", num);
		finish();
		context.startActivity(intent);
		overridePendingTransition(push_in, push_out);
	}

	private void itemClickMain(final int position) {
		// The detail screen is chosen by the current sub-module num, not by the tapped row. Only
		// the row's id is passed on.
		String str = sonmodullist.get(num).get("key");
		if (str.equals("undoneActivity") || str.equals("doneActivity")) {
			class_name = "com.synorix.weldera.android.crm.activity.activity.ActivityViewActivity";
		} else {
			class_name = "com.synorix.weldera.android.crm.activity." + str + "."
					+ toUpperCaseFirstOne(str) + "ViewActivity";
		}
		Class cls;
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

	int push_in = R.anim.push_left_in;
	int push_out = R.anim.push_left_out;

	@Override
	public void onPushRight() {
		// A right swipe moves to the previous sub-module and does nothing at index 0. The
		// animations are set before toIn reads them.
		if (num != 0) {
			push_in = R.anim.push_right_in;
			push_out = R.anim.push_right_out;
			this.toIn(num - 1);
		}
	}

	@Override
	public void onPushLeft() {
		// A left swipe moves to the next sub-module only when one exists after num.
		if (num + 1 < sonmodullist.size()) {
			push_in = R.anim.push_left_in;
			push_out = R.anim.push_left_out;

			this.toIn(num + 1);
		}
	}

	@Override
	public void onDismiss() {
		this.toDismiss();
	}

}
