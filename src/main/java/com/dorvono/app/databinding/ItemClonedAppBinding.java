/*
 * Gives typed access to the item_cloned_app layout: a LinearLayout root with a ProgressBar, an
 * ImageView and a TextView found by resource ID. It shares the icon and name IDs with
 * ItemAppBinding, but in place of a button it looks up cloneProgress. bind creates the binding
 * only when all three children are present and throws for the first one that is missing.
 */
package com.dorvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvono.app.R;

public final class ItemClonedAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar cloneProgress;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  private ItemClonedAppBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar cloneProgress, @NonNull ImageView icon, @NonNull TextView name) {
    this.rootView = rootView;
    this.cloneProgress = cloneProgress;
    this.icon = icon;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClonedAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClonedAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached by the inflater. When attachToParent is true, addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_cloned_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClonedAppBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this block leaves the ID that failed. If
    // both cloneProgress and icon are absent, only cloneProgress is reported because it is checked
    // first.
    missingId: {
      id = R.id.cloneProgress;
      // findChildViewById searches the children of rootView, not the root itself.
      ProgressBar cloneProgress = ViewBindings.findChildViewById(rootView, id);
      if (cloneProgress == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout.
      return new ItemClonedAppBinding((LinearLayout) rootView, cloneProgress, icon, name);
    }
    // getResourceName gives the package:type/entry name of the failing ID so the exception names
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
