/*
 * Lists the child records of one sub-module of an order, paging them from the server and letting
 * the user move between sibling sub-modules. The launching intent supplies the IDs, the sub-module
 * list (sonmodu) and the current position. findViewById copies these into fields, and onCreate
 * then builds the navigation overlay. dealProcessLogic requests a page starting at hasLoadNum, and
 * defineView binds the rows, so refresh, load-more and the scroll listener all re-enter that pair.
 * Choosing another sub-module, from the overlay or by swiping, starts that sub-module's
 * ChildViewActivity by reflection and finishes this one.
 */
package com.synorix.weldera.android.crm.activity.reimbursement;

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

public class ReimbursementChildViewActivity extends BaseActivity implements View.OnClickListener, XListView_function.IXListViewListener_{
	
	private String TAG = "ReimbursementChildViewActivity";      
	/** 记录已加载的条目数*/
	private int hasLoadNum = 0 ;
	
	private String[] valueName;
	/**
	 * Holds the total row count reported by the last response. The scroll listener zeroes it after
	 * triggering a load, so the same position cannot fire another request before the response
	 * arrives.
	 */
	private int count;
	private Intent intent;
	private Handler mHandler;
	private List<Map<String, String>> list, functionList, sonmodullist;
	private String mainModul, mainName, cid, oid, cname, sonmodu;
	/**
	 * -1 marks that the position has not yet been read from the intent; after that it indexes
	 * sonmodullist.
	 */
	private int num = -1;
	
	private ListFunctionAdapter listFunctionAdapter;
	
	private LinearLayout mainBody;
	private XListView_function mListView;
	
	private ImageView navigation_button;
	private ListView navigation_list;
	private SimpleAdapter sa;
	private Spinner list_spinner_left;
	
	/**
	 * Lets the spinner's first selection event pass without a reload.
	 */
	private Boolean init_spinner_l = true;
	
	private String class_name = "";
	
	Animation alphaAnimation = new AlphaAnimation((float) 1.0, (float) 0.1); 
	Animation alphaAnimation_ = new AlphaAnimation((float) 0.1, (float) 1.0); 
	
