/*
 * Keeps the settings views and an AppSettings model in sync in both directions. Setters and model
 * property changes set bits in mDirtyFlags and request a rebind. executeBindings then takes the
 * bits and refreshes only the views those bits cover. In the other direction, text watchers and a
 * checked listener, attached only on a full refresh, copy what the user enters back into the
 * current model. Save and reset clicks reach the click handler through two cached listener
 * objects.
 */
package com.velrerel.tput.ng.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.velrerel.tput.ng.BR;
import com.velrerel.tput.ng.R;

public class SettingsFragmentBindingImpl extends SettingsFragmentBinding {

    /**
     * There are no included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * This maps the one view that is located by its ID to its slot in the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 7 is the TableLayout passed to the superclass as linearLayout.
        sViewsWithIds.put(R.id.linearLayout, 7);
    }
    /**
     * Listener objects are created once and reused on later rebinds. Only the handler inside them
     * is replaced.
     */
    private OnClickListenerImpl1 mClickHandlerOnResetButtonClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl mClickHandlerOnSaveButtonClickedAndroidViewViewOnClickListener;
    /**
     * Bits: 0x1 is the settings object or all of its fields, 0x2 the click handler, 0x4 dns, 0x8
     * dauIpv4, 0x10 dauIpv6, 0x20 logsCount, and 0x40 a full refresh. The constructor's call to
     * invalidateAll replaces the initial value.
     */
    private long mDirtyFlags = -1L;

