/*
 * Builds a labelled row whose text field either opens a search screen for a linked record or, with
 * clickLi off, takes typed input. A tap resolves the stored module through convertUrl into a
 * search-address string resource and starts ForeignchooseActivity for a result with that address,
 * the module and this view's tag. For the generic kinds entity, link and entityModel, convertUrl
 * reads a sibling YikeSpinner in the same parent to pick the concrete module and calls itself once
 * more. As in the plain input row, setters only store values and initView applies them, so it must
 * run after them.
 */
package com.synorix.weldera.android.crm.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.ForeignchooseActivity;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.utils.PopupWindowUtil;

/**
 * 自定义的关联相关控件
 * 点击后打开选择页面，按模块搜索关联的记录
 */
public class YikeForeign extends LinearLayout {
    private String columnText;
    public EditText inputEt;
    private ImageView errorImg;
    /**
     * Request code for the chooser; Android hands it back to the host Activity's onActivityResult.
     */
    private final int SHOW_CHOOSEACTIVITY = 1;

    private int[] location = new int[2];
    private String errorMsg = "";   //错误提示
    private String valueText = "";
    private String modul; //模块：客户，业务机会，联系人，任务...
    /**
     * Stored and returned for callers; nothing in this class reads it.
     */
    public String entityID;
    boolean isRequired = false;//是否是必输项
    private boolean errorShow = false;  //是否显示错误提示图
    /**
     * Decides whether the edityh text is VISIBLE or INVISIBLE; INVISIBLE still keeps its space in
     * the row.
     */
    private boolean eidtyhShow = true;
    /**
     * Kept from the constructor and cast to Activity on a tap, so this view must be created with
     * an Activity context.
     */
    private Context ct;
    /**
     * True makes the field a tap-to-search trigger; false makes it a normal editable field.
     */
    private boolean clickLi = true;
    private boolean isDisabled = false;

    public YikeForeign(Context context) {
        super(context);
        ct=context;
    }

    public YikeForeign(Context context, AttributeSet attrs) {
        super(context, attrs);
        ct=context;
    }

