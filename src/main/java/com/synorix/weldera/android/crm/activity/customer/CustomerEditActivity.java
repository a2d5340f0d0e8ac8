/*
 * Loads an existing customer, identified by the "id" intent extra, into the add screen's layout
 * with its fields filled from the response. dealProcessLogic requests customer_edit and reads the
 * customer values ("jsonvalue"), the saved contacts ("linkmanlist") and four column groups. It
 * then renders, in order, the basic info, one block per saved contact and the extra sections.
 * Loaded contact blocks and blocks added with the plus icon share the addlinkIndex counter and the
 * tag scheme the delete icons rely on. Save posts through commonSave to customer_update.
 */
package com.synorix.weldera.android.crm.activity.customer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.weldera.android.ColumnTypeEnum;
import com.weldera.android.SharedPrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 点击客户列表中某一个客户，然后点击编辑之后的编辑界面
 * 
 * @see com.synorix.weldera.android.crm.activity.BaseActivity
 */
public class CustomerEditActivity extends BaseActivity implements
		View.OnClickListener {

	/** linkman column list */
	private JSONArray linkmanColumns;

	private LinearLayout contentLayout;
	private ScrollView contentScrollView;

	/** 基本信息 layout */
	private LinearLayout nameLayout;

	/** 联系人区域分割线 */
	private TextView phoneLayoutTopLine;

	/** 添加联系人button */
	private LinearLayout phoneaddLayout;

	/** 联系人layout */
	private LinearLayout phoneLayout;

	/** 下方的 layout */
	private LinearLayout nextLayout;

	/** 用于在添加多个联系人信息编辑时，规定各个component的唯一id */
	private int addlinkIndex = 0;

	/** 标题加号 */
	private ImageView addphoneImg;

	/**
	 * Saved contacts from the "linkmanlist" key; addlinkmanUI renders each element as one contact
	 * block.
	 */
	private JSONArray linkmans;

	private JSONArray phoneColumns;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
		// Reuses the add screen's layout, so the ids looked up in findViewById are the same ones.
		setContentView(R.layout.activity_customer_add);
	}

	@Override
	protected void findViewById() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentScrollView = (ScrollView) findViewById(R.id.contentScrollView);

		titleName = (TextView) findViewById(R.id.title_name);
		headBc = (ImageView) findViewById(R.id.headBc);
		headFunction = (LinearLayout) findViewById(R.id.function_button);
		nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
		phoneaddLayout = (LinearLayout) findViewById(R.id.phoneAddLayout);
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
		addphoneImg = (ImageView) findViewById(R.id.addPhomeImg);
		phoneLayoutTopLine = (TextView) findViewById(R.id.phoneLayoutTopLine);

	}

	@Override
	protected void defineView() {
		// 更改title 客户编辑
		String customerName = SharedPrefUtil.getShareMsgByName(this,
				"modul_name", "customer");
		// Falls back to the fixed "客户编辑" title when no module name is stored.
		if (!"".equals(customerName)) {
			titleName.setText(customerName + "编辑");
		} else {
			titleName.setText("客户编辑");
		}

		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0,
				AboutPhone.dip2px(this, 10), 0);
		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		headFunction.addView(lineTv, LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void setListener() {
		headBc.setOnClickListener(this);
		headFunction.setOnClickListener(this);
		addphoneImg.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		defineView();
		ykRequest.setUrl(R.string.customer_edit);
		// The id extra is put into the shared params before they are attached to the request.
		params.put("id", getIntent().getStringExtra("id"));
		ykRequest.setParams(params);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					// jsonValue数据
					JSONObject jsondata = (JSONObject) JsonParser
							.parserJsonData(resultObject.toString(),
									"jsonvalue");
					// linkMan数据
					linkmans = new JSONArray();
					linkmans = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "linkmanlist");
					// 客户相关app必备列
					JSONArray firstColumns = JsonParser.columnArray(
							resultObject.toString(),
							"firstColumn");
					// 联系人相关必备列
					linkmanColumns = JsonParser.columnArray(
							resultObject.toString(),
							"linkmanColumns");
					// 客户的其他应备列
					JSONArray requiredColumns = JsonParser.columnArray(
							resultObject.toString(),
							"requiredColumns");
					// 客户的其他非应备列
					JSONArray NrequiredColumns = JsonParser.columnArray(
							resultObject.toString(),
							"NrequiredColumns");

					// The jsondata object from "jsonvalue" goes to the basic-info and extra
					// sections; contact blocks get their own linkman objects instead.
					addUI(nameLayout, firstColumns, jsondata, true, null, null);

					phoneaddLayout.setVisibility(View.VISIBLE);

					// Must run after linkmanColumns is assigned above, because addlinkmanUI reads
					// it both in initlinkmanphone and when building each block.
					addlinkmanUI();

					addUI(nextLayout, requiredColumns, jsondata, true, null,
							null);
					addUI(nextLayout, NrequiredColumns, jsondata, true, null,
							null);

				} catch (JSONException e) {
					// Unlike the add screen, a parse failure here closes the screen after showing
					// the error toast.
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT)
							.show();
					CustomerEditActivity.this.finish();
				}
			}
		}, "加载中");
	}

	// 加载联系人数据
	private void addlinkmanUI() throws JSONException {
		// An empty contact list adds nothing and leaves the top separator as it was. Otherwise the
		// phone column is resolved once and the top line hidden before the blocks are built.
		if (linkmans.length() > 0) {
			initlinkmanphone();
			phoneLayoutTopLine.setVisibility(View.GONE);
			// Each saved contact takes the current addlinkIndex. With two saved contacts, the
			// blocks get 0 and 1, and the first block added later with the plus icon gets 2.
			for (int i = 0; i < linkmans.length(); i++) {
				JSONObject linkman = linkmans.getJSONObject(i);
				TextView lineTv = new TextView(context);
				lineTv.setHeight(1);
				lineTv.setBackgroundColor(Color.rgb(220, 220, 220));
				lineTv.setTag("addlinkman_" + addlinkIndex + "_line");
				phoneLayout.addView(lineTv, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				final ImageView im = new ImageView(context);
				im.setImageResource(R.drawable.del);
				im.setPadding(0, 0, AboutPhone.dip2px(this, 20), 0);
				im.setTag("addlinkman_" + addlinkIndex);
				phoneLayout.addView(im, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				// 点击删除图标，删除该联系人的编辑栏
				im.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String edittag = "", linetag = "";
						// Same removal as the plus-icon path: for each linkman column, the editor
						// tagged "<icon tag>_<columnName>_<columnType>" is removed along with the
						// separator and the icon, and then the top line is re-evaluated.
						for (int i = 0; i < linkmanColumns.length(); i++) {
							JSONObject column;
							try {
								column = (JSONObject) linkmanColumns
										.getJSONObject(i)
										.get("value");

								// 通过控件的tag规则找到想要删除的控件然后逐一删除
								edittag = v.getTag().toString() + "_"
										+ column.getString("columnName") + "_"
										+ column.getString("columnType");
								linetag = v.getTag().toString() + "_line";
								View editview = phoneLayout
										.findViewWithTag(edittag);
								View lineview = phoneLayout
										.findViewWithTag(linetag);
								phoneLayout.removeView(lineview);
								phoneLayout.removeView(v);
								phoneLayout.removeView(editview);

								phoneLayoutTopLineShow();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// The plus-icon path passes null here, but this call passes the saved linkman
				// object along with the block's index.
				addUI(phoneLayout, linkmanColumns, linkman, false, addlinkIndex,
						null);
				// Advanced once per contact so indexes stay unique; the plus-icon handler
				// continues numbering from the value left here.
				addlinkIndex++;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPhomeImg:
			try {
				// Matches the add screen except that the padding is set after the icon is added;
				// numbering continues after the loaded contacts.
				initlinkmanphone();
				phoneLayoutTopLine.setVisibility(View.GONE);
				TextView lineTv = new TextView(context);
				lineTv.setHeight(1);
				lineTv.setBackgroundColor(Color.rgb(220, 220, 220));
				lineTv.setTag("addlinkman_" + addlinkIndex + "_line");
				final ImageView im = new ImageView(context);
				im.setImageResource(R.drawable.del);
				phoneLayout.addView(lineTv, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				phoneLayout.addView(im, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				im.setTag("addlinkman_" + addlinkIndex);
				im.setPadding(0, 0, AboutPhone.dip2px(this, 20), 0);

				addUI(phoneLayout, linkmanColumns, null, false, addlinkIndex,
						null);
				// 关闭联系人
				im.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String edittag = "", linetag = "";
						for (int i = 0; i < linkmanColumns.length(); i++) {
							JSONObject column;
							try {
								column = (JSONObject) linkmanColumns
										.getJSONObject(i)
										.get("value");

								// 通过控件的tag规则找到想要删除的控件然后逐一删除
								edittag = v.getTag().toString() + "_"
										+ column.getString("columnName") + "_"
										+ column.getString("columnType");
								linetag = v.getTag().toString() + "_line";
								View editview = phoneLayout
										.findViewWithTag(edittag);
								View lineview = phoneLayout
										.findViewWithTag(linetag);
								phoneLayout.removeView(lineview);
								phoneLayout.removeView(v);
								phoneLayout.removeView(editview);

								// Called inside the column loop, so once the last view is removed
								// the top separator reappears if phoneLayout is empty.
								phoneLayoutTopLineShow();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
				addlinkIndex++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.headBc:
			finish();
			break;
		case R.id.function_button:
			try {
				// Uses customer_update rather than customer_save; exceptions are only printed, and
				// the screen stays open.
				commonSave(R.string.customer_update, 0, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void phoneLayoutTopLineShow() {
		// The top separator shows only when phoneLayout has no children left.
		if (phoneLayout.getChildCount() == 0) {
			phoneLayoutTopLine.setVisibility(View.VISIBLE);
		} else {
			phoneLayoutTopLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores in the inherited linkmanphoneColumn the name of the linkman column whose columnType
	 * matches the Phone value. The last match wins, and no match leaves the field unchanged. A
	 * JSONException propagates, so addlinkmanUI falls into the callback's close-on-error path and
	 * the plus-icon handler adds nothing.
	 */
	private void initlinkmanphone() throws JSONException {
		JSONObject column;
		// 找到联系人手机的columnName
		for (int i = 0; i < linkmanColumns.length(); i++) {
			column = (JSONObject) linkmanColumns.getJSONObject(i)
					.get("value");
			if (ColumnTypeEnum.Column_Type.Phone.value().equals(
					column.getString("columnType"))) {
				linkmanphoneColumn = column.getString("columnName");
			}
		}
	}
}
