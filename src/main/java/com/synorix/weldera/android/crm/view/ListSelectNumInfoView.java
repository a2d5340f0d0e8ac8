/*
 * A labelled form row with two number fields, loaded from and saved as a two-element JSON array of
 * strings. numType sets which characters the fields accept.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListSelectNumInfoView extends LinearLayout {
	private TextView num_title;
	private EditText num_context_a;
	private EditText num_context_b;
    /**
     * values is null when the constructor gets null or text that cannot be parsed.
     */
    public JSONArray values;
	private String title;
	private boolean numType;

	public ListSelectNumInfoView(Context context, String title, String values,
			boolean numType) {
		super(context);
		this.title = title;
		this.numType = numType;
		try {
			if (values != null) {
				this.values = new JSONArray(values);
			} else {
				this.values = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.values = null;
		}
		viewInit(context);
	}

	private void viewInit(Context context) {
		inflate(context, R.layout.layout_num_infoview, this);
		num_title = (TextView) findViewById(R.id.num_title);
		num_context_a = (EditText) findViewById(R.id.num_context_a);
		num_context_b = (EditText) findViewById(R.id.num_context_b);
		// If numType is true, both fields accept unsigned whole numbers only. If it is false, they
		// also accept a sign and a decimal point, as in "-1.5".
		if (numType) {
			num_context_a.setInputType(InputType.TYPE_CLASS_NUMBER);
			num_context_b.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			num_context_a
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_SIGNED
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			num_context_b
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_SIGNED
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		num_title.setText(title);
		// A missing second element makes getString(1) throw, and the exception is caught, so the
		// first field is filled and the second stays empty.
		if (values != null) {
			try {
				num_context_a.setText(values.getString(0));
				num_context_b.setText(values.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null only when both fields are empty. Otherwise both strings are written, including
	 * an empty one, for example ["5",""].
	 */
	public String getData() {
		return num_context_a.getText().toString().equals("")
				&& num_context_b.getText().toString().equals("") ? null
				: new JSONArray().put(num_context_a.getText().toString()).put(num_context_b.getText().toString()).toString();
	}

	/**
	 * Emptying both fields makes getData return null.
	 */
	public void clearData() {
		num_context_a.setText("");
		num_context_b.setText("");
	}
}
