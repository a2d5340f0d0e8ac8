/*
 * Shows the memos attached to one parent record, lets the user add a memo through the
 * RecordEditText at the bottom, and lets the author of a memo select and delete their own memos.
 * Data flows through dealProcessLogic: initUrl puts the parent ID, the model and the hasLoadNum
 * offset into the shared params, the server reply fills list and count, and defineView rebinds the
 * X_ListView and decides whether paging stays enabled. Pull-to-refresh (onRefresh) and paging
 * (loadListener and onLoadMore) both end in dealProcessLogic, and the refresh flag tells the two
 * apart. Selection is kept both in checkmap and in a "check" key inside each row map, and the
 * header's function button shows a delete label only while checkmap is non-empty. A side
 * navigation list and left/right pushes replace this activity with a sibling child view chosen
 * from sonmodullist.
 */
package com.synorix.weldera.android.crm.activity.memo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.MemoAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.utils.ClickUtils;
import com.synorix.weldera.android.crm.view.RecordEditText;
import com.synorix.weldera.android.crm.view.X_ListView;
import com.weldera.android.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备忘录列表的activity
 */
public class MemoChildViewActivity extends BaseActivity implements View.OnClickListener, RecordEditText.RecordListener_,
		X_ListView.IX_ListViewListener_ {

	private String oid;
	/**
	 * Memo rows bound to xlistview, with the newest first after addMemo. A single null entry
	 * stands for an empty list, and list index i is shown at list position i + 1.
	 */
	private List<Map<String, String>> list;
	private String cid;
	private String mainModul;
	private String mainName, cname;
	private String id;
	private Intent intent;
	private ImageView navigation_button;
	private LinearLayout mainBody;
	// 已经加载的个数
	private int hasLoadNum = 0;
	private SimpleAdapter sa;
	private ListView navigation_list;
	private RecordEditText re;
	private MemoAdapter recordAdapter;
	private X_ListView xlistview;
	private Handler mHandler;
	private int num = -1; // 当前sonmodul在列表中的位置
	private String userId; // 记录当前登录的用户的ID号，在长按删除的时候遍历list，如果userId相同，则给checkmap添加
	/**
	 * Keys are the IDs of the selected memos; the Integer values are always 0 and only the keys
	 * are read.
	 */
	private Map<String, Integer> checkmap;
	private int count; // 记录list的总个数 ， 用于加载
	/**
	 * Message 1 is posted by the function button click with a 500 ms delay and runs deleteMemo on
	 * the main thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				deleteMemo();
				break;
			default:
				break;
			}
		}
	};
	// 是否刷新（true/false）,
	boolean refresh = false;

	private List<Map<String, String>> functionList;
	private String sonmodu;
	/**
	 * Sibling sub-modules parsed from the "sonmodu" extra. Each map's "key" picks the target class
	 * in toIn, and its "value" is the title and the navigation label.
	 */
	private List<Map<String, String>> sonmodullist;
	/**
	 * Shared by toShow and toDismiss, which set the duration again on each use: 300 ms to show the
	 * list, 200 ms to hide it.
	 */
	Animation alphaAnimation = new AlphaAnimation(1, (float) 0.1); // 由淡入淡出
	Animation alphaAnimation_ = new AlphaAnimation((float) 0.1, 1); // 由淡入淡出
	// 当前类的名字，用于跳转下一个和上一个
	private String class_name = "";

	/**
	 * Transition used by toIn. onPushRight switches it to the right-slide pair before moving to
	 * the previous sub-module.
	 */
	int push_in = R.anim.push_left_in;
	int push_out = R.anim.push_left_out;
	/**
	 * The "删除" label is created once here, and the long-click listener adds it to function_button
	 * only when the first memo is selected.
	 */
	private TextView lineTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<Map<String, String>>();
		checkmap = new HashMap<String, Integer>();
		// re, sonmodullist and navigation_button are read right after super.onCreate, so
		// findViewById must already have assigned them by this point.
		re.setRecordListener_(this);
		mHandler = new Handler();
		// Compared with each row's "userID" so that only the current user's memos can be selected
		// for deletion.
		userId = SharedPrefUtil.getShareMsgByName(context,
				"user_info", "uid"); // 获取当前登录用户的ID，用于判断能否删除记录

		if (sonmodullist.size() > 0) {
			initNavigation(sonmodullist, "value");
		} else {
			navigation_button.setVisibility(View.GONE);
		}

		// The header's function area starts empty; the delete label appears only while a selection
		// exists.
		function_button.removeAllViews();

		function_button.setPadding(AboutPhone.dip2px(this, 10), 0,
				AboutPhone.dip2px(this, 10), 0);
		lineTv = new TextView(context);
		lineTv.setText("删除");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
	}

	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_record);
	}

	@Override
	protected void findViewById() {
		// This dialog is closed by defineView one second after the first list is bound.
		showProgressDialog(getString(R.string.dialog_text));
		intent = getIntent();
		// 获取客户ID
		if (cid == null) {
			cid = intent.getStringExtra("cid");
			oid = intent.getStringExtra("oid");
		}
		// 获取主体ID
		if (id == null) {
			id = intent.getStringExtra("id");
		}
		// 获取主窗体模块
		if (mainModul == null) {

			mainModul = intent.getStringExtra("mainModul");
		}

		// 获取主窗体名称
		if (mainName == null) {
			mainName = intent.getStringExtra("name");
			cname = intent.getStringExtra("cname");
		}
		// 获取位置
		if (num == -1) {
			// The position defaults to 0 when the extra is absent. The -1 sentinel makes sure it
			// is read only once.
			num = intent.getIntExtra("position", 0);
		}

		if (functionList == null) {
			functionList = super.initfunction(mainModul);
		}
		// sonmodullist is built from the JSON string in "sonmodu" using in_map, and the same
		// string is passed on unchanged to siblings in toIn.
		if (sonmodullist == null) {
			try {
				sonmodu = intent.getStringExtra("sonmodu");
				sonmodullist = JsonParser
						.toFunction(context,
								JsonParser.getJsonForArraylist(sonmodu),
								in_map);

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
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		// The title is set only when the position exists in sonmodullist; otherwise it keeps its
		// layout text.
		if (num < sonmodullist.size()) {
			tv.setText(sonmodullist.get(num).get("value"));
		}

		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
		re = (RecordEditText) findViewById(R.id.record_edittext);
		xlistview = (X_ListView) findViewById(R.id.xlistview);

	}

	@Override
	protected void defineView() {
		// This runs after every successful fetch, so each page or refresh gets a new adapter over
		// the same list.
		recordAdapter = new MemoAdapter(this, list, xlistview.getHeight());
		xlistview.setXListViewListener(this);
		xlistview.setAdapter(recordAdapter);
		xlistview.setOnItemClickListener(itemClick);
		xlistview.setOnScrollListener(loadListener);

		// hasLoadNum是在滑动vistview的时候加载下一页数据
		hasLoadNum = list.size();
		// Paging stays enabled only while the server total exceeds what is loaded. For example,
		// count 25 with 20 rows keeps it on, and 25 with 25 turns it off.
		if (count > hasLoadNum) {
			xlistview.setPullLoadEnable(true);
		} else {
			xlistview.setPullLoadEnable(false);
		}
		onLoad();
		if (progressDialog.isShowing()) {
			// The dialog closes after a 1000 ms delay rather than right away.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeProgressDialog();
				}
			}, 1000);
		}
		// hasLoadNum was taken before this line, so the null placeholder is never counted as a
		// loaded memo.
		if (list == null || list.size() <= 0) {
			list.add(null);
			recordAdapter.notifyDataSetChanged();
		} else {
			xlistview.setBackgroundResource(R.color.main_bgc);
		}
	}

	@Override
	protected void setListener() {
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		back.setOnClickListener(this);
		navigation_button.setOnClickListener(this);

		// Any touch on the list makes the input read-only, and returning false lets the list still
		// handle the touch.
		xlistview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				re.setTextEditable(false);
				return false;
			}
		});

		xlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and rows are read at position - 1. The null placeholder
				// and other users' memos cannot be selected.
				if (position != 0 && list.get(position - 1) != null
						&& userId.equals(list.get(position - 1).get("userID"))) {
					// On the first selection, the delete label and the click listener are attached
					// before the toggle adds the ID.
					if (checkmap.size() <= 0) {
						function_button.addView(lineTv, LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT);
						function_button.setOnClickListener(MemoChildViewActivity.this);
					}

					// The row's image shows record_check_ when the memo becomes selected and
					// record_check when it is cleared.
					if (updataCheckList(list.get(position - 1).get("ID"),
							position - 1)) {
						((ImageView) view.findViewById(R.id.image_button))
								.setImageResource(R.drawable.record_check_);
					} else {
						((ImageView) view.findViewById(R.id.image_button))
								.setImageResource(R.drawable.record_check);
					}
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

	}

	/**
	 * 切换item的选中状态，返回该item是否被选中
	 * 
	 * @param id
	 * @param position
	 */
	private boolean updataCheckList(String id, int position) {
		// If the ID is already selected, it is removed together with the row's "check" key. When
		// the last one goes, the delete label and listener are taken away. Otherwise the ID is
		// added and the method returns true.
		boolean cbool = false;
		if (checkmap.get(id) != null) {
			checkmap.remove(id);
			list.get(position).remove("check");
			if (checkmap.size() == 0) {
				function_button.removeAllViews();
				function_button.setOnClickListener(null);
			}
		} else {
			checkmap.put("" + id, 0);
			list.get(position).put("check", "0");
			cbool = true;
		}
		return cbool;

	}

	@Override
	protected void dealProcessLogic() {
		initUrl();

		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The reply must carry "count" (the server total) and "mbllist" (this page of
				// memos).
				JSONArray jsonobj = new JSONArray();
				try {
					// 获取计数
					count = (Integer) JsonParser.parserJsonData(
							paramObject.toString(), "count");
					// 获取列表
					jsonobj = (JSONArray) JsonParser.parserJsonData(
							paramObject.toString(), "mbllist");
					// On a refresh, the old rows and the selection are dropped before the new
					// first page is appended; otherwise the page is appended after the existing
					// rows.
					if (refresh) {
						list.clear();
						checkmap = new HashMap<String, Integer>();
						function_button.removeAllViews();
						function_button.setOnClickListener(null);
						refresh = false;
					}

					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure the refresh or load indicators stop and the current rows
					// stay, without calling defineView.
					onLoad();
					return;
				}
				defineView();
			}
		}, "");
	}

	/**
	 * The shared params map is also used by addMemo and deleteMemo. hasLoadNum is sent as the
	 * offset of the next page, so it is 0 after onRefresh.
	 */
	private void initUrl() {
		ykRequest.setContext(context);
		params.put("parentEntityID", id);
		params.put("parentModelID", toEnum(mainModul));
		// 已经加载数量
		params.put("hasLoadNum", hasLoadNum);
		ykRequest.setUrl(R.string.memo_applist);
		ykRequest.setParams(params);

	}

	@Override
	public void onClick(View v) {
		// Every click except the navigation button first closes the navigation list if it is open.
		if (v.getId() != R.id.navigation_button) {
			toDismiss();
		}
		switch (v.getId()) {
		// 底部导航
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);

			break;
		// 打开客户详情
		case R.id.appview_text_1:
			// The clicked view's tag holds the customer ID that is passed as "id".
			Intent intent = new Intent(context,
					  CustomerViewActivity.class);
			intent.putExtra("id", v.getTag().toString());
			startActivity(intent);
			break;
		// The list is shown only when there are sub-modules to list.
		case R.id.navigation_button: { // 导航切换
			if (sonmodullist != null && sonmodullist.size() > 0) {
				toShow();
			}
			break;
		}
		// 返回
		case R.id.back:
			re.setTextEditable(false);
			toFinish();
			break;

		// The button keeps its pressed background until the quick-create dialog is cancelled.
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
			// 防止重复点击
			if (!ClickUtils.isFastDoubleClick()) {
				showProgressDialog(getString(R.string.dialog_text));
				// A pending message 1 is removed first, so rapid clicks leave one deletion queued,
				// run 500 ms after the last accepted click.
				handler.removeMessages(1);
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessageDelayed(msg, 500);
			}
			break;
		}

	}

	/**
	 * Makes the center-height reset run only on the first focus change.
	 */
	int centerResetCount = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (centerResetCount == 0) {
			centerResetCount++;
			super.resetCenterHeight(mainBody);
		}
	}

	/**
	 * The text is sent with the parent ID and model. A reply whose "resultData_for_app" is
	 * "mblbacklist" carries the saved memo under "memo".
	 */
	private void addMemo(String content) {
		ykRequest.setContext(context);
		params.put("parentEntityID", id);
		params.put("parentModelID", toEnum(mainModul));
		params.put("content", content);
		ykRequest.setUrl(R.string.memo_appsave);
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				try {
					JSONObject jb = new JSONObject(paramObject.toString());
					String flag = jb.getString("resultData_for_app");
					if (flag.equals("mblbacklist")) {
						JSONObject jsonobj = (JSONObject) JsonParser.parserJsonData(
								paramObject.toString(), "memo");

						// If the list was empty or showed the placeholder, the list background
						// switches to the normal colour.
						if (list.size() == 0 || list.get(0) == null) {
							xlistview.setBackgroundResource(R.color.main_bgc);
						}
						if (!list.isEmpty() && list.get(0) == null) {
							list.clear();
						}
						// The new memo goes to the top, so existing rows move down by one index.
						list.add(0, JsonParser.getMapForJson(jsonobj.toString()));
						// Both counters grow by one so the next page offset stays aligned. For
						// example, 20 loaded of 25 becomes 21 of 26.
						hasLoadNum++;
						count++;
						// A new adapter is bound instead of calling notifyDataSetChanged on the
						// old one.
						recordAdapter = new MemoAdapter(
								MemoChildViewActivity.this, list,
								xlistview.getHeight());
						xlistview.setXListViewListener(MemoChildViewActivity.this);
						xlistview.setAdapter(recordAdapter);
						xlistview.setOnItemClickListener(itemClick);
						xlistview.setOnScrollListener(loadListener);
						// 清空输入框
						re.deleText();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, getString(R.string.dialog_text));
	}

	/**
	 * 删除备忘录
	 */
	private void deleteMemo() {
		// The delete label is removed before the request, so it cannot be clicked twice for the
		// same selection.
		function_button.removeAllViews();
		function_button.setOnClickListener(null);
		Set<String> s = checkmap.keySet();
		String str = "";
		Iterator<String> it = s.iterator();
		// IDs are joined with a trailing comma that is then cut off. For example, "12" and "15"
		// give "12,15,", then "12,15", in HashMap iteration order.
		while (it.hasNext()) {
			str = str + it.next() + ",";
		}
		params.put("ids", str.substring(0, str.length() - 1));
		ykRequest.setUrl(R.string.memo_appdelete);
		ykRequest.setParams(params);

		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// Whatever the reply, the list is reloaded from offset 0, which also clears the
				// selection.
				onRefresh();
			}
		}, "");
	}

	/**
	 * 初始化右侧navigation
	 */
	private void initNavigation(List<Map<String, String>> list, String titleName) {
		// The adapter is built only once; later calls leave the list unchanged.
		if (sa == null) {
			sa = new SimpleAdapter(this, list, R.layout.layout_navigation_item,
					new String[] { titleName }, new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(function_itemClick);
		}
	}

	private void toDismiss() {

		// A GONE navigation button means the list is showing. The list hides at once, and the
		// button fades back in when the fade-out ends.
		if (navigation_button.getVisibility() == View.GONE) {
			alphaAnimation.setDuration(200);// 设置动画持续时间
			alphaAnimation_.setDuration(200);// 设置动画持续时间
			// 去掉监听事件，防止重复点击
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
	 * The button fades out first. The list's click listener is attached only when it becomes
	 * visible at the animation's end.
	 */
	private void toShow() {

		alphaAnimation.setDuration(300);// 设置动画持续时间
		alphaAnimation_.setDuration(300);// 设置动画持续时间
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

	// 返回：先收起导航，再取消选中，最后关闭页面
	private void toFinish() {
		if (navigation_list.getVisibility() == View.VISIBLE) {
			toDismiss();
		} else {
			if (checkmap.size() > 0) {
				checkmap = new HashMap<String, Integer>();
				function_button.removeAllViews();
				function_button.setOnClickListener(null);

				// Removing every "check" key makes the rows redraw unselected after
				// notifyDataSetChanged.
				for (Map<String, String> map : list) {
					if (map.get("check") != null) {
						map.remove("check");
					}
				}
				recordAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same staged close as the back button. super.onKeyDown is not
		// called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toFinish();
		}
		return false;
	}

	/**
	 * 导航监听
	 */
	AdapterView.OnItemClickListener function_itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long ids) {
			// The navigation list closes before moving to the chosen sub-module.
			toDismiss();
			// 进入下一层
			toIn(position);

		}
	};

	/**
	 * 滑动时动态加载数据的监听
	 */
	AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading starts only when scrolling has stopped with the last row visible. hasLoadNum
			// > 0 keeps it from firing before the first page.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
				// 当前的数量比后台返回的数量要大且已经加载过
				if (count > hasLoadNum && hasLoadNum > 0) {
					// Setting count to 0 blocks another trigger until the reply restores the
					// server total.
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

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A plain tap toggles a memo only while selection mode is active, started by a long
			// press on one of the user's own memos.
			if (position != 0) {
				if (list.get(position - 1) != null) {
						if (userId.equals(list.get(position - 1).get("userID"))) {
							if (checkmap.size() > 0) {
								if (updataCheckList(list.get(position - 1).get("ID"),
										position - 1)) {
									((ImageView) view.findViewById(R.id.image_button))
											.setImageResource(R.drawable.record_check_);
								} else {
									((ImageView) view.findViewById(R.id.image_button))
											.setImageResource(R.drawable.record_check);
								}
							}
						}
				}

			}
		}
	};

	/**
	 * Stops both pull indicators; the null check covers calls made before the list view is found.
	 */
	private void onLoad() {

		if (xlistview != null) {
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
			xlistview.setRefreshTime("刚刚");
			xlistview.setToT();
		}
	}

	@Override
	public void onRefresh() {
		// A zero offset and the refresh flag make dealProcessLogic replace the rows instead of
		// appending.
		hasLoadNum = 0;
		refresh = true;
		// With only the placeholder shown there is no pull indicator, so a progress dialog is
		// shown instead.
		if (list.size() > 0 && list.get(0) == null)
			showProgressDialog(getString(R.string.dialog_text));

		dealProcessLogic();
	}

	@Override
	public void onLoadMore() {
		// This reuses the current hasLoadNum, which defineView set to the number of rows already
		// loaded.
		dealProcessLogic();

	}

	/**
	 * The two activity keys and "approvalProcess" use fixed packages. Any other key is also used
	 * as the package name, so "memo" resolves inside
	 * com.synorix.weldera.android.crm.activity.memo.
	 */
	private void toIn(int num) {
		String str = sonmodullist.get(num).get("key");
		if (str.equals("undoneActivity") || str.equals("doneActivity")) {
			class_name = "com.synorix.weldera.android.crm.activity.activity."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		} else if (str.equals("approvalProcess")) {
			class_name = "com.synorix.weldera.android.crm.activity.approval."
					+ toUpperCaseFirstOne(str) + "ChildViewActivity";
		} else {
			class_name = "com.synorix.weldera.android.crm.activity." + str
					+ "." + toUpperCaseFirstOne(str) + "ChildViewActivity";
		}
		Class<?> mClass = null;
		try {
			// If no class matches, the method returns before changing num or finishing this
			// activity.
			mClass = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// The same extras are passed on so the sibling reads the parent context and its own
		// position with these keys.
		this.num = num;
		Intent intent = new Intent(context, mClass);
		intent.putExtra("cid", cid);
		intent.putExtra("oid", oid);
		intent.putExtra("id", id);
		intent.putExtra("name", mainName);
		intent.putExtra("cname", cname);
		intent.putExtra("sonmodu", sonmodu);
		intent.putExtra("mainModul", mainModul);
		intent.putExtra("position", num);
		// This activity is finished before the sibling starts, so moving between sub-modules never
		// stacks screens.
		finish();
		context.startActivity(intent);
		overridePendingTransition(push_in, push_out);
	}

	@Override
	public void onPushRight() {
		// This steps to the previous sub-module and does nothing at the first one.
		if (num != 0) {
			push_in = R.anim.push_right_in;
			push_out = R.anim.push_right_out;
			toIn(num - 1);
		}
	}

	@Override
	public void onPushLeft() {
		// This steps to the next sub-module and does nothing at the last one.
		if (num + 1 < sonmodullist.size()) {
			push_in = R.anim.push_left_in;
			push_out = R.anim.push_left_out;
			toIn(num + 1);
		}
	}

	@Override
	public void onDismiss() {
		// A dismiss from RecordEditText closes the navigation list the same way a click does.
		toDismiss();
	}

	@Override
	public void onSearChancel() {
		// When isEmoStr returns true for the text, a toast is shown and nothing is sent; otherwise
		// the memo is saved.
		if (isEmoStr(re.getData())) {

			Toast.makeText(context, getString(R.string.activity_error_str),
					Toast.LENGTH_SHORT).show();
		} else {
			addMemo(re.getData());
		}
	}
}
