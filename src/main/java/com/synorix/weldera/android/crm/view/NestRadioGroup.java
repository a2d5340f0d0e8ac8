/*
 * Keeps at most one RadioButton checked among buttons nested at any depth below this LinearLayout.
 * After inflation, watchButtons walks the tree, attaches the shared childListener and records the
 * checked id. A tap by the user unchecks the previous id through childListener, and check does the
 * same from code. Both paths end in setCheckedId, which notifies the group's listener.
 * protectFromCheckedChange mutes the button callbacks that the group's own setChecked calls
 * trigger.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可嵌套的单选组：与 RadioGroup 相同，但其中的 RadioButton 可以放在任意层的子布局里。
 * 同时只有一个被选中；选中项改变时回调 OnCheckedChangeListener。
 */
public class NestRadioGroup extends LinearLayout {

	private int checkedId = View.NO_ID;
	/** true while the group itself changes a button, so that the button's callback is ignored */
	private boolean protectFromCheckedChange;
	private OnCheckedChangeListener onCheckedChangeListener;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(NestRadioGroup group, int checkedId);
	}

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored because only the newly checked button drives a change. The flag
			// also turns away the callback fired while the previous button is unchecked.
			if (protectFromCheckedChange || !isChecked) {
				return;
			}
			protectFromCheckedChange = true;
			if (checkedId != View.NO_ID) {
				setCheckedStateForView(checkedId, false);
			}
			protectFromCheckedChange = false;
			setCheckedId(buttonView.getId());
		}
	};

	public NestRadioGroup(Context context) {
		super(context);
	}

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only buttons present when inflation finishes get the listener; watchButtons is called
		// nowhere else.
		watchButtons(this);
	}

	/** every RadioButton below the group, at any depth, reports to the group */
	private void watchButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(childListener);
				if (((RadioButton) child).isChecked()) {
					// If several buttons start checked, the last one in tree order sets the id.
					checkedId = child.getId();
				}
			} else if (child instanceof ViewGroup) {
				watchButtons((ViewGroup) child);
			}
		}
	}

	/** checks the RadioButton with this id and unchecks the one checked before */
	public void check(int id) {
		// Checking the current id again does nothing. check(View.NO_ID) unchecks the current
		// button and notifies the listener with NO_ID.
		if (id != View.NO_ID && id == checkedId) {
			return;
		}
		if (checkedId != View.NO_ID) {
			setCheckedStateForView(checkedId, false);
		}
		if (id != View.NO_ID) {
			setCheckedStateForView(id, true);
		}
		setCheckedId(id);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	private void setCheckedId(int id) {
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checkedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		// findViewById searches the whole subtree, so nested buttons are found; an id that is not
		// a RadioButton is skipped without any change.
		View checkedView = findViewById(viewId);
		if (checkedView instanceof RadioButton) {
			protectFromCheckedChange = true;
			((RadioButton) checkedView).setChecked(checked);
			protectFromCheckedChange = false;
		}
	}
}
