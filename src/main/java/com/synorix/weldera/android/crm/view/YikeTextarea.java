/*
 * A titled multi-line text row whose fields are filled through setters and only turned into views
 * when initView runs, so initView must follow those setters and must be called again for later
 * changes to show. The first text change after an error clears errorShow and passes it to
 * PopupWindowUtil with the error icon, message and location array. A touch-down on the input
 * passes false to PopupWindowUtil.setParentScrollAble for the given ScrollView, and a cancelled
 * gesture passes true.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.PopupWindowUtil;

public class YikeTextarea extends LinearLayout {
	/**
	 * 文本域标题
	 */
	private String columnText;
	/**
	 * 文本域表中标识
	 */
	private String uiTag;
	/**
	 * 文本域内内容
	 */
	public EditText textEt;
	/**
	 * 文本域最大字符个数
	 */
	private int maxlength;
	/**
	 *文本域内容
	 */
	private String valueText = "";
	/**
	 * 数据校验错误
	 */
	private ImageView errorImg;
	/**
	 * 数据报错图片是否显隐
	 */
	private boolean errorShow =false;
	/**
	 * 错误提示信息
	 */
	private String errorMsg = "";
	/**
	 * 错误提示信息窗口应用容器
	 */
	private int[] location = new int[2]; 
	/**
	 * 该文本域是否必填
	 */
	boolean isRequired =false; 
	/**
	 * 滚动视图
	 */
	private ScrollView scView;
	/**
	 * 上下文
	 */
	private Context ct;
	
	public YikeTextarea(Context context) {
		super(context);
		ct=context;
	}
	public YikeTextarea(Context context, AttributeSet attrs) {
		super(context, attrs);
		ct=context;
	}
	
	/**
	 * Rebuilds the whole row from the current field values; sv is kept so that the touch listener
	 * can reach the enclosing ScrollView later.
	 */
	public void initView(Context context,ScrollView sv){
		removeAllViews(); // a rebuilt widget replaces its row instead of adding another
		View  view = View.inflate(context, R.layout.layout_yike_textarea, this);
		errorImg = (ImageView) view.findViewById(R.id.errorImg);
		TextView columnTextTv = (TextView) view.findViewById(R.id.columnText1);
		
		textEt = (EditText) view.findViewById(R.id.editText1);
		// The title and any stored value are written into the views whatever the error state.
		columnTextTv.setText(columnText);
		// An empty valueText leaves the inflated EditText with its layout default instead of
		// writing an empty string into it.
		if(!"".equals(valueText)){
			textEt.setText(valueText);
		}
		// Zero or a negative value means no limit; e.g. 200 installs a LengthFilter that cuts off
		// input beyond 200 characters.
		if(maxlength>0){
			textEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
		}
		textEt.addTextChangedListener(new TextWatcher() {
			@Override
	        public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Only the first change after an error reaches PopupWindowUtil, because later
				// keystrokes find errorShow already false.
				if(errorShow){
					errorShow = false;
					PopupWindowUtil.loadErrorPopupWindow(ct, errorShow, errorImg, errorMsg, location);
				}
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	        @Override
	        public void afterTextChanged(Editable s){}
    	});
		scView=sv;
		textEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN: 
						PopupWindowUtil.setParentScrollAble(false, scView);
						break;
					case MotionEvent.ACTION_CANCEL:
						PopupWindowUtil.setParentScrollAble(true, scView);
						break;
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so the EditText still handles
				// focus, the cursor and its own scrolling.
				return false;
			}
		});
		// Applies whatever error state was set before initView; with errorShow false, it sends the
		// same arguments the watcher sends when it clears an error.
		PopupWindowUtil.loadErrorPopupWindow(ct, errorShow, errorImg, errorMsg, location);
		// A required field is only marked by a red (255, 0, 0) title; nothing here checks that
		// text was entered.
		if(isRequired){
			columnTextTv.setTextColor(Color.rgb(255, 0, 0));
		}
		
	}
	
	public boolean isErrorShow() {
		return errorShow;
	}
	/**
	 * Changes only the flag; the icon follows on the next initView or the next text change.
	 */
	public void setErrorShow(boolean errorShow) {
		this.errorShow = errorShow;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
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
	public EditText getTextEt() {
		return textEt;
	}
	public void setTextEt(EditText textEt) {
		this.textEt = textEt;
	}
	public String getValueText() {
		return valueText;
	}
	public void setValueText(String valueText) {
		this.valueText = valueText;
	}
	public int getMaxlength() {
		return maxlength;
	}
	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}
	
	
	
}
