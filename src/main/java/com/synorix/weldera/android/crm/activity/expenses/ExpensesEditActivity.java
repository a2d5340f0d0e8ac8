/*
 * Builds an edit form for the record whose id arrives in the launching intent. dealProcessLogic
 * posts that id, and its callback either shows a read-only notice or builds the form. When the
 * approvalStatus is "2" or "3", the notice replaces the form. Otherwise it builds widgets from the
 * returned column arrays and record values, then changeEntity filters the entity-model spinner and
 * links it to the entity foreign field. The header save label triggers commonSave with the update
 * endpoint, and onActivityResult writes a chooser's id and name back into the tagged foreign
 * field.
 */
package com.synorix.weldera.android.crm.activity.expenses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.YikeForeign;
import com.synorix.weldera.android.crm.view.YikeForeignchoose;
import com.synorix.weldera.android.crm.view.YikeSpinner;
import com.synorix.weldera.android.crm.view.YikeTextarea;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesEditActivity extends BaseActivity implements
		View.OnClickListener, YikeForeignchoose.Foreignchoose {

	private LinearLayout contentLayout;
	private LinearLayout firstLayout, nextLayout;
	private LinearLayout approvalDescriptionLayout;
	private ScrollView contentScrollView;

	/**
	 * Request code that onActivityResult requires, together with RESULT_OK, before it reads a
	 * chosen id and name.
	 */
	private final int SHOW_CHOOSEACTIVITY = 1;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_expenses_add);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
		contentScrollView = (ScrollView) this
				.findViewById(R.id.contentScrollView);
		titleName = (TextView) this.findViewById(R.id.title_name);
		headBc = (ImageView) this.findViewById(R.id.headBc);
		headFunction = (LinearLayout) this.findViewById(R.id.function_button);

		firstLayout = (LinearLayout) this.findViewById(R.id.firstLayout);
		nextLayout = (LinearLayout) this.findViewById(R.id.nextLayout);
		approvalDescriptionLayout = (LinearLayout) this
				.findViewById(R.id.approvalDescriptionLayout);

	}

	@Override
	protected void defineView() {
		// 获取模块名称
		String expensesName = SharedPrefUtil.getShareMsgByName(this,
				"modul_name", "expenses");
		// An empty stored module name falls back to the fixed title; otherwise the stored name
		// gets the edit suffix.
		if (!"".equals(expensesName)) {
			titleName.setText(expensesName + "编辑");
		} else {
			titleName.setText("费用编辑");
		}
		// Clearing first ensures the header holds only the save label; the 10dp side padding is
		// converted to pixels for the device.
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10f), 0,
				AboutPhone.dip2px(this, 10f), 0);
		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		// -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, so the label fills the header
		// height.
		headFunction.addView(lineTv, -2, -1);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		// Both clicks go to onClick, which tells them apart by view id.
		headFunction.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		defineView();
		// 联网获取添加view的数据
		ykRequest.setUrl(R.string.expenses_edit);
		// params is an inherited map, so this id stays in it for later posts made through
		// postlist.
		params.put("id", getIntent().getStringExtra("id"));
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {
				try {
					JSONArray firstColumns = JsonParser.columnArray(
							object.toString(),
							"firstColumn");
					JSONArray requiredcolumns = JsonParser.columnArray(
							object.toString(),
							"requiredColumns");
					JSONArray Nrequiredcolumns = JsonParser.columnArray(
							object.toString(),
							"NrequiredColumns");
					JSONArray userlist = (JSONArray) JsonParser
							.parserJsonData(
									object.toString(),
									"userlist");
					JSONObject jsondata = (JSONObject) JsonParser
							.parserJsonData(object.toString(),
									"jsonvalue");
					// Status "2" or "3" locks the record. The save label and its listener are
					// removed so onClick's save branch cannot fire, a notice is added, and return
					// skips building the form and changeEntity.
					if ("2".equals(jsondata.getString("approvalStatus"))
							|| "3".equals(jsondata.getString("approvalStatus"))) {
						String warnmsg = "";
						if ("2".equals(jsondata.getString("approvalStatus")))
							warnmsg = "审批中，无法修改";
						else if ("3".equals(jsondata
								.getString("approvalStatus"))) {
							warnmsg = "审批通过，无法修改";
						}
						// 审批中和审批通过时都不能修改，去掉保存按钮
						headFunction.removeAllViews();
						headFunction.setOnClickListener(null);

						TextView tv = new TextView(context);
						tv.setText(warnmsg);
						firstLayout.addView(tv, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						return;
					}
					// Order matters: changeEntity runs last because it finds the spinner and
					// foreign field by the tags that addUI gives widgets in firstLayout.
					addUI(firstLayout, firstColumns, jsondata,
							true, null, userlist);
					YikeTextarea descriptArea = new YikeTextarea(context);
					descriptArea.setColumnText("申请描述");
					descriptArea.setMaxlength(999);
					descriptArea.initView(context, contentScrollView);
					approvalDescriptionLayout.addView(descriptArea,
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Required columns are added before non-required ones, so they appear first in
					// nextLayout.
					addUI(nextLayout, requiredcolumns, jsondata,
							true, null, userlist);
					addUI(nextLayout, Nrequiredcolumns, jsondata,
							true, null, userlist);
					changeEntity(jsondata);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
		}, "加载中");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBc:
			finish();
			break;
		case R.id.function_button:
			try {
				// Exceptions from saving are only printed, so the user gets no message from this
				// handler.
				commonSave(R.string.expenses_update, 0, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public Map<String, Object> postlist(int url, int page, String param) {
		Map<String, Object> map = new HashMap<String, Object>();
		// These keys go into the shared params map alongside the record id from dealProcessLogic.
		params.put("postpage", page);
		params.put("paramstr", param);
		try {
			// Blocks the calling thread until the server answers.
			String serverStr = ThreadPost(getString(url), params);
			// If any step throws, the map is returned with fewer keys or none, so callers must
			// handle missing totalpage or mbllist.
			int totalpage = (Integer) JsonParser.parserJsonData(
					serverStr.toString(),
					"totalpage");
			JSONArray mbllist = (JSONArray) JsonParser.parserJsonData(
					serverStr.toString(),
					"resultlist");
			map.put("totalpage", totalpage);
			map.put("mbllist", mbllist);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Holds the record's current spinner item when it was marked hidden. changeEntity sets it, and
	 * the spinner listener removes it from the adapter on the first later selection, then clears
	 * it.
	 */
	SpinnerItem checkedIsHideItem = null;

	// 模块也是实体，所以启动选择基本控件，需要选择上相应的值（改变实体也就是改变模块
	@SuppressWarnings("unchecked")
	private void changeEntity(JSONObject jsondata) throws JSONException {
		final String entityModelIDStr = jsondata.getString("entityModelID");
		List<SpinnerItem> itemlist = new ArrayList<SpinnerItem>();
		final YikeSpinner entityModelIDSp = (YikeSpinner) firstLayout
				.findViewWithTag("entityModelID_20");
		// k counts only items kept in itemlist, so it is the position in the filtered adapter.
		// With A shown, B hidden but the record's value, and C shown, they get positions 0, 1 and
		// 2.
		int k = 0;
		if (null != entityModelIDSp) {
			ArrayAdapter<SpinnerItem> entityModelAdapter = entityModelIDSp
					.getAdapter();
			for (int i = 0; i < entityModelAdapter.getCount(); i++) {
				SpinnerItem sp = entityModelAdapter.getItem(i);
				int isShow = sp.getIsShow();
				// A hidden item that matches the record's value is kept and selected, so an
				// existing record still shows its model.
				if (entityModelIDStr != null
						&& !"".equals(entityModelIDStr)
						&& entityModelIDStr.equals(sp.getValue())
						&& isShow == 0) {
					isShow = 1;
					entityModelIDSp.setSelection(k);
					// 添加的时候先设置选中，然后跳出线型刷新界面时，在linkage事件里，再把该项remove掉，
					// 否则跳转async任务中得到的adapter没有remove掉该项
					checkedIsHideItem = sp;
				}
				if (isShow == 1) {// 只有是1时才显示
					itemlist.add(sp);
					// A checked item is selected after the value match, so it overrides that
					// selection.
					if (sp.isChecked()) {// 修改后面的要跟着修改
						entityModelIDSp.setSelection(k);
					}
					k++;
				}
			}
			ArrayAdapter<SpinnerItem> resultAdapter = new ArrayAdapter<SpinnerItem>(
					context, R.layout.layout_add_spinner_item, itemlist);
			entityModelIDSp.setAdapter(resultAdapter);
			entityModelIDSp.initView(context);
			// Only when the current value came from a hidden item is the entity field locked and
			// the linking listener installed.
			if (null != checkedIsHideItem) {// 如果是选中的不显示项则remove
				final YikeForeign entityIDFr = (YikeForeign) firstLayout
						.findViewWithTag("entityID_4");
				if (null != entityIDFr) {
					entityIDFr.setDisabled(true);
					entityIDFr.initView(context);
					AdapterView.OnItemSelectedListener itemsl = new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							Spinner sp = (Spinner) parent;
							SpinnerItem spIt = (SpinnerItem) sp
									.getSelectedItem();
							// The entity field stays locked while the spinner shows the record's
							// original model; any other model unlocks it.
							if (entityModelIDStr.equals(spIt.getValue())) {
								entityIDFr.setDisabled(true);
							} else {
								entityIDFr.setDisabled(false);
							}
							// The first callback only sets the flag, so the initial selection
							// event keeps the loaded entity. Later selections clear the entity
							// field and drop the hidden item.
							if (linkrightnowedit) {
								entityIDFr.setModul("entityModel");
								entityIDFr.setEntityID("");
								entityIDFr.setValueText("");
								entityIDFr.inputEt.setText("");
								if (null != checkedIsHideItem) {
									((ArrayAdapter<SpinnerItem>) sp
											.getAdapter())
											.remove(checkedIsHideItem);
									checkedIsHideItem = null;
									// Removal shifts later items up, so the selected item's
									// position is looked up again. If it is gone, position - 1 is
									// used; for example, hidden at 1 and chosen at 2 gives 1.
									int newPos = ((ArrayAdapter<SpinnerItem>) sp
											.getAdapter()).getPosition(spIt);
									entityModelIDSp
											.setSelection(newPos >= 0 ? newPos
													: position - 1);
									entityModelIDSp
											.initView(context);
								}
							} else {
								linkrightnowedit = true;
							}
							entityIDFr.initView(context);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					};
					entityModelIDSp.setSpinnerListener(itemsl);
					entityModelIDSp.initView(context);
				}
			}

		}
	}

	// 多线程post请求
	private String ThreadPost(final String url, final Map<String, Object> map)
			throws InterruptedException, ExecutionException {
		// Client.post runs on a new thread, but task.get waits for it, so the call is synchronous
		// for the caller; errors from post come back as ExecutionException.
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return Client.post(url, map);
			}
		});
		new Thread(task).start();
		return task.get();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == SHOW_CHOOSEACTIVITY) {
			// uitag identifies which YikeForeign in the scroll view receives the chosen id and
			// display name.
			String uitag = data.getStringExtra("uitag");
			String id = data
					.getStringExtra("id");
			String name = data
					.getStringExtra("name");
			YikeForeign ykfr = (YikeForeign) contentScrollView
					.findViewWithTag(uitag);
			ykfr.setEntityID(id);
			ykfr.setValueText(name);
			ykfr.initView(context);
		}
	}
}
