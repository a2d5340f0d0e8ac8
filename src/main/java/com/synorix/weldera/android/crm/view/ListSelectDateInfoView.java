/*
 * A labelled form row with two date buttons whose values are loaded from and saved as a
 * two-element JSON array of strings. Tapping either button opens a CusDatePicker that starts at
 * today. The chosen date is written back into the button that was tapped as year-month-day.
 * getData serializes the two button texts, and clearData empties them.
 */
package com.synorix.weldera.android.crm.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.parser.JsonParser;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class ListSelectDateInfoView extends LinearLayout {
	private TextView date_title;
	private Button date_context_a;
	private Button date_context_b;
	/**
	 * values is null when the constructor gets null or text that cannot be parsed.
	 */
	public JSONArray values;
	private String title;
	private CusDatePicker cusDatePicker = null;
	private Context context;

	public ListSelectDateInfoView(Context context, String title, String values) {
		super(context);
		this.context = context;
		this.title = title;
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
		inflate(context, R.layout.layout_date_infoview, this);
		date_title = (TextView) findViewById(R.id.date_title);
		date_context_a = (Button) findViewById(R.id.date_context_a);
		date_context_b = (Button) findViewById(R.id.date_context_b);
		date_title.setText(title);
		date_context_a.setOnClickListener(onclick);
		date_context_b.setOnClickListener(onclick);
		// The first two array elements fill the buttons. If the second is missing, getString(1)
		// throws and the exception is caught, so button a keeps its value and button b keeps its
		// layout text.
		if (values != null) {
			try {
				date_context_a.setText(values.getString(0));
				date_context_b.setText(values.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Instance initializers run before the constructor body, so this field is already set when
	 * viewInit attaches it, even though it is declared below.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			// While cusDatePicker is non-null, further taps do nothing. The guard is cleared by a
			// timer one second after the picker opens, not when the picker is dismissed.
			if (cusDatePicker == null) {
				DatePickerDialog.OnDateSetListener listener;
				// The listener is chosen by button id, and any id other than date_context_a writes
				// to button b.
				if (v.getId() == R.id.date_context_a) {
					listener = new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, so monthOfYear 2 becomes "3"
							// before it goes to formatDateStr. The day is passed as is.
							date_context_a
									.setText(year
											+ "-"
											+ JsonParser.formatDateStr(monthOfYear
													+ 1 + "")
											+ "-"
											+ JsonParser
													.formatDateStr(dayOfMonth
															+ ""));
						}
					};
				} else {
					listener = new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							date_context_b
									.setText(year
											+ "-"
											+ JsonParser.formatDateStr(monthOfYear
													+ 1 + "")
											+ "-"
											+ JsonParser
													.formatDateStr(dayOfMonth
															+ ""));
						}
					};
				}
				// The picker always starts at today's date, whatever the button currently shows.
				Calendar cal = Calendar.getInstance();
				cusDatePicker = new CusDatePicker(context, listener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				cusDatePicker.show();
				// allow a new picker to be opened again after a short delay
				final Timer timer = new Timer();
				// After 1000 ms, this runs on the Timer's background thread, clears the guard so
				// another picker can open, and cancels the timer.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						cusDatePicker = null;
						timer.cancel();
					}
				}, 1000);
			}
		}
	};

	/**
	 * Returns null only when both buttons are empty. If just one has a date, the empty one is
	 * still written, for example ["x",""].
	 */
	public String getData() {
		return date_context_a.getText().toString().equals("")
				&& date_context_b.getText().toString().equals("") ? null
				: new JSONArray().put(date_context_a.getText().toString())
						.put(date_context_b.getText().toString()).toString();
	}

	public void clearData() {
		date_context_a.setText("");
		date_context_b.setText("");
	}
}
