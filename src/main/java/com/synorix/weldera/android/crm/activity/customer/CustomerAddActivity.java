/*
 * Builds the "new customer" form from column definitions fetched from the server, then submits it.
 * dealProcessLogic sets the title and a green save label, requests the customer_add resource,
 * splits the response into four column arrays, and fills the basic-info and extra sections through
 * the inherited addUI. Each tap on the plus icon appends one contact block to phoneLayout,
 * numbered by addlinkIndex so that the block's separator, delete icon and editors can later be
 * found by tag and removed together. Tapping the header save area calls the inherited commonSave
 * with the customer_save resource.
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
 * 客户列表新建客户 功能类
 * 
 * @see com.synorix.weldera.android.crm.activity.BaseActivity
 */
public class CustomerAddActivity extends BaseActivity implements View.OnClickListener {

	/** linkman column list */
	private JSONArray linkmanColumns;

	private LinearLayout contentLayout;
	private ScrollView contentScrollView;

	/** 基本信息layout */
	private LinearLayout nameLayout;

	/** 联系人区域分割线 */
	private TextView phoneLayoutTopLine;

	/** 添加联系人button */
	private LinearLayout phoneaddLayout;

	/**
	 * Label in the add-contact row; defineView sets it to "添加" followed by the stored linkman
	 * module name.
	 */
	private TextView addlinkmanTv;

	/** 联系人layout */
	private LinearLayout phoneLayout;

	/** 下方的额外信息Layout */
	private LinearLayout nextLayout;

	/** 用于在添加多个联系人信息编辑时，规定各个component的唯一id */
	private int addlinkIndex = 0;

	/** 标题加号 */
	private ImageView addphoneImg;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void loadViewLayout() {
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
		addlinkmanTv = (TextView) findViewById(R.id.addlinkmanTv);
	}

	@Override
	protected void defineView() {
		// 更改title
		String customerName = SharedPrefUtil.getShareMsgByName(this,
				"modul_name", "customer");
		// An empty stored module name falls back to the fixed new-potential-customer title;
		// otherwise the stored name gets the "新建" suffix.
		if (!"".equals(customerName)) {
			titleName.setText(customerName + "新建");
		} else {
			titleName.setText("潜在客户新建");
		}

		// Clears the header slot before adding a single "保存" label; setListener puts the click
		// listener on this container, so a tap anywhere in it saves.
		headFunction.removeAllViews();
		headFunction.setPadding(AboutPhone.dip2px(this, 10), 0,
				AboutPhone.dip2px(this, 10), 0);
		TextView lineTv = new TextView(context);
		lineTv.setText("保存");
		lineTv.setTextColor(Color.rgb(0, 208, 47));
		lineTv.setGravity(Gravity.CENTER);
		headFunction.addView(lineTv, LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		addlinkmanTv.setText("添加"
				+ SharedPrefUtil.getShareMsgByName(this,
						"modul_name", "linkman"));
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
		ykRequest.setUrl(R.string.customer_add);
		ykRequest.setParams(params);
		// The same response string is parsed four times, once per column-group key.
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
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

					addUI(nameLayout, firstColumns, null, true, null, null);

					// The add-contact row is made visible only after linkmanColumns has been
					// assigned above.
					phoneaddLayout.setVisibility(View.VISIBLE);

					addUI(nextLayout, requiredColumns, null, true, null, null);
					addUI(nextLayout, NrequiredColumns, null, true, null, null);

				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse failure the toast reports a server error, and the screen stays
					// open with whatever sections were already filled.
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
		}, "加载中");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPhomeImg:
			try {
				// Each block takes its tags from the current addlinkIndex; for example, index 0
				// gives "addlinkman_0_line" for the separator and "addlinkman_0" for the delete
				// icon.
				initlinkmanphone();
				phoneLayoutTopLine.setVisibility(View.GONE);
				TextView lineTv = new TextView(context);
				lineTv.setHeight(1);
				lineTv.setBackgroundColor(Color.rgb(220, 220, 220));
				lineTv.setTag("addlinkman_" + addlinkIndex + "_line");
				final ImageView im = new ImageView(context);
				im.setImageResource(R.drawable.del);
				im.setPadding(0, 0, AboutPhone.dip2px(this, 20), 0);
				phoneLayout.addView(lineTv, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				phoneLayout.addView(im, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				im.setTag("addlinkman_" + addlinkIndex);
				// The index passed here matches the separator and icon tags; the delete handler
				// looks up editors by "addlinkman_<index>_<columnName>_<columnType>".
				addUI(phoneLayout, linkmanColumns, null, false, addlinkIndex,
						null);

				// 关闭联系人
				im.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String edittag = "", linetag = "";
						// Runs once per linkman column and removes that column's editor, found by
						// tag, together with the block's separator and icon. It then re-checks
						// whether the top line should reappear.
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

				// Incremented only after the listener is attached, so the next block gets a fresh
				// number and tags from different blocks do not collide.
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
				commonSave(R.string.customer_save, 0, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void phoneLayoutTopLineShow() {
		// The top separator is visible only while phoneLayout has no children, for example after
		// the last contact block is deleted.
		if (phoneLayout.getChildCount() == 0) {
			phoneLayoutTopLine.setVisibility(View.VISIBLE);
		} else {
			phoneLayoutTopLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores in the inherited linkmanphoneColumn the name of the linkman column whose columnType
	 * equals the Phone value. The last match wins, and if nothing matches the field is left
	 * unchanged. A JSONException propagates, so the plus-icon handler then adds no block.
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
