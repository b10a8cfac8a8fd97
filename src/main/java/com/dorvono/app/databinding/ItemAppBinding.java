/*
 * Gives typed access to the item_app layout: a LinearLayout root with a MaterialButton, an
 * ImageView and a TextView found by resource ID. inflate passes the new root to bind, which
 * creates the binding only when all three children exist. It throws for the first one that is
 * missing. The IDs icon and name are the same R.id constants that ItemClonedAppBinding uses.
 */
package com.dorvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvono.app.R;
import com.google.android.material.button.MaterialButton;

public final class ItemAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton cloneButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  private ItemAppBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton cloneButton,
      @NonNull ImageView icon, @NonNull TextView name) {
    this.rootView = rootView;
    this.cloneButton = cloneButton;
    this.icon = icon;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is given to the inflater only for layout parameters. Attaching happens below through
    // addView and needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup means a break out of this block carries the failing ID. The
    // order cloneButton, icon, name decides which missing view is reported first.
    missingId: {
      id = R.id.cloneButton;
      MaterialButton cloneButton = ViewBindings.findChildViewById(rootView, id);
      if (cloneButton == null) {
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

      // The cast throws ClassCastException unless the root is a LinearLayout.
      return new ItemAppBinding((LinearLayout) rootView, cloneButton, icon, name);
    }
    // The numeric ID is converted into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
