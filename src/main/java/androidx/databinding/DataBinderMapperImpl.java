/*
 * Answers DataBindingUtil's lookups for the one bound layout: the settings_fragment id with a root
 * view tagged "layout/settings_fragment_0" yields a SettingsFragmentBindingImpl, that tag maps
 * back to the layout id, and every other case answers null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.velrerel.tput.ng.R;
import com.velrerel.tput.ng.databinding.SettingsFragmentBindingImpl;

/**
 * The mapper that DataBindingUtil creates by this name, as the data-binding compiler would
 * generate it: the app's one data-bound layout, settings_fragment, maps to
 * SettingsFragmentBindingImpl.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String SETTINGS_FRAGMENT_TAG = "layout/settings_fragment_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Any other layout id gets null, since only settings_fragment has a binding here.
        if (layoutId != R.layout.settings_fragment) {
            return null;
        }
        Object tag = view.getTag();
        // A view of the right layout with any other tag, including none, is rejected.
        if (!SETTINGS_FRAGMENT_TAG.equals(tag)) {
            throw new IllegalArgumentException("The tag for settings_fragment is invalid. Received: " + tag);
        }
        return new SettingsFragmentBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return SETTINGS_FRAGMENT_TAG.equals(tag) ? R.layout.settings_fragment : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
