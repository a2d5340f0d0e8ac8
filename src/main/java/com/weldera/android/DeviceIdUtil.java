/*
 * Offers two independent lookups. getDeviceId reads an install ID from the
 * installation-environment preferences and caches it in a static field. getCPUSerial runs a shell
 * command that lists /proc/cpuinfo and pulls the value from the first line containing "Serial".
 */
package com.weldera.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 获取设备唯一的Id
 */
public class DeviceIdUtil {

    private static final String INSTALL_ID = "install_id";
    /**
     * Process-wide cache: once a non-null ID is read it is returned without touching preferences
     * again, but a missing entry leaves it null, so the next call tries again.
     */
    private static String sID = null;

    /**
     * 获取未注册前的设备号
     *
     * @param context
     * @return
     */
    public static synchronized String getDeviceId(Context context) {
        if (sID == null) {
            SharedPreferences sp = context
                    .getSharedPreferences(SharedPrefConstant.SP_INSTALLATION_ENVIRONMENT, Context.MODE_PRIVATE);

            sID = sp.getString(INSTALL_ID, null);
        }

        return sID;

    }


    /**
     * 读取CPU信息
     *
     * @return
     */
    public static String getCPUSerial() {
        // 读取CPU信息
        String str = "", cpuAddress = "0000000000000000";
        Process pp = null;
        LineNumberReader input = null;
        try {
            // 读取CPU信息
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // 查找CPU序列号
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    // 查找到序列号所在行
                    if (str.indexOf("Serial") > -1) {
                        // 提取序列号
                        cpuAddress = str.substring(
                                str.indexOf(":") + 1, str.length()).trim();
                        break;
                    }
                } else {
                    // 文件结尾
                    break;
                }
            }


        } catch (IOException ex) {
            // 保留默认值
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            // Runs in finally after the reader is closed, so the child process is released on both
            // success and IOException.
            if (pp != null) {
                pp.destroy();
            }
        }
        // If exec fails, reading fails or no Serial line appears, the preset default is returned.
        return cpuAddress;

    }


}
