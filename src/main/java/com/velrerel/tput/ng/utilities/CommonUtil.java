/*
 * Keeps one process-wide instance with the app's preferences, a device description and the logs
 * path; init fills them, and until then prefs is null and both strings are empty.
 */
package com.velrerel.tput.ng.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.velrerel.tput.ng.R;

import java.io.File;

/**
 * App-wide values shared by the screens. MainActivity fills the single instance once with init
 * before any fragment reads it.
 */
public class CommonUtil {

    /**
     * Volatile so the double-checked locking in getCommonUtilInstance never hands another thread a
     * reference before the constructor's writes are visible.
     */
    private static volatile CommonUtil commonUtil;

    private SharedPreferences prefs;
    private String wearOsVersion = "";
    private String logsPath = "";

    public static CommonUtil getCommonUtilInstance() {
        if (commonUtil == null) {
            synchronized (CommonUtil.class) {
                if (commonUtil == null) {
                    commonUtil = new CommonUtil();
                }
            }
        }
        return commonUtil;
    }

    private CommonUtil() {
    }

    /**
     * Opens the shared preferences named by R.string.default_preference, describes the device and
     * takes the external files directory as the logs path (empty when there is none).
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.default_preference), Context.MODE_PRIVATE);
        // Example: with release 15, SDK 35, and manufacturer and model both "robolectric", this
        // gives "Android 15 (SDK 35), robolectric robolectric".
        wearOsVersion = "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + "), "
                + Build.MANUFACTURER + " " + Build.MODEL;
        File externalFilesDir = context.getExternalFilesDir(null);
        logsPath = (externalFilesDir != null) ? externalFilesDir.getAbsolutePath() : "";
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getWearOsVersion() {
        return wearOsVersion;
    }

    public String getLogsPath() {
        return logsPath;
    }
}
