/*
 * A two-text row inflated from a layout: a plain TextView for the label and a MarqueeTextView for
 * the value.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;

public class UserInfoTextView extends LinearLayout {
	private TextView name_a;
	private MarqueeTextView name_b;

	public UserInfoTextView(Context context) {
		// Passes null attributes so that both constructors inflate and bind the same two views.
		this(context, null);
	}

	public UserInfoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = inflate(context, R.layout.layout_userinfo_text, this);
		name_a = (TextView) view.findViewById(R.id.userinfo_text_1);
		name_b = (MarqueeTextView) view.findViewById(R.id.userinfo_text_2);
	}

	public final void setDesc(CharSequence desc, CharSequence nametext) {
		name_a.setText(desc);
		name_b.setText(nametext);
		// Asks for a new layout because the new texts can change the row's measured size.
		requestLayout();
	}
}
