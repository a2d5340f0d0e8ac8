/*
 * Loads conf.properties from the app assets into a static Properties object that getValue and its
 * two wrappers read. init must run first, because every lookup returns null until then.
 */
package com.weldera.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 用来读取配置文件的方法
 */
public class ReadConf {

    private class PropertiesUtil {

        // 加载到外部类的静态 Properties 中
        public PropertiesUtil(Context context, String inputfile) throws IOException {
            // The field is replaced before the file is opened, so a failed open leaves an empty
            // set and lookups return null.
            p = new Properties();
            InputStream is = context.getAssets().open(inputfile);
            try {
                p.load(is);
            } finally {
                is.close();
            }
        }

        // 读取默认的配置文件
        public PropertiesUtil(Context context) throws IOException {
            this(context, "conf.properties");
        }
    }

    private static Properties p = null;

    private ReadConf() {
    }

    @SuppressWarnings("static-access")
    private static final ReadConf rc = new ReadConf();

    public static void init(Context context) throws IOException {
        // Each call reloads the file and replaces the previous properties.
        rc.new PropertiesUtil(context);
    }

    public static String getValue(String key) {
        String result = null;
        if (p != null)
            result = p.getProperty(key);

        return result;
    }

    public static String getBaseUrl() {
        return getValue("app.base.url");
    }

    public static String getVersion() {
        return getValue("app.base.version");
    }


}
