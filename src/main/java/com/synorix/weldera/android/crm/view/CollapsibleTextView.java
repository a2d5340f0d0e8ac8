/*
 * Shows one reply line of a work report and folds it to MAX_LINES lines when it runs longer. Both
 * setDesc overloads build the text in a SpannableStringBuilder, mark each user name with a
 * WorkReportSpan through name, and hand the result to show. show resets the fold state and posts a
 * line count that runs after layout. The toggle below the text appears only when that count
 * exceeds MAX_LINES, and onClick flips expanded to switch between the full text and the folded
 * one.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.WorkReportSpan;

/**
 * 工作报告的一条回复："张三: 内容" 或 "张三 回复 李四: 内容"。名字可点（WorkReportSpan 把本控件
 * 交给 handler，用来回复这一条）；超过 MAX_LINES 行时先收起，点"展开"展开、点"收起"收回。
 * 名字所在的 TextView 放在一层 LinearLayout 里，所以它的祖父就是本控件。
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_LINES = 3;

	private final TextView desc;
	private final TextView toggle;
	private boolean expanded;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(VERTICAL);
		desc = new TextView(context);
		desc.setTextColor(getResources().getColor(R.color.grey));
		// LinkMovementMethod passes taps on the WorkReportSpan names to the spans; without it the
		// names would not react to taps.
		desc.setMovementMethod(LinkMovementMethod.getInstance());
		toggle = new TextView(context);
		toggle.setTextColor(getResources().getColor(R.color.title_bgc));
		toggle.setText(R.string.desc_spread);
		toggle.setVisibility(GONE);
		toggle.setOnClickListener(this);
		box.addView(desc);
		box.addView(toggle);
		addView(box);
	}

	/** "userName: content" */
	public void setDesc(Handler handler, String content, String userName) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		name(text, userName, handler);
		show(text.append(": ").append(content));
	}

	/** "userName 回复 parentUserName: content" */
	public void setDesc(Handler handler, String content, String userName, String parentUserName) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		name(text, userName, handler);
		text.append(" 回复 ");
		name(text, parentUserName, handler);
		show(text.append(": ").append(content));
	}

	private void name(SpannableStringBuilder text, String name, Handler handler) {
		int start = text.length();
		text.append(name);
		// The span covers exactly the name just appended, from its start offset to the new end.
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends such as " 回复 " or ": " out of the span.
		text.setSpan(new WorkReportSpan(getContext(), handler), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void show(CharSequence text) {
		desc.setText(text);
		expanded = false;
		toggle.setText(R.string.desc_spread);
		toggle.setVisibility(GONE);
		// Lifting the limit first lets a reused view lay out the whole new text, so a reply that
		// was folded before is counted again from scratch.
		desc.setMaxLines(Integer.MAX_VALUE);
		// The line count is known once the text is laid out.
		desc.post(new Runnable() {
			@Override
			public void run() {
				// Runs after layout, so getLineCount reflects the full text; for example, five
				// lines fold to three and show the toggle, while three lines stay as they are.
				if (desc.getLineCount() > MAX_LINES) {
					desc.setMaxLines(MAX_LINES);
					toggle.setVisibility(VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		desc.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
		toggle.setText(expanded ? R.string.desc_shrinkup : R.string.desc_spread);
	}
}
