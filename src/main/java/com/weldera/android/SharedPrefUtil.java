/*
 * Thin helpers over Android SharedPreferences. saveShareMsg writes a whole map into a named
 * private file with one commit, and the getters read back all entries or a single key. The guide
 * helpers keep a '|'-joined list of class names in the my_pref file.
 */
package com.weldera.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefUtil {
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

    /**
     * sharedpreferences名称
     */
    public static final String SHAREDPREFERENCES_NAME = "my_pref";
    /**
     * 保存键值信息
     *
     * @param context
     * @param spName  SharedPreferences 名字
     * @param map     需要保存的键值
     */
    public static boolean saveShareMsg(Context context,String spName,Map<String,String> map) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null key or value throws NullPointerException here, before commit, so nothing from the
        // map is written.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            editor.putString(key, val);
        }

        // commit writes synchronously and reports success; keys already in the file but absent
        // from the map are kept.
        boolean flag = editor.commit();
        return flag;

    }

    /**
     * 通过spName 返回所有的键值
     * @param context
     * @param spName
     * @return
     */
    public static Map<String, String> getShareMsgAll(Context context,String spName){
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, context.MODE_PRIVATE);
        // Returns the preferences' own map; the cast is unchecked, so a non-String value in the
        // file fails only when it is read as a String.
        return (Map<String, String>) sharedPreferences.getAll();
    }

    /**
     * 通过spName 和 key 获取对应的值
     * @param context
     * @param spName
     * @param key
     * @return
     */
    public static String getShareMsgByName(Context context,String spName,String key){
        String result="";
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, context.MODE_PRIVATE);
        // An absent key yields "", so callers cannot tell it apart from a stored empty string.
        result=sharedPreferences.getString(key, "");
        return result;
    }

    /**
     * 获取app唯一标示码
     * @param context
     * @return
     */
    public static String getAppMarkID(Context context){
        return getShareMsgByName(context, SharedPrefConstant.SP_INSTALLATION_ENVIRONMENT, SharedPrefConstant.APPMARK_ID);
    }

    public static boolean activityIsGuided(Context context, String className) {
        if (context == null || className == null || "".equalsIgnoreCase(className)) {
            return false;
        }
        String activitys = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE).getString(KEY_GUIDE_ACTIVITY, "");
        // Matching ignores case. For example, a stored "|Main|Login" splits into "", "Main" and
        // "Login", and the leading empty piece never matches because empty names return early.
        String[] classNames = activitys.split("\\|");
        for (String name : classNames) {
            if (className.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static void setIsGuided(Context context, String className) {
        if (context == null || className == null || "".equalsIgnoreCase(className)) {
            return;
        }
        String activitys = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE).getString(KEY_GUIDE_ACTIVITY, "");
        StringBuilder sb = new StringBuilder(activitys);
        // Always prefixes '|', so the first save stores "|Main"; saving the same name again
        // appends a duplicate.
        sb.append("|").append(className);
        context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE).edit().putString(KEY_GUIDE_ACTIVITY, sb.toString()).commit();
    }
}
