/*
 * A paged list of the solutions for one complaint, plus a fading overlay menu and swipe gestures
 * for moving between sibling sub-modules. findViewById reads the complaint id, module name,
 * sibling list and current position from the launching Intent. dealProcessLogic sends the
 * complaint id and the number of rows already loaded. Its callback appends the returned rows, or
 * replaces them after a refresh, then calls defineView to update paging and the empty placeholder.
 * Moving to a sibling builds a class name from that sibling's key, finishes this screen and starts
 * the target with the same extras and the new position.
 */
package com.synorix.weldera.android.crm.activity.solution;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.synorix.weldera.android.crm.Adapter.SolutionListAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.XListView_function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <pre> 
 * 解决方案子列表view
 * 
 * </pre>
 */
public class SolutionChildViewActivity extends BaseActivity implements View.OnClickListener, XListView_function.IXListViewListener_ {
	/**
	 * Shared state across the paging methods: hasLoadNum is the row offset sent to the server, num
	 * is this screen's index in sonmodullist, and sonmodullist is built from the "sonmodu" JSON
	 * extra.
	 */
	private String TAG = "SolutionChildViewActivity";
	private String id;
	private String mainModul;
	private String sonmodu;
	private List<Map<String, String>> sonmodullist;
	private String mainName;
	private LinearLayout mainBody;
	private XListView_function mListView;
	private SolutionListAdapter solutionListAdapter;
	private List<Map<String, String>> list;
	private int hasLoadNum = 0;
	private ImageView navigation_button;
	private ListView navigation_list;
	private List<Map<String, String>> functionList;
	private SimpleAdapter sa;
	private int num = -1;
	private Intent intent;
	private Handler mHandler;
	private Spinner list_spinner_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0)).setImageResource(R.drawable.newsearch);
		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();

		// With no sibling modules there is nothing to switch to, so the overlay's opening button
		// is hidden.
		if (sonmodullist.size() > 0) {
			initNavigation(sonmodullist, "value");
		}else{
			navigation_button.setVisibility(View.GONE);
		}
	}

	@Override
	protected Context getContext() {
		// Also stores this activity in the inherited context field, which the request, adapters
		// and Intents below use.
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_solution_list);
	}

	@Override
	protected void findViewById() {
		intent = this.getIntent();
		// Each field is read from the Intent only while it still has its empty value (null, or -1
		// for num), so a second call keeps what is already set.
		if (id == null)
			id = intent.getStringExtra("id");
		if (mainModul == null)
			mainModul = intent.getStringExtra("mainModul");
		if (mainName == null)
			mainName = intent.getStringExtra("name");
		if (num == -1)
			num = intent.getIntExtra("position", 0);
		if (functionList == null)
			functionList = super.initfunction(mainModul);
		if (sonmodullist == null) {
			try {
				sonmodu = intent.getStringExtra("sonmodu");
				// A JSONException is only printed and leaves sonmodullist null.
				sonmodullist = JsonParser.toFunction(context,
						JsonParser.getJsonForArraylist(sonmodu),
						in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);

		mainBody = (LinearLayout) findViewById(R.id.main_body);

		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		// The title comes from the sibling module at num, when num is a valid index into
		// sonmodullist.
		if (num < sonmodullist.size()) {
			tv.setText(sonmodullist.get(num).get(
					"value"));
		}
		mListView = (XListView_function) findViewById(R.id.list_function);
		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);

	}

	@Override
	protected void defineView() {
		// The adapter and both listeners are created on the first call only; later calls, after
		// each server reply, only tell the adapter that list changed.
		if (solutionListAdapter == null) {
			solutionListAdapter = new SolutionListAdapter(
					context, list, mListView.getHeight());
			mListView.setXListViewListener(this);
			mListView.setAdapter(solutionListAdapter);
			mListView.setOnItemClickListener(itemClick);
			
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
	
					// The load-more check runs when scrolling stops with the last row in view.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
	
						// 上拉加载
						if (count > hasLoadNum && hasLoadNum > 0) {
							// Setting count to 0 stops a second idle event from starting another
							// request before the reply arrives; the reply sets count again.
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
			solutionListAdapter.notifyDataSetChanged();
		}
	
		// After the first page the offset equals the rows held. For example, count 25 with 10 rows
		// loaded gives hasLoadNum 10, so pull-to-load is enabled; at 25 of 25 it is disabled.
		hasLoadNum = list.size();
	
		// 如果没有数据了 那么就不显示上拉加载
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		
		onLoad();
		// 当栏目里面没有内容的时候 添加一个空项
		if (list == null || list.size() <= 0) {
			// The null row is added after hasLoadNum is taken, so the offset stays 0; itemClick
			// and onRefresh both check for this null placeholder.
			list.add(null);
			solutionListAdapter.notifyDataSetChanged();
		} else {
			// 当栏目里面有内容的时候 那么就显示背景
			mListView.setBackgroundResource(R.color.main_bgc);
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

	/**
	 * Android reports a selection when the spinner is first laid out, and this flag makes that
	 * first callback do nothing.
	 */
	private Boolean init_spinner_l = true;

	/**
	 * listitem视图
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
			// Position 0 is the list view's header row, so list index is position - 1; the null
			// placeholder is not clickable.
			if (position != 0 && list.get(position - 1) != null) {
				itemClickMain(position);
			}
		}
	};

	/**
	 * spinner切换
	 */
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
			// 当页面初始化时 不加载数据
			if (init_spinner_l) {
				init_spinner_l = false;
			} else {
				((TextView) view).setSingleLine(true);
				showProgressDialog(getString(R.string.dialog_text));
				hasLoadNum = 0;
				// A new spinner choice restarts paging from offset 0 with an empty list.
				list.clear();
				dealProcessLogic();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// iii is counted up on the first focus gain, so the body height is reset only once.
		if (iii == 0) {
			iii++;
			super.resetCenterHeight(mainBody);
		}
	}
	
	@Override
	protected void dealProcessLogic() {
		showProgressDialog(getString(R.string.dialog_text));
		// Removing the touch listener means touches on the list are not passed to a listener while
		// the request runs.
		mListView.setOnTouchListener(null);
		initUrl();
		getDataFromServer(ykRequest,
				new DataCallback<Object>() {
					@Override
					public void processData(Object object,
							boolean resultBoolean) {
						try {
	
							
							JSONArray jsonobj = new JSONArray();
							count = (Integer) JsonParser.parserJsonData(object.toString(),
									"count");
							jsonobj = (JSONArray) JsonParser.parserJsonData(object.toString(),
									"mbllist");
							
							// On refresh the old rows stay on screen until the reply arrives, and
							// only then are they replaced.
							if (refresh) {
								list.clear();
								refresh = false;
							}
							list.addAll(JsonParser.getlistForJson(jsonobj
									.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error returns before defineView, so the list keeps its
							// previous state; the refresh/load indicator is stopped.
							onLoad();
							return;
						}
						defineView();
					}
				}, "");
	}

	private void initUrl() {
		ykRequest.setContext(context);
		params.put("complaintID", id);
		// hasLoadNum is the paging offset, 0 for the first page or a refresh.
		params.put("hasLoadNum", hasLoadNum);
		list_spinner_left.setVisibility(View.GONE);
		ykRequest.setUrl(R.string.solution_applist);
		ykRequest.setParams(params);
	}
	
	int iii =0;

	private void initNavigation(List<Map<String, String>> lists,
			String titleName) {
		if (sa == null) {
			// The adapter shows each sibling map's titleName entry ("value" from onCreate) in a
			// half-transparent dark overlay list.
			sa = new SimpleAdapter(this, lists,
					R.layout.layout_navigation_item, new String[] { titleName },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(function_itemClick);
		}
	}

	/**
	 * 悬浮列表事件
	 */
	AdapterView.OnItemClickListener function_itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long ids) {
			toDismiss();
			toIn(position);
		}
	};

	private void toDismiss() {
		// Runs only while the overlay is open, which is when the button is hidden. The list loses
		// its click listener before it fades out, so taps during the fade do nothing; the button
		// fades back in when the fade ends.
		if (navigation_button.getVisibility() == View.GONE) {
			alphaAnimation.setDuration(200);
			alphaAnimation_.setDuration(200);
			navigation_list.setOnItemClickListener(null);
			navigation_list.setVisibility(View.GONE);

			navigation_list.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					navigation_button.setVisibility(View.VISIBLE);
					navigation_button.startAnimation(alphaAnimation_);
				}
			});
		}
	}

	/**
	 * 按钮切换菜单
	 * */
	private void toShow() {
		// This reverses toDismiss with slower 300 ms fades, and the list takes click listeners
		// again only once the button has faded out.
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
		navigation_button.setVisibility(View.GONE);

		navigation_button.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				navigation_list.setOnItemClickListener(function_itemClick);
				navigation_list.setVisibility(View.VISIBLE);
				navigation_list.startAnimation(alphaAnimation_);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (navigation_list.getVisibility() == View.VISIBLE) {
				toDismiss();
			} else {
				finish();
			}

		}

		// Returns false for every key, including back after it has been handled here.
		return false;
	}

	@Override
	public void onClick(View view) {
		// A tap anywhere except the menu button closes an open overlay first; toDismiss does
		// nothing if it is already closed.
		if (view.getId() != R.id.navigation_button) {
			toDismiss();
		}
		switch (view.getId()) {
		case R.id.appview_text_1:
			Intent intent = new Intent(context, CustomerViewActivity.class);
			intent.putExtra("id", view.getTag().toString());
			startActivity(intent);
			break;
		case R.id.navigation_button:
			if (sonmodullist != null) {
				if (sonmodullist.size() > 0) {
					toShow();
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.in:
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = showFastNew(this);
			fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, view);
			break;
		case R.id.function_button:
			Intent ite = new Intent(context, SolutionAddActivity.class);
			// The complaint id goes to SolutionAddActivity, which sends it as complaintID when it
			// saves.
			ite.putExtra("id", this.id);
			context.startActivity(ite);
			break;
		}
	}

	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	private int count;
	boolean refresh = false;

	@Override
	public void onRefresh() {
		hasLoadNum = 0;
		refresh = true;
		// The progress dialog is shown only when the null placeholder is in the list; otherwise
		// the pull-down indicator shows progress.
		if (list.size() > 0 && list.get(0) == null) {
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		dealProcessLogic();
	}

	private String class_name = "";
	Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
	Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1);

	/**
	 * 跳转到下一个模块
	 */
	private void toIn(int num) {
		// The key picks the target package and class. For "solution" the name is
		// ...activity.solution. + toUpperCaseFirstOne("solution") + "ChildViewActivity", while the
		// two activity keys map to the shared activity package.
		String str = sonmodullist.get(num).get("key");
		if (str.equals("undoneActivity") || str.equals("doneActivity")) {
			class_name = "com.synorix.weldera.android.crm.activity.activity."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		} else {
			class_name = "com.synorix.weldera.android.crm.activity." + str + "."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		}
		Class<?> cls = null;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			// If no class has that name, nothing changes and this screen stays open.
			return;
		}
		this.num = num;
		Intent intent = new Intent(context, cls);
		// 传递字符串id 当前模块的id 和名称
		intent.putExtra("id", id);
		intent.putExtra("name", mainName);
		// The raw "sonmodu" JSON and the new position are forwarded so that the next screen can
		// rebuild the same sibling list and its title.
		intent.putExtra("sonmodu", sonmodu);
		intent.putExtra("mainModul", mainModul);
		intent.putExtra("position", num);
		finish();
		context.startActivity(intent);
		overridePendingTransition(push_in, push_out);
	}

	@Override
	public void onDismiss() {
		toDismiss();
	}

	int push_in = R.anim.push_left_in;
	int push_out = R.anim.push_left_out;

	@Override
	public void onPushRight() {
		// A swipe right goes to the previous sibling and a swipe left to the next, with matching
		// slide animations. Each is ignored at the first or last entry.
		if (num != 0) {
			push_in = R.anim.push_right_in;
			push_out = R.anim.push_right_out;
			toIn(num - 1);
		}
	}

	@Override
	public void onPushLeft() {
		if (num + 1 < sonmodullist.size()) {
			push_in = R.anim.push_left_in;
			push_out = R.anim.push_left_out;
			toIn(num + 1);
		}
	}

	/**
	 * listView点击事件
	 */
	private void itemClickMain(int i) {// 详情页
		// The detail screen follows this screen's module key. Only the two activity keys and
		// "solution" open a detail screen, and any other key returns without doing anything.
		String str = sonmodullist.get(num).get("key");
		if (str.equals("undoneActivity") || str.equals("doneActivity")) {
			class_name = "com.synorix.weldera.android.crm.activity.activity."
					+ "ActivityViewActivity";
		} else {
			if(str.equals("stage") || !str.equals("solution")){
				return;	
			}
			class_name = "com.synorix.weldera.android.crm.activity." + str + "."
					+ toUpperCaseFirstOne(str) + "ViewActivity";
		}
		Class<?> cls = null;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		Intent inte = new Intent(context, cls);
		// The id comes from the row at i - 1, allowing for the header row as in itemClick.
		inte.putExtra("id", list.get(i - 1).get("id"));
		context.startActivity(inte);
	}
}
