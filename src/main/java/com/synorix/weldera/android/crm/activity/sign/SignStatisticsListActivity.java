/*
 * Shows sign-in statistics for a day, week or month range in one of two lists: per-user sign
 * records (info mode) or per-user sign counts that can be sorted (picture mode). dealProcessLogic
 * puts reportStartDate and reportEndDate into the shared request params and then, depending on
 * switchType, calls signInfoAction or signPicInfoAction. Their callbacks parse the JSON reply into
 * the list fields and then refresh the matching adapter. The server's "today" value from the first
 * reply becomes signDate, which the day/week/month radio buttons need before they can compute a
 * range; swipes then shift that range through switchDate and updateDate. Clicks are not acted on
 * at once: onClick queues a delayed Message and the handler carries out the action when it
 * arrives.
 */
package com.synorix.weldera.android.crm.activity.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.SignPicListAdapter;
import com.synorix.weldera.android.crm.Adapter.SignStatisticsAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.android.crm.view.XListView_function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 签到统计列表
 * <p/>
 * 		签到图片统计
 * 		signPicInfoAction();
 *
 *		签到信息统计
 *		signInfoAction();
 */
public class SignStatisticsListActivity extends BaseActivity implements View.OnClickListener, XListView_function.IXListViewListener_{

	private  String TAG = "SignStatisticsListActivity";

	//日期类型
	public static int dataType = 0;
	//日期滑动类型
	private final int DAYAFTER = 110;
	/**
	 * These six codes are passed only to updateDate, chosen in switchDate from the swipe direction
	 * and the checked radio button.
	 */
	private final int WEEKAFTER = 111;
	private final int MONTHAFTER = 112;
	private final int DAYBEFORE = 113;
	private final int WEEKBEFORE = 114;
	private final int MONTHBEFORE = 115;
	// 选择人员请求码
	private final int CUSTOMER_CODE = 400;

	/**
	 * Stays empty until a reply's "today" value is parsed; while it is empty the radio listener
	 * refuses to change the range.
	 */
	private String signDate = "";
	//日期按钮
	public RadioGroup radio_date;
	//日、周、月
	private TextView  date_time;
	/**
	 * Sent as startsignDate and endsignDate. Both start empty, and the first info reply sets them
	 * to signDate in signInfoActionView.
	 */
	public String reportStartDate = "";
	public String reportEndDate = "";
	//日、周、月
	private String[] dateRange;
    private RadioButton radio_date_d;
    private RadioButton radio_date_w;
    private RadioButton radio_date_m;
    /**
     * Underline views under the day, week and month buttons; the selected one gets
     * sign_location_blue, the others sign_text.
     */
    private View date_d;
    private View date_w;
    private View date_m;
	//线程控制
	private Handler mHandler;
	// 信息类型
	private LinearLayout switch_info_button;
	// 图片类型
	private LinearLayout switch_pic_button;
	//签到信息
	private List<Map<String, String>> list;
	/**
	 * Flattened rows built from list by NewInfoList: one row per sign record, or one row for a
	 * user with none.
	 */
	private List<Map<String, String>> newInfoList;
	/**
	 * The "userlist" array from the latest info reply; handed as JSON text to SignForUserActivity.
	 */
	private JSONArray customer_list;
	//签到图片信息
	private List<Map<String, String>> picList;
	/**
	 * The same map objects as picList, reordered by "count" from largest to smallest in
	 * initOrderDate.
	 */
	private List<Map<String, String>> picList_order;
	/**
	 * Maps a userID to the index, as a string, of that user's first row in newInfoList; used to
	 * scroll to a picked user.
	 */
	private Map<String, String> mapnum;
	//签到信息
	private XListView_function mListView;
	private SignStatisticsAdapter signAdapter;
	//签到图片
	private XListView_function picListView;
	private SignPicListAdapter signPicListAdapter;
	/**
	 * Set true before each request; the next callback clears its target list once and resets the
	 * flag, so the reply replaces the old rows.
	 */
	private boolean refresh = false;
	//签到图片统计
	private int maxNum = 0;//最大值
	private boolean switchType = true;//切换类型，true 签到信息，false 签到图片
	private boolean orderType = true;//排序类型，true 原顺序，false 按数量排序
	private ImageView signButton;//按钮中的图片
	private LinearLayout order_button;//排序按钮
	private LinearLayout no_order_button;//取消排序按钮

