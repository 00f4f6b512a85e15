/*
 * Gives typed access to the toolbar layout: an image, a title text view and the ConstraintLayout
 * root. bind finds the image and the title among the root's children. toolId is not looked up but
 * is simply the root view itself, so toolId and getRoot() return the same object.
 */
package com.velrerel.tput.ng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrerel.tput.ng.R;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout toolId;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull ConstraintLayout toolId, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.toolId = toolId;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Only layout params come from the parent here, and a request to attach needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is used directly instead of being searched for, so this step cannot fail. A root
      // that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout toolId = (ConstraintLayout) rootView;

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new ToolbarBinding((ConstraintLayout) rootView, imageView, toolId, toolbarTitle);
    }
    // id names whichever lookup failed, the image or the title, and the exception reports it by
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
