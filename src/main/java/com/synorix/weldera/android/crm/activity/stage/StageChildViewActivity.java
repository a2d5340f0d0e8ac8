/*
 * Shows one sub-module's list for a parent record in a paged, pull-to-refresh XListView_function,
 * with a fading overlay for switching between sibling sub-modules. findViewById reads the record
 * id, the sub-module JSON and the current position from the launching Intent. dealProcessLogic
 * sends the id and the loaded-row offset to the server. Its callback appends the "mbllist" rows
 * and calls defineView, which builds or refreshes the adapter and enables load-more while the
 * server's "count" exceeds the rows held. Sibling switches and row clicks both open activities
 * whose class names are built from a sub-module's "key" and loaded by reflection.
 */
package com.synorix.weldera.android.crm.activity.stage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.synorix.weldera.android.crm.Adapter.StageListFunctionAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.XListView_function;
import com.synorix.weldera.android.crm.view.XListView_function.IXListViewListener_;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StageChildViewActivity extends BaseActivity implements OnClickListener, IXListViewListener_ {

	/**
	 * hasLoadNum is the number of rows already held and is sent as the paging offset. num is the
	 * index of the current sub-module in sonmodullist and stays -1 until findViewById reads it
	 * from the Intent.
	 */
	private int hasLoadNum = 0, num = -1;
	private Intent intent;
	private ImageView navigation_button;
	/**
	 * The Spinner fires onItemSelected once when it is first set up, and this flag swallows that
	 * first call so it doesn't trigger a reload.
	 */
	private Boolean init_spinner_l = true;
	private ListView navigation_list;
	private String id, sonmodu, mainModul,mainName,class_name="";
	private List<Map<String, String>> sonmodullist, list, functionList;
	private SimpleAdapter navigationAdapter;
	private Handler mHandler;
	private LinearLayout  mainBody;
	private Spinner list_spinner_left;
	/**
	 * Both fade animations are shared by toShow and toDismiss, which reset their duration and
	 * replace the end listener on every use.
	 */
	Animation alphaAnimation = new AlphaAnimation(1, (float) 0.1);
	Animation alphaAnimation_ = new AlphaAnimation((float) 0.1, 1);
	/**
	 * When set, the next server response replaces the list instead of appending to it; processData
	 * clears the flag after using it.
	 */
	boolean refresh = false;

	int centerCount = 0;
	private XListView_function mListView;

	private String[] valueName;
	/**
	 * count is the total row count reported by the server. The scroll listener zeroes it when it
	 * starts a load-more, so a second idle scroll can't fire again before the next response
	 * arrives.
	 */
	private int count;
	
	private StageListFunctionAdapter listFunctionAdapter;
	
	OnItemClickListener itemClick =new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 is the list header, so a row's index in list is position-1. The null
			// check skips the null placeholder row that defineView adds when nothing loaded.
			if(position!=0) {
				Map<String, String> map = list.get(position-1);
				if(map!=null) {
					itemClickMain(position);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		function_button.setVisibility(View.GONE);
		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();
		// sonmodullist and navigation_button are only assigned in findViewById, so this relies on
		// super.onCreate having already run it.
		if (sonmodullist.size() > 0) {
			initNavigation(sonmodullist, "value");
		} else {
			navigation_button.setVisibility(View.GONE);
		}
		showProgressDialog(getString(R.string.dialog_text));
	}
	
	/**
	 * Ends the refresh and load-more indicators and stamps the refresh time; it is called 2 s
	 * after each request and also when parsing a response fails.
	 */
	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting the offset to 0 and raising refresh makes the next response replace the whole
		// list from the first row.
		hasLoadNum = 0;
		refresh = true;
		// A null first row is the empty placeholder, so a progress dialog is shown only when there
		// is nothing on screen.
		if (list.get(0) == null) {
			showProgressDialog(getString(R.string.dialog_text));
			dealProcessLogic();
		} else {
			dealProcessLogic();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Uses the current hasLoadNum, the row count set by the last defineView, so the server
		// returns the rows after those already shown.
		dealProcessLogic();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (init_spinner_l) {
				init_spinner_l = false;
			} else {
				TextView spinner_text = (TextView) view;
				spinner_text.setSingleLine(true);
				showProgressDialog(getString(R.string.dialog_text));
				// A new selection restarts paging from an empty list.
				hasLoadNum = 0;
				list.clear();
				dealProcessLogic();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected Context getContext() {
		// Stores this activity in the inherited context field as well as returning it.
		return context = this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_function);
	}

	@Override
	protected void findViewById() {
		intent = getIntent();
		// Each value is taken from the Intent only when the field is still unset, and num uses -1
		// as its unset marker; values already held are kept.
		id = null == id ? intent.getStringExtra("id") : id;
		mainName = null == mainName ? intent.getStringExtra("name") : mainName;
		mainModul = null == mainModul ? intent.getStringExtra("mainModul")
				: mainModul;
		num = num == -1 ? intent.getIntExtra("position", 0) : num;
		functionList = null == functionList ? super.initfunction(mainModul)
				: functionList;
		if (null == sonmodullist) {
			try {
				sonmodu = intent.getStringExtra("sonmodu");
				// sonmodu is a JSON array of sibling sub-modules, each map carrying a "key" and a
				// display "value".
				sonmodullist = JsonParser.toFunction(context, JsonParser
						.getJsonForArraylist(sonmodu), in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);
		mainBody=(LinearLayout) findViewById(R.id.main_body);
		
		//TitleBar
		
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button=(LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.function_button);
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		
		TextView tv=(TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		// The title is set only when num is a valid index into sonmodullist, which comes from the "sonmodu" extra.
		if (num < sonmodullist.size()) {
			tv.setText(sonmodullist.get(num).get("value"));
		}
		
		mListView = (XListView_function) findViewById(R.id.list_function);

		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {
		if (null == listFunctionAdapter) {
			// valueName is handed to the adapter only here, when the adapter is first built.
			listFunctionAdapter = new StageListFunctionAdapter(context,list,mListView.getHeight(),valueName);
			mListView.setXListViewListener(StageChildViewActivity.this);
			mListView.setAdapter(listFunctionAdapter);
			mListView.setOnItemClickListener(itemClick);
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Load-more starts only when scrolling stops on the last row and the server
					// reported more rows than are held. With count 25 and 10 rows loaded it fires
					// once, with offset 10.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition()== view.getCount() - 1) {
						if (count > hasLoadNum && hasLoadNum > 0) {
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
		// hasLoadNum is taken before any placeholder row is added. Pull-to-load stays on only
		// while rows remain: count 25 with 10 held enables it, while count 10 with 10 held
		// disables it.
		hasLoadNum = list.size();
		if (count > hasLoadNum) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		if(list!=null&&list.size()>0){
			mListView.setVisibility(View.VISIBLE);
		} else {
			// An empty result gets a single null row, which onRefresh and itemClick treat as the
			// placeholder.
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
		// Removes any touch listener from the list before the request is sent.
		mListView.setOnTouchListener(null);
		//添加网络请求
		
		initUrl();
		
		getDataFromServer(ykRequest, new DataCallback<Object>() { 
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				try {
					JSONArray jsonarray = new JSONArray();
					count=(Integer)JsonParser.parserJsonData(paramObject.toString(), "count");
					JSONArray jsonobj =(JSONArray)JsonParser.parserJsonData(paramObject.toString(),"mbllist");
					// A refresh clears the list here, inside the callback, so the old rows stay
					// visible until the new ones arrive.
					if (refresh) {
						list.clear();
						refresh = false;
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
					// When parsing fails, the indicators are stopped and defineView is skipped, so
					// the adapter and the paging state stay as they were.
					onLoad();
					return;
				}
				defineView();
				
			}
		}, "");
	}

	private void initUrl() {
		ykRequest.setContext(context);
		// params and ykRequest are inherited and reused; each call overwrites "id" and
		// "hasLoadNum" with the current values.
		params.put("id",id);
		params.put("hasLoadNum",hasLoadNum);
		list_spinner_left.setVisibility(View.GONE);
		valueName=new String[]{"stage"};
		ykRequest.setUrl(R.string.business_appstagesonlist);
		ykRequest.setParams(params);
	}

	@Override
	public void onClick(View v) {
		// Any click except the navigation button first collapses the sibling overlay if it is
		// open.
		if(v.getId()!=R.id.navigation_button){
			toDismiss();
		}
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.in:
			// The button shows its pressed background while the quick-create dialog is open, and
			// cancelling the dialog restores it.
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(this);
			fastNewDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);
			break;
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.navigation_button:
			if (null != sonmodullist && sonmodullist.size() > 0) {
				toShow();
			}
			break;
		case R.id.appview_text_1:
			Intent in = new Intent(context, CustomerViewActivity.class);
			// The clicked view's tag is sent to CustomerViewActivity as the "id" extra.
			in.putExtra("id", v.getTag().toString());
			startActivity(in);
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// centerCount makes resetCenterHeight run only on the first focus change, once the layout
		// has been measured.
		if (centerCount == 0) {
			centerCount++;
			super.resetCenterHeight(mainBody);
		}
	}

	private void initNavigation(List<Map<String, String>> lists, String titleName) {
		if (null == navigationAdapter) {
			navigationAdapter = new SimpleAdapter(this, lists,
					R.layout.layout_navigation_item,
					new String[] { titleName },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(navigationAdapter);
			// Draws the sibling list on a semi-transparent black background (alpha 150 of 255)
			// over the content.
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(function_itemClick);
		}
	}

	OnItemClickListener function_itemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long ids) {
			toDismiss();
			toIn(position);
		}
	};

	private void toDismiss() {
		// Acts only when toShow hid the button. The item listener is removed first so taps during
		// the 200 ms fade-out are ignored, and the button fades back in when the fade ends.
		if (navigation_button.getVisibility() == View.GONE) {
			alphaAnimation.setDuration(200);
			alphaAnimation_.setDuration(200);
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

	private void toShow() {
		// Hides the button and, once it has faded out, shows the list and re-attaches its item
		// listener.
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
		// Back closes an open overlay instead of leaving. Returning false for every key leaves
		// other keys unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (navigation_list.getVisibility() == View.VISIBLE) {
				toDismiss();
			} else {
				this.finish();
			}
		}
		return false;
	}
	/**
	 * These are the transitions for the next toIn call. They default to a left slide, and
	 * onPushRight switches them to the right-slide pair.
	 */
	int push_in=R.anim.push_left_in;
	int push_out=R.anim.push_left_out;
	private void toIn(int num){
		String key=sonmodullist.get(num).get("key");
		// The "undoneActivity" and "doneActivity" keys live in the activity.activity package. Any
		// other key is mapped to package activity.<key> and class toUpperCaseFirstOne(key) +
		// "ChildViewActivity".
		if(key.equals("undoneActivity")||key.equals("doneActivity")){
			class_name="com.synorix.weldera.android.crm.activity.activity."+toUpperCaseFirstOne(key)+"ChildViewActivity";
		} else {
			class_name="com.synorix.weldera.android.crm.activity."+key+"."+toUpperCaseFirstOne(key)+"ChildViewActivity";
		}
		Class cls;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		this.num = num;
		Intent intent = new Intent(context,cls);
		intent.putExtra("id", id);
		intent.putExtra("name", mainName);
		intent.putExtra("sonmodu", sonmodu);
		intent.putExtra("mainModul", mainModul);
		intent.putExtra("position",num);
		// This screen finishes before the sibling starts, so the back stack keeps only one
		// sub-module screen. The same id, name, sub-module JSON and parent module go along, with
		// the new position.
		this.finish();
		context.startActivity(intent);
		overridePendingTransition(push_in, push_out);
	}
	
	private void itemClickMain(int position){
		// The target depends on the current sub-module (num), not on the clicked row. "stage" rows
		// open nothing, and the two activity keys share ActivityViewActivity.
		String key=sonmodullist.get(num).get("key");
		if(key.equals("undoneActivity")||key.equals("doneActivity")){
			class_name="com.synorix.weldera.android.crm.activity.activity"+"."+"ActivityViewActivity";
		} else {
			if(key.equals("stage")){
				return;
			}
			class_name="com.synorix.weldera.android.crm.activity."+key+"."+toUpperCaseFirstOne(key)+"ViewActivity";
		}
		Class cls;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(context,cls);
		// The position-1 offset skips the header row, as in itemClick.
		intent.putExtra("id", list.get(position-1).get("id"));
		context.startActivity(intent);
	}
	
	@Override
	public void onPushRight() {
		// A swipe moves to the previous sibling; at index 0 nothing happens.
		if(num!=0){
			push_in=R.anim.push_right_in;
			push_out = R.anim.push_right_out;
			toIn(num-1);
		}
	}

	@Override
	public void onPushLeft() {
		// Moves to the next sibling only while one exists, so num+1 must stay below the list size.
		if(num+1<sonmodullist.size()){
			push_in=R.anim.push_left_in;
			push_out = R.anim.push_left_out;
			toIn(num+1);
		}
	}

	@Override
	public void onDismiss() {
		// Callback from the base class; it collapses the overlay in the same way as a click
		// elsewhere.
		toDismiss();
	}
}
