package com.velrerel.tput.ng.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velrerel.tput.ng.R;
import com.velrerel.tput.ng.databinding.SettingsFragmentBinding;
import com.velrerel.tput.ng.model.settings.AppSettings;
import com.velrerel.tput.ng.model.settings.AppSettingsClickHandler;
import com.velrerel.tput.ng.utilities.CommonUtil;

/**
 * Loads the saved settings into a bound AppSettings model and attaches the Save/Reset handler.
 */
public class SettingsFragment extends Fragment {

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Inflate the layout and obtain the binding instance
        SettingsFragmentBinding settingsBinding = SettingsFragmentBinding.inflate(inflater, container, false);

        CommonUtil commonUtil = CommonUtil.getCommonUtilInstance();

        // Restore the configuration values kept in the shared preferences
        SharedPreferences prefs = commonUtil.getPrefs();
        // All values are kept as strings except dns. The string resources supply the defaults when
        // a key has never been saved.
        String dauIpv4 = prefs.getString(getString(R.string.prefs_dauIpv4), getString(R.string.default_dauIpv4));
        String dauIpv6 = prefs.getString(getString(R.string.prefs_dauIpv6), getString(R.string.default_dauIpv6));
        String logsCount = prefs.getString(getString(R.string.prefs_logsCount), getString(R.string.default_logsCount));
        // The dns default is parsed from a string resource. Anything other than "true", ignoring
        // case, gives false.
        boolean dns = prefs.getBoolean(getString(R.string.prefs_dns), Boolean.parseBoolean(getString(R.string.default_dns)));

        // Restore persistent data
        AppSettings setting = new AppSettings(dauIpv4, dauIpv6, logsCount, dns);
        settingsBinding.setSettings(setting);

        // When the model object changes the widgets using these values are
        // updated automatically.
        // NOTE: When assigning values programmatically you may need to remember to
        // call notifyChange() or notifyPropertyChanged() so the user interface is
        // updated.
        settingsBinding.setClickHandler(new AppSettingsClickHandler(getActivity(), settingsBinding));
        return settingsBinding.getRoot();
    }
}
