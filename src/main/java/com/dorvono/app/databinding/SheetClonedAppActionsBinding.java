/*
 * Gives typed access to the sheet_cloned_app_actions layout: a ScrollView root and eight child
 * views found by resource ID. Five of these are MaterialButtons, plus an ImageButton, an ImageView
 * and a TextView. The inflate overloads inflate the layout and delegate to bind, which looks up
 * each child in a fixed order. bind returns an instance only when all eight are found. The first
 * missing ID instead raises an exception naming it, so every public field of a constructed binding
 * is non-null.
 */
package com.dorvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvono.app.R;
import com.google.android.material.button.MaterialButton;

public final class SheetClonedAppActionsBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as ScrollView; it is the container the eight children are searched
   * in.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton actionAdvanced;

  @NonNull
  public final ImageView actionAppIcon;

  @NonNull
  public final TextView actionAppName;

  @NonNull
  public final MaterialButton actionClearCache;

  @NonNull
  public final MaterialButton actionClearData;

  @NonNull
  public final ImageButton actionClose;

  @NonNull
  public final MaterialButton actionForceStop;

  @NonNull
  public final MaterialButton actionRemove;

  /**
   * Private, so instances are made only by bind once every lookup has succeeded.
   */
  private SheetClonedAppActionsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton actionAdvanced, @NonNull ImageView actionAppIcon,
      @NonNull TextView actionAppName, @NonNull MaterialButton actionClearCache,
      @NonNull MaterialButton actionClearData, @NonNull ImageButton actionClose,
      @NonNull MaterialButton actionForceStop, @NonNull MaterialButton actionRemove) {
    this.rootView = rootView;
    this.actionAdvanced = actionAdvanced;
    this.actionAppIcon = actionAppIcon;
    this.actionAppName = actionAppName;
    this.actionClearCache = actionClearCache;
    this.actionClearData = actionClearData;
    this.actionClose = actionClose;
    this.actionForceStop = actionForceStop;
    this.actionRemove = actionRemove;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetClonedAppActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetClonedAppActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters to the inflater. Attaching is done below with
    // addView, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.sheet_cloned_app_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetClonedAppActionsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its ID in id, so breaking out of this block leaves the ID that
    // failed. Checks run from actionAdvanced through actionRemove, and only the earliest missing
    // view is reported.
    missingId: {
      id = R.id.actionAdvanced;
      // The search covers only the children of rootView, so the ScrollView root itself is never
      // returned for one of these IDs.
      MaterialButton actionAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (actionAdvanced == null) {
        break missingId;
      }

      id = R.id.actionAppIcon;
      ImageView actionAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionAppIcon == null) {
        break missingId;
      }

      id = R.id.actionAppName;
      TextView actionAppName = ViewBindings.findChildViewById(rootView, id);
      if (actionAppName == null) {
        break missingId;
      }

      id = R.id.actionClearCache;
      MaterialButton actionClearCache = ViewBindings.findChildViewById(rootView, id);
      if (actionClearCache == null) {
        break missingId;
      }

      id = R.id.actionClearData;
      MaterialButton actionClearData = ViewBindings.findChildViewById(rootView, id);
      if (actionClearData == null) {
        break missingId;
      }

      id = R.id.actionClose;
      ImageButton actionClose = ViewBindings.findChildViewById(rootView, id);
      if (actionClose == null) {
        break missingId;
      }

      id = R.id.actionForceStop;
      MaterialButton actionForceStop = ViewBindings.findChildViewById(rootView, id);
      if (actionForceStop == null) {
        break missingId;
      }

      id = R.id.actionRemove;
      MaterialButton actionRemove = ViewBindings.findChildViewById(rootView, id);
      if (actionRemove == null) {
        break missingId;
      }

      // Reached only when all eight lookups found views. The cast throws ClassCastException if the
      // root is not a ScrollView.
      return new SheetClonedAppActionsBinding((ScrollView) rootView, actionAdvanced, actionAppIcon,
          actionAppName, actionClearCache, actionClearData, actionClose, actionForceStop,
          actionRemove);
    }
    // The numeric ID becomes its package:type/entry resource name, so a layout lacking actionClose
    // yields a message naming actionClose.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
