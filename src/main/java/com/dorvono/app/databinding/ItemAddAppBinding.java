/*
 * Wraps the item_add_app layout, which has a LinearLayout root and no child views bound by ID.
 * getRoot is therefore the only view this binding exposes.
 */
package com.dorvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvono.app.R;

public final class ItemAddAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemAddAppBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done here with addView rather than by the inflater, and it needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_add_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddAppBinding bind(@NonNull View rootView) {
    // No child lookups are made, so this null test and the cast below are the only checks. The
    // cast throws ClassCastException for a view that is not a LinearLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemAddAppBinding((LinearLayout) rootView);
  }
}
