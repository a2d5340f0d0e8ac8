/*
 * Password input row whose right-hand eye icon switches the text between hidden and plain; pIsShow
 * holds the state, and the icon and input type change together.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synorix.weldera.R;

public class YikePasswordEdittext extends LinearLayout {
	public EditText passwordEt;
	/**
	 * True while the password is shown as plain text.
	 */
	private boolean pIsShow = false;
	public YikePasswordEdittext(Context context) {
		super(context);
		initView(context);
	}
	public YikePasswordEdittext(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	public void initView(final Context context) {
		View view = View.inflate(context, R.layout.layout_yike_password, this);
		passwordEt = (EditText) view.findViewById(R.id.passwordEt);

		passwordEt.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:

					int selectStart = passwordEt.getSelectionStart();
					int selectEnd = passwordEt.getSelectionEnd();
					Drawable drawable = passwordEt.getCompoundDrawables()[2];
					// Only a release within the icon's width from the right edge toggles; with no
					// right drawable nothing happens.
					if(drawable != null && event.getX() >= (passwordEt.getWidth() - drawable.getBounds().width())){
						if(!pIsShow){
							passwordEt.setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(R.drawable.downeye), null);
							passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);   //设置显示为正常状态
							pIsShow = true;
						}else{
							passwordEt.setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(R.drawable.upeye), null);
							passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  //设置显示为密码状态
							pIsShow = false;
						}
						// Restores the cursor or selection saved before the input type change.
						passwordEt.setSelection(selectStart,selectEnd);
					}
					break;
				}
				// Returning false lets the EditText handle the touch as usual.
				return false;
			}
		});
	}

}
