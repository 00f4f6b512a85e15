/*
 * Builds the main screen and starts the background service. onCreate first initializes the
 * CommonUtil singleton, then inflates the layout with the toolbar inside it and wires a two-page
 * pager to the tab strip. Last, it sends MainService a start intent carrying the saved settings,
 * the app version, and the device description and logs path read from CommonUtil.
 */
package com.velrerel.tput.ng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;
import com.velrerel.tput.ng.databinding.ActivityMainBinding;
import com.velrerel.tput.ng.databinding.ToolbarBinding;
import com.velrerel.tput.ng.fragment.InfoFragment;
import com.velrerel.tput.ng.fragment.SettingsFragment;
import com.velrerel.tput.ng.utilities.CommonUtil;
import com.velrerel.tput.ng.utilities.Log;

/**
 * The main window: the toolbar, the Info and Settings tabs over a pager. It fills CommonUtil and
 * starts MainService with the saved settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Parallel arrays indexed by tab position; their length is the page count, so both must grow
     * together with createFragment.
     */
    private static final int[] TAB_TITLES = {R.string.tab_text_1, R.string.tab_text_2};
    private static final int[] TAB_ICONS = {R.drawable.dark_info, R.drawable.dark_wrench};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil commonUtil = CommonUtil.getCommonUtilInstance();
        // Must run before the layout is inflated and the fragments are created, since they and
        // startMainService read CommonUtil's preferences and values.
        commonUtil.init(this);

        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Puts the toolbar's own layout inside the main layout's toolBar container.
        ToolbarBinding.inflate(getLayoutInflater(), binding.toolBar, true);

        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is Info; any other position, here only 1, is Settings.
                return position == 0 ? new InfoFragment() : new SettingsFragment();
            }

            @Override
            public int getItemCount() {
                return TAB_TITLES.length;
            }
        });
        new TabLayoutMediator(binding.tabs, binding.viewPager, (tab, position) -> {
            tab.setText(TAB_TITLES[position]);
            tab.setIcon(TAB_ICONS[position]);
        }).attach();

        startMainService(commonUtil);
    }

    private void startMainService(CommonUtil commonUtil) {
        SharedPreferences prefs = commonUtil.getPrefs();
        // Stays empty when the package lookup fails, so the service still starts, with an empty
        // version.
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.error("MainActivity: no package info " + e);
        }

        Intent intent = new Intent(this, MainService.class);
        intent.setAction(MainService.ACTION.START_ACTION);
        intent.putExtra("KEY_dauIpv4", prefs.getString(getString(R.string.prefs_dauIpv4), getString(R.string.default_dauIpv4)));
        intent.putExtra("KEY_dauIpv6", prefs.getString(getString(R.string.prefs_dauIpv6), getString(R.string.default_dauIpv6)));
        // The dns default comes from a string resource; Boolean.parseBoolean gives true only for
        // "true" in any letter case.
        intent.putExtra("KEY_dns", prefs.getBoolean(getString(R.string.prefs_dns), Boolean.parseBoolean(getString(R.string.default_dns))));
        intent.putExtra("KEY_appVersion", appVersion);
        intent.putExtra("KEY_wearOsVersion", commonUtil.getWearOsVersion());
        intent.putExtra("KEY_logsPath", commonUtil.getLogsPath());
        // As a foreground-service start, the platform requires MainService to call startForeground
        // shortly afterwards.
        startForegroundService(intent);
    }
}