	/**
	 * Set by onRefresh so that the next successful response replaces the list instead of appending
	 * to it.
	 */
	boolean refresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView)function_button.getChildAt(0)).setImageResource(R.drawable.newsearch);
		
		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();

		// This relies on super.onCreate having filled sonmodullist and navigation_button through
		// findViewById; with no sub-modules the overlay button is hidden.
		if (sonmodullist.size() > 0) {
			initNavigation(sonmodullist, "value");
		} else {
			navigation_button.setVisibility(View.GONE);
		}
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
		showProgressDialog(getString(R.string.dialog_text));
		intent = getIntent();
		// Each extra is read only while its field is still unset, so a repeated call keeps the
		// values already held.
		if(cid == null){
			cid = intent.getStringExtra("cid");
			oid = intent.getStringExtra("oid");
		}
		if(mainModul == null){
			mainModul = intent.getStringExtra("mainModul");
		}
		if(mainName == null){
			mainName = intent.getStringExtra("name");
			cname = intent.getStringExtra("cname");
		}
		if(num == -1){
			num = intent.getIntExtra("position", 0);
		}
		if (functionList == null) {
			functionList = super.initfunction(mainModul);
		}
		if (sonmodullist == null) {
			try {
				sonmodu = intent.getStringExtra("sonmodu");
				// sonmodu carries the sub-module list as JSON; each resulting entry supplies a key
				// and a display value.
				sonmodullist = JsonParser.toFunction(context, JsonParser.getJsonForArraylist(sonmodu), in_map);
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

		// The title shows the current sub-module's label only when the position is in range.
		if (num < sonmodullist.size()) {
			tv.setText(sonmodullist.get(num).get("value"));
		}
		
		mListView = (XListView_function) findViewById(R.id.list_function);
		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {
		// The adapter and scroll listener are created on the first response only; later responses
		// just refresh the bound list.
		if(listFunctionAdapter == null){
			listFunctionAdapter = new ListFunctionAdapter(context, list, mListView.getHeight(),valueName);
			mListView.setXListViewListener(this);
			mListView.setAdapter(listFunctionAdapter);
			mListView.setOnItemClickListener(itemClick);
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE){//当系统不滑动时加载更多
						// Loads more when scrolling stops on the last row, the server reports more
						// rows than are loaded, and at least one row is loaded. count is zeroed
						// first so a second idle event cannot repeat the request. Example: count
						// 25 with 10 rows loaded triggers a load, while an empty list never does.
						if(view.getLastVisiblePosition() == (view.getCount() -1) && (count > hasLoadNum) && hasLoadNum > 0){
							count = 0;
							onLoadMore();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {}
			};
			mListView.setOnScrollListener(loadListener);
		}else{
			listFunctionAdapter.notifyDataSetChanged();
		}
		// hasLoadNum is taken before any placeholder is added, so it is the offset that the next
		// page request sends.
		hasLoadNum = list.size();
		if(count > hasLoadNum){
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
		}
		onLoad();
        
		// An empty result gets one null row. Item clicks skip null rows, and onRefresh and the
		// error path treat a null first row as an empty list.
		if(list != null && list.size() > 0 ){
			mListView.setBackgroundResource(R.color.main_bgc);
		}else{
			list.add(null);//为了把listview区域占满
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
		mListView.setOnTouchListener(null);
		initUrl();
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			public void processData(Object paramObject, boolean paramBoolean) {
				try {
					JSONArray jsonobj = new JSONArray();
					// count drives the pull-load switch in defineView; mbllist holds the rows of
					// this page.
					count = (Integer) JsonParser.parserJsonData(paramObject.toString(), "count");
					jsonobj = (JSONArray) JsonParser.parserJsonData(paramObject.toString(), "mbllist");
					// On a refresh the old rows, including any null placeholder, are dropped only
					// after the new page has parsed.
					if(refresh){
						list.clear();
						refresh = false;
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
					// Returns before defineView on bad data, so the list keeps its old rows;
					// hasLoadNum is set back to them and the indicators are stopped.
					refresh = false;
					hasLoadNum = (list.size() > 0 && list.get(0) == null) ? 0 : list.size();
					onLoad();
					return;
				}
				defineView();
			}
		}, "");
	}

	private void initUrl(){
		ykRequest.setContext(context);
		// id is the order ID and hasLoadNum the paging offset; both go into the shared params map.
		params.put("id", oid);
		params.put("hasLoadNum", hasLoadNum);
		list_spinner_left.setVisibility(View.GONE);
		
		// The adapter displays the current sub-module's key column plus planAmount and period.
		// valueName is set here, before the first response creates the adapter with it.
		valueName = new String[]{sonmodullist.get(num).get("key"),"planAmount","period"};
		ykRequest.setUrl(R.string.reimbursement_appsonlist);
		ykRequest.setParams(params);
	}
	
	@Override
	public void onClick(View v) {
		// Any click other than the navigation button first closes an open navigation list.
		if(v.getId() != R.id.navigation_button){
			toDismiss();
		}
		switch (v.getId()) {
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);
			break;
		case R.id.appview_text_1: 
			Intent intent = new Intent(context, CustomerViewActivity.class);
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
			// The add screen receives cname under the mainName extra and stores it there as the
			// customer name.
			Intent ite = new Intent(context, ReimbursementAddActivity.class);
			ite.putExtra("cid", cid);
			ite.putExtra("oid", oid);
			ite.putExtra("modul", mainModul);
			ite.putExtra("mainName", cname);
			context.startActivity(ite);
			break;
		}
	}
	
	int iii = 0;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// resetCenterHeight runs only on the first focus gain; iii records that it has run.
		if(iii == 0){
			iii++;
			super.resetCenterHeight(mainBody);
		}
	}
	
	private void initNavigation(List<Map<String, String>> lists, String titleName) {

		// The adapter is created once; later calls leave the existing list as it is.
		if (sa == null) {
			sa = new SimpleAdapter(this, lists, R.layout.layout_navigation_item,new String[] { titleName },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0)); 
			navigation_list.setOnItemClickListener(function_itemClick);
		}
	}

	private void toDismiss() {
		// navigation_button being GONE means the list is showing; otherwise nothing happens. The
		// item listener is removed so taps are ignored during the fade-out, and the button fades
		// back in once the list's fade ends.
		if(navigation_button.getVisibility() == View.GONE){
			alphaAnimation.setDuration(200);
			alphaAnimation_.setDuration(200);
			
			navigation_list.setOnItemClickListener(null);
			navigation_list.setVisibility(View.GONE);
			navigation_list.startAnimation(alphaAnimation); 
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					navigation_button.setVisibility(View.VISIBLE);
					navigation_button.startAnimation(alphaAnimation_); 
				}
			});
		}
	}

	private void toShow() {
		// The shared alphaAnimation gets a new listener on each call, so whichever of toShow or
		// toDismiss ran last decides what happens when it ends. The list's item listener is
		// restored only once the list is visible.
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
		
		navigation_button.setVisibility(View.GONE);
		navigation_button.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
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
		// 4 is the Android back key code. Every key returns false; back closes an open navigation
		// list and otherwise finishes the activity.
		if (keyCode == 4) {
			if (navigation_list.getVisibility() == View.VISIBLE) {
				toDismiss();
			} else {
				finish();
			}
		}
		return false;
	}

	private void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {// 下拉刷新
		// Paging restarts from zero. A null first row means the list was empty, so a progress
		// dialog is shown while it reloads.
		hasLoadNum = 0;
		refresh = true;
		if(list.size() > 0 && list.get(0) == null){
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {// 滚动条刷新
		// hasLoadNum already holds the loaded row count, so the request continues from there.
		dealProcessLogic();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  // Position 0 is skipped and row i maps to list index i-1, which assumes one header row
		  // ahead of the data; the null placeholder cannot be clicked.
		  if(position != 0 && list.get(position-1) != null){
			  itemClickMain(position);
		  }
		}
	};
	
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			if(init_spinner_l){
				init_spinner_l = false;
			}else{
				// Later selections restyle the chosen text to one ellipsized line, then reload
				// from the first row with the list cleared.
				TextView tv = (TextView) view;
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
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	AdapterView.OnItemClickListener function_itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			toDismiss();
			toIn(position);//更换二级列表点击项
		}
	};
	
	private void itemClickMain(int i) {
		Intent inte = new Intent(context, ReimbursementViewActivity.class);
		// The row's id and the current sub-module's label go to the detail screen.
		inte.putExtra("id", list.get(i - 1).get("id"));
		inte.putExtra("name",sonmodullist.get(num).get("value"));
		context.startActivity(inte);
	}
	
	private void toIn(int num){
		// The target class name comes from the sub-module key. undoneActivity and doneActivity map
		// into the activity package, approvalProcess maps into approval, and any other key maps
		// into a package named after itself; each name ends in ChildViewActivity. If the class is
		// not found, the method logs and returns, leaving num and this screen unchanged.
		String str = sonmodullist.get(num).get("key");
		if(str.equals("undoneActivity") || str.equals("doneActivity")){
			class_name = "com.synorix.weldera.android.crm.activity.activity."
		    + toUpperCaseFirstOne(str) + "ChildViewActivity";
		}else if(str.equals("approvalProcess")){
			class_name = "com.synorix.weldera.android.crm.activity.approval."
    		    + toUpperCaseFirstOne(str) + "ChildViewActivity";
		}else{
			 class_name = "com.synorix.weldera.android.crm.activity."+str+"."
					    + toUpperCaseFirstOne(str) + "ChildViewActivity";
		}
		Class cls = null;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		this.num = num;
		Intent intent = new Intent(context, cls);
		intent.putExtra("id", oid);
		intent.putExtra("cid", cid);
		intent.putExtra("oid", oid);
		intent.putExtra("name", mainName);
		intent.putExtra("cname", cname);
		intent.putExtra("sonmodu", sonmodu);
		intent.putExtra("mainModul", mainModul);
		intent.putExtra("position", num);
		// This activity finishes before the sibling starts, so switching replaces it in the back
		// stack. The transition uses push_in and push_out as last set by the swipe handlers, which
		// default to the left animations.
		finish();
		context.startActivity(intent);
		overridePendingTransition(push_in, push_out);
	}
	
	//二级界面切换动画
	int push_in = R.anim.push_left_in;
	int push_out = R.anim.push_left_out;
	
			@Override
			public void onPushRight() { //右滑事件：到上一个二级界面
				// Swiping right opens the previous sub-module, except when already at the first.
				if(num != 0){
					//右滑动画
					push_in = R.anim.push_right_in;
					push_out = R.anim.push_right_out;
					toIn(num - 1);
				}
			}

			@Override
			public void onPushLeft() { //左滑事件 ：到下一个二级界面
				// Swiping left opens the next sub-module while one exists. With 3 sub-modules,
				// position 1 opens position 2, and at position 2 nothing happens.
				if(num + 1< sonmodullist.size()){
					//左滑动画
					push_in = R.anim.push_left_in;
					push_out = R.anim.push_left_out;
					toIn(num + 1);
				}
			}

			@Override
			public void onDismiss() {
				toDismiss();
			}
}
