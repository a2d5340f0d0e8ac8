/*
 * Shows a paged list of child records that belong to one parent record, next to a slide-out list
 * of sibling child modules. findViewById reads the parent id, module, name, current position and
 * the module list from the intent. dealProcessLogic posts the parent id and the count of rows
 * already loaded; its callback appends the result and calls defineView, which binds the adapter,
 * turns pull-to-load on or off and inserts a null placeholder row when nothing came back. Choosing
 * another module, by tap or swipe, resolves that module's activity class by name, starts it and
 * finishes this one. Tapping a row opens a detail screen found the same way.
 */
package com.synorix.weldera.android.crm.activity.order;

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

public class OrderChildViewActivity extends BaseActivity implements View.OnClickListener,XListView_function.IXListViewListener_{
    private String TAG = "OrderChildViewActivity";

	private LinearLayout mainBody;

	private ImageView navigation_button;

	private Intent intent;
	private String id,mainModul,mainName,sonmodu;
	/**
	 * Index of the current module in sonmodullist. -1 means it has not yet been read from the
	 * intent.
	 */
	private int num = -1;
	private List<Map<String, String>> functionList,sonmodullist;

	private XListView_function mListView;
	private SimpleAdapter sa;
	private ListView navigation_list;
	private ListFunctionAdapter listFunctionAdapter;
	/**
	 * count is the total row count reported by the server; hasLoadNum is how many rows are already
	 * loaded and is sent as the offset of the next page.
	 */
	private int count,hasLoadNum = 0;

	private String[] valueName;
	private Spinner list_spinner_left;
	/**
	 * Lets the listener ignore the first selection event, which fires when the spinner is first
	 * set up.
	 */
	private Boolean init_spinner_l = true;

	private Handler mHandler;
	private List<Map<String, String>> list;

