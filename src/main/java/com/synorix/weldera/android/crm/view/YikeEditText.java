/*
 * Builds a labelled input row whose setters only store values; initView reads them once to inflate
 * the layout, fill the label and text, apply a length limit, colour the row for its disabled and
 * required state, and tie the error popup to typing. Nothing redraws when a setter runs, so the
 * setters must come before initView, and any later change needs another initView.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.PopupWindowUtil;

/**
 * 自定义的输入控件
 * 必输项的标题显示为红色，出错时显示错误提示图
 */
public class YikeEditText extends LinearLayout {
    private String columnText;
    private String uiTag;
    private boolean errorShow = false;  //是否显示错误提示图
    private String errorMsg = "";   //错误提示
    /**
     * Screen position passed to PopupWindowUtil on every error refresh; this class passes the
     * array along without filling it.
     */
    private int[] location = new int[2];
    boolean isRequired = false;//是否是必输项
    private String valueText = "";
    ImageView errorImg;
    public EditText textEt;
    /**
     * Zero or below means no length limit is installed.
     */
    private int maxlength = 0;
    private boolean isDisabled = false;

    public YikeEditText(Context context) {
        super(context);
    }

    public YikeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the row from the stored fields, so calling it again after changing them refreshes
     * the view.
     */
    public void initView(final Context context) {
        removeAllViews(); // a rebuilt widget replaces its row instead of adding another
        View view = View.inflate(context, R.layout.layout_yike_edittext, this);
        errorImg = (ImageView) view.findViewById(R.id.errorImg);
        TextView columnTextTv = (TextView) view.findViewById(R.id.columnText1);
        textEt = (EditText) view.findViewById(R.id.editText1);
        columnTextTv.setText(columnText);
        // A preset value is shown whatever the error state.
        if(!"".equals(valueText)) {
            textEt.setText(valueText);
        }
        // For example, maxlength 20 installs a LengthFilter that drops typing past the 20th
        // character; the default 0 installs none.
        if(maxlength > 0) {
            textEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxlength)});
        }
        textEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only acts while an error is shown: entering non-empty text clears the flag
                // and hides the popup, while erasing back to empty keeps it set and shows it
                // again. Once cleared, later edits do nothing until setErrorShow(true) and a new
                // initView.
                if(errorShow) {
                    if(!"".equals(s.toString())) {
                        errorShow = false;
                    }
                    PopupWindowUtil.loadErrorPopupWindow(context, errorShow, errorImg, errorMsg, location);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The popup's first state is whatever errorShow held when initView was called.
        PopupWindowUtil.loadErrorPopupWindow(context, errorShow, errorImg, errorMsg, location);
        // A disabled row gets grey label and text and takes no input; an enabled one gets dark
        // text and is editable.
        if(isDisabled) {
            columnTextTv.setTextColor(Color.rgb(179, 179, 179));
            textEt.setTextColor(Color.rgb(179, 179, 179));
            textEt.setClickable(false);
            textEt.setEnabled(false);
        } else {
            columnTextTv.setTextColor(Color.rgb(74, 74, 86));
            textEt.setTextColor(Color.rgb(74, 74, 86));
            textEt.setClickable(true);
            textEt.setEnabled(true);
        }
        // This runs after the disabled branch, so a required label stays red even on a disabled
        // row.
        if(isRequired) {
            columnTextTv.setTextColor(Color.rgb(255, 0, 0));
        }
    }

    public boolean isErrorShow() {
        return errorShow;
    }

    /**
     * Only stores the flag; the popup follows it at the next initView or text change.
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

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

}
