/*
 * Shows a paged, searchable contact list with a filter-view chooser and an advanced search.
 * dealProcessLogic posts the row offset hasLoadNum, filterVal, and either the free-text paramstr
 * or the secondColumn criteria to linkman_applist. Its callback reloads spinner_list from
 * "viewlist", appends "mbllist" rows to list and stores count, then calls defineView. defineView
 * builds display names and calls FillingBody, which binds the adapters and toggles load-more.
 * Refresh, search, cancel, spinner changes and advanced-search results reset state and re-enter
 * dealProcessLogic. When the "type" extra is true, the first pass skips the server and hides the
 * spinner.
 */
package com.synorix.weldera.android.crm.activity.linkman;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListBodyAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.SecondColumnActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.SearchBarWidget;
import com.synorix.weldera.android.crm.view.XListView;
import com.weldera.android.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkmanListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,SearchBarWidget.SearListener_{
	private TextView list_text_right;
	private Spinner list_spinner_left;
	private SimpleAdapter sp_adapter_l;
	/**
	 * Counts focus events so resetCenterHeight runs only on the first one, once the layout has
	 * real sizes.
	 */
	int iii;//首次获得焦点时重设中间区域高度
	private XListView mListView;
	private EditText searchEditText;
	private ListBodyAdapter linkmanBodyAdapter;
	private List<Map<String, String>> list,spinner_list;
	/**
	 * Sent as the offset of the next page. It is reset to 0 before a full reload and set to
	 * list.size() in FillingBody.
	 */
	private int hasLoadNum=0;//记录已加载数据个数
	private String paramstr="";
	private Handler mHandler;
	/**
	 * While init_spinner_l is true, the next onItemSelected event is swallowed. That event comes
	 * from setAdapter/setSelection, not from the user.
	 */
	private Boolean init_spinner_l = true,type;//避免控件初始化使select监听生效
	/**
	 * count is the server's total row count. num_l is the spinner position to select, and -1 means
	 * the saved view no longer exists.
	 */
	private int count,num_l;//总条数，当前选定项位置
	private String filterVal="",checklist_l;//筛选视图id
	boolean refresh=false;//刷新标识
	private Map<String, String> checklist;//记录筛选项

	// 高级检索
	private JSONArray secondColumn;
	private boolean secondType = false;
	private final int SECONDCOLUMN_CODE = 100;
	private List<Map<String, String>> secondList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0)).setImageResource(R.drawable.newsearch);
		list = new ArrayList<Map<String, String>>();
		spinner_list = new ArrayList<Map<String, String>>();//spinner列表
		mHandler = new Handler();
		searchEditText.setHint(getString(R.string.search)+in_map.get("linkman"));//检索框hint
	}
	@Override
	protected Context getContext() {
		// Also stores the context field that the listeners and adapters below rely on.
		context = this;
		return this;
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_c);
	}

	@Override
	protected void findViewById() {
		type = getIntent().getBooleanExtra("type", false);
		// With type set no request is made at start, so no progress dialog is opened.
		if(!type)
			showProgressDialog(getString(R.string.dialog_text));
		in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
		bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
		bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);
		list_spinner_left = (Spinner) findViewById(R.id.list_spinner_left);
		list_text_right = (TextView) findViewById(R.id.list_text_right);
		
		// Setting the resource to "f" hides the advanced-search entry.
		if (getString(R.string.second_column).equals("f")) {
			list_text_right.setVisibility(View.GONE);
		}
		
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);

		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);// 标题
		tv.setText(in_map.get("linkman"));
		SearchBarWidget sbw = (SearchBarWidget) findViewById(R.id.list_a_search);
		sbw.setSearListener_(this);
		searchEditText = (EditText) sbw.findViewById(R.id.search_text);//搜索框
		// Restores the filter view id last saved by the spinner listener. A null or empty value
		// leaves filterVal as "", and the server's first view is then used.
		checklist_l = SharedPrefUtil.getShareMsgByName(context, "checklist_info","LinkmanListActivity_l");//得到SharedPreferences中保存的筛选视图ID值 
		if (checklist_l != null && !"".equals(checklist_l)) {
			filterVal = checklist_l;
		}
		
		secondColumn = new JSONArray();
		
	}

	@Override
	protected void defineView() {
		// defineView runs after every response, so the list view is looked up only once.
		if(mListView == null)
			mListView = (XListView) findViewById(R.id.list_b_xListView);//list
		if(type){
			// The flag is consumed on the first pass, so later calls take the data branch and
			// later requests go to the server.
			type = false;
		}
		else {
			if(spinner_list.size()>0){
				for(Map<String, String> mp : list){//存拼合的name
					// myName joins name and customerName with two spaces only when both are
					// non-empty. For example, "Ann" and "Corp" become "Ann  Corp", while "Ann"
					// with an empty customerName stays "Ann". Every row is recomputed on each
					// call, including rows from earlier pages.
					mp.put("myName", JsonParser.getMapStr(mp, "name") + (JsonParser.getMapStr(mp, "name").equals("") || JsonParser.getMapStr(mp,"customerName").equals("")?"":"  ")+ JsonParser.getMapStr(mp, "customerName"));
				}
				// Looks up the last used view id in spinner_list and overrides the position set in
				// the callback. filterVal is restored only when the id is found.
				num_l = JsonParser.toNum(checklist_l, spinner_list);//保存上次打开时用的filterVal值所在spinner列表中的位置（列表名和view_id集合，视图id）
				if (num_l != -1) {
					filterVal = checklist_l;// 恢复筛选视图ID
				}

				FillingBody();
				
			}else{
				// No filter views were returned, as after a "noView" response, so an error image
				// is shown instead of the list.
				addImage(mainBody, R.drawable.check_errer,true);
			}
		}
		
	}
	/*绑定点击事件*/
	@Override
	protected void setListener() {
		in.setOnClickListener(this);
		bottom_right.setOnClickListener(this);
		bottom_left.setOnClickListener(this);
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		list_text_right.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(mETCommentContent);//搜索框监听事件
		//筛选列表
		list_spinner_left.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, android.view.View view, int position,long id) {
				// Each selected item's text is forced to a single ellipsized line with left
				// padding so long view names fit the spinner.
				TextView tv = (TextView) view;
				tv.setSingleLine(true);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLines(1);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setPadding(AboutPhone.dip2px(context, 5f), 0, 0, 0);

				// Consumes the selection event fired by setAdapter/setSelection in FillingBody,
				// which would otherwise start a reload loop.
				if (init_spinner_l) {
					init_spinner_l = !init_spinner_l;
				} else {
					showProgressDialog(getString(R.string.dialog_text));
					// A new filter view means a full reload, so the offset, rows and pull-load
					// state are reset before the request.
					hasLoadNum = 0;//初始化已加载数据数
					
					list.clear();//清空数据list
					if(linkmanBodyAdapter!=null)
						linkmanBodyAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
					
					// The filter value is the "id" of the chosen view, and it is persisted so the
					// next launch reopens the same view.
					filterVal = spinner_list.get(position).get("id");

					// 保存筛选视图ID
					checklist = new HashMap<String, String>();
					checklist.put("LinkmanListActivity_l", filterVal);
					SharedPrefUtil.saveShareMsg(context, "checklist_info", checklist);
					
					// Changing the view drops any advanced-search criteria.
					secondType = false;

					dealProcessLogic();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void dealProcessLogic() {
		if (type) {
			list_spinner_left.setVisibility(View.INVISIBLE);
			defineView();
		} else {
			list_spinner_left.setVisibility(View.VISIBLE);
			ykRequest.setContext(context);
			// Free text and advanced criteria are exclusive. In advanced mode paramstr is sent
			// empty; otherwise secondColumn is sent as an empty array "[]".
			if (secondType) {
				params.put("paramstr", "");
				params.put("secondColumn", secondColumn.toString());
			} else {
				params.put("paramstr", paramstr);
				params.put("secondColumn", "[]");
			}

			params.put("hasLoadNum", hasLoadNum);
			params.put("filterVal", filterVal);
			// Keeps checklist_l equal to the filter actually sent, so defineView can find its
			// spinner position.
			checklist_l = filterVal;
			ykRequest.setParams(params);
			ykRequest.setUrl(R.string.linkman_applist);
			getDataFromServer(ykRequest, new DataCallback<Object>() {
				@Override
				public void processData(Object resultObject, boolean resultBoolean) {
					try {
						// "noView" means no filter views exist. Only spinner_list is cleared and
						// list and count are left untouched, so defineView shows the error image.
						if (new JSONObject(resultObject.toString()).getString("resultData_for_app").equals("noView")) {
							spinner_list.clear();
						} else {
							JSONArray ja=new JSONArray();
							ja=(JSONArray) JsonParser.parserJsonData(resultObject.toString(), "viewlist");//视图列表
							if (spinner_list.size() > 0) {
								spinner_list.clear();
							}
							spinner_list.addAll(JsonParser.getlistForJson(ja.toString()));// 筛选视图列表
							
							num_l = 0;
							
							// "hasDeleted" means the saved view is gone, so num_l becomes -1 and
							// FillingBody selects position 0. With no saved filter, the first
							// view's id becomes the current one.
							if (new JSONObject(resultObject.toString()).getString("resultData_for_app").equals("hasDeleted")) {
								num_l = -1;//选定位置为-1
							} else if ("".equals(filterVal)) {
								checklist_l = spinner_list.get(0).get("id");
							} else {
								checklist_l = filterVal;
							}
							
							
							JSONArray ja1=new JSONArray();
							
							
							ja1=(JSONArray) JsonParser.parserJsonData(resultObject.toString(), "mbllist");//联系人列表
							// Rows are cleared only once new data has arrived, so a refresh keeps
							// old rows visible until then. Without refresh, each page is appended.
							if(refresh){
								list.clear();//list数据初始化
								refresh=false;//恢复刷新标识默认值
							}
							list.addAll(JsonParser.getlistForJson(ja1.toString()));// 填充数据
							
							count=(Integer) JsonParser.parserJsonData(resultObject.toString(), "count");//总条数
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
						return;
					}

					defineView();
						
				}
			},"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_left:
			toHomeActivity();
			break;
		case R.id.bottom_right:
			popupSearch = super.showSearch(this, v);
			break;
		case R.id.list_text_right:
			intent = new Intent(this, SecondColumnActivity.class);
			intent.putExtra("ModulName", "linkman");
			intent.putExtra("secondColumn", secondColumn.toString());
			// The current criteria are passed so the advanced-search screen can show them. Its
			// answer arrives in onActivityResult with SECONDCOLUMN_CODE.
			startActivityForResult(intent, SECONDCOLUMN_CODE);

			break;
		case R.id.back:
			finish();
			break;
		case R.id.in:
			// The button stays highlighted while the quick-create dialog is open, and cancelling
			// the dialog restores it.
			in.setBackgroundResource(R.drawable.bottom_in_);
			fastNewDialog = super.showFastNew(LinkmanListActivity.this);
			fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
		case R.id.function_button:
			startActivity(new Intent(this,LinkmanAddActivity.class));
			break;
		

		default:
			break;
		}

	}
	/**
	 * 监听Activity窗体的变化
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (iii == 0) {
			iii++;
			super.resetCenterHeight(mainBody);
		}
	}
	public void FillingBody() {
		// spinner
		if (sp_adapter_l == null) {
			// The spinner adapter is created once over spinner_list. Later calls re-attach it with
			// init_spinner_l set, so the selection event they trigger does not reload data.
			sp_adapter_l = new SimpleAdapter(this, spinner_list,R.layout.layout_list_spinner_item, new String[] { "title" },new int[] { R.id.spinner_title });
			list_spinner_left.setAdapter(sp_adapter_l);
			list_spinner_left.setSelection(num_l == -1 ? 0 : num_l);
		} else {
			init_spinner_l = true;
			list_spinner_left.setAdapter(sp_adapter_l);
			if (num_l == -1) {
				list_spinner_left.setSelection(0);
			} else {
				list_spinner_left.setSelection(num_l);
			}
		}

		if (linkmanBodyAdapter == null) {
			// The adapter is built with the current paramstr. Search and cancel null
			// linkmanBodyAdapter so it is rebuilt with the new text.
			linkmanBodyAdapter = new ListBodyAdapter(this, list,paramstr,"myName",mListView.getHeight());
			mListView.setAdapter(linkmanBodyAdapter);
			mListView.setXListViewListener(this);
			mListView.setOnItemClickListener(itemClick);
			//滚动到底部时加载更多
			AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
					// Loads more when scrolling stops on the last item, the server has more rows
					// and at least one row is loaded. With count 45 and hasLoadNum 20 this fires.
					// count is then set to 0, so another stop at the bottom sends no second
					// request until the response restores count.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == view.getCount()-1 && count>hasLoadNum && hasLoadNum>0) {
						count=0;
						onLoadMore();
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
				}
			};
			mListView.setOnScrollListener(loadListener);
		} else {
			linkmanBodyAdapter.notifyDataSetChanged();
		}
		
		// Becomes the next offset: after pages of 20 and 20 rows it is 40.
		hasLoadNum=list.size();
		
		if(count>hasLoadNum){
			// Pull-up loading stays enabled only while the server reports more rows than are held.
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
		}
		
		closeProgressDialog();
		onLoad();
		if(list!=null&&list.size()>0){
			mListView.setBackgroundResource(R.color.main_bgc);//恢复列表背景
		}else{
			// An empty result gets a single null placeholder after hasLoadNum is taken, so the
			// offset stays 0. onItemClick and onRefresh check for this null entry.
			list.add(null);
			linkmanBodyAdapter.notifyDataSetChanged();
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
	
	private TextView.OnEditorActionListener mETCommentContent = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action is handled, and returning false leaves default
			// handling in place.
			if(actionId == EditorInfo.IME_ACTION_SEARCH){// 搜索
				showProgressDialog(getString(R.string.dialog_text));
				paramstr = v.getText().toString();// 检索字段
				// Nulling the adapter makes FillingBody build a new one with the new search text.
				linkmanBodyAdapter=null;
				hideKeyboard();// 隐藏键盘
				secondType = false;// 关闭高级检索
				onRefresh();
			}
			return false;
		}
	};
	@Override
	public void onLoadMore() {
		dealProcessLogic();//加载更多
	}
	@Override
	public void onRefresh() {//刷新
		hasLoadNum = 0;//初始化已加载
		refresh=true;//刷新标识
		// The dialog is opened here only when the list holds just the empty placeholder.
		if(list.size()>0 && list.get(0)==null){
			showProgressDialog(getString(R.string.dialog_text));
		}
		
		dealProcessLogic();
	}
	/*点击事件*/
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Position 0 is skipped and rows are offset by one, so row i of list sits at position
			// i + 1. The null placeholder opens nothing.
			if (position==0) {
				return;
			}
			if(list.get(position-1)!=null){
				Intent intent = new Intent(context,LinkmanViewActivity.class);
				intent.putExtra("id", list.get(position-1).get("id"));
				startActivity(intent);
			}
		}
	};
	/**
	 * 收起软键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		searchEditText.clearFocus();
		searchEditText.setFocusable(false);
	}
	@Override
	public void onSearChancel() {
		// Cancelling clears the text and the rows, then reloads from offset 0 without a filter
		// string.
		paramstr = "";
		list.clear();
		if(linkmanBodyAdapter!=null)
			linkmanBodyAdapter.notifyDataSetChanged();
		
		linkmanBodyAdapter=null;
		searchEditText.setText("");
		hideKeyboard();// 隐藏键盘
		onRefresh();
		super.showProgressDialog(getString(R.string.dialog_text));
	}
	
	/*
	 * 处理高级检索结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == SECONDCOLUMN_CODE) {
			showProgressDialog(getString(R.string.dialog_text));
			// The "type" extra switches advanced search on or off for the following requests.
			secondType = data.getBooleanExtra("type", false);
			secondList = JsonParser.getlistForJson(data.getStringExtra("secondData"));

			secondColumn = new JSONArray();

			// Rebuilds secondColumn, turning each row into
			// {"column":{"columnName","columnType"},"value":[...]}. For example, columnName
			// "city", type "text" and value "[\"X\"]" give
			// {"column":{"columnName":"city","columnType":"text"},"value":["X"]}. If value does
			// not parse, an empty array is kept and the entry is still added.
			for (int i = 0; i < secondList.size(); i++) {
				JSONObject mapColumn = new JSONObject();
				JSONObject mapValue = new JSONObject();
				JSONArray listValue = new JSONArray();
				try {
					mapColumn.put("columnName", secondList.get(i).get("columnName"));
					mapColumn.put("columnType", secondList.get(i).get("columnType"));
					listValue = new JSONArray(secondList.get(i).get("value"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					mapValue.put("column", mapColumn);
					mapValue.put("value", listValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				secondColumn.put(mapValue);
			}
			// Reloads from the first page with the new criteria.
			onRefresh();//触发刷新
		}
	}
}