	private String class_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0)).
		    setImageResource(R.drawable.newsearch);

		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();

		// With no sibling modules the navigation button is hidden and the slide-out adapter is
		// never built.
		if(sonmodullist.size()>0){
			initNavigation(sonmodullist,"value");
		}else{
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
		intent=getIntent();
		// Each value is read from the intent only while its field is still unset, so values
		// already held are kept if this method runs again.
		if(id==null){
			id=intent.getStringExtra("id");
		}
		if(mainModul == null){
			mainModul=intent.getStringExtra("mainModul");
		}
		if(mainName == null)
			mainName = intent.getStringExtra("name");
		if(num==-1){
			num=intent.getIntExtra("position", 0);
		}
		if(functionList==null){
			functionList=super.initfunction(mainModul);
		}
		if(sonmodullist==null){
			try {
				sonmodu=intent.getStringExtra("sonmodu");
				// The raw sonmodu string is kept so toIn can pass it on unchanged to the next
				// module screen. If the JSON fails to parse, sonmodullist stays null.
				sonmodullist = JsonParser.toFunction(context, JsonParser.getJsonForArraylist(sonmodu),in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		in=(Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right=(Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
		bottom_left=(Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);
		mainBody=(LinearLayout) findViewById(R.id.main_body);

		back=(LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button=(LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		list_spinner_left=(Spinner) findViewById(R.id.list_spinner_left);
		//活动标题
		TextView tv=(TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		// The title is set only when num is a valid index into sonmodullist.
		if (num < sonmodullist.size()) {
			tv.setText(sonmodullist.get(num).get("value"));
		}
		//显示内容ListView
        mListView=(XListView_function) findViewById(R.id.list_function);
		//内容滑出
		navigation_list=(ListView) findViewById(R.id.navigation_list);
		//滑出按钮
		navigation_button=(ImageView) findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {
		if(listFunctionAdapter==null){
			// valueName is filled by initUrl, which dealProcessLogic runs before the callback
			// reaches this method, so the adapter receives the "name" column.
			listFunctionAdapter = new ListFunctionAdapter(context, list, mListView.getHeight(),valueName);
			mListView.setXListViewListener(this);
			mListView.setAdapter(listFunctionAdapter);
			mListView.setOnItemClickListener(itemClick);

			AbsListView.OnScrollListener loadListener=new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
					// Loads more only when scrolling stops on the last row, the server reports
					// more rows than are loaded, and at least one row is loaded. Setting count to
					// 0 stops further idle events from firing again until the next response sets
					// count anew.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && count>hasLoadNum && hasLoadNum>0) {
						count=0;
						onLoadMore();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				}
			};
			mListView.setOnScrollListener(loadListener);
		}else{
			listFunctionAdapter.notifyDataSetChanged();
		}
		// Example: 20 rows loaded with a count of 45 enables pull-to-load, and the next request
		// sends hasLoadNum 20. hasLoadNum is set before any placeholder is added, so an empty list
		// gives 0.
		hasLoadNum=list.size();

		if(count > hasLoadNum){
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
		}

		onLoad();

		if(list != null && list.size() > 0){
			mListView.setBackgroundResource(R.color.main_bgc);
		}else{
			// The null row marks an empty list: itemClick ignores it, and onRefresh checks for it
			// to decide whether to show a progress dialog.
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
		mListView.setOnTouchListener(null);
		initUrl();
		getDataFromServer(ykRequest, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean isSuccess) {
                try {
                    JSONArray jsonobj = new JSONArray();
                    // count is parsed first; on a refresh the old rows are cleared only once the
                    // new data has parsed, just before appending.
                    count = (Integer) JsonParser.parserJsonData(object.toString(), "count");
                    jsonobj = (JSONArray) JsonParser.parserJsonData(object.toString(), "mbllist");
                    if (refresh) {
                        list.clear();
                        refresh = false;
                    }
                    list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
                } catch (JSONException e) {
                    // On a parse failure the refresh and load indicators are stopped and
                    // defineView is skipped, so the list stays as it was.
                    e.printStackTrace();
                    onLoad();
                    return;
                }
                defineView();
            }
        }, "");
	}

	private void initUrl(){
        ykRequest.setContext(context);
        params.put("id", id);
        // hasLoadNum serves as the paging offset; it is 0 on a first load or a refresh.
        params.put("hasLoadNum", hasLoadNum);

        // This screen does not filter by spinner, and rows show only their "name" column.
        list_spinner_left.setVisibility(View.GONE);
        valueName = new String[] { "name" };
        ykRequest.setUrl(R.string.order_appsonlist);
        ykRequest.setParams(params);
    }

	@Override
	public void onClick(View v) {
		// Any click other than the navigation button closes the slide-out list first.
		if(v.getId()!=R.id.navigation_button){
			toDismiss();
		}
		switch (v.getId()) {
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			    popupSearch= super.showSearch(OrderChildViewActivity.this, v);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.in:
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog=super.showFastNew(OrderChildViewActivity.this);//下来框
			fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.function_button:
			// OrderAddActivity reads the "id" and "mainName" extras as the customer id and name to
			// prefill its form.
			Intent ite=new Intent(context, OrderAddActivity.class);
			ite.putExtra("id", id);
			ite.putExtra("modul", mainModul);
			ite.putExtra("mainName", mainName);
			context.startActivity(ite);
			break;
		case R.id.navigation_button:
			if(sonmodullist!=null && sonmodullist.size()>0){
				toShow();
			}
			break;
		case R.id.appview_text_1:
            Intent intent = new Intent(context, CustomerViewActivity.class);
            // The view's tag carries the id of the customer to open.
            intent.putExtra("id", v.getTag().toString());
            startActivity(intent);
		    break;
		}
	}

	int iii=0;
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// iii ensures resetCenterHeight runs only on the first focus change, once the layout has
		// been measured.
		if(iii==0){
			iii++;
			super.resetCenterHeight(mainBody);
		}
	}

	private void initNavigation(List<Map<String, String>> lists,String titleName) {
		if(sa==null){
			sa = new SimpleAdapter(this, lists, R.layout.layout_navigation_item, new String[] { titleName },new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(function_itemClick);
		}
	}

	/**
	 * The same pair of fades is shared by toShow and toDismiss, and each call sets its own
	 * duration (300 ms to show, 200 ms to dismiss).
	 */
	Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
	Animation alphaAnimation_ = new AlphaAnimation(0.1f, 1);
	private void toDismiss(){
		// A hidden navigation button means the list is showing, so this acts only then. It fades
		// the list out and, once that ends, fades the button back in.
		if(navigation_button.getVisibility()==View.GONE){
			alphaAnimation.setDuration(200);
			alphaAnimation_.setDuration(200);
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
	 * Mirror of toDismiss: the button fades out first, and only after that does the list appear
	 * and regain its click listener.
	 */
	private void toShow(){
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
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

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open navigation list rather than leaving the screen. The method returns
		// false for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(navigation_list.getVisibility()==View.VISIBLE){
				toDismiss();
			}else{
				finish();
			}
		}
		return false;
	}

	private void onLoad() {
		if(mListView!=null){
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}

	@Override
	public void onRefresh() {
		// Resets the offset and sets refresh, so the callback swaps in the new rows only when the
		// response has arrived.
		hasLoadNum=0;
		refresh=true;
		// A null first row is the empty-list placeholder, and only then is a progress dialog
		// shown.
		if(list.size() > 0 && list.get(0) == null){
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		dealProcessLogic();
	}

	boolean refresh=false;
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Position 0 is the list header, so data row i sits at list index i-1; the null
			// placeholder row is ignored.
			if(position!=0){
				if(list.get(position-1)!=null)
					itemClickMain(position);
			}
		}
	};

	AdapterView.OnItemSelectedListener onItemSelectedListener=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if(init_spinner_l){
				init_spinner_l=false;
			}else{
				TextView tv=(TextView) view;
			    tv.setSingleLine(true);
			    tv.setGravity(Gravity.CENTER_VERTICAL);
			    tv.setLines(1);
			    tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setPadding(AboutPhone.dip2px(context, 5), 0, 0, 0);
				showProgressDialog(getString(R.string.dialog_text));
				hasLoadNum=0;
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
		public void onItemClick(AdapterView<?> parent, View view, int position,long ids) {
			toDismiss();
			toIn(position);
		}
	};

	/**
	 * Builds the target class name from the module key: the package is activity.<key> and the
	 * class is toUpperCaseFirstOne(key) + "ChildViewActivity". The two activity keys instead live
	 * in the activity.activity package.
	 */
	private void toIn(int num) {
		String str = sonmodullist.get(num).get("key");
		if(str.equals("undoneActivity") || str.equals("doneActivity")){
        	class_name = "com.synorix.weldera.android.crm.activity.activity."+toUpperCaseFirstOne(str)+"ChildViewActivity";
        }else{
        	class_name = "com.synorix.weldera.android.crm.activity."+str+"."+toUpperCaseFirstOne(str)+"ChildViewActivity";
        }

		Class mClass;
        try {
			mClass = Class.forName(class_name);
        } catch (ClassNotFoundException e) {
        	// An unknown class leaves num unchanged and the user stays on this screen.
        	e.printStackTrace();
        	return;
        }
        this.num = num;

        Intent intent=new Intent(context , mClass);
        intent.putExtra("id", id);
        intent.putExtra("sonmodu", sonmodu);
        intent.putExtra("name", mainName);

		intent.putExtra("mainModul", mainModul);
		intent.putExtra("position", num);
		// This screen finishes before the next one starts, so only one module list is open at a
		// time. The animation fields pick the slide direction.
		finish();
		context.startActivity(intent);
		overridePendingTransition(push_in, push_out);
	}

	private void itemClickMain(int i){
		  // The detail screen is chosen by the current module (num), not by the tapped row.
		  String str = sonmodullist.get(num).get("key");
		  if(str.equals("undoneActivity") || str.equals("doneActivity")){
	        	class_name = "com.synorix.weldera.android.crm.activity.activity.ActivityViewActivity";
	      }else if(str.equals("stage")){
	            // Rows in the stage module open nothing.
	            return;
	      }else{
	        	class_name = "com.synorix.weldera.android.crm.activity."+str+"."+toUpperCaseFirstOne(str)+"ViewActivity";
	      }

	      Class mClass;
	      try {
	          mClass = Class.forName(class_name);
	          } catch (ClassNotFoundException e) {
	        	e.printStackTrace();
	        	return;
	      }
	      Intent inte=new Intent(context , mClass);
		  inte.putExtra("id", list.get(i-1).get("id"));
		  context.startActivity(inte);
	}


	/**
	 * Default slide-left animation. onPushRight and onPushLeft overwrite these values, and the new
	 * values stay for later transitions.
	 */
	int push_in = R.anim.push_left_in;
	int push_out = R.anim.push_left_out;
	@Override
	public void onPushRight() {
		// The first module has no previous module to move to.
		if(num!=0){
			push_in = R.anim.push_right_in;
			push_out = R.anim.push_right_out;
			toIn(num - 1);
		}
	}

	@Override
	public void onPushLeft() {
		// Example: with 3 modules and num 2, 3 < 3 is false, so the last module stays put.
		if(num+1<sonmodullist.size()){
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
