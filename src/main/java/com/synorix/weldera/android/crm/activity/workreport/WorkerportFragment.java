/*
 * Shows a pageable list of work reports for the date range held in static fields of
 * WorkreportListActivity, and lets the user reply to a report. onCreateView seeds the lists from
 * the arguments. toMain then shows cached rows from WorkreportListActivity.checkData, or asks the
 * server through toService. A fresh response holds every matching id ("idlist") plus the first
 * rows ("mbllist"), and later onLoadMore requests send the next ids as "idin". Every request runs
 * as a BaseTask on the ThreadPoolManager pool and posts a result code to a BaseHandler. The
 * handler closes the progress dialog and calls the caller's DataCallback.
 */
package com.synorix.weldera.android.crm.activity.workreport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.app.LoginActivity;
import com.synorix.weldera.android.app.SysApplication;
import com.synorix.weldera.android.crm.Adapter.WorkreportAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.NoneActivity;
import com.synorix.weldera.android.crm.model.Request;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.synorix.weldera.android.crm.utils.ThreadPoolManager;
import com.synorix.weldera.android.crm.view.CollapsibleTextView;
import com.synorix.weldera.android.crm.view.FastNewDialog;
import com.synorix.weldera.android.crm.view.XListView;
import com.weldera.android.DialogUtil;
import com.weldera.android.ModulUtil;
import com.weldera.android.ReadConf;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerportFragment extends Fragment implements
		XListView.IXListViewListener {
	
	/**
	 * Sent as "postTime" with each list request. It is 1 for a fresh load or refresh, and mainInfo
	 * sets it to 2 once rows are shown, so onLoadMore requests carry 2.
	 */
	private int postTime = 1;
	private Map<String, Object> params;
	private Request ykRequest = new Request();
	private JSONObject jsons;
	/**
	 * Guards against starting a second load-more while one is running. The scroll listener clears
	 * it, and BaseHandler and the list callback set it back to true.
	 */
	private boolean loadType = true;
	private View view;
	private XListView listview;
	/**
	 * Rows loaded so far; the adapter shares this instance, so it must be changed in place
	 * (clear/addAll) rather than replaced.
	 */
	private List<Map<String, String>> list;
	/**
	 * Every id for the current date range; its size against list's size decides whether more pages
	 * exist.
	 */
	private List<Map<String, String>> idins;
	private WorkreportAdapter wrkreportAdapter;
	private Bundle b;
	private int hasLoadNum;
	private int count;
	/**
	 * Null on refresh, so no "idin" is sent; on load-more it holds the comma-joined ids of the
	 * next page.
	 */
	private String idin;
	protected ProgressDialog progressDialog;
	private ThreadPoolManager threadPoolManager;
	private Dialog dialog;
	private String content;
	private LinearLayout reply;
	private CollapsibleTextView cview;
	/**
	 * Index into list of the row whose reply link was tapped, taken from that row view's id;
	 * showToast writes the new reply into this row.
	 */
	private int numPosition;
	private String msg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_worklist, container, false);
		initData();
		initView();
		// When the "pagenum" argument equals 30, the fragment loads from the server at once,
		// skipping the cache. The value is then set to -1 in the same arguments bundle, so
		// recreating the view does not load again.
		if (b.getInt("pagenum") == 30) {
			toMain(false);
			b.putInt("pagenum", -1);
		}
		return view;
	}

	/**
	 * Dropping the adapter makes mainInfo build a new one. With type true and a cache entry for
	 * the current range, rows come from the cache with no request; otherwise the server is asked,
	 * with a progress dialog.
	 */
	public void toMain(boolean type) {
		this.postTime = 1;
		this.wrkreportAdapter = null;
		if (type && toCheck()) {
			mainInfo();
		} else {
			this.toService(getString(R.string.dialog_text));
		}
	}

	/**
	 * The date range is read from WorkreportListActivity's static fields at call time, so a
	 * changed range takes effect on the next request.
	 */
	private void toService(String msg) {
		ykRequest = new Request();
		params = new HashMap<String, Object>();
		ykRequest.setContext(getActivity());
		ykRequest.setUrl(R.string.workreport_applist);
		params.put("postTime", this.postTime);
		params.put("reportStartDate",
				WorkreportListActivity.reportStartDate);
		params.put("reportEndDate", WorkreportListActivity.reportEndDate);
		if (this.idin != null) {
			params.put("idin", this.idin);
		}
		params.put("clientAppmarkID",
				getArguments().getString("clientAppmarkID"));
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new BaseActivity.DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				loadType = true;
				DataInfo(resultObject);
				mainInfo();
			}
		}, msg);
	}

	/**
	 * A response carrying "idlist" is a fresh page: both lists are cleared and idins replaced. A
	 * response without it is a load-more page, and its "mbllist" rows are appended. onLoad runs
	 * even after a JSONException so the refresh spinners stop.
	 */
	private void DataInfo(Object resultObject) {
		try {
			JSONArray jsonobj = (JSONArray) JsonParser.parserJsonData(
					resultObject.toString(), "idlist");
			if (jsonobj != null) {
				this.idins.clear();
				this.list.clear();
				idins.addAll(JsonParser.getlistForJson(jsonobj.toString()));
			}
			jsonobj = (JSONArray) JsonParser.parserJsonData(
					resultObject.toString(), "mbllist");
			list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onLoad();
	}

	/**
	 * The cache key is the start and end strings joined, e.g. "A" and "B" give key "AB", and the
	 * ids live under "idAB". A hit copies both into the existing lists instead of replacing them,
	 * so the adapter keeps the same list.
	 */
	private Boolean toCheck() {
		String str = WorkreportListActivity.reportStartDate
				+ WorkreportListActivity.reportEndDate;
		Boolean b;
		if (WorkreportListActivity.checkData.get(str) == null) {
			b = false;
		} else {
			this.idins.clear();
			this.list.clear();
			list.addAll(WorkreportListActivity.checkData.get(str));
			idins.addAll(WorkreportListActivity.checkData.get("id" + str));
			b = true;
		}
		return b;
	}

	/**
	 * Setting postTime to 2 here marks the first page as shown, so later requests are load-more
	 * pages. For example, 25 ids and 10 rows leave count greater than hasLoadNum, which enables
	 * pull-to-load.
	 */
	private void mainInfo() {
		this.postTime = 2;
		if (this.wrkreportAdapter == null) {
			wrkreportAdapter = new WorkreportAdapter(getActivity(),
					nameClick, list, listview.getHeight(),
					WorkreportListActivity.dateType);
			listview.setAdapter(wrkreportAdapter);
		} else {
			this.wrkreportAdapter.notifyDataSetChanged();
		}
		this.count = idins.size();
		this.hasLoadNum = list.size();
		if (this.count > this.hasLoadNum) {
			listview.setPullLoadEnable(true);
		} else {
			listview.setPullLoadEnable(false);
		}
		if (list != null && list.size() > 0) {
			if (list.get(0) != null) {
				String str = WorkreportListActivity.reportStartDate
						+ WorkreportListActivity.reportEndDate;
				// Copies are cached because list and idins are cleared and refilled in place
				// later; storing them directly would let a refresh empty the cache.
				WorkreportListActivity.checkData.put(str, new ArrayList<Map<String, String>>(list));
				WorkreportListActivity.checkData.put("id" + str, new ArrayList<Map<String, String>>(idins));
			}
		} else{
			// With no rows, a single null entry is added and shown. Because the first entry is
			// null, this state is never cached on a later call.
			list.add(null);
			wrkreportAdapter.notifyDataSetChanged();
		}
		
	}

	private void initView() {
		this.listview = (XListView) view.findViewById(R.id.work_listview);
		listview.setXListViewListener(this);
		AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starts the next page only when scrolling stops on the last item. hasLoadNum > 0
				// keeps an empty list from triggering it, and loadType keeps a running request
				// from being repeated.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (loadType && count > hasLoadNum && hasLoadNum > 0) {
						loadType = false;
						onLoadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};

		listview.setOnScrollListener(loadListener);
	}

	/**
	 * Stores the arguments in b, which onCreateView reads later. Initial rows and ids may come in
	 * as JSON strings under "list" and "idins", which JsonParser.getlistForJson turns into maps.
	 */
	private void initData() {
		this.b = getArguments();
		this.params = new HashMap<String, Object>();
		this.list = new ArrayList<Map<String, String>>();
		this.idins = new ArrayList<Map<String, String>>();
		if (getArguments().getString("idins") != null) {
			this.idins.addAll(JsonParser.getlistForJson(b
					.getString("idins")));
		}
		if (getArguments().getString("list") != null) {
			this.list.addAll(JsonParser.getlistForJson(b
					.getString("list")));
		}
	}

	/**
	 * Each message carries the clicked view in obj. Taps are ignored while a reply dialog is
	 * already showing.
	 */
	Handler nameClick = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog == null || !dialog.isShowing()) {
				showView((View) msg.obj);
			}
		}

	};

	private void showView(View v) {
		// The clicked view's grandparent is the row layout, and its id is the row index. This also
		// replaces the field view, which held the fragment root, so showToast's findViewById calls
		// search inside this row.
		view = (LinearLayout) v.getParent().getParent();
		numPosition = view.getId();
		dialog = FastNewDialog.showWorkReply(getActivity(), v.getTag()
				.toString(), reply_button);
	}

	View.OnClickListener reply_button = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The reply text is the first child of the button's parent layout. Input is checked in
			// order: not blank, network present, no emoji, at most 999 characters.
			content = ((TextView) ((LinearLayout) v.getParent()).getChildAt(0))
					.getText().toString();
			if (content.trim().length() > 0) {
				if (!NetUtil.hasNetwork(getActivity())) {
					DialogUtil.showInfoDialog(getActivity(),
							getActivity().getString(R.string.caution_str),
							getActivity().getString(R.string.net_error),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
				} else if (JsonParser.isEmoStr(content)) {
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.activity_error_str),
							Toast.LENGTH_SHORT).show();
				}  else if(content.length()>999){  
					Toast.makeText(getActivity(),"工作报告内容超过上限999字节!",
							Toast.LENGTH_SHORT).show();
				} else {
					// Removing the listener stops a second tap from sending the same reply twice
					// before the dialog closes.
					v.setOnClickListener(null);
					dialog.dismiss();
					params = new HashMap<String, Object>();
					if (SharedPrefUtil.getAppMarkID(
							getActivity()) == null
							|| ""
									.equals(SharedPrefUtil.getAppMarkID(
											getActivity()))) {
					} else {
						params.put(
								"clientAppmarkID",
								SharedPrefUtil.getAppMarkID(
										getActivity()));
					}
					params.put("content", content);
					try {
						// The button's tag is the JSON text from the tapped item. A missing
						// workreportID throws and skips the remaining ids, but the request is
						// still sent. A missing parentReplyID is caught on its own, so rootReplyID
						// is still read.
						jsons = new JSONObject(v.getTag().toString());
						params.put("workreportID", jsons.get("workreportID"));
						try {
							if (jsons.getString("parentReplyID") == null
									|| ""
											.equals(jsons
													.getString("parentReplyID"))) {
							} else {
								params.put("parentReplyID",
										jsons.getString("parentReplyID"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsons.getString("rootReplyID") == null
								|| ""
										.equals(jsons.getString("rootReplyID"))) {
						} else {
							params.put("rootReplyID",
									jsons.getString("rootReplyID"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					ykRequest = new Request();
					ykRequest.setContext(getActivity());
					ykRequest.setParams(params);
					ykRequest.setUrl(R.string.workreport_replySave);
					getDataFromServer(ykRequest,
							new BaseActivity.DataCallback<Object>() {

								@Override
								public void processData(Object resultObject,
										boolean resultBoolean) {
									try {
										jsons = new JSONObject(resultObject
												.toString());
										Object replyData = JsonParser.parserJsonData(
												resultObject.toString(), "reply");
										// Success is judged only by a "reply" value in the
										// response. Without it, msg is set to the failure text and
										// nothing on screen changes. With it, the dialog reference
										// is cleared and showToast appends the reply.
										String reply = replyData == null ? null
												: replyData.toString();
										if (reply == null) {
											msg = "回复失败";
										} else {
											msg = "回复成功";
											dialog = null;
											showToast(reply);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							}, getString(R.string.dialog_text));

				}
			} else {
				Toast.makeText(
						getActivity(),
						getActivity()
								.getString(R.string.activity_error_work_a),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void showToast(String rootReply) {
		
		// "replyList" holds a JSON array as text, and the new reply is spliced in before the
		// closing bracket. For example, "[]" becomes "[" and then "[{new}]", while "[{a}]" becomes
		// "[{a}" and then "[{a},{new}]".
		String str = list.get(numPosition).get("replyList");
		str = str.substring(0, str.length() - 1);
		if (str.length() != 1) {
			str = str + ",";
		}
		str = str + rootReply + "]";
		list.get(numPosition).put("replyList", str);
		cview = new CollapsibleTextView(getActivity());
		String userName = SharedPrefUtil.getShareMsgByName(getActivity(), "modul_name", "userName");
		String parentUserName = null;
		try {
			jsons = new JSONObject(rootReply);
			// The new view's tag lets the user reply to this reply. Its root is the existing
			// rootReplyID, or the new reply's own ID when that value has at most one character.
			// Its parent is always the new reply's ID, and a reply to a reply also shows the
			// parent user's name.
			if (jsons.get("rootReplyID") == null
					|| jsons.get("rootReplyID").toString().length() <= 1) {
				jsons.put("rootReplyID", new JSONObject(rootReply).get("ID"));
			} else {
				jsons.put("rootReplyID", jsons.get("rootReplyID"));
				parentUserName = jsons.get("parentUserName").toString();
			}
			jsons.put("userName", userName);
			jsons.put("workreportID", jsons.get("workreportID"));
			jsons.put("parentReplyID", new JSONObject(rootReply).get("ID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cview.setTag(jsons);
		if (parentUserName == null) {
			cview.setDesc(nameClick, content, userName);
		} else {
			cview.setDesc(nameClick, content, userName,parentUserName);
		}
		reply = (LinearLayout) view.findViewById(R.id.reply);
		// The first reply in a row also makes the reply area and work_rp visible and hides
		// reply_max; later replies are only appended.
		if (reply.getChildCount() > 0) {
			reply.addView(cview);
		} else {
			if (cview.getParent() != null) {
				((LinearLayout) cview.getParent()).removeView(cview);
			}
			reply.addView(cview);
			reply.setVisibility(View.VISIBLE);
			view.findViewById(R.id.work_rp).setVisibility(View.VISIBLE);
			view.findViewById(R.id.reply_max).setVisibility(View.INVISIBLE);
		}
		// A copy is passed because initData(List) clears this.list before adding, and passing list
		// itself would leave it empty.
		List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
		newList.addAll(list);
		initData(newList);
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 加载最新数据
	 */
	public void initData(List<Map<String, String>> newData) {
		// Refills the shared list in place and refreshes the adapter, which must already exist.
		this.list.clear();
		this.list.addAll(newData);
		wrkreportAdapter.notifyDataSetChanged();
	}

	/**
	 * A progress dialog appears only for a non-empty msg, so load-more, which passes "", runs
	 * without one. A null request sends nothing and never calls the callback.
	 */
	protected void getDataFromServer(Request request, final BaseActivity.DataCallback<Object> callBack,
			String msg) {

		threadPoolManager = ThreadPoolManager.getInstance();
		if (request != null) {
			if (msg != null && !"".equals(msg)) {
				showProgressDialog(msg);
			}
			Handler handler = new BaseHandler(callBack);
			Runnable taskThread = new BaseTask(request, handler);
			threadPoolManager.addTask(taskThread);
		}
	}
	
	/**
	 * Created on the main thread by getDataFromServer, so results are handled on the UI thread.
	 * Every result closes the progress dialog and re-enables loading, whatever its code.
	 */
	class BaseHandler extends Handler {

		private BaseActivity.DataCallback<Object> callBack;

		public BaseHandler(BaseActivity.DataCallback<Object> callBack) {
			this.callBack = callBack;
		}

		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			loadType = true;
			switch (msg.what) {
			// Code 0 means the server asked for a new login. The saved appmark_id is blanked, and
			// confirming the dialog closes all activities and opens the login screen.
			case 0:
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("appmark_id", "");
				SharedPrefUtil.saveShareMsg(getActivity(),
						"installation_environment", tempMap);
				DialogUtil.showInfoDialog2(
						getActivity(),
						getString(R.string.caution_str),
						getString(R.string.login_missing),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(
										getActivity(),
										LoginActivity.class);
								SysApplication.getInstance().exitAllActivity(); 
								startActivity(intent);
							}
						});
				break;
			case 1:
				if (msg.obj != null) {
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						ModulUtil.saveModul(json,getActivity());
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs in finally, so the caller still gets the response when saving the
						// module data throws.
						callBack.processData(msg.obj, true);
					}
				}
				break;
			case 2:
				// Code 2, no network, only stops the list spinners and warns; the callback is not
				// called.
				onLoad();
				DialogUtil.showInfoDialog(getActivity(),
						getString(R.string.caution_str),
						getString(R.string.net_error),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				break;
			case 10:
				callBack.processData(msg.obj, true);
				break;
			case -1:
				getActivity().finish();
				Intent noneIntent = new Intent(getActivity(),
						NoneActivity.class);
				startActivity(noneIntent);
				break;
			case -10:
				callBack.processData(null, true);
				break;
			case 4:
				Object ob = msg.obj;
				break;
			// Server failures only show a toast, and the callback is not called, so the list stays
			// as it was.
			case -101:
				Toast.makeText(getActivity(),
						getString(R.string.server_error), Toast.LENGTH_SHORT)
						.show();
				break;
			// Code 6 ("linebusy" from the server) closes all activities and returns to login with
			// a message.
			case 6:
				getActivity().finish();
				Intent busyintent = new Intent(getActivity(),
						LoginActivity.class);
				busyintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SysApplication.getInstance().exitAllActivity();
				startActivity(busyintent);
				Toast.makeText(getActivity(),
						getString(R.string.line_busi), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	class BaseTask implements Runnable {

		private Request request;
		private Handler handler;

		public BaseTask(Request request, Handler handler) {
			this.request = request;
			this.handler = handler;
		}

		@Override
		public void run() {
			Object obj = null;
			Message msg = new Message();
			try {
				if (NetUtil.hasNetwork(getActivity())) {
					if (ReadConf.getBaseUrl() == null) {
						ReadConf.init(getActivity());
					}
					if (request.getParams().get("file") != null) {
						obj = Client.upload(
								getString(request.getUrl()),
								request.getParams());
					} else if (request.getParams().get("download") != null) {
						obj = Client.download(
								getString(request.getUrl()),
								request.getParams());
					} else {
						obj = Client.post(
								getString(request.getUrl()),
								request.getParams());
					}
					// A null result is reported as -10 for uploads, which still reach the callback
					// with null, and as -101 for all other requests.
					if (obj == null) {
						if (request.getParams().get("file") != null) {
							msg.what = -10;
						} else {
							msg.what = -101;
						}
					} else {
						if (request.getParams().get("download") != null) {
							if (obj instanceof byte[]) {
								byte[] bs = (byte[]) obj;
								msg.what = 10;
							} else if (obj instanceof String) {
								JSONObject js = new JSONObject(obj.toString());
								String appresult = null;
								if (!js.isNull("resultData_for_app")) {
									appresult = js
											.getString("resultData_for_app");
								}
								// "resultData_for_app" values map to codes: "mbllogin" or
								// "mblinput" give 0, "linebusy" gives 6 and "mblnone" gives -1.
								// Any other text response gives -10 for downloads and 1 for posts.
								if (appresult != null
										&& "".equals(appresult) == false
										&& ("mbllogin".equals(appresult) || "mblinput"
												.equals(appresult))) {
									msg.what = 0;
								} else if (appresult != null
										&& "".equals(appresult) == false
										&& "linebusy".equals(appresult)) {
									msg.what = 6;
								} else if (appresult != null
										&& "".equals(appresult) == false
										&& "mblnone".equals(appresult)) {
									msg.what = -1;
								} else {
									msg.what = -10;
								}
							}
						} else {
							JSONObject js = new JSONObject(obj.toString());
							String appresult = null;
							if (!js.isNull("resultData_for_app")) {
								appresult = js.getString("resultData_for_app");
							}
							if (appresult != null
									&& "".equals(appresult) == false
									&& ("mbllogin".equals(appresult) || "mblinput"
											.equals(appresult))) {
								msg.what = 0;
							} else if (appresult != null
									&& "".equals(appresult) == false
									&& "linebusy".equals(appresult)) {
								msg.what = 6;
							} else if (appresult != null
									&& "".equals(appresult) == false
									&& "mblnone".equals(appresult)) {
								msg.what = -1;
							} else {
								msg.what = 1;
							}
						}
					}
				} else {
					msg.what = 2;
				}

				msg.obj = obj;
			} catch (Exception e) {
				if (request.getParams().get("file") != null) {
					msg.what = -10;
				} else {
					msg.what = -101;
				}
				e.printStackTrace();
			} finally {
				// Sent in finally so a message always arrives and the progress dialog is always
				// closed.
				handler.sendMessage(msg);
			}
		}
	}

	protected void showProgressDialog(String msg) {
		// One dialog is reused across requests; the title and message are reset each time.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(msg + "...");
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// 加载完毕事件
	private void onLoad() {
		// Stops both the pull-to-refresh and load-more indicators and resets the refresh time
		// text.
		if (listview != null) {
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime("刚刚");
			listview.setToT();
		}
	}

	// 刷新
	@Override
	public void onRefresh() {
		// postTime 1 and a null idin make the server return the full id list, so DataInfo replaces
		// both lists.
		this.postTime = 1;
		idin = null;
		toService(getString(R.string.dialog_text));
	}

	// 加载
	@Override
	public void onLoadMore() {
		idin = "";
		JSONArray ja = new JSONArray();
		// Takes at most 10 ids, starting at the first unloaded index. For example, hasLoadNum 10
		// with 25 ids sends indexes 10 to 19.
		for (int i = hasLoadNum; i < idins.size(); i++) {
			if (i > hasLoadNum + 9) {
				break;
			}
			ja.put(this.idins.get(i).get("id"));
		}

		// The array's brackets are cut off, so ["a","b"] becomes "a","b" and string ids keep their
		// JSON quotes. With no ids left, idin stays "" and is still sent.
		if (ja.length() > 0) {
			idin = ja.toString();
			idin = idin.substring(1);
			idin = idin.substring(0, idin.length() - 1);
		}
		toService("");
	}

}
