/*
 * Shows one sub-module's list of activity records. The list is loaded from the server in pages and
 * supports pull-to-refresh and load-more. A planned/completed toggle is saved per main module in
 * shared preferences, and an overlay lets the user jump to sibling sub-modules. findViewById reads
 * the intent extras and the saved toggle. dealProcessLogic builds the request in initUrl, parses
 * "count" and "mbllist", appends the rows to list, then calls defineView to rebind the adapter.
 * Switching siblings, by overlay tap or swipe, goes through toIn, which finishes this screen and
 * starts the target class found by reflection. The shared paging state is list, hasLoadNum, count,
 * refresh and num.
 */
package com.synorix.weldera.android.crm.activity.activity;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListFunctionAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.XListView_function;
import com.weldera.android.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityChildViewActivity extends BaseActivity implements
		View.OnClickListener, XListView_function.IXListViewListener_
{
	/**
	 * These are filled from intent extras only while still null, so a value already set is kept on
	 * a later findViewById call.
	 */
	private String cid, oid, id;
	private String cname, mainModul, mainName, sonmodu;
	private Intent intent;
	/**
	 * hasLoadNum is the number of rows already held in list and is sent as the paging offset; num
	 * is the index of the current sub-module in sonmodullist and stays -1 until the "position"
	 * extra is read.
	 */
	private int hasLoadNum = 0, num = -1;
	private XListView_function mListView;
	/**
	 * A single null entry in list marks an empty result; itemClick and onRefresh both check for
	 * it.
	 */
	private List<Map<String, String>> list, functionList;// 功能列表
	private List<Map<String, String>> sonmodullist;
	private ListFunctionAdapter listFunctionAdapter;
	private String[] valueName;
	private ListView navigation_list;
	private ImageView navigation_button;
	private LinearLayout mainBody;
	private SimpleAdapter sa;
	private Spinner list_spinner_left;
	/**
	 * Lets the selection callback fired during spinner setup be skipped.
	 */
	private Boolean init_spinner_l = true;
	/**
	 * The total row count reported by the server; comparing it with hasLoadNum decides whether
	 * another page exists.
	 */
	private int count;
	private  RadioGroup fenxiang_radio;
	/**
	 * 0 selects the first radio button (planned activities) and 1 the second (completed
	 * activities); the value is sent to the server as "isdone".
	 */
	private int isdone = 0;
	private Map<String,String> isdone_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0))
				.setImageResource(R.drawable.newsearch);

		list = new ArrayList<Map<String, String>>();
		mHandler = new Handler();

		// The navigation overlay is filled only when there are sub-modules; otherwise its toggle
		// button is hidden.
		if (sonmodullist.size() > 0)
		{
			initNavigation(sonmodullist, "value");
		} else
		{
			navigation_button.setVisibility(View.GONE);
		}

		showProgressDialog(getString(R.string.dialog_text));
	}

	@Override
	protected Context getContext()
	{
		// Also stores this activity in the context field used by the requests, preferences and
		// intents below.
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.layout_function_activity);
	}

	@Override
	protected void findViewById()
	{
		intent = getIntent();
		if (cid == null)
		{
			cid = intent.getStringExtra("cid");
			oid = intent.getStringExtra("oid");
		}
		if (id == null)
		{
			id = intent.getStringExtra("id");
		}
		if (mainModul == null)
		{
			mainModul = intent.getStringExtra("mainModul");
		}
		if (mainName == null)
		{
			mainName = intent.getStringExtra("name");
			cname = intent.getStringExtra("cname");
		}
		// The saved choice is keyed by mainModul, so each main module remembers its own toggle; an
		// empty stored value counts as 0.
		String isdone_str=SharedPrefUtil.getShareMsgByName(context, "isdone_info", mainModul);
		if("".equals(isdone_str))
		{
			isdone_str="0";
		}
		isdone = Integer.valueOf(isdone_str);
		if (num == -1)
		{
			num = intent.getIntExtra("position", 0);
		}
		if (functionList == null)
		{
			functionList = super.initfunction(mainModul);

		}
		if (sonmodullist == null)
		{
			try
			{
				sonmodu = intent.getStringExtra("sonmodu");
				// The raw sonmodu JSON is kept so toIn can forward it unchanged to the sibling
				// screen; if parsing fails, sonmodullist stays null.
				sonmodullist = JsonParser.toFunction(context,
						JsonParser.getJsonForArraylist(sonmodu), in_map);
			} catch (JSONException e)
			{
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
		function_button = (LinearLayout) findViewById(R.id.to_hand)
				.findViewById(R.id.function_button);
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		TextView textView=(TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		// The title comes from the sub-module at position num, when num is a valid index into
		// sonmodullist.
		if (num < sonmodullist.size())
		{
			textView.setText(sonmodullist.get(num).get("value"));
		}

		mListView = (XListView_function) findViewById(R.id.list_function);
		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
		
		fenxiang_radio=(RadioGroup)findViewById(R.id.fenxiang_radio);
		RadioButton  fenxiang_radioButton=(RadioButton)findViewById(R.id.tab1leaveButt1);
		fenxiang_radioButton.setText("计划的活动");
	    fenxiang_radioButton=(RadioButton)findViewById(R.id.tab1leaveButt2);
		fenxiang_radioButton.setText("完成的活动");
		// Only the completed button is checked here; when isdone is 0, the layout's default
		// checked state is kept.
		if(isdone==1)
		{
			fenxiang_radioButton.setChecked(true);
		}
	}

	@Override
	protected void defineView()
	{
		// The adapter is created once and receives valueName, which initUrl sets before the first
		// response arrives; later responses only notify it of changes.
		if (listFunctionAdapter == null)
		{
			listFunctionAdapter = new ListFunctionAdapter(context, list,
					mListView.getHeight(), valueName);
			mListView.setXListViewListener(this);
			mListView.setAdapter(listFunctionAdapter);
			mListView.setOnItemClickListener(itemClick);
			// 滚动到底部且还有未加载的条目时加载更多
			AbsListView.OnScrollListener loadListener_ = new AbsListView.OnScrollListener()
			{
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount)
				{
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// Loads the next page only when scrolling is idle (state 0), the last row is
					// visible, the server reported more rows than are loaded, and at least one
					// page is present. Example: count 45 with hasLoadNum 20 triggers a load. count
					// is zeroed so repeated idle events do nothing until the next response sets it
					// again.
					if (scrollState == 0
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& count > hasLoadNum && hasLoadNum > 0)
					{
						count = 0;
						onLoadMore();
					}
				}
			};
			mListView.setOnScrollListener(loadListener_);
		} else
		{
			listFunctionAdapter.notifyDataSetChanged();
		}

		// Example: with 20 rows loaded out of a total of 45, pull-to-load stays enabled; once
		// hasLoadNum reaches 45 it is turned off.
		hasLoadNum = list.size();

		if (count > hasLoadNum)
		{
			mListView.setPullLoadEnable(true);
		} else
		{
			mListView.setPullLoadEnable(false);
		}

		onLoad();
		if (list != null && list.size() > 0)
		{
			mListView.setBackgroundResource(R.color.main_bgc);
		} else
		{
			// The empty placeholder is added after hasLoadNum is taken, so the next request still
			// starts at offset 0.
			list.add(null);
			listFunctionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setListener()
	{
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		navigation_button.setOnClickListener(this);
		list_spinner_left.setOnItemSelectedListener(onItemSelectedListener);
		fenxiang_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Sets the filter, saves it under mainModul so findViewById restores it next time,
				// then reloads from the first page through onRefresh.
				switch (checkedId)
				{
				    case R.id.tab1leaveButt1:
				    	isdone=0;
					    break;
				    case R.id.tab1leaveButt2:
				    	isdone=1;
					    break;
				}
				isdone_info=new HashMap<String, String>();
		    	isdone_info.put(mainModul,String.valueOf(isdone));
		    	SharedPrefUtil.saveShareMsg(context, "isdone_info", isdone_info);
				showProgressDialog(getString(R.string.dialog_text));
				onRefresh();
			
			}
		});
		
	}

	// ================================================逻辑处理=======================================================

	@Override
	protected void dealProcessLogic()
	{
		// Each call re-sends the shared params, so paging and filter changes take effect only
		// through initUrl.
		mListView.setOnTouchListener(null);
		initUrl();
		getDataFromServer(ykRequest, new BaseActivity.DataCallback<Object>()
		{
			@Override
			public void processData(Object resultObject, boolean resultBoolean)
			{
				JSONArray jsonobj;
				try
				{
					jsonobj = new JSONArray();
					// The list is cleared only after count and mbllist parse, so old rows remain
					// on screen until replacement data is ready.
					count = (Integer) JsonParser.parserJsonData(resultObject.toString(), "count");// 获取总数
					jsonobj = (JSONArray) JsonParser.parserJsonData(resultObject.toString(), "mbllist");// 获取数据json数组
					if (refresh)
					{
						list.clear();
						refresh = false;
					}
					// On load-more, the new page is appended after the rows already counted in
					// hasLoadNum.
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
				} catch (JSONException e)
				{
					e.printStackTrace();
					// On a parse failure the list is left untouched; the pull indicators are stopped.
					onLoad();
					return;
				}
				defineView();
			}
		}, "");
	}

	/**
	 * Writes the same keys into the base class params map on every request, overwriting the
	 * previous offset and filter; the spinner is hidden and the adapter shows only the "title"
	 * column.
	 */
	private void initUrl()
	{
		ykRequest.setContext(context);
		params.put("id", id);// 主模块id
		params.put("hasLoadNum", hasLoadNum);// 已加载的条目
		list_spinner_left.setVisibility(View.GONE);
		valueName = new String[] { "title" };
		params.put("mainModul", mainModul);
		params.put("isdone", isdone);
		ykRequest.setUrl(R.string.activitytask_appsonlist);
		ykRequest.setParams(params);
	}

	@Override
	public void onClick(View v)
	{
		// Any click except the overlay toggle first closes the navigation overlay if it is open.
		if(v.getId()!= R.id.navigation_button)
		{
	       toDismiss();
		}
		switch (v.getId())
		{
			case R.id.bottom_left:
				toHomeActivity();
				break;
			case R.id.bottom_right:
				popupSearch = super.showSearch(this, v);
				break;
			case R.id.appview_text_1:// 跳转到客户详情
				Intent intent = new Intent(context, CustomerViewActivity.class);
				// Relies on the clicked view's tag holding the customer id.
				intent.putExtra("id", v.getTag().toString());
				startActivity(intent);
				break;
			case R.id.navigation_button:
				if(sonmodullist!=null&& sonmodullist.size()>0)
				{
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
				// Opens the add screen with the current module, record id and customer context.
				Intent ite = new Intent(context, ActivityAddActivity.class);
				ite.putExtra("id", id);
				ite.putExtra("modul", mainModul);// modul当前的模块key
				ite.putExtra("mainName", mainName);
				ite.putExtra("cid", cid);// 客户id
				ite.putExtra("cname", cname);
				context.startActivity(ite);
			default:
				break;
		}
	}

	// -------------------布局适应屏幕高度--------------------
	int focusCount = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// focusCount makes the centre area height be reset only on the first focus change.
		if (focusCount == 0)
		{
			focusCount++;
			super.resetCenterHeight(mainBody);
		}
	}

	private void initNavigation(List<Map<String, String>> lists,
			String titleName)
	{
		if (sa == null)
		{
			// Binds each sub-module map's titleName entry to navigation_title; the list gets a
			// black background with alpha 150 so the content below shows through.
			sa = new SimpleAdapter(this, lists,
					R.layout.layout_navigation_item,
					new String[] { titleName }, new int[] {
							R.id.navigation_title });

			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(function_itemClick);
		}
	}

	/**
	 * Shared by toShow and toDismiss: alphaAnimation fades out and alphaAnimation_ fades in. Each
	 * method resets the durations and listener before use.
	 */
	AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
	AlphaAnimation alphaAnimation_ = new AlphaAnimation(0.1f, 1);

	private void toDismiss()
	{
		// The toggle button being GONE means the overlay is open. The item listener is removed so
		// taps during the fade do nothing, and the button fades back in once the list has faded
		// out.
		if (navigation_button.getVisibility() == View.GONE)
		{
			alphaAnimation.setDuration(200);
			alphaAnimation_.setDuration(200);
			navigation_list.setOnItemClickListener(null);
			navigation_list.setVisibility(View.GONE);// 让导航隐藏
			navigation_list.startAnimation(alphaAnimation);

			alphaAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					navigation_button.setVisibility(View.VISIBLE);
					navigation_button.startAnimation(alphaAnimation_);
				}
			});
		}
	}

	private void toShow() 
	{
		// Reverses toDismiss: the button fades out first, and the list's item listener is attached
		// only when the list becomes visible.
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
		navigation_button.setVisibility(View.GONE);
		navigation_button.startAnimation(alphaAnimation);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				navigation_list.setOnItemClickListener(function_itemClick);
				navigation_list.setVisibility(View.VISIBLE);
				navigation_list.startAnimation(alphaAnimation_);
			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes an open overlay instead of leaving; the method returns false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(navigation_list.getVisibility()== View.VISIBLE)
			{
				toDismiss();
			}else
			{
			    finish();
			}
		}
		return false;
	}

	// ================================================监听器=========================================================
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Positions are offset by one from list, so position 0 and the empty placeholder open
			// nothing.
			if (position == 0 || list.get(position - 1) == null)
			{
				return;
			}else
			{
			    itemClickMain(position);
			}
		}
	};

	// ================================================spinner监听
	// start===============================================
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
		{
			// After the setup callback, each selection resets paging, empties the list and
			// reloads.
			if (init_spinner_l)
			{
				init_spinner_l = false;
			} else
			{
				toDismiss();
				((TextView) view).setSingleLine(true);
				showProgressDialog(getString(R.string.dialog_text));
				hasLoadNum = 0;
				list.clear();
				dealProcessLogic();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	AdapterView.OnItemClickListener function_itemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long ids)
		{
			// Closes the overlay, then switches to the sibling sub-module at the tapped position.
			toDismiss();
			toIn(position);
		}
	};

	// =================================================下拉刷新,上拉加载-----------------------------------------------------
	boolean refresh = false;
	private Handler mHandler;

	/**
	 * Stops both pull indicators and sets the refresh-time label; it is called after successful
	 * and failed responses alike.
	 */
	private void onLoad()
	{
		if (mListView != null)
		{
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
			mListView.setToT();
		}
	}
	
	@Override
	public void onRefresh()
	{
		// Starts paging again from offset 0; the refresh flag makes the response replace the list
		// rather than append. The progress dialog is shown only while the empty placeholder is
		// displayed.
		hasLoadNum = 0;
		refresh = true;
		if (list.size() > 0 && list.get(0) == null)
		{
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
	}

	@Override
	public void onLoadMore()
	{
		// Requests the next page using the current hasLoadNum as the offset.
		dealProcessLogic();
	}

	// 切换
	String class_name = "";
	/**
	 * Left-push animations are the default; onPushRight switches them to the right-push pair
	 * before moving.
	 */
	int push_in = R.anim.push_left_in;
	int push_out = R.anim.push_left_out;

	private void toIn(int num)
	{
		// The target class name is built from the sub-module key passed through
		// toUpperCaseFirstOne. The two activity keys map into this package, approvalProcess into
		// the approval package, and any other key into a package named after the key itself.
		String str = sonmodullist.get(num).get("key");
		if (str.equals("undoneActivity") || str.equals("doneActivity"))
		{
			class_name = "com.synorix.weldera.android.crm.activity.activity."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		} else if (str.equals("approvalProcess"))
		{
			class_name = "com.synorix.weldera.android.crm.activity.approval."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		} else
		{
			class_name = "com.synorix.weldera.android.crm.activity." + str + "."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		}
		Class<?> cls = null;
		try
		{
			// If no class matches, the error is logged and the current screen stays.
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return;
		}
		// This screen finishes before the sibling starts, so switching sub-modules does not stack
		// screens; the sibling gets the same context and its own position.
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
		overridePendingTransition(push_in, push_out);
	}
	
	private void itemClickMain(int i)
	{
		// The target view class is chosen by the current sub-module's key at num, and i only
		// selects which row's id is passed; for "stage", row taps open nothing.
		String str = sonmodullist.get(num).get("key");
		if (str.equals("undoneActivity") || str.equals("doneActivity"))
		{
			class_name = "com.synorix.weldera.android.crm.activity.activity."
					+  "ActivityViewActivity";
		} else if (str.equals("stage"))
		{
			return;
		} else
		{
			class_name = "com.synorix.weldera.android.crm.activity." + str + "."
					+ toUpperCaseFirstOne(str) + "ViewActivity";
		}
		Class<?> cls = null;
		try
		{
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return;
		}
		Intent inte = new Intent(context, cls);
		// i - 1 undoes the one-row offset that itemClick checked.
		inte.putExtra("id", list.get(i - 1).get("id"));
		context.startActivity(inte);
		overridePendingTransition(push_in, push_out);
	}

	@Override
	public void onPushRight()
	{
		// A right swipe moves to the previous sibling; at index 0 it does nothing.
		if (num != 0)
		{
			push_in = R.anim.push_right_in;
			push_out = R.anim.push_right_out;
			toIn(num - 1);
		}
	}

	@Override
	public void onPushLeft()
	{
		// A left swipe moves to the next sibling, only while one exists after num.
		if (num + 1 < sonmodullist.size())
		{
			push_in = R.anim.push_left_in;
			push_out = R.anim.push_left_out;
			toIn(num + 1);
		}
	}

	@Override
	public void onDismiss()
	{
		// Closes the navigation overlay when the base class reports a dismiss.
		toDismiss();
	}
	
}
