/*
 * Labeled spinner form row with an optional error marker. Callers set the adapter, selection,
 * label, required flag, error state and optionally a listener, then call initView, which builds
 * the views from those values. initView reads them once, so a changed label, adapter, selection or
 * required flag shows only after it runs again. Other views, such as YikeForeignchoose, read the
 * selected SpinnerItem from the public itemSpinner.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.utils.PopupWindowUtil;

public class YikeSpinner extends LinearLayout{
	public  Spinner itemSpinner;
	private String columnText;
	public TextView columnTextTv;
	/**
	 * Stored and returned only; no method in this class reads it.
	 */
	private String uiTag;
	private ArrayAdapter<SpinnerItem> adapter;
	/**
	 * Kept only for its getter and setter; this class never opens it.
	 */
	private PopupWindow pWindow;
	private ImageView errorImg;
	private boolean errorShow = false;
	private String errorMsg = "";
	private int[] location = new int[2];
	boolean isRequired = false;
	/**
	 * Index selected when initView binds the adapter; 0 by default.
	 */
	private int selection = 0;
	/**
	 * When set, it takes the place of the built-in listener that clears the error.
	 */
	private OnItemSelectedListener spinnerListener;

	public YikeSpinner(Context context) {
		super(context);
	}
	public YikeSpinner(Context context, AttributeSet attr) {
		super(context, attr);
	}
	public void initView(final Context context) {

		removeAllViews(); // a rebuilt widget replaces its row instead of adding another
		View view = View.inflate(context, R.layout.layout_yike_spinner, this);
		errorImg = (ImageView) view.findViewById(R.id.errorImg);
		columnTextTv = (TextView) view.findViewById(R.id.columnText1);
		columnTextTv.setText(columnText);
		itemSpinner = (Spinner) view.findViewById(R.id.spinner1);
		itemSpinner.setAdapter(adapter);
		itemSpinner.setSelection(selection);
		// With a caller's listener in place, a new choice does not clear the error marker.
		if(spinnerListener != null){
			itemSpinner.setOnItemSelectedListener(spinnerListener);
		}else{
			itemSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// Position 0 counts as no choice: only another position clears the error and
					// redraws the marker with the flag off.
					if(errorShow && position != 0){
						errorShow = false;
						PopupWindowUtil.loadErrorPopupWindow(context, errorShow,
								errorImg, errorMsg, location);
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
		// Draws the marker for the error state set before initView.
		PopupWindowUtil.loadErrorPopupWindow(context, errorShow, errorImg,
				errorMsg, location);
		// Required rows get a red label.
		if(isRequired){
			columnTextTv.setTextColor(Color.rgb(255, 0, 0));
		}
	}
	public boolean isErrorShow() {
		return errorShow;
	}
	public void setErrorShow(boolean errorShow) {
		this.errorShow = errorShow;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public PopupWindow getpWindow() {
		return pWindow;
	}
	public void setpWindow(PopupWindow pWindow) {
		this.pWindow = pWindow;
	}
	public boolean isRequired() {
		return isRequired;
	}
	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}
	public String getColumnText() {
		return columnText;
	}
	public void setColumnText(String columnText) {
		this.columnText = columnText;
	}
	public String getUiTag() {
		return uiTag;
	}
	public void setUiTag(String uiTag) {
		this.uiTag = uiTag;
	}
	public ArrayAdapter<SpinnerItem> getAdapter() {
		return adapter;
	}
	public void setAdapter(ArrayAdapter<SpinnerItem> adapter) {
		this.adapter = adapter;
	}
	public int getSelection() {
		return selection;
	}
	public void setSelection(int selection) {
		this.selection = selection;
	}
	public OnItemSelectedListener getSpinnerListener() {
		return spinnerListener;
	}
	public void setSpinnerListener(OnItemSelectedListener spinnerListener) {
		this.spinnerListener = spinnerListener;
	}

}
