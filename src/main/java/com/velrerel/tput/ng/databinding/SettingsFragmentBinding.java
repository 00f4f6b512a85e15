/*
 * Declares the two-way binding for the settings screen: the views it exposes, plus the two
 * variables that drive it, an AppSettings model and a click handler. The setters are abstract. The
 * subclass that implements them tracks changes and refreshes the views. Every inflate and bind
 * path goes through ViewDataBinding with the settings_fragment layout, and the overloads without a
 * component argument use DataBindingUtil's default component.
 */
package com.velrerel.tput.ng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velrerel.tput.ng.R;
import com.velrerel.tput.ng.model.settings.AppSettings;
import com.velrerel.tput.ng.model.settings.AppSettingsClickHandler;

public abstract class SettingsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final EditText dauIpv4Edit;

  @NonNull
  public final EditText dauIpv6Edit;

  @NonNull
  public final CheckBox dnsCheckbox;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final TableLayout linearLayout;

  @NonNull
  public final EditText logsCountEdit;

  @NonNull
  public final ImageView reset;

  @NonNull
  public final ImageView save;

  /**
   * Holds the model last passed to setSettings, read back by getSettings and by the subclass when
   * it binds and when it writes edits back. It is null until a model is set.
   */
  @Bindable
  protected AppSettings mSettings;

  /**
   * Holds the handler that the save and reset views forward their clicks to. While it is null,
   * neither view gets a listener.
   */
  @Bindable
  protected AppSettingsClickHandler mClickHandler;

  /**
   * The local field count tells ViewDataBinding how many observable variables it must keep
   * listener slots for.
   */
  protected SettingsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText dauIpv4Edit, EditText dauIpv6Edit, CheckBox dnsCheckbox,
      ConstraintLayout layoutContent, TableLayout linearLayout, EditText logsCountEdit,
      ImageView reset, ImageView save) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dauIpv4Edit = dauIpv4Edit;
    this.dauIpv6Edit = dauIpv6Edit;
    this.dnsCheckbox = dnsCheckbox;
    this.layoutContent = layoutContent;
    this.linearLayout = linearLayout;
    this.logsCountEdit = logsCountEdit;
    this.reset = reset;
    this.save = save;
  }

  /**
   * Implementations record the model, mark the settings-derived views for refresh and schedule a
   * rebind. Null is accepted and shows default values.
   */
  public abstract void setSettings(@Nullable AppSettings settings);

  @Nullable
  public AppSettings getSettings() {
    return mSettings;
  }

  public abstract void setClickHandler(@Nullable AppSettingsClickHandler clickHandler);

  @Nullable
  public AppSettingsClickHandler getClickHandler() {
    return mClickHandler;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This overload supplies the default component, so callers don't have to pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates settings_fragment and returns the binding that is created for its
    // root.
    return ViewDataBinding.<SettingsFragmentBinding>inflateInternal(inflater, R.layout.settings_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsFragmentBinding>inflateInternal(inflater, R.layout.settings_fragment, null, false, component);
  }

  /**
   * This uses the default component. It works only on a view inflated from settings_fragment.
   */
  public static SettingsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind looks up the binding for this layout ID and the view, and
    // the result is cast to this type.
    return (SettingsFragmentBinding)bind(component, view, R.layout.settings_fragment);
  }
}
