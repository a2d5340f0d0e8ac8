/*
 * Shows one editable ProductCheckIten row for each product picked on the previous screen and saves
 * them all in one request. onCreate parses the "checks" JSON array extra into list, and defineView
 * reshapes each map into the fields the row view expects before adding it to mainBodyLinear. The
 * save button reads the rows back by child index and stops at the first row that fails its own
 * check or whose description fails isEmoStr; otherwise it posts all the row data as saveMsg. The
 * button's listener is removed while a save is running and put back on each failure path.
 */
package com.synorix.weldera.android.crm.activity.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.utils.PopupWindowUtil;
import com.synorix.weldera.android.crm.view.ProductCheckIten;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCheckViewActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "ProductCheckViewActivity";
    private LinearLayout mainBodyLinear;
    private ProductCheckIten view;
    private List<Map<String, String>> list;
    /**
     * Built fresh on every save, with one JSON object for each row in list order.
     */
    private JSONArray saveMsg;
    private ScrollView scroll;
    /**
     * Coordinate pair handed to the error popup in showErr.
     */
    private int[] location = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        function_button.removeAllViews();
        function_button.setPadding(AboutPhone.dip2px(this, 10), 0, AboutPhone.dip2px(this, 10), 0);
        TextView lineTv = new TextView(context);
        lineTv.setText("保存");
        lineTv.setTextColor(Color.rgb(0, 208, 47));
        lineTv.setGravity(Gravity.CENTER);
        function_button.addView(lineTv, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The extra is the JSON array string built by ProductCheckActivity from the user's picks.
        list = JsonParser.getlistForJson(getIntent().getStringExtra("checks"));
        defineView();
        // Closes the progress dialog opened in loadViewLayout once all rows are built.
        closeProgressDialog();
    }

    /**
     * 返回上下文
     */
    @Override
    protected Context getContext() {
        context = ProductCheckViewActivity.this;
        return this;
    }


    /**
     * 页面初始化
     */
    @Override
    protected void loadViewLayout() {
        showProgressDialog(getString(R.string.dialog_text));
        setContentView(R.layout.activity_product_check);
    }


    /**
     * 获取控件，绑定控件,全局获取
     */
    @Override
    protected void findViewById() {
        scroll = (ScrollView) findViewById(R.id.scroll);
        mainBodyLinear = (LinearLayout) findViewById(R.id.main_body);
        back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
        function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
        TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
        tv.setText(in_map.get("product"));
    }

    @Override
    protected void defineView() {
        // Each row keeps its map with the price rounded half-up to two places, so "12.345" becomes
        // "12.35". id and name are renamed productID and productName, quantity and total start
        // blank, discount starts at 1.00, and actualCostPrice starts equal to the rounded price. A
        // missing or non-numeric price makes BigDecimal throw.
        for (Map<String, String> map : list) {


            map.put("price", String.valueOf(new BigDecimal(map.get("price")).setScale(2, BigDecimal.ROUND_HALF_UP)));
            map.put("productID", map.get("id"));
            map.put("productName", map.get("name"));
            map.put("quantity", "");
            map.put("totalPrice", "");
            map.put("discount", "1.00");
            // This line reads price after it has been rounded above, so the cost price starts with
            // two decimals too.
            map.put("actualCostPrice", map.get("price"));
            map.remove("id");
            map.remove("name");
            view = new ProductCheckIten(ProductCheckViewActivity.this, map, scroll, in_map.get("product"));
            mainBodyLinear.addView(view);
        }

    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        function_button.setOnClickListener(this);
    }


    protected void dealProcessLogic() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_button:
                // The listener is removed to block a second save while this one runs.
                v.setOnClickListener(null);
                showProgressDialog(getString(R.string.dialog_text));
                saveMsg = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    // Child i matches list entry i because defineView added exactly one view per
                    // map, in order.
                    view = (ProductCheckIten) mainBodyLinear.getChildAt(i);
                    if (!view.getVerifyInfo()) {
                        closeProgressDialog();
                        Toast.makeText(this, getString(R.string.activity_error_checkproduct), Toast.LENGTH_SHORT).show();
                        v.setOnClickListener(this);
                        return;
                    }
                    if (isEmoStr(view.getAllData().get("description"))) {
                        closeProgressDialog();
                        Toast.makeText(context, getString(R.string.activity_error_str), Toast.LENGTH_SHORT).show();
                        v.setOnClickListener(this);
                        return;
                    }
                    saveMsg.put(new JSONObject(view.getAllData()));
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

    public void action() {
        ykRequest.setContext(context);
        params.put("saveMsg", saveMsg);
        ykRequest.setParams(params);
        ykRequest.setUrl(R.string.product_appprorelationsave);
        getDataFromServer(ykRequest, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                try {
                    JSONObject obj = new JSONObject(paramObject.toString());
                    // Success only when resultData_for_app equals "mbllist"; any other value
                    // re-enables the button so the user can try again.
                    if (!"mbllist".equals(obj.get("resultData_for_app"))) {
                        closeProgressDialog();
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                        function_button.setOnClickListener(ProductCheckViewActivity.this);
                    } else {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        tofinish();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON also closes the dialog and re-enables saving.
                    e.printStackTrace();
                    closeProgressDialog();
                    function_button.setOnClickListener(ProductCheckViewActivity.this);
                    return;
                }

            }
        }, "");

    }

    private void tofinish() {
        finish();
    }

    /**
     * Shows a "类型错误" popup anchored at the given view, which must be an ImageView for the cast to
     * succeed.
     */
    public void showErr(View pointView) {
        PopupWindowUtil.loadErrorPopupWindow(this, true, (ImageView) pointView, "类型错误", location);
    }
}
