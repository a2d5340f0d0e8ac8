/*
 * Shows the strings passed as a JSON array in the "list" intent extra, lets the user tap one, and
 * returns that row's index to the caller. findViewById reads the extra and binds the header and
 * list, and dealProcessLogic fills the list through defineView and FillingBody. A tap puts the
 * index under "position" with RESULT_OK and finishes, while the back button finishes without
 * setting a result.
 */
package com.synorix.weldera.android.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.SearchAdapter;
import com.synorix.weldera.android.crm.parser.JsonParser;

import java.util.List;

public class SearchListActivity extends BaseActivity  implements View.OnClickListener{
	
	private ListView mListView;
	private SearchAdapter searchAdapter;
	private List<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// function_button is only assigned in findViewById, so that hook must already have run
		// inside super.onCreate; clearing it leaves the header with no action buttons.
		function_button.removeAllViews();
	}

	@Override
	protected Context getContext() {
		context = this;
		return context;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search_list);
	}

	@Override
	protected void findViewById() {
		intent = getIntent();
		list = JsonParser.getJsonForArraylist(intent.getStringExtra("list"));
		back = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView titlt_name = (TextView)findViewById(R.id.to_hand).findViewById(R.id.title_name);
		titlt_name.setText("选择相关地址");
		mListView = (ListView)findViewById(R.id.list_ListView);
	}

	@Override
	protected void defineView() {
		FillingBody();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		defineView();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			toFinish(position);
		}
	};

	/**
	 * position is the adapter row, which is the same as the index in list, so the caller can look
	 * it up in the array it sent.
	 */
	private void toFinish(int position){
		intent = new Intent();
		intent.putExtra("position", position);
		setResult(RESULT_OK,intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}

	public void FillingBody() {
		// The adapter is built and bound once; later calls only refresh it.
		if (searchAdapter == null) {
			searchAdapter = new SearchAdapter(this,list,mListView.getHeight());
			mListView.setAdapter(searchAdapter);
			mListView.setOnItemClickListener(itemClick);
		} else {
			searchAdapter.notifyDataSetChanged();
		}
		if (list != null && list.size() > 0) {
			mListView.setBackgroundResource(R.color.main_bgc);
		}else{
			// An empty list gets one null entry so the adapter has a single row to show, and
			// tapping that row still returns position 0.
			list.add(null);
			searchAdapter.notifyDataSetChanged();
		}
	}
	
}
