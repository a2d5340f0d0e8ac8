/*
 * A search bar compound view built from an inflated layout: an EditText with a search icon on the
 * left and a clear icon on the right that appears only when there is text, plus a cancel button
 * and a right-hand image. It switches between a view state (cancel button gone, field unfocusable)
 * and an edit state (cancel button shown, field focused), sliding the button and image with
 * translate animations. Touches, focus changes and text edits on the field drive the state changes
 * and the icons. Text changes go to onSearchListener, and a click on the visible cancel button
 * goes to SearListener_. variable_b carries a flag from the focus listener to the next touch.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.AboutPhone;

public class SearchBarWidget extends LinearLayout
{
	private final String TAG = "SearchBarWidget";
	private EditText mSearchEditText;
	private TextView mSearchCancelButton;
	private ImageView mSearchRightImageView,mSearchLeftImageView;
	private Context context;
	/**
	 * friends is the left search icon and imgAble the right clear icon; both are loaded once in
	 * viewInit and reused for every compound-drawable change below.
	 */
	private Drawable friends,imgAble;
	private SearListener_ searListener_;
	/**
	 * State codes for setSearchBarState; any other value leaves the bar unchanged.
	 */
	public static final int LAYOUT_STATE_VIEW = 1;
	public static final int LAYOUT_STATE_EDIT = 2;
    private onSearchListener mOnSearchListener = null;
    /**
     * Set to 1 by the focus listener after it strips the clear icon; the next touch in
     * myOnTouchEvent puts the icon back and resets this to 0.
     */
    private int variable_b = 0;
    /**
     * Read once in viewInit from AboutPhone and compared with 1400 in setSearchBarState.
     */
    private int width = 0;
    
	
	public interface SearListener_ {
		public void onSearChancel();
	}
	
	public void setSearListener_(SearListener_ searListener_) {
		this.searListener_ = searListener_;
		
	}
	public SearchBarWidget(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		// viewInit must run first, because logicInit attaches listeners to mSearchEditText and
		// calls setTextEditable, and both need the views that viewInit finds.
		viewInit(context);
		logicInit();
	}
	public SearchBarWidget(Context context) 
	{
		super(context);
		this.context = context;
		viewInit(context);
		logicInit();
	}
	private void viewInit(Context context) 
	{
		this.width = AboutPhone.getPhoneWidth(context);
		inflate(context, R.layout.layout_search_function,this);
		mSearchCancelButton  = (TextView) findViewById(R.id.search_cancel_button);
		mSearchCancelButton.setOnClickListener(toClick);
		mSearchRightImageView = (ImageView) findViewById(R.id.search_right);
		mSearchLeftImageView = (ImageView) findViewById(R.id.search_left);
		WindowManager wm = (WindowManager) this.getContext()  
                .getSystemService(Context.WINDOW_SERVICE); 
        // This local hides the field of the same name and holds the default display width, which
        // is used only to size the left image.
        int width = wm.getDefaultDisplay().getWidth();
		// The left image takes 84% of the display width, e.g. 1080 * 0.84 = 907.2, truncated to
		// 907 px.
		int w = (int)(width * 0.84);
		 ViewGroup.LayoutParams param = mSearchLeftImageView.getLayoutParams();  
         param.width = w;  
         // Uses the same 38-dip value through AboutPhone.dip2px that myOnTouchEvent subtracts when
         // it places the clear-icon hit area.
         param.height = AboutPhone.dip2px(context, 38);  
         mSearchLeftImageView.setLayoutParams(param);  
		mSearchEditText = (EditText)findViewById(R.id.search_text);
		friends = context.getResources().getDrawable(R.drawable.search);
		imgAble = context.getResources().getDrawable(R.drawable.cancel);
	}
	
	public void setOnSearchListener(onSearchListener listener) {
		if (listener != null) {
			mOnSearchListener = listener;
		}
	}
	private void logicInit() 
	{
		if (mSearchEditText != null) {
			mSearchEditText.setOnTouchListener(mSearchEditTextOnClickListener);
			mSearchEditText.addTextChangedListener(mSearchTextWatcher);
			mSearchEditText.setOnFocusChangeListener(mOnFocusChange);
		}
		// The bar starts unfocusable, so the first tap reaches the touch listener, which enters
		// the edit state and takes focus there.
		setTextEditable(false);
	}
	
	View.OnClickListener toClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(mSearchCancelButton.getVisibility() == View.GONE)
			{
				setSearchBarState(LAYOUT_STATE_EDIT);
				mSearchEditText.setFocusable(true);
				InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard as the bar enters the edit state.
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				int textlength = mSearchEditText.getText().length();
				// Restores the clear icon when the field already holds text.
				setDrawable(textlength);
			}else{
				// The cancel button is visible, so the click is passed to searListener_, which
				// must be set through setSearListener_ beforehand.
				searListener_.onSearChancel();
			}
		}	
	};
	public void myOnTouchEvent(MotionEvent event) {
	if(imgAble != null){
		if(mSearchEditText.getText().length()>0){
			// Raw coordinates are screen coordinates, the same space that getGlobalVisibleRect
			// fills, so rect.contains compares like with like.
			int eventX = (int) event.getRawX();
			int eventY = (int) event.getRawY();
			Rect rect = new Rect();
			this.getGlobalVisibleRect(rect);
				if (variable_b == 1)
				{
					// The hit area starts 38 dip left of the 84% mark of the bar's right edge,
					// e.g. right = 1080 and 38 dip = 114 px gives 907.2 - 114 = 793.
					rect.left = (int) (rect.right * 0.84 - AboutPhone.dip2px(context, 38)); 
					mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(friends, null, imgAble, null);
					variable_b = 0;
				}
				else if(mSearchCancelButton.getVisibility() == View.VISIBLE){
					rect.left = (int) (rect.right * 0.84 - AboutPhone.dip2px(context, 38)); 
					mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(friends, null, imgAble, null);
				}
				else
					rect.left = rect.right - AboutPhone.dip2px(context, 38);
			// a tap on the clear icon area empties the text
			if (rect.contains(eventX, eventY) && (mSearchCancelButton.getVisibility() == View.VISIBLE))
				mSearchEditText.setText("");
			}
		}
	}

	private OnTouchListener mSearchEditTextOnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The clear-icon check runs before the state change, so a tap that only opens the
				// edit state (cancel button still gone) never empties the text.
				myOnTouchEvent(event);
				if ((mSearchCancelButton != null) && 
					(mSearchCancelButton.getVisibility() != View.VISIBLE)) {
						setSearchBarState(LAYOUT_STATE_EDIT);
				}
			}
			// Returning false lets the EditText handle the touch as well, for cursor placement and
			// focus.
			return false;	
		}
	};
	
	private View.OnFocusChangeListener mOnFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Runs on both gaining and losing focus, but acts only while the bar is in the edit
			// state.
			if ((mSearchCancelButton != null) && (mSearchCancelButton.getVisibility() == View.VISIBLE)) {
				setSearchBarState(LAYOUT_STATE_VIEW);
				String str = mSearchEditText.getText().toString();
				// setText fires the TextWatcher, whose setDrawable can re-add the clear icon, so
				// the next call must come after it to leave only the search icon.
				mSearchEditText.setText(str.trim());
				mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(
						friends, null, null, null);
				variable_b =1;
			}
		}	
	};
	
	private TextWatcher mSearchTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mOnSearchListener != null) {
				// Receives the whole current text on every edit, including the setText calls made
				// by the focus listener and by a clear tap.
				mOnSearchListener.onSearchChange(s.toString());
			}
		}

		public void afterTextChanged(Editable s) 
		{
			int textlength = s.length();
			setDrawable(textlength);
		}
		
	};
	
	private void setDrawable(int textlength){
		// With empty text there is nothing to clear, so only the search icon shows; any length of
		// 1 or more adds the clear icon on the right.
		if(textlength<1){
			mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(friends, null, null, null);
		}else{
			mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(friends,null,imgAble, null);
		}
	}

	private void setTextEditable(boolean isEditable){
		if (isEditable) {
			// setFocusable(false) also turns off focusable-in-touch-mode, so both are switched
			// back on before requestFocus.
			mSearchEditText.setFocusableInTouchMode(true);
			mSearchEditText.setFocusable(true);
			mSearchEditText.requestFocus();
		} else {
			mSearchEditText.clearFocus();
			mSearchEditText.setFocusable(false);
		}
	}


	public void setSearchBarState(int state) 
	{
		// The right image's shift as a fraction of the parent's width, e.g. 0.1 of 1080 px = 108
		// px.
		float distance = 0.1f;
		if(width > 1400){
			distance = 0.1f;
		}
		switch (state) {
		case LAYOUT_STATE_VIEW:
			mSearchCancelButton.startAnimation(getButtonTranslateAnimation(false,0.16f));
			mSearchRightImageView.startAnimation(getImageTranslateAnimation(
					false, distance));
			// Visibility changes only after the animations start, and the view state also drops
			// the clear icon.
			mSearchCancelButton.setVisibility(View.GONE);
			mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(friends, null, null, null);
			break;
		case LAYOUT_STATE_EDIT:
			mSearchCancelButton.startAnimation(getButtonTranslateAnimation(
					true, 0.16f));
			mSearchRightImageView.startAnimation(getImageTranslateAnimation(
					true, distance));
			setTextEditable(true);
			mSearchCancelButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a 300 ms horizontal slide whose X values are fractions of the parent's width: true
	 * slides in from everyDistance to rest, false slides out from rest to everyDistance, e.g. 0.16
	 * of 1000 px = 160 px; fillAfter holds the end position.
	 */
	public TranslateAnimation getButtonTranslateAnimation(boolean shouldScaleFromeRight,
	float everyDistance) {
		TranslateAnimation ta;
		if (shouldScaleFromeRight) {
			ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,everyDistance, Animation.RELATIVE_TO_PARENT,0f, Animation.RELATIVE_TO_PARENT,
					0f, Animation.RELATIVE_TO_PARENT, 0f);
		} else {
			ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
					everyDistance, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		}
		ta.setDuration(300);
		ta.setFillAfter(true);
		return ta;
	}


	/**
	 * Mirrors the button animation with a negative distance: true moves the image left from rest
	 * to -everyDistance, and false brings it back.
	 */
	private TranslateAnimation getImageTranslateAnimation(
			boolean shouldScaleFromeRight, float everyDistance) {
		TranslateAnimation ta;
		if (shouldScaleFromeRight) {
			ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
					-everyDistance, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		} else {
			ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -everyDistance, Animation.RELATIVE_TO_PARENT,
					0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		}
		ta.setDuration(300);
		ta.setFillAfter(true);
		return ta;
	}
	public interface onSearchListener {
		public void onSearchChange(String content);
	}
}
