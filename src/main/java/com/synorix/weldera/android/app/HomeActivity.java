/*
 * Builds a two-page home screen of module shortcuts: a main draggable grid and an overflow grid
 * reached through a "more" cell. dealProcessLogic takes the allowed modules from the server and
 * merges them with the order saved under "init_home". It then splits that order at pageNum into
 * the static lists pageNLists and pageDLists. FillingBody binds these lists to the two grids, drag
 * moves reorder them, and saveSharedPref writes the order back. onWindowFocusChanged measures the
 * screen once and then calls defineView, which inflates both pages and calls FillingBody. Cell
 * clicks open an activity class found by name.
 */
package com.synorix.weldera.android.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.HomeBody2Adapter;
import com.synorix.weldera.android.crm.Adapter.HomeBodyAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.DragGridView;
import com.weldera.android.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Two inflations of the same layout_home_body: 01 holds the main grid, 02 the overflow grid
	 * that sits hidden until "more" is tapped.
	 */
	private View mainLayout01, mainLayout02;
	private DragGridView bodyGridView01, bodyGridView02;
	private String TAG = "HomeActivity";
	/**
	 * pageJson is the permitted module list, and pageJsons the full ordered list. pageNJson and
	 * pageDJson are its main and overflow parts. They are static so the static saveSharedPref can
	 * reach them.
	 */
	public static JSONArray pageJson, pageDJson, pageNJson, pageJsons;
	/**
	 * True while the main page shows; the "more" click only slides to the overflow page while this
	 * is true.
	 */
	public static Boolean pageStatus = true;
	/**
	 * Count of leading entries of the ordered list placed on the main grid; the rest go to the
	 * overflow grid.
	 */
	public static int pageNum = 11;
	public static List<Map<String, String>> pageNLists, pageDLists;
	public static HomeBodyAdapter homeBodyAdapter01;
	private HomeBody2Adapter homeBodyAdapter02;
	private Map<String, String> initMap;
	private JSONObject jsonobj;

	public static int bodyHeight, width, buttDp;
	/**
	 * Maps a module key to its drawable resource id; filled in onCreate.
	 */
	public static Map<String, Integer> pictureMap;
	/**
	 * Stays -1 until the first onWindowFocusChanged measures it.
	 */
	public static int statusBarHeight = -1;
	public static int titleHeight = -1;
	/**
	 * Zero until the first focus change, so measuring and defineView run once.
	 */
	private int iii = 0;
	
	/**
	 * Moves a view from its place to one own width left; used with translateAnimation_end (one
	 * width right to place) to slide to the overflow page.
	 */
	TranslateAnimation translateAnimation_start = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			-1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f);
	TranslateAnimation translateAnimation_end = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

	/**
	 * Mirror pair for back(): the overflow page leaves to the right while the main page enters
	 * from the left.
	 */
	TranslateAnimation translateAnimation_start_ = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f);
	TranslateAnimation translateAnimation_end_ = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The static state is reset on every creation, because static fields outlive a finished
		// instance of this activity.
		pageStatus = true;
		pageNLists = new ArrayList<Map<String, String>>();
		pageDLists = new ArrayList<Map<String, String>>();
		pageNJson = new JSONArray();
		pageDJson = new JSONArray();
		// Module names stored under "modul_name"; passed to JsonParser.homeData whenever key
		// arrays become display lists.
		initMap = SharedPrefUtil.getShareMsgAll(context, "modul_name");
		pictureMap = new HashMap<String, Integer>();
		pictureMap.put("salesLead", R.drawable.saleslead);
		pictureMap.put("customer", R.drawable.customer);
		pictureMap.put("linkman", R.drawable.linkman);
		pictureMap.put("activity", R.drawable.activityevent);
		pictureMap.put("business", R.drawable.business);
		pictureMap.put("expenses", R.drawable.expenses);
		pictureMap.put("order", R.drawable.order);
		pictureMap.put("complaint", R.drawable.complaint);
		pictureMap.put("product", R.drawable.product);
		pictureMap.put("approval", R.drawable.approval);
		pictureMap.put("workreport", R.drawable.workreport);
		pictureMap.put("statistics", R.drawable.statistics);
		pictureMap.put("sign", R.drawable.sign);
		pictureMap.put("settings", R.drawable.settings);
		pictureMap.put("more", R.drawable.more);
		
	}

	@Override
	protected Context getContext() {
		// Sets the inherited context field that the request and click code below use.
		context = this;
		return HomeActivity.this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_home);
	}

	@Override
	protected void findViewById() {
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_left);
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand)
				.findViewById(R.id.function_button);
		// Both header controls start hidden; back is shown again when the overflow page opens.
		back.setVisibility(View.GONE);
		function_button.setVisibility(View.GONE);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void defineView() {
		// The two pages are added to mainBody in order, so the main page is drawn first and the
		// overflow page starts GONE.
		mainLayout01 = View.inflate(this, R.layout.layout_home_body, null);
		mainLayout02 = View.inflate(this, R.layout.layout_home_body, null);
		mainLayout01.setId(1);
		mainLayout02.setId(2);

		mainLayout02.setVisibility(View.GONE);

		mainBody.addView(mainLayout01);
		mainBody.addView(mainLayout02);
		
		FillingBody();
	}

	@Override
	protected void setListener() {
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		showProgressDialog(getString(R.string.dialog_text));
		ykRequest.setContext(context);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.home_modul);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				try {
					// The saved split size wins; an empty value falls back to 11 cells on the main
					// page.
					String pagenum = SharedPrefUtil.getShareMsgByName(HomeActivity.this, "init_home", "paged");
					if(pagenum.length() > 0){
						pageNum = Integer.valueOf(pagenum);
					}else{
						pageNum = 11;
					}
					
					JSONArray haveListJson = (JSONArray) JsonParser.parserJsonData(paramObject.toString(), "allowAddModulList");
					Map<String, String> maps = new HashMap<String, String>();
					// The add list is written under "pageadd " and read back under that same key.
					// It is then merged with default_add_sort to build in_list.
					maps.put("pageadd ", haveListJson.toString());
					SharedPrefUtil.saveShareMsg(HomeActivity.this, "add_list", maps);
					String str = SharedPrefUtil.getShareMsgByName(context, "add_list", "pageadd ");
					str = JsonParser.initAddData(new JSONArray(str),new JSONArray(getString(R.string.default_add_sort)),context);
					in_list = JsonParser.homeData(str,initMap);
					
					JSONArray permissionsJson = (JSONArray) JsonParser.parserJsonData(paramObject.toString(), "allowModulList");
					int j = 0;
					List listp = JsonParser.getJsonForArraylist(permissionsJson.toString());
					// activityevent and activitytask are shown together as one "activity" entry
					for (int i = 0; i < listp.size(); i++) {
						if (listp.get(i).toString().equals("activityevent")
								|| listp.get(i).toString().equals("activitytask")) {
							j++;
							if(j == 2){
								listp.remove("activityevent");
								listp.remove("activitytask");
								listp.add("activity");
								break;
							}
						}
					}
					permissionsJson = JsonParser.getArraylistForJson(listp);
					// These four modules are appended to whatever the server allowed.
					permissionsJson.put("settings");
					permissionsJson.put("approval");
					permissionsJson.put("statistics");
					permissionsJson.put("sign");
					String pageData = permissionsJson.toString();
					// A permission array that fails JsonParser.check becomes empty, which sends
					// the code to the else branch.
					if(!JsonParser.check(pageData)){
						pageData = "";
					}
					// The saved order "pagen" is used, or default_sort if there is none, repaired
					// by checkData when it fails check. updataData then reconciles it with the
					// permissions, and page, pagen and paged are stored again.
					if (pageData.length() > 0) {
						String npageData = SharedPrefUtil.getShareMsgByName(
								HomeActivity.this, "init_home", "pagen");
						if(npageData == null || npageData.equals("")){
							npageData = getString(R.string.default_sort);
						}
						if(!JsonParser.check(npageData)){
							npageData = JsonParser.checkData(npageData);
						}
						pageJsons = new JSONArray(npageData);
						pageJson = new JSONArray(pageData);
						pageJsons = JsonParser.updataData(pageJson,
								permissionsJson, pageJsons, HomeActivity.this,pagenum);
						permissionsList = JsonParser.initPermissions(
								JsonParser.homeData(pageJsons.toString(), initMap),
								context);
						Map<String, String> map = new HashMap<String, String>();
						map.put("page", pageJson.toString());
						map.put("pagen", pageJsons.toString());
						map.put("paged", String.valueOf(pageNum));
						SharedPrefUtil.saveShareMsg(HomeActivity.this,
								"init_home", map);
					} else {
						// Here the order is rebuilt from default_sort, and "paged" is stored as
						// 11.
						permissionsList = JsonParser.homeData(
								permissionsJson.toString(), initMap);
						pageJson = new JSONArray(permissionsJson.toString());
						Map<String, String> map = new HashMap<String, String>();
						map.put("page", pageJson.toString());
						
						JSONArray tempPageJson = new JSONArray(
								permissionsJson.toString());
						JSONArray defPageJsons = new JSONArray(
								getString(R.string.default_sort));
						
						pageJsons = JsonParser.updataData(tempPageJson,
								permissionsJson, defPageJsons, HomeActivity.this,pagenum);

						map.put("pagen", pageJsons.toString());
						map.put("paged", "11");
						SharedPrefUtil.saveShareMsg(HomeActivity.this,
								"init_home", map);
					}

					// Example: with pageNum 11 and 15 ordered keys, indices 0 to 10 go to the main
					// page and 11 to 14 go to the overflow page.
					for(int i = 0;i < pageJsons.length();i++){
						if (i < pageNum) {
							pageNJson.put(pageJsons.get(i));
						} else {
							pageDJson.put(pageJsons.get(i));
						}
					}

					pageNLists = JsonParser.homeData(pageNJson.toString(),initMap);
					pageDLists = JsonParser.homeData(pageDJson.toString(),initMap);
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", "more");
					map.put("value", "更多");
					// "more" is always the last cell of the main grid. saveSharedPref leaves it
					// out when saving.
					pageNLists.add(map);
					closeProgressDialog();
				} catch (JSONException e) {
				}
			}
		}, "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.in:
			// The button shows its pressed drawable while the fast-new dialog is open; the cancel
			// listener puts the normal one back.
			in.setBackgroundResource(R.drawable.bottom_in_);
			super.showFastNew(this);
			fastNewDialog
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.bottom_left:
			// On the overflow page this button returns to the main page. On the main page it
			// restarts HomeActivity with CLEAR_TOP and a fade.
			if (mainLayout01.getVisibility() == View.GONE) {
				back();
			} else {
				Intent intent = new Intent(getContext(), HomeActivity.class);  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                SysApplication.getInstance().exitAllActivity();
				startActivity(intent);
				 overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}

			break;
		case R.id.bottom_right:
			super.showSearch(this,v);
			break;
		case R.id.back:
			back();
			break;
		}
	}

	private void back() {
		// Reverses the "more" transition. pageStatus goes back to true so "more" can open the
		// overflow page again, and mainBody keeps the measured bodyHeight.
		pageStatus = true;
		back.setVisibility(View.GONE);
		function_button.setVisibility(View.GONE);
		ViewGroup.LayoutParams layoutParamss = mainBody.getLayoutParams();
		layoutParamss.height = bodyHeight;
		mainBody.setLayoutParams(layoutParamss);
		translateAnimation_start_.setDuration(200);
		translateAnimation_end_.setDuration(200);
		mainLayout02.startAnimation(translateAnimation_start_);
		mainLayout01.startAnimation(translateAnimation_end_);
		// Visibility changes right after the animations start; each slide plays on its view as it
		// changes state.
		mainLayout02.setVisibility(View.GONE);
		mainLayout01.setVisibility(View.VISIBLE);
		homeBodyAdapter01.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void FillingBody() {
		bodyGridView01 = (DragGridView) mainLayout01
				.findViewById(R.id.body_gridview);
		bodyGridView02 = (DragGridView) mainLayout02
				.findViewById(R.id.body_gridview);

		// The adapters hold the static lists, so changes made to those lists show after
		// notifyDataSetChanged.
		homeBodyAdapter01 = new HomeBodyAdapter(this, pageNLists, bodyGridView01);
		homeBodyAdapter02 = new HomeBody2Adapter(this, pageDLists, bodyGridView02);

		bodyGridView01.setAdapter(homeBodyAdapter01);
		bodyGridView02.setAdapter(homeBodyAdapter02);
		bodyGridView01.setTag("0"); // 记录是否删除或移动的标志位
		bodyGridView02.setTag("0"); // 记录是否删除或移动的标志位

		/**
		 * 长按拖动GridView后的换位监听回调
		 */
		bodyGridView01.setOnChangeListener(new DragGridView.OnChanageListener() {
			@Override
			public void onChange(int from, int to) {
				// temp keeps the dragged entry before the swaps shift it.
				Map<String, String> temp = pageNLists.get(from);

				String n1 = pageNLists.get(from).get("key").toString();
				String n2 = pageNLists.get(to).get("key").toString();
				// "more" stays the last cell: a drop on it, or a drag of it, changes nothing
				if ("more".equals(n1) || "more".equals(n2)) {
					return;
				}
				// Adjacent swaps move the dragged entry and shift the ones between by one.
				// Example: [A,B,C,D] from 1 to 3 gives [A,C,B,D], then [A,C,D,B]. The set then
				// writes B at index 3, where the swaps already put it.
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(pageNLists, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(pageNLists, i, i - 1);
					}
				}
				pageNLists.set(to, temp);
				saveSharedPref(HomeActivity.this);
				homeBodyAdapter01.notifyDataSetChanged();
			}
		});

		bodyGridView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View views,
					int position, long id) {
				// 触发点击事件，进入不同的跳转到不同的模块
				if ("more".equals(pageNLists.get(position).get("key"))) {
					if (pageStatus == true) {
						pageStatus = false;
						back.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams layoutParamss = mainBody
								.getLayoutParams();
						layoutParamss.height = bodyHeight;
						mainBody.setLayoutParams(layoutParamss);
						translateAnimation_start.setDuration(200);
						translateAnimation_end.setDuration(200);
						mainLayout01.startAnimation(translateAnimation_start);
						mainLayout02.startAnimation(translateAnimation_end);
						mainLayout01.setVisibility(View.GONE);
						mainLayout02.setVisibility(View.VISIBLE);
						homeBodyAdapter02.notifyDataSetChanged();
					}

				} else {

					// A tag other than "0" marks a drag since the last tap, so this tap only
					// resets the tag. The Integer 0 set in the else branch still reads "0" through
					// toString.
					if ("0".equals(bodyGridView01.getTag().toString())) {
						pageStatus = true;
						String class_name = pageNLists.get(position).get("key");
						// The class name is built from the key and toUpperCaseFirstOne(key).
						// "sign" opens an ...AddActivity, and every other key opens a
						// ...ListActivity.
						if (class_name.equals("sign")) {
							class_name = "com.synorix.weldera.android.crm.activity."
									+ class_name
									+ "."
									+ toUpperCaseFirstOne(class_name)
									+ "AddActivity";
						} else {
							class_name = "com.synorix.weldera.android.crm.activity."
									+ class_name
									+ "."
									+ toUpperCaseFirstOne(class_name)
									+ "ListActivity";
						}
						Class<?> cls = null;
						// If no class has that name, the stack trace is printed and nothing is
						// opened.
						try {
							cls = Class.forName(class_name);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							return;
						}
						Intent intent = new Intent(context, cls);
						HomeActivity.this.context.startActivity(intent);
					} else {
						bodyGridView01.setTag(0); // 拖动了GridView后不会进入触发点击事件的
					}

				}

			}
		});

		// No "more" check is needed here, because "more" is added only to pageNLists.
		bodyGridView02.setOnChangeListener(new DragGridView.OnChanageListener() {
			@Override
			public void onChange(int form, int to) {
				Map<String, String> temp = pageDLists.get(form);

				String n1 = pageDLists.get(form).get("key").toString();
				String n2 = pageDLists.get(to).get("key").toString();
				if (form < to) {
					for (int i = form; i < to; i++) {
						Collections.swap(pageDLists, i, i + 1);
					}
				} else if (form > to) {
					for (int i = form; i > to; i--) {
						Collections.swap(pageDLists, i, i - 1);
					}
				}
				pageDLists.set(to, temp);
				saveSharedPref(HomeActivity.this);
				homeBodyAdapter02.notifyDataSetChanged();
			}
		});

		bodyGridView02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// Same tag handling as the main grid, so a drag on the overflow page does not also
				// open a module.
				if ("0".equals(bodyGridView02.getTag().toString())) {
					pageStatus = true;
					String class_name = HomeActivity.pageDLists.get(paramInt)
							.get("key");
					if (class_name.equals("sign")) {
						class_name = "com.synorix.weldera.android.crm.activity."
								+ class_name
								+ "."
								+ toUpperCaseFirstOne(class_name)
								+ "AddActivity";
					} else {
						class_name = "com.synorix.weldera.android.crm.activity."
								+ class_name
								+ "."
								+ toUpperCaseFirstOne(class_name)
								+ "ListActivity";
					}
					Class<?> cls = null;
					try {
						cls = Class.forName(class_name);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						return;
					}
					Intent intent = new Intent(context, cls);
					HomeActivity.this.context.startActivity(intent);
				} else {
					bodyGridView02.setTag(0); // 拖动了GridView后不会进入触发点击事件的
				}

			}

		});

	}

	/**
	 * Rebuilds pageJsons as main keys then overflow keys, skipping "more". Example: main
	 * [customer, order, more] and overflow [sign] store pagen ["customer","order","sign"]. Storing
	 * paged with it lets the next load split at the same place.
	 */
	public static void saveSharedPref(Context context) {
		pageJsons = new JSONArray();
		for (int j = 0; j < pageNLists.size(); j++) {
			if (!"more".equals(pageNLists.get(j).get("key"))) {
				pageJsons.put(pageNLists.get(j).get("key"));
			}
		}
		for (int j = 0; j < pageDLists.size(); j++) {
			pageJsons.put(pageDLists.get(j).get("key"));
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", pageJson.toString());
		map.put("pagen", pageJsons.toString());
		map.put("paged", String.valueOf(pageNum));
		SharedPrefUtil.saveShareMsg(context, "init_home", map);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once, on the first focus change, when the window and its views have been laid out
		// and can be measured.
		if (iii == 0) {
			iii++;
			Display mDisplay = getWindowManager().getDefaultDisplay();
			int H = mDisplay.getHeight();
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;
			View v = getWindow().findViewById(android.R.id.content);
			int contentTop = v.getTop();
			titleHeight = (int) getResources().getDimension(R.dimen.head_b);
			// Example: display height 1920, bottom_a 150, head_b 144 and status bar 72 give
			// bodyHeight 1920 - 150 - 144 - 72 = 1554.
			bodyHeight = (int) (H
					- getResources().getDimension(R.dimen.bottom_a)
					- titleHeight - statusBarHeight);
			int i = contentTop - statusBarHeight;
			width = v.getWidth();

			buttDp = AboutPhone.dip2px(this, 20.0f);

			ViewGroup.LayoutParams layoutParamss = mainBody.getLayoutParams();
			layoutParamss.width = width;
			layoutParamss.height = bodyHeight;
			mainBody.setLayoutParams(layoutParamss);
			// The pages are inflated only after mainBody gets its measured width and height.
			defineView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the overflow page returns to the main page; on the main page it calls the
			// inherited exit().
			if (mainLayout01.getVisibility() == View.GONE) {
				back();
			} else {
				super.exit();
			}

		}
		return false;
	}
}
