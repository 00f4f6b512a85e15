/*
 * Starts MainActivity with two settings saved beforehand, then checks the toolbar, the two tabs,
 * that the Info page shows, and the extras of the intent that started MainService.
 */
package com.velrerel.tput.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velrerel.tput.ng.utilities.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTabsAndInfoPageAndStartsServiceWithSavedSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Saved before the activity is built, since onCreate reads the preferences when it starts
        // the service; dauIpv6 is left unset so its default applies.
        app.getSharedPreferences(app.getString(R.string.default_preference), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.prefs_dauIpv4), "10.0.0.7")
                .putBoolean(app.getString(R.string.prefs_dns), true).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread work so the pager has created and shown the first page.
        shadowOf(Looper.getMainLooper()).idle();

        View toolBar = activity.findViewById(R.id.tool_bar);
        assertEquals("Throughput", ((TextView) toolBar.findViewById(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Info", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        // Info is page 0, so its text must be visible right after start.
        assertTrue(activity.findViewById(R.id.appInfoText).isShown());

        // The shadow records the intent that was passed to startForegroundService.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertEquals(MainService.ACTION.START_ACTION, service.getAction());
        assertEquals("10.0.0.7", service.getStringExtra("KEY_dauIpv4"));
        // The default for the unset dauIpv6.
        assertEquals("::1", service.getStringExtra("KEY_dauIpv6"));
        assertTrue(service.getBooleanExtra("KEY_dns", false));
        assertEquals("1.0", service.getStringExtra("KEY_appVersion"));
        // The device text must be CommonUtil's own value, not one recomputed here.
        assertEquals(CommonUtil.getCommonUtilInstance().getWearOsVersion(), service.getStringExtra("KEY_wearOsVersion"));
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), service.getStringExtra("KEY_logsPath"));
    }
}
