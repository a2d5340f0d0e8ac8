/*
 * A labelled form row for picking one entry from a list of maps. Its button shows the chosen
 * entry's "displayname", and tapping it opens FastNewDialog.showSecondCheck. The selected index
 * comes from the first element of a JSON array, is kept in valuePosition, is changed by the item
 * listener, and is reported back by getData.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synorix.weldera.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ListSelectCheckInfoView extends LinearLayout {

	private TextView check_title;
	private Button check_context_a;
	private PopupWindow dialog;
	private AdapterView.OnItemClickListener onItemClickListener;
	private List<Map<String, String>> list;
	private int valuePosition;
    private String title;
    private Context context;
	/**
	 * This field is set before the constructor body runs. The listener reads onItemClickListener
	 * and valuePosition only when a click happens, so it sees the values that viewInit sets later.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			dialog = FastNewDialog.showSecondCheck(v, context, list,
					onItemClickListener, valuePosition);
		}
	};

	public ListSelectCheckInfoView(Context context, String title,
			String values, List<Map<String, String>> list) {
		super(context);
		// A values string of "[3]" selects index 3, while null or unparseable input falls back to
		// 0. The index must lie within list, because viewInit uses it to index the list directly.
		try {
			if (values != null) {
				JSONArray array = new JSONArray(values);
				valuePosition = array.getInt(0);
			} else {
				valuePosition = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			valuePosition = 0;
		}
		this.list = list;
        this.title = title;
        this.context = context;
		viewInit(context);
	}

	private void viewInit(Context context) {
		inflate(context, R.layout.layout_check_infoview, this);
		check_title = (TextView) findViewById(R.id.check_title);
		check_context_a = (Button) findViewById(R.id.check_context_a);
		check_title.setText(title);
		check_context_a.setOnClickListener(onclick);
		check_context_a.setText(list.get(valuePosition).get("displayname"));
		// Tapping an item stores its position, relabels the button, and dismisses the popup saved
		// by onclick.
		onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				valuePosition = position;
				check_context_a.setText(list.get(valuePosition).get(
						"displayname"));
				dialog.dismiss();
			}
		};
	}

	/**
	 * Index 0 counts as no selection and gives null. Any other index is written as a string
	 * element, so 3 becomes ["3"].
	 */
	public String getData() {
		return valuePosition == 0 ? null : new JSONArray().put(
				valuePosition + "").toString();
	}

	/**
	 * Resets the selection to index 0, which makes getData return null.
	 */
	public void clearData() {
		valuePosition = 0;
		check_context_a.setText(list.get(valuePosition).get("displayname"));
	}
}
