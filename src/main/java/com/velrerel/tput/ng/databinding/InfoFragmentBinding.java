/*
 * Gives typed access to the views of the info_fragment layout: three text views, a state image and
 * a content container under a ConstraintLayout root. The same inflate-then-bind path resolves
 * every child once by ID and stops at the first one that is missing. The fragment that owns the
 * binding can then set text and images through the fields without looking views up again.
 */
package com.velrerel.tput.ng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrerel.tput.ng.R;

public final class InfoFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appInfoText;

  @NonNull
  public final TextView appIpText;

  @NonNull
  public final TextView appLogsText;

  @NonNull
  public final ImageView appState;

  @NonNull
  public final LinearLayout layoutContent;

  private InfoFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appInfoText,
      @NonNull TextView appIpText, @NonNull TextView appLogsText, @NonNull ImageView appState,
      @NonNull LinearLayout layoutContent) {
    this.rootView = rootView;
    this.appInfoText = appInfoText;
    this.appIpText = appIpText;
    this.appLogsText = appLogsText;
    this.appState = appState;
    this.layoutContent = layoutContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to build layout params, because attachToRoot is false. A
    // caller that asks to attach must pass a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order the fields are declared, and any null one ends the block at once.
    // For example, if appLogsText is missing, id still holds R.id.appLogsText, and appState and
    // layout_content are never searched.
    missingId: {
      id = R.id.appInfoText;
      TextView appInfoText = ViewBindings.findChildViewById(rootView, id);
      if (appInfoText == null) {
        break missingId;
      }

      id = R.id.appIpText;
      TextView appIpText = ViewBindings.findChildViewById(rootView, id);
      if (appIpText == null) {
        break missingId;
      }

      id = R.id.appLogsText;
      TextView appLogsText = ViewBindings.findChildViewById(rootView, id);
      if (appLogsText == null) {
        break missingId;
      }

      id = R.id.appState;
      ImageView appState = ViewBindings.findChildViewById(rootView, id);
      if (appState == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new InfoFragmentBinding((ConstraintLayout) rootView, appInfoText, appIpText,
          appLogsText, appState, layoutContent);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the exception shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
