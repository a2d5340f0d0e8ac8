/*
 * Lists users parsed from the JSON string in the "list" extra and returns the chosen user's id.
 * Rows are shown by ListBodyAdapter using the "name" key. Tapping a row puts that row's "id" into
 * the "customerID" result and finishes. An empty list gets one null entry, so a single row is
 * shown that ignores taps.
 */
package com.synorix.weldera.android.crm.activity.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ListBodyAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignForUserActivity extends BaseActivity implements View.OnClickListener {

	private List<Map<String, String>> list;

	private ListView mListView;
	private ListBodyAdapter customerBodyAdapter;// 列表内容的适配器

	private String customerID;

	@Override
	protected Context getContext() {
		// Points the inherited context field at this activity before returning it.
		context = this;
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// function_button was set in findViewById; emptying it leaves the header with no action
		// button.
		function_button.removeAllViews();

		list = new ArrayList<Map<String, String>>();
		list.addAll(JsonParser.getlistForJson(getIntent().getStringExtra(
				"list").toString()));

		// Called directly, after list is filled, so the adapter is built with the parsed data.
		defineView();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_g);
	}

	@Override
	protected void findViewById() {

		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		((TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name)).setText("用户");
	}

	@Override
	protected void defineView() {
		// The ListView is looked up only once and reused on later calls.
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.list_g_ListView);
		}
		FillingBody();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	// 填充表类数据
	public void FillingBody() {
		// instanceof is false for null, so the adapter is created on the first call only; later
		// calls just refresh it.
		if (!(customerBodyAdapter instanceof ListBodyAdapter)
				|| customerBodyAdapter == null) {
			customerBodyAdapter = new ListBodyAdapter(this, list, "", "name",
					mListView.getHeight());
			mListView.setAdapter(customerBodyAdapter);
			mListView.setOnItemClickListener(itemClick);
		} else {
			customerBodyAdapter.notifyDataSetChanged();
		}
		closeProgressDialog();
		if (list != null && list.size() > 0) {
			mListView.setBackgroundResource(R.color.main_bgc);
		} else {
			// The null entry gives the adapter one row to draw; itemClick skips it.
			list.add(null);
			customerBodyAdapter.notifyDataSetChanged();
		}
	}

	// 列表邦定的监听
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Skips the null placeholder row added for an empty list.
			if (list.get(position) == null) {
				return;
			}
			customerID = list.get(position).get("id");
			// 关闭当前页面，并且跳转
			toFinish();
		}
	};

	private void toFinish() {
		// intent is an inherited field, reused here for the result.
		intent = new Intent();
		intent.putExtra("customerID", customerID);
		setResult(RESULT_OK, intent);
		finish();
	}
}