	/**
	 * Built by switchDate and cleared by onRefresh; when set, the response views play it for 200
	 * ms on the visible list so a swipe slides the new data in.
	 */
	private TranslateAnimation ta_gono_a;
	/**
	 * 延时发送给handler的消息
	 */
	private Message msg;
	/**
	 * Runs the click actions once the delay chosen in onClick has passed: 1 opens the user picker,
	 * 2 and 12 switch mode and refetch, 3 and 13 swap the picture adapter's rows between sorted
	 * and original order without a refetch.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1://选择人员
					// customer_list is set only by a parsed info reply, so before one arrives the
					// picker cannot be opened.
					if(customer_list==null){
						Toast.makeText(context, "请重新进入该页面", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent customerlist = new Intent(SignStatisticsListActivity.this, SignForUserActivity.class);
					customerlist.putExtra("list", customer_list.toString());
					startActivityForResult(customerlist, CUSTOMER_CODE);
					break;
				case 2://切换到签到信息
					// Info mode hides both order buttons, because sorting applies only to the
					// picture list, and shows the user-picker button.
					switch_info_button.setVisibility(View.GONE);
					switch_pic_button.setVisibility(View.VISIBLE);
					function_button.setVisibility(View.VISIBLE);
					order_button.setVisibility(View.GONE);
					no_order_button.setVisibility(View.GONE);
					picListView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					switchType = true;
					dealProcessLogic();
					break;
				case 3://按数量排序
					if(signPicListAdapter == null){
						Toast.makeText(context, "请重新进入该页面", Toast.LENGTH_SHORT).show();
						return;
					}
					// Only the adapter's row list changes; the rows are the same maps, so their
					// "maxNum" values stay in place.
					signPicListAdapter.item = picList_order;
					signPicListAdapter.notifyDataSetChanged();
					orderType = false;
					order_button.setVisibility(View.GONE);
					no_order_button.setVisibility(View.VISIBLE);
					break;
				case 12://切换到签到图片
					switch_info_button.setVisibility(View.VISIBLE);
					switch_pic_button.setVisibility(View.GONE);
					function_button.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					// Restores whichever order button matches orderType, so returning to picture
					// mode shows the order last chosen.
					if(orderType){
						order_button.setVisibility(View.VISIBLE);
						no_order_button.setVisibility(View.GONE);
					}else {
						no_order_button.setVisibility(View.VISIBLE);
						order_button.setVisibility(View.GONE);
					}
					picListView.setVisibility(View.VISIBLE);
					switchType = false;
					dealProcessLogic();
					break;
				case 13://恢复原顺序
					if(signPicListAdapter == null){
						Toast.makeText(context, "请重新进入该页面", Toast.LENGTH_SHORT).show();
						return;
					}
					signPicListAdapter.item = picList;
					signPicListAdapter.notifyDataSetChanged();
					orderType = true;
					order_button.setVisibility(View.VISIBLE);
					no_order_button.setVisibility(View.GONE);
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued click messages and pending onLoad runnables, so none of them runs after the
		// fields below are set to null.
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		// dataType is static and would otherwise keep its value for the next instance of this
		// screen.
		dataType = 0;
		radio_date =null;
		reportEndDate =null;
		reportStartDate =null;
		// The request callbacks return early when list or picList is null, so a reply arriving
		// after this point changes nothing.
		list = null;
		newInfoList = null;
		picList = null;
		picList_order = null;
		mapnum = null;
		date_time = null;
		signPicListAdapter = null;
		picListView= null;
		mListView = null;
		no_order_button = null;
		order_button = null;
		switch_info_button = null;
		switch_pic_button = null;
		setContentView(R.layout.view_null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These collections must exist before any reply; the callbacks and NewInfoList fill them
		// in place and never replace them.
		list = new ArrayList<Map<String, String>>();
		newInfoList = new ArrayList<Map<String, String>>();
		picList = new ArrayList<Map<String, String>>();
		picList_order = new ArrayList<Map<String, String>>();
		mapnum = new HashMap<String, String>();
		mHandler = new Handler();
		showProgressDialog(getString(R.string.dialog_text));
	}

	@Override
	protected Context getContext() {
		// Also stores this activity in the inherited context field that the toasts and requests
		// use.
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_signlist);
	}

	@Override
	protected void findViewById() {
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.back);
		// 标题
		function_button = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.function_button);
		function_button.setTag(4);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(getString(R.string.sign) + "统计");
		
		switch_info_button = (LinearLayout) findViewById(R.id.switch_info_button);
		switch_pic_button = (LinearLayout) findViewById(R.id.switch_pic_button);
		
		order_button = (LinearLayout) findViewById(R.id.order_button);
		no_order_button = (LinearLayout) findViewById(R.id.no_order_button);
		date_time = (TextView) findViewById(R.id.date_time);
		radio_date = (RadioGroup) findViewById(R.id.radio_date);
        radio_date_d = (RadioButton) findViewById(R.id.radio_date_d);
        radio_date_w = (RadioButton) findViewById(R.id.radio_date_w);
        radio_date_m = (RadioButton) findViewById(R.id.radio_date_m);
        date_d = findViewById(R.id.date_d);
        date_w = findViewById(R.id.date_w);
        date_m = findViewById(R.id.date_m);
		
		mListView = (XListView_function) findViewById(R.id.list_b_xListView);
		picListView = (XListView_function) findViewById(R.id.list_pic_ListView);
		// The starting state matches the day case of the radio listener: the day button is bold
		// and its underline is blue.
		radio_date.check(R.id.radio_date_d);
        radio_date_d.getPaint().setFakeBoldText(true);
        date_d.setBackgroundColor(getResources().getColor(R.color.sign_location_blue));
        date_w.setBackgroundColor(getResources().getColor(R.color.sign_text));
        date_m.setBackgroundColor(getResources().getColor(R.color.sign_text));
		order_button.setVisibility(View.GONE);
		no_order_button.setVisibility(View.GONE);
	}

	@Override
	protected void defineView() {
		
	}

	@Override
	protected void setListener() {
		// Pull gestures are turned off; data is reloaded through the radio buttons, swipes and
		// mode switches instead.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		picListView.setPullLoadEnable(false);
		picListView.setPullRefreshEnable(false);
		
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		// The touch listener only swaps the button image and returns false, so the click listener
		// still fires.
		function_button.setOnTouchListener(signbuttonOnTouc);
		
		switch_pic_button.setOnClickListener(this);
		switch_pic_button.setOnTouchListener(signbuttonOnTouc);
		
		switch_info_button.setOnClickListener(this);
		switch_info_button.setOnTouchListener(signbuttonOnTouc);
		// The screen starts in info mode (switchType is true), so only the button that switches to
		// pictures is shown.
		switch_info_button.setVisibility(View.GONE);
		
		order_button.setOnClickListener(this);
		order_button.setOnTouchListener(signbuttonOnTouc);
		no_order_button.setOnClickListener(this);
		no_order_button.setOnTouchListener(signbuttonOnTouc);
		
		radio_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Without the server date there is no anchor from which a day, week or month range
				// can be computed.
				if(signDate.equals("")){
					Toast.makeText(context,"未请求到服务器时间，请重新进入该页面", Toast.LENGTH_SHORT).show();
				}else{
					showProgressDialog(getString(R.string.dialog_text));
                    date_d.setBackgroundColor(getResources().getColor(R.color.sign_text));
                    date_w.setBackgroundColor(getResources().getColor(R.color.sign_text));
                    date_m.setBackgroundColor(getResources().getColor(R.color.sign_text));
					switch (checkedId) {
					case R.id.radio_date_d:
						dataType = 0;
                        date_d.setBackgroundColor(getResources().getColor(R.color.sign_location_blue));
						// Each case derives its range from signDate, not from the range shown now,
						// so changing the button returns to the period that holds the server's
						// today.
						dateRange = new String[]{signDate,signDate};
						date_time.setText(signDate);
                        radio_date_d.getPaint().setFakeBoldText(true);
                        radio_date_w.getPaint().setFakeBoldText(false);
                        radio_date_m.getPaint().setFakeBoldText(false);
						break;
					case R.id.radio_date_w:
						dataType = 1;
                        date_w.setBackgroundColor(getResources().getColor(R.color.sign_location_blue));
						// The week range comes from DateUtil.getSpecifiedWeek as a start and end
						// pair; the label joins the start with a DateUtil.getNewMonthDay form of
						// the end.
						dateRange = DateUtil.getSpecifiedWeek(signDate);
						date_time.setText(dateRange[0]+"~"+DateUtil.getNewMonthDay(dateRange[1], "yyyy-MM-dd"));
                        radio_date_d.getPaint().setFakeBoldText(false);
                        radio_date_w.getPaint().setFakeBoldText(true);
                        radio_date_m.getPaint().setFakeBoldText(false);
						break;
					case R.id.radio_date_m:
						dataType = 2;
                        date_m.setBackgroundColor(getResources().getColor(R.color.sign_location_blue));
						dateRange = DateUtil.getSpecifiedMonth(signDate);
						date_time.setText(DateUtil.getMonth(signDate));
                        radio_date_d.getPaint().setFakeBoldText(false);
                        radio_date_w.getPaint().setFakeBoldText(false);
                        radio_date_m.getPaint().setFakeBoldText(true);
						break;
					}
					// The chosen range is stored here so that dealProcessLogic, reached through
					// onRefresh, sends it.
					reportStartDate = dateRange[0];
					reportEndDate = dateRange[1];
					// onRefresh clears the swipe animation, so a button change reloads without
					// sliding.
					onRefresh();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void dealProcessLogic() {
		// params is inherited and reused; putting both dates again overwrites the values from the
		// previous request, and the action methods then set the URL.
		ykRequest.setContext(context);
		params.put("startsignDate", reportStartDate);
		params.put("endsignDate", reportEndDate);
		ykRequest.setParams(params);
		if(switchType){
			//签到信息
			signInfoAction();
		}else {
			//签到图片
			signPicInfoAction();
		}
	}

	/**
	 * 请求签到图片统计
	 * 
	 * */
	private void signPicInfoAction() {
		// Lets this request's callback clear picList once before adding the new rows.
		refresh = true;
		ykRequest.setUrl(R.string.sign_appstatisticscount);
		getDataFromServer(ykRequest,new DataCallback<Object>(){

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
                // picList is null only after onDestroy, so a late reply is dropped.
                if (picList == null) {
                    return;
                }
                try {
                    // Only the first reply that carries "today" sets signDate; later replies leave
                    // it alone.
                    if ("".equals(signDate)) {
                        signDate = (String) JsonParser
                                .parserJsonData(resultObject.toString(), "today");
                    }
                    JSONArray jsonobj = (JSONArray) JsonParser.parserJsonData(
                            resultObject.toString(), "mblcountlist");
                    if (refresh) {
                        picList.clear();
                        refresh = false;
                    }
                    picList.addAll(JsonParser.getlistForJson(jsonobj.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Sorting needs at least one real row, so an empty list or a null placeholder at
                // index 0 skips it. Example: counts 3, 7 and 0 give the order 7, 3, 0 and maxNum
                // 7, and every row gets "maxNum" = "7".
                if(picList.size()>0&&picList.get(0)!=null){
                    initOrderDate();
                    for(int i = 0;i<picList.size();i++){
                        picList.get(i).put("maxNum", maxNum+"");
                        // picList_order holds the same maps as picList, so this writes the same
                        // value into maps that already have it.
                        picList_order.get(i).put("maxNum", maxNum+"");
                    }
                }
				signPicInfoActionView();
			}
		},getString(R.string.dialog_text));
		
	}
	/**
	 * 请求签到信息
	 * 
	 * */
	private void signInfoAction() {
		refresh = true;
		ykRequest.setUrl(R.string.sign_appstatisticslist);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				if (list == null) {
					return;
				}
				try {
					if ("".equals(signDate)) {
						signDate = (String) JsonParser
								.parserJsonData(resultObject.toString(), "today");
					}
					JSONArray jsonobj = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "mbllist");
					if (refresh) {
						list.clear();
						refresh = false;
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
					// Rebuilds newInfoList from the list just filled; it must run after addAll so
					// that mapnum indexes match the new rows.
					NewInfoList();
					// A reply without "userlist" throws here, before signInfoActionView runs, so
					// the view is not updated.
					jsonobj = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "userlist");
					customer_list = jsonobj;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				signInfoActionView();
			}
		},getString(R.string.dialog_text));

	}

	/**
	 * 拼装信息列表数据源
	 */
	protected void NewInfoList(){
		// Example: user A with three records and user B with none give rows A1 (signType 0, with
		// userName, sign_num and userID), A2 (1), A3 (2) and B (3), and mapnum A→0, B→3. A user
		// with a single record gets only one row, of signType 0.
		newInfoList.clear();
		mapnum.clear();
		for(int i=0;i<list.size();i++){
			Map<String, String> newInfoMap = new HashMap<String, String>();
			List<Map<String, String>> signInfoList = JsonParser.getlistForJson(list.get(i).get("list"));
			newInfoMap.put("userName", list.get(i).get("userName"));
			newInfoMap.put("sign_num", signInfoList.size()+"");
			newInfoMap.put("userID", list.get(i).get("userID"));
			// Recorded before this user's rows are added, so the value is the index of the user's
			// first row.
			mapnum.put(list.get(i).get("userID"), newInfoList.size()+"");
			// The "list" field of each user holds that user's records as a JSON text, which
			// getlistForJson turns into maps.
			if(signInfoList.size()>0){
				newInfoMap.put("signType", "0");//头
				for(int j=0;j<signInfoList.size();j++){
					// After the first record the map is null, so every later record gets a fresh
					// map without the user fields: signType 2 for the last one, 1 otherwise.
					if(newInfoMap==null){
						newInfoMap = new HashMap<String, String>();
						if(j==signInfoList.size()-1){
							newInfoMap.put("signType", "2");//脚
						}else {
							newInfoMap.put("signType", "1");//中间
						}
					}
					newInfoMap.putAll(signInfoList.get(j));
					newInfoList.add(newInfoMap);
					newInfoMap = null;
				}
			}else{
				// A user with no records still gets one row, so that user appears in the list.
				newInfoMap.put("signType", "3");
				newInfoList.add(newInfoMap);
			}
		}
	}
	//签到信息
	private void signInfoActionView(){
		// On the first info reply the range is still empty, so it becomes the single day signDate,
		// matching the day button checked at start.
		if(reportEndDate.equals("")){
			date_time.setText(signDate);
			reportEndDate = reportStartDate = signDate;
		}
		if (ta_gono_a != null) {
			ta_gono_a.setDuration(200);
			if(switchType){
				mListView.startAnimation(ta_gono_a);
			}else {
				picListView.startAnimation(ta_gono_a);
			}
		}
		// The adapter is created once on newInfoList; later replies refill that same list in place
		// and only need a notify.
		if(signAdapter==null){
			signAdapter = new SignStatisticsAdapter(SignStatisticsListActivity.this,newInfoList,mListView.getHeight());
			mListView.setAdapter(signAdapter);
			mListView.setXListViewListener(this);
			mListView.setOnItemClickListener(itemClick);
		}else {
			signAdapter.notifyDataSetChanged();
		}
		mListView.setSelection(0);
		// On an empty result a null entry goes into list; onRefresh looks for that entry at index
		// 0 to show the progress dialog, and the next reply clears it.
		if(list!=null&&list.size()>0){
			
		}else{
			list.add(null);
			signAdapter.notifyDataSetChanged();
		}
	}
	// 签到图片
	private void signPicInfoActionView(){
		if (ta_gono_a != null) {
			ta_gono_a.setDuration(200);
			if(switchType){
				mListView.startAnimation(ta_gono_a);
			}else {
				picListView.startAnimation(ta_gono_a);
			}
		}
		// Created once on picList with the list view's current height; later replies refill
		// picList in place.
		if(signPicListAdapter == null){
            signPicListAdapter = new SignPicListAdapter(context, picList, picListView.getHeight());
            picListView.setAdapter(signPicListAdapter);
            picListView.setXListViewListener(this);
            // A new adapter starts on picList, so the order state is reset to the original order.
            orderType = true;
        }else{
            signPicListAdapter.notifyDataSetChanged();
        }
		picListView.setSelection(0);
		// An empty result puts a null entry into both lists, so the adapter has something to show
		// whichever list it points to.
		if(picList!=null&&picList.size()>0){
			
		}else{
			picList.add(null);
			picList_order.clear();
			picList_order.add(null);
			signPicListAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Removes the still-queued message that carries the what of the previous click, so a quick
		// repeat does not run both actions.
		if(msg!=null){
			handler.removeMessages(msg.what);
		}
		// The default delay is 1000 ms and the sort buttons use 300 ms. Back and unknown ids leave
		// what at 0, for which handleMessage has no case.
		int num = 1000;
		msg =  Message.obtain();
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.no_order_button:
			// The button's first child is its ImageView; orderTypeInfo sets its image through
			// signButton.
			signButton = (ImageView) ((LinearLayout) v).getChildAt(0);//拿到按钮中的Image
			num = 300;
			msg.what = 13;
			break;
		case R.id.order_button:
			signButton = (ImageView) ((LinearLayout) v).getChildAt(0);//拿到按钮中的Image
			num = 300;
			msg.what = 3;
			break;
		case R.id.switch_info_button:
			signButton = (ImageView) ((LinearLayout) v).getChildAt(0);//拿到按钮中的Image
			msg.what = 2;
			break;
		case R.id.switch_pic_button:
			signButton = (ImageView) ((LinearLayout) v).getChildAt(0);//拿到按钮中的Image
			msg.what = 12;
			break;
		case R.id.function_button:
			msg.what = 1;
			break;
		default:
			break;
		}
		// Every click, including back, queues its message with the chosen delay.
		handler.sendMessageDelayed(msg, num);
	}
	//按钮动画
	View.OnTouchListener signbuttonOnTouc = new View.OnTouchListener() {
		// Maps each button id to its pressed and released drawable, then sets the pressed one on
		// ACTION_DOWN and the released one on ACTION_UP. An id not listed leaves both as 0.
		public boolean onTouch(View v, MotionEvent event) {
			int imgUP = 0;
			int imgDOWN  = 0;
			LinearLayout l = (LinearLayout) v;
			ImageView im = (ImageView) l.getChildAt(0);//拿到按钮中的Image
			// 根据控件的ID来处理按下时和放开时的图片效果
			switch (v.getId()) {
			case R.id.no_order_button:
				imgDOWN = R.drawable.sign_no_orderinfo_;
				imgUP = R.drawable.sign_no_orderinfo;
				break;
			case R.id.order_button:
				imgDOWN = R.drawable.sign_orderinfo_;
				imgUP = R.drawable.sign_orderinfo;
				break;
			case R.id.switch_info_button:
				imgDOWN = R.drawable.sign_info_;
				imgUP = R.drawable.sign_info;
				break;
			case R.id.switch_pic_button:
				imgDOWN = R.drawable.sign_picinfo_;
				imgUP = R.drawable.sign_picinfo;
				break;
			case R.id.function_button:
				imgDOWN = R.drawable.sign_head_;
				imgUP = R.drawable.sign_head;
				break;
				
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				im.setImageResource(imgUP);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				im.setImageResource(imgDOWN);
			}
			// Returning false leaves the event unconsumed, so onClick is still delivered.
			return false;
		}
	};
	// 列表项点击，不做处理
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	/**
	 * 按签到数量从大到小排序
	 */
	private void initOrderDate(){
        // After clear the size check below is true, so the sorted copy is rebuilt from picList on
        // every call.
        picList_order.clear();
		if (picList_order.size() == 0) {
			picList_order.addAll(picList);
			for (int i = 0; i < picList_order.size() - 1; i++) {
				// Bubble sort by the integer "count": pass i moves the smallest remaining count to
				// position size-1-i, and rows swap only when the left count is smaller, so equal
				// counts keep their original order. A missing or non-numeric count makes
				// Integer.valueOf throw NumberFormatException.
				for (int j = 1; j < picList_order.size() - i; j++) {
					if (Integer.valueOf(picList_order.get(j - 1).get(
							"count")).compareTo(Integer.valueOf(picList_order.get(j).get(
							"count"))) < 0) {
						Map<String, String> temp = picList_order.get(j - 1);
						picList_order.set(j - 1, picList_order.get(j));
						picList_order.set(j, temp);
					}
				}
			}
		}
		// Needs at least one row. The first sorted row holds the largest count; a largest count of
		// 0 becomes 1, so maxNum is never 0.
		maxNum = (Integer.valueOf(picList_order.get(0).get("count"))==0?1:Integer.valueOf(picList_order.get(0).get("count")));
	}
	private void orderTypeInfo(){
		// Flips the picture adapter between the sorted and the original rows and updates the
		// button image; signButton and signPicListAdapter must already be set.
		if(orderType){
			signPicListAdapter.item = picList_order;
			signPicListAdapter.notifyDataSetChanged();
			signButton.setImageResource(R.drawable.sign_no_orderinfo);
			orderType = false;
		}else {
			signPicListAdapter.item = picList;
			signPicListAdapter.notifyDataSetChanged();
			signButton.setImageResource(R.drawable.sign_orderinfo);
			orderType = true;
		}
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == CUSTOMER_CODE) {
				// customerID is expected to be a userID key of mapnum, filled by the last info
				// reply.
				String customerID = data.getStringExtra("customerID");
				int position = 0;
				try {
					// A missing ID or a value that is not a number is caught here and leaves
					// position at 0, so the list scrolls to position 1.
					position = Integer.valueOf(mapnum.get(customerID));
				} catch (Exception e) {}
				// The list is scrolled to one past the index of the user's first row in
				// newInfoList.
				mListView.setSelection(position+1);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * 切换日期
	 *
	 * */
	private void updateDate(int diffType){

		// Each action method sets the flag as well, so the reply replaces the current rows.
		refresh = true;
		showProgressDialog(getString(R.string.dialog_text));
        switch (diffType) {
            case DAYAFTER:
                // Day steps are taken from the end date, which equals the start date in day mode.
                reportStartDate = reportEndDate = DateUtil.getSpecifiedDayAfter(reportEndDate);
                date_time.setText(reportEndDate);
                break;
            case WEEKAFTER:
                // Moves a week from the current start, then asks getSpecifiedWeek for the full
                // start and end of that week.
                dateRange = DateUtil.getSpecifiedWeek(DateUtil.getSpecifiedWeekAfter(reportStartDate));
                reportStartDate = dateRange[0];
                reportEndDate = dateRange[1];
                date_time.setText(reportStartDate + "~" + DateUtil.getNewMonthDay(reportEndDate, "yyyy-MM-dd"));
                break;
            case MONTHAFTER:
                // The month end is derived from the new start with DateUtil.getLastDayOfMonth, so
                // the range covers the whole month.
                reportStartDate = DateUtil.getSpecifiedMonthAfter(reportStartDate);
                reportEndDate = DateUtil.getLastDayOfMonth(reportStartDate);
                date_time.setText(DateUtil.getMonth(reportStartDate));
                break;
            case DAYBEFORE:
                reportStartDate = reportEndDate = DateUtil.getSpecifiedDayBefore(reportEndDate);
                date_time.setText(reportEndDate);

                break;
            case WEEKBEFORE:
                dateRange = DateUtil.getSpecifiedWeek(DateUtil.getSpecifiedWeekBefore(reportStartDate));
                reportStartDate = dateRange[0];
                reportEndDate = dateRange[1];
                date_time.setText(reportStartDate + "~" + DateUtil.getNewMonthDay(reportEndDate, "yyyy-MM-dd"));
                break;
            case MONTHBEFORE:
                reportStartDate = DateUtil.getSpecifiedMonthBefore(reportStartDate);
                reportEndDate = DateUtil.getLastDayOfMonth(reportStartDate);
                date_time.setText(DateUtil.getMonth(reportStartDate));
                break;
        }
        dealProcessLogic();
	}
	//滑动切换日期并刷新列表
	private void switchDate(float fromXValue) {
		// With RELATIVE_TO_SELF, an X start of 1 or -1 is one full width of the list to the right
		// or left, so the refreshed list slides in from that side to its place.
		ta_gono_a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,fromXValue, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		// 1 comes from onPushLeft and moves to the next period; -1 comes from onPushRight and
		// moves to the previous one.
		if(fromXValue==1){
			switch (radio_date.getCheckedRadioButtonId()) {
				case R.id.radio_date_d:
					updateDate(DAYAFTER);
					break;
				case R.id.radio_date_w:
					updateDate(WEEKAFTER);
					break;
				case R.id.radio_date_m:
					updateDate(MONTHAFTER);
					break;
			}
		}else{
			switch (radio_date.getCheckedRadioButtonId()) {
				case R.id.radio_date_d:
					updateDate(DAYBEFORE);
					break;
				case R.id.radio_date_w:
					updateDate(WEEKBEFORE);
					break;
				case R.id.radio_date_m:
					updateDate(MONTHBEFORE);
					break;
			}
		}
	}
    //加载停止
    private void onLoad() {
		// Only the list of the current mode has its refresh state stopped; the null checks cover
		// runs after onDestroy.
		if (switchType) {
			if (mListView != null) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime("刚刚");
				mListView.setToT();
			}
		}else if(picListView!=null){
			picListView.stopRefresh();
			picListView.stopLoadMore();
			picListView.setRefreshTime("刚刚");
			picListView.setToT();
		}
	}
	
	@Override
	public void onRefresh() {
		refresh = true;
		// Clearing the animation keeps a refresh started by the radio buttons from sliding like a
		// swipe.
		ta_gono_a = null;
		// A null at index 0 is the placeholder left by an empty info result.
		if(list.size()>0&&list.get(0)==null){
			showProgressDialog(getString(R.string.dialog_text));
		}
		dealProcessLogic();
		// onLoad runs 2000 ms later through mHandler, and onDestroy removes it if the screen
		// closes first.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		// Loading more reloads the same range; the action methods set refresh, so the reply
		// replaces the rows instead of adding to them.
		dealProcessLogic();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onPushRight() {
		// A swipe to the right moves to the previous day, week or month.
		switchDate(-1);
	}
	@Override
	public void onPushLeft() {
		// A swipe to the left moves to the next day, week or month.
		switchDate(1);
	}

	@Override
	public void onDismiss() {
		
	}

}
