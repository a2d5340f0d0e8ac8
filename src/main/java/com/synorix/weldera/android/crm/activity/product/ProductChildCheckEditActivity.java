/*
 * Edits one product row passed as a JSON string in the "productViewInfo" extra and sends it to the
 * server as an update. dealProcessLogic parses the extra into jsonObject, and defineView builds a
 * single ProductCheckIten from it inside the scroll body. The save button checks, in order,
 * network access, the row's own validation and the description text. It then replaces jsonObject
 * with the row's current data and posts it with its id; on success the screen returns RESULT_OK to
 * its caller. The bottom bar buttons go home, open a search popup, or open a quick-create dialog.
 */
package com.synorix.weldera.android.crm.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.synorix.weldera.android.crm.view.ProductCheckIten;
import com.weldera.android.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductChildCheckEditActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView mainBody;
    private LinearLayout mainBodyLinear;
    private ProductCheckIten productCheckIten;
    /**
     * Holds the incoming row until a save begins, then the edited row data that action sends and
     * reads the id from.
     */
    private JSONObject jsonObject;
    private String TAG = "ProductChildCheckEditActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header's function button is emptied and given a single "保存" label that triggers the
        // save in onClick.
        function_button.removeAllViews();
        function_button.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);
        TextView lineTv = new TextView(context);
        lineTv.setText("保存");
        lineTv.setTextColor(Color.rgb(0, 208, 47));
        lineTv.setGravity(Gravity.CENTER);
        function_button.addView(lineTv, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

    }

    @Override
    protected Context getContext() {
        context = ProductChildCheckEditActivity.this;
        return this;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_checkprouct_edit);
    }

    @Override
    protected void findViewById() {
        in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);
        bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_right);
        bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(R.id.bottom_left);
        mainBody = (ScrollView) findViewById(R.id.main_body);
        // The row view goes into the scroll view's first child, since a ScrollView holds only one
        // direct child.
        mainBodyLinear = (LinearLayout) mainBody.getChildAt(0);
        back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
        function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
        TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
        tv.setText(in_map.get("product") + "编辑");
    }

    @Override
    protected void defineView() {
        // The JSON is turned into a string map because that is the form the row view takes.
        productCheckIten = new ProductCheckIten(context, JsonParser.getMapForJson(jsonObject.toString()), mainBody, in_map.get("product"));
        mainBodyLinear.addView(productCheckIten);
        closeProgressDialog();
    }

    @Override
    protected void setListener() {
        in.setOnClickListener(this);
        bottom_right.setOnClickListener(this);
        bottom_left.setOnClickListener(this);
        back.setOnClickListener(this);
        function_button.setOnClickListener(this);
    }

    /**
     * 逻辑处理
     */
    @Override
    protected void dealProcessLogic() {
        showProgressDialog(getString(R.string.dialog_text));
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("productViewInfo"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        defineView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_left:
                toHomeActivity();
                break;
            case R.id.bottom_right:
                popupSearch = super.showSearch(this, v);
                break;
            case R.id.in:
                // The quick-create button stays highlighted while its dialog is open, and
                // cancelling the dialog restores the normal background.
                in.setBackgroundResource(R.drawable.bottom_in_);
                fastNewDialog = super.showFastNew(ProductChildCheckEditActivity.this);
                fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        in.setBackgroundResource(R.drawable.bottom_in);

                    }
                });
                break;
            case R.id.function_button:
                // The listener is removed so a second tap cannot start another save; every early
                // exit below puts it back.
                v.setOnClickListener(null);
                showProgressDialog(getString(R.string.dialog_text));
                // Without a network only an info dialog is shown, so no invalid request is built.
                if (!NetUtil.hasNetwork(getContext())) {
                    closeProgressDialog();
                    v.setOnClickListener(this);
                    DialogUtil.showInfoDialog(context, getString(R.string.caution_str), getString(R.string.net_error),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    break;
                }
                if (!productCheckIten.getVerifyInfo()) {
                    closeProgressDialog();
                    Toast.makeText(this, getString(R.string.activity_error_checkproduct), Toast.LENGTH_SHORT).show();
                    v.setOnClickListener(this);
                    break;
                }
                // From here jsonObject holds the edited data, and action takes the id from it, so
                // the row's data must carry an id.
                jsonObject = new JSONObject(productCheckIten.getAllData());
                try {
                    // getString throws when description is absent, and the catch below then ends
                    // the save and re-enables the button.
                    if (isEmoStr(jsonObject.getString("description"))) {
                        Toast.makeText(context, getString(R.string.activity_error_str), Toast.LENGTH_SHORT).show();
                        closeProgressDialog();
                        v.setOnClickListener(this);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeProgressDialog();
                    v.setOnClickListener(this);
                    break;
                }

                action();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * 跳转
     */
    private void tofinish() {
        // An empty result intent with RESULT_OK is all the caller receives to learn that the
        // update succeeded.
        Intent it = new Intent();
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    public void action() {
        ykRequest.setContext(context);
        try {
            // A missing id is only logged, and the request is still sent.
            params.put("id", jsonObject.getString("id"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        params.put("saveMsg", jsonObject);
        ykRequest.setParams(params);
        ykRequest.setUrl(R.string.product_appprorelationupdate);
        getDataFromServer(ykRequest, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                try {
                    JSONObject obj = new JSONObject(paramObject.toString());
                    // As with the multi-row save, only a resultData_for_app of "mbllist" counts as
                    // success; anything else restores the button.
                    if (!"mbllist".equals(obj.get("resultData_for_app"))) {
                        closeProgressDialog();
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                        function_button.setOnClickListener(ProductChildCheckEditActivity.this);
                    } else {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        tofinish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    closeProgressDialog();
                    function_button.setOnClickListener(ProductChildCheckEditActivity.this);
                    return;
                }

            }
        }, "");
    }

    /**
     * Counts window focus changes so the body height is reset only once, not each time the window
     * regains focus.
     */
    int focusChanges = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Adjust the body height only on the first focus change
        if (focusChanges == 0) {
            focusChanges++;
            super.resetCenterHeight(mainBody);
        }
    }

}