    /**
     * Rebuilds the row from the stored fields; call again after changing any of them.
     */
    public void initView(final Context context) {
        removeAllViews(); // a rebuilt widget replaces its row instead of adding another
        View view = View.inflate(context, R.layout.layout_yike_foreignchoose, this);
        errorImg = (ImageView) view.findViewById(R.id.errorImg);
        inputEt = (EditText) view.findViewById(R.id.foreignEt);
        TextView columnTextTv = (TextView) view.findViewById(R.id.columnText1);
        TextView edityhTv = (TextView) view.findViewById(R.id.edityh);
        columnTextTv.setText(columnText);
        if (!"".equals(valueText)) {
            inputEt.setText(valueText);
        }
        // Not focusable, so a tap fires the click listener rather than raising the keyboard.
        inputEt.setFocusable(false);
        if (clickLi) {
            inputEt.setHint("点击搜索");
            inputEt.setFocusable(false);
            inputEt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records the field's window position in the array that the error popup later
                    // uses.
                    v.getLocationInWindow(location);
                    Intent intent = new Intent(ct, ForeignchooseActivity.class);
                    // The view's tag is read here, so it must be set before the first tap.
                    intent.putExtra("uitag", getTag().toString());
                    // convertUrl resolves entity, link and entityModel into modul; the kind is put
                    // back after the tap, so the next tap reads the sibling spinner again
                    String kindModul = modul;
                    int curl = convertUrl();
                    // A result of 0 means no search address was found, so no chooser starts;
                    // entityModel with a hidden object-field spinner also shows a toast.
                    if (curl != 0) {
                        intent.putExtra("postUrl", curl);
                        intent.putExtra("modul", modul);
                        ((Activity) ct).startActivityForResult(intent, SHOW_CHOOSEACTIVITY);
                    }
                    modul = kindModul;
                }
            });
        } else {
            // In plain typing mode both focus flags are restored, the click listener is removed
            // and the search hint is cleared.
            inputEt.setFocusable(true);
            inputEt.setFocusableInTouchMode(true);
            inputEt.setOnClickListener(null);
            inputEt.setHint("");
        }

        inputEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the plain input row: non-empty text clears a shown error and hides
                // the popup, empty text shows it again.
                if (errorShow) {
                    if (!"".equals(s.toString())) {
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
        PopupWindowUtil.loadErrorPopupWindow(context, errorShow, errorImg, errorMsg, location);
        if (isDisabled) {
            columnTextTv.setTextColor(Color.rgb(179, 179, 179));
            inputEt.setTextColor(Color.rgb(179, 179, 179));
            inputEt.setClickable(false);
            inputEt.setEnabled(false);
        } else {
            columnTextTv.setTextColor(Color.rgb(74, 74, 86));
            inputEt.setTextColor(Color.rgb(74, 74, 86));
            inputEt.setClickable(true);
            inputEt.setEnabled(true);
        }
        // Applied after the disabled colours, so a required label is red even when disabled.
        if (isRequired) {
            columnTextTv.setTextColor(Color.rgb(255, 0, 0));
        }
        if (eidtyhShow) {
            edityhTv.setVisibility(View.VISIBLE);
        } else {
            edityhTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据模块返回搜索地址的资源id，无对应地址时返回0
     */
    private int convertUrl() {
        // Maps modul to a string-resource id for its quick-search address; a null or unknown modul
        // matches no branch and returns 0.
        int result = 0;
        int url = 0;
        if ("salesLead".equals(modul)) {//线索
            url = R.string.salesLead_quksearch;
        } else if ("customer".equals(modul)) {//客户
            url = R.string.customer_quksearch;
        } else if ("linkman".equals(modul)) {//联系人
            url = R.string.linkman_quksearch;
        } else if ("business".equals(modul)) {//业务机会
            url = R.string.business_quksearch;
        } else if ("order".equals(modul)) {//订单
            url = R.string.order_quksearch;
        } else if ("complaint".equals(modul)) {//投诉
            url = R.string.complaint_quksearch;
        }else if ("activitytask".equals(modul)) {//任务
            url = R.string.activity_task_quksearch;
        }else if ("activityevent".equals(modul)) {//事件
            url = R.string.activity_event_quksearch;
        }  else if ("entity".equals(modul)||"link".equals(modul)) {//关联对象：按同级类型下拉框的选择确定模块
            // The parent must be a LinearLayout; its subtree is searched for the sibling spinner
            // tagged "entityType_5" or "linkType_5".
            LinearLayout  ll = (LinearLayout) getParent();
            YikeSpinner ykSp = (YikeSpinner) ll.findViewWithTag(modul + "Type_" + "5");
            // Without that spinner this returns 0 quietly, unlike the entityModel branch below.
            if(ykSp==null){
                return result;
            }
            String value=((SpinnerItem)ykSp.itemSpinner.getSelectedItem()).getValue();
            // Example: modul "entity" with the spinner on "3" sets modul to "business", and the
            // recursive call returns R.string.business_quksearch. A value matching no branch
            // leaves modul as "entity", so url stays 0.
            if ("entity".equals(modul)) {
                if ("2".equals(value)) {
                    setModul("customer");//客户
                } else if ("3".equals(value)) {
                    setModul("business");//业务机会
                } else if ("5".equals(value)) {
                    setModul("order");//订单
                } else if ("6".equals(value)) {
                    setModul("complaint");//投诉
                }else if ("1".equals(value)) {
                    setModul("salesLead");//线索
                }
            }else if("link".equals(modul)){
                if ("1".equals(value)) {
                    setModul("linkman");//联系人
                } else if ("2".equals(value)) {
                    setModul("salesLead");//线索
                }
            }
            // When setModul above has replaced modul, this call looks up the concrete module.
            if (!"entity".equals(modul) && !"link".equals(modul)) {
                // The recursion goes only one level deep, because the new modul is a concrete
                // module that maps directly to a resource.
                url = convertUrl();
            }
        } else if ("entityModel".equals(modul)) {//对象字段
            LinearLayout  ll = (LinearLayout) getParent();
            // The object-field spinner is looked up by the tag "entityModelID_20".
            YikeSpinner ykSp = (YikeSpinner) ll.findViewWithTag(modul + "ID_" + "20");
            if(ykSp==null){
                Toast.makeText(ct,"对象字段被隐藏,请先开启对象字段",Toast.LENGTH_SHORT).show();
                return result;
            }
            String value=((SpinnerItem)ykSp.itemSpinner.getSelectedItem()).getValue();
            if ("284".equals(value)) {
                setModul("customer");//客户
            } else if ("285".equals(value)) {
                setModul("linkman");//联系人
            } else if ("286".equals(value)) {
                setModul("business");//业务机会
            } else if ("303".equals(value)) {
                setModul("order");//订单
            }else if ("283".equals(value)) {
                setModul("salesLead");//线索
            }else if ("312".equals(value)) {
                setModul("complaint");//投诉
            }else if ("290".equals(value)) {
                setModul("activityevent");//事件
            }else if ("289".equals(value)) {
                setModul("activitytask");//任务

            }
            // An unmatched spinner value leaves modul as "entityModel" and the result as 0, so no
            // chooser starts.
            if (!"entityModel".equals(modul)) {
                url=convertUrl();
            }
        } else if ("user".equals(modul) || "owner".equals(modul) || "receiver".equals(modul)) {//责任人
            // The three user-type modules share one search address.
            url = R.string.home_quksearch;
        }
        result = url;
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getColumnText() {
        return columnText;
    }

    public void setColumnText(String columnText) {
        this.columnText = columnText;
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public boolean isErrorShow() {
        return errorShow;
    }

    public void setErrorShow(boolean errorShow) {
        this.errorShow = errorShow;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getModul() {
        return modul;
    }

    public void setModul(String modul) {
        // Also called inside convertUrl, which changes modul for the time of a tap; the click
        // handler then restores the generic kind.
        this.modul = modul;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public boolean isEidtyhShow() {
        return eidtyhShow;
    }

    public void setEidtyhShow(boolean eidtyhShow) {
        this.eidtyhShow = eidtyhShow;
    }

    public boolean isClickLi() {
        return clickLi;
    }

    public void setClickLi(boolean clickLi) {
        // Only takes effect at the next initView, which switches between tap-to-search and typing.
        this.clickLi = clickLi;
    }


}