    public SettingsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 slots, one for each view index the private constructor
        // reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private SettingsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves observer slot 0, which is the one setSettings
        // registers the model in.
        super(bindingComponent, root, 1
                , (android.widget.EditText) bindings[2]
                , (android.widget.EditText) bindings[3]
                , (android.widget.CheckBox) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TableLayout) bindings[7]
                , (android.widget.EditText) bindings[4]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[5]
        );
        // The tags on these views were only needed to find them while mapping, so they are
        // cleared.
        this.dauIpv4Edit.setTag(null);
        this.dauIpv6Edit.setTag(null);
        this.dnsCheckbox.setTag(null);
        this.layoutContent.setTag(null);
        this.logsCountEdit.setTag(null);
        this.reset.setTag(null);
        this.save.setTag(null);
        setRootTag(root);
        // This ensures that the first executeBindings fills every view and attaches the write-back
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment is enough here because every mask used in executeBindings includes
            // 0x40. For example, 0x40 & 0x49 is nonzero, so dauIpv4 is still refreshed even though
            // other pending bits are dropped.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Bindings are pending from the moment any bit is set until executeBindings takes the bits
        // and clears them.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // It returns false for IDs this layout does not declare, so a caller that sets variables
        // by ID can tell they were ignored.
        boolean variableSet = true;
        if (BR.settings == variableId) {
            setSettings((com.velrerel.tput.ng.model.settings.AppSettings) variable);
        } else if (BR.clickHandler == variableId) {
            setClickHandler((com.velrerel.tput.ng.model.settings.AppSettingsClickHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSettings(@Nullable com.velrerel.tput.ng.model.settings.AppSettings Settings) {
        // This stops observing the previous model in slot 0 and starts observing the new one.
        // Later property changes then arrive through onFieldChange.
        updateRegistration(0, Settings);
        this.mSettings = Settings;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // This tells observers of the binding itself that the settings variable changed, and
        // requestRebind then schedules the view refresh.
        notifyPropertyChanged(BR.settings);
        super.requestRebind();
    }

    @Override
    public void setClickHandler(@Nullable com.velrerel.tput.ng.model.settings.AppSettingsClickHandler ClickHandler) {
        // The handler is not observed, so no registration is made. Only bit 0x2 marks the
        // listeners for rebinding.
        this.mClickHandler = ClickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    /**
     * Only slot 0, the settings model, is observed, so any other slot reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSettings((com.velrerel.tput.ng.model.settings.AppSettings) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSettings(com.velrerel.tput.ng.model.settings.AppSettings Settings, int fieldId) {
        // BR._all sets 0x1, which is part of every settings mask, so all four settings-derived
        // views are refreshed. A single property sets only its own bit.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.dns) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == BR.dauIpv4) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == BR.dauIpv6) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == BR.logsCount) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // An unknown field ID returns false, so no rebind is requested for it.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives during binding
        // sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String logsCount = null;
        java.lang.String dauIpv4 = null;
        com.velrerel.tput.ng.model.settings.AppSettings settings = mSettings;
        boolean dns = false;
        boolean dnsDisabled = false;
        java.lang.String dauIpv6 = null;
        com.velrerel.tput.ng.model.settings.AppSettingsClickHandler clickHandler = mClickHandler;
        OnClickListenerImpl saveListener = null;
        OnClickListenerImpl1 resetListener = null;

        // 0x7d covers every bit except 0x2, so a change to the click handler alone reads nothing
        // from settings.
        if ((dirtyFlags & 0x7dL) != 0) {


            // With no model, dns stays false, so dnsDisabled is true and the address fields stay
            // editable.
            if ((dirtyFlags & 0x45L) != 0) {
                // read settings != null
                if ((settings) != (null)) {
                    dns = settings.isDns();
                }
                dnsDisabled = !dns;
            }
            if (((dirtyFlags & 0x61L)) != 0) {


                // read settings != null
                logsCount = (settings) != (null) ? settings.getLogsCount() : null;
            }
            if (((dirtyFlags & 0x51L)) != 0) {


                // read settings != null
                dauIpv6 = (settings) != (null) ? settings.getDauIpv6() : null;
            }
            if (((dirtyFlags & 0x49L)) != 0) {


                // read settings != null
                dauIpv4 = (settings) != (null) ? settings.getDauIpv4() : null;
            }
        }
        // When the handler is null, both listeners stay null, and the setOnClickListener calls
        // below remove any earlier listeners from save and reset.
        if ((dirtyFlags & 0x42L) != 0 && clickHandler != null) {
            OnClickListenerImpl cachedSaveListener = mClickHandlerOnSaveButtonClickedAndroidViewViewOnClickListener;
            if (cachedSaveListener == null) {
                cachedSaveListener = new OnClickListenerImpl();
                mClickHandlerOnSaveButtonClickedAndroidViewViewOnClickListener = cachedSaveListener;
            }
            // setValue returns the cached object itself whenever the handler is non-null.
            saveListener = cachedSaveListener.setValue(clickHandler);
            OnClickListenerImpl1 cachedResetListener = mClickHandlerOnResetButtonClickedAndroidViewViewOnClickListener;
            if (cachedResetListener == null) {
                cachedResetListener = new OnClickListenerImpl1();
                mClickHandlerOnResetButtonClickedAndroidViewViewOnClickListener = cachedResetListener;
            }
            resetListener = cachedResetListener.setValue(clickHandler);
        }

        if ((dirtyFlags & 0x45L) != 0) {
            // the address fields are only editable while DNS is off
            this.dauIpv4Edit.setEnabled(dnsDisabled);
            this.dauIpv6Edit.setEnabled(dnsDisabled);
            // For example, if isDns() returns true, the checkbox is checked and both address
            // fields are disabled.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.dnsCheckbox, dns);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // TextViewBindingAdapter.setText skips text equal to what is already shown, so a value
            // that came from the user does not reset the field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dauIpv4Edit, dauIpv4);
        }
        // Bit 0x40 is set only by invalidateAll, so the write-back listeners are attached on a
        // full refresh and not on every property change.
        if ((dirtyFlags & 0x40L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dauIpv4Edit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, dauIpv4EditAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dauIpv6Edit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, dauIpv6EditAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.dnsCheckbox, (android.widget.CompoundButton.OnCheckedChangeListener)null, dnsCheckboxAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.logsCountEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, logsCountEditAttrChanged);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dauIpv6Edit, dauIpv6);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.logsCountEdit, logsCount);
        }
        // Each listener is set on the view that matches it: reset calls onResetButtonClicked and
        // save calls onSaveButtonClicked.
        if ((dirtyFlags & 0x42L) != 0) {
            this.reset.setOnClickListener(resetListener);
            this.save.setOnClickListener(saveListener);
        }
    }
    /**
     * This reads the field's current text and stores it in the model. Edits made while no model is
     * set are dropped.
     */
    private InverseBindingListener dauIpv4EditAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of settings.dauIpv4
            //         is settings.setDauIpv4((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dauIpv4Edit);
            // localize variables for thread safety
            // settings != null
            boolean settingsJavaLangObjectNull = false;
            // settings
            com.velrerel.tput.ng.model.settings.AppSettings settings = mSettings;



            // mSettings is read once into a local, so the null check and the setter call use the
            // same object.
            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {




                settings.setDauIpv4(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener dauIpv6EditAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of settings.dauIpv6
            //         is settings.setDauIpv6((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dauIpv6Edit);
            // localize variables for thread safety
            // settings != null
            boolean settingsJavaLangObjectNull = false;
            // settings
            com.velrerel.tput.ng.model.settings.AppSettings settings = mSettings;



            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {




                settings.setDauIpv6(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * This copies the checkbox state into the model's dns flag when a model is present.
     */
    private InverseBindingListener dnsCheckboxAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of settings.dns
            //         is settings.setDns((boolean) callbackArg_0)
            boolean callbackArg_0 = dnsCheckbox.isChecked();
            // localize variables for thread safety
            // settings
            com.velrerel.tput.ng.model.settings.AppSettings settings = mSettings;
            // settings != null
            boolean settingsJavaLangObjectNull = false;



            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {




                settings.setDns(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * The logs count goes back to the model as a String, exactly as typed, without parsing.
     */
    private InverseBindingListener logsCountEditAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of settings.logsCount
            //         is settings.setLogsCount((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(logsCountEdit);
            // localize variables for thread safety
            // settings
            com.velrerel.tput.ng.model.settings.AppSettings settings = mSettings;
            // settings != null
            boolean settingsJavaLangObjectNull = false;



            settingsJavaLangObjectNull = (settings) != (null);
            if (settingsJavaLangObjectNull) {




                settings.setLogsCount(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * This forwards clicks on the save view to the current handler's onSaveButtonClicked.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.velrerel.tput.ng.model.settings.AppSettingsClickHandler value;
        public OnClickListenerImpl setValue(com.velrerel.tput.ng.model.settings.AppSettingsClickHandler value) {
            this.value = value;
            // Returning null for a null handler means the view ends up with no click listener,
            // instead of one that would call through a null handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSaveButtonClicked(arg0);
        }
    }
    /**
     * This forwards clicks on the reset view to the current handler's onResetButtonClicked.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.velrerel.tput.ng.model.settings.AppSettingsClickHandler value;
        public OnClickListenerImpl1 setValue(com.velrerel.tput.ng.model.settings.AppSettingsClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onResetButtonClicked(arg0);
        }
    }
}
