/*
 * Turns a server response into the stored module-name map. When modul_is_update is "1", saveModul
 * gathers key/value pairs from the objects in each data_for_app entry's modul_name array, plus any
 * entry-level userName. It then adds six fixed labels and writes the whole map with one
 * SharedPrefUtil.saveShareMsg call into the preferences file named modul_name.
 */
package com.weldera.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块工具类
 */
public class ModulUtil {

    public static void saveModul(JSONObject resultjson, Context context) throws JSONException{
        // A missing or JSON-null flag returns without writing, so the stored names stay as they
        // are.
        if (resultjson.isNull(FinalDictionary.MODULISUPDATE)) {
            return;
        }

        String modulIsUpdate = resultjson.getString(FinalDictionary.MODULISUPDATE);
        // Only the exact string "1" causes a rewrite; any other value leaves the stored names
        // untouched.
        if ("1".equals(modulIsUpdate)) {    //进行更新
            Map<String, String> modulMap = new HashMap<String, String>();

            // 模块中文名 映射 模块英文名
            JSONArray ja = resultjson.getJSONArray(FinalDictionary.APPDATA);
            for (int i = 0; i < ja.length(); i++) {

                JSONObject js = ja.getJSONObject(i);
                if (!js.isNull(SharedPrefConstant.MODUL_NAME)) {
                    JSONArray modulNameJa = js.getJSONArray(SharedPrefConstant.MODUL_NAME);

                    for (int j = 0; j < modulNameJa.length(); j++) {
                        JSONObject modulnamJs = modulNameJa.getJSONObject(j);
                        // An object is copied only if at least one listed key is non-null, and
                        // then every key it holds is copied, listed or not.
                        if (!modulnamJs.isNull(SharedPrefConstant.SALESLEAD_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.CUSTOMER_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.LINKMAN_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.BUSINESS_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.ORDER_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.WORKREPORT_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.ACTIVITYTASK_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.ACTIVITYEVENT_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.USERNAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.ACTIVITY_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.EXPENSES_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.PRODUCT_NAME) ||
                                !modulnamJs.isNull(SharedPrefConstant.COMPLAINT_NAME)) {

                            Iterator<String> it = modulnamJs.keys();
                            while (it.hasNext()) {
                                String keyStr = it.next();
                                // Later objects overwrite earlier ones that share a key.
                                modulMap.put(keyStr, modulnamJs.getString(keyStr));
                            }
                        }
                    }
                }

                // This is put after the entry's nested objects, so it replaces a userName they
                // supplied.
                if (!js.isNull(SharedPrefConstant.USERNAME)) {
                    String userNameStr = js.getString(SharedPrefConstant.USERNAME);
                    modulMap.put(SharedPrefConstant.USERNAME, userNameStr);
                }
            }

            // These fixed labels are written last, so they replace any server value for the same
            // keys; for example a server "workreport" name becomes "工作报告".
            modulMap.put(SharedPrefConstant.STATISTICS_NAME, "统计");
            modulMap.put(SharedPrefConstant.WORKREPORT_NAME, "工作报告");
            modulMap.put(SharedPrefConstant.SIGN_NAME, "签到");
            modulMap.put(SharedPrefConstant.SETTINGS_NAME, "设置");
            modulMap.put(SharedPrefConstant.APPROVAL_NAME, "审批");
            modulMap.put(SharedPrefConstant.MORE_NAME, "更多");

            SharedPrefUtil.saveShareMsg(context, SharedPrefConstant.MODUL_NAME, modulMap);
        }


    }
}
