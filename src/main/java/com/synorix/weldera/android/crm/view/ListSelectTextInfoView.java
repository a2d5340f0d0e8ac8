/*
 * A labelled text field whose value is loaded from and saved as a one-element JSON array of
 * strings.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListSelectTextInfoView extends LinearLayout {
	private TextView text_title;
	private EditText text_context_a;
	private String value;
	private String title;

	public ListSelectTextInfoView(Context context, String title, String values) {
		super(context);
		this.title = title;
		// Only the first array element is used. Null input, unparseable text or an empty array
		// leave value null, and the field starts empty.
		try {
			if (values != null) {
				JSONArray array = new JSONArray(values);
				this.value = array.getString(0);
			} else {
				this.value = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.value = null;
		}
		viewInit(context);
	}

	private void viewInit(Context context) {
		inflate(context, R.layout.layout_text_infoview, this);
		text_title = (TextView) findViewById(R.id.text_title);
		text_context_a = (EditText) findViewById(R.id.text_context_a);
		text_title.setText(title);
		// The length filter caps the field at 999 characters, and EditText applies it to setText
		// as well, so a longer stored value is cut short.
		text_context_a
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						999) });
		if (value != null) {
			text_context_a.setText(value);
		}
	}

	/**
	 * An empty field gives null, and any other text t is returned as ["t"].
	 */
	public String getData() {
		return text_context_a.getText().toString().equals("") ? null
				: new JSONArray().put(text_context_a.getText().toString())
						.toString();
	}

	public void clearData() {
		text_context_a.setText("");
	}
}
