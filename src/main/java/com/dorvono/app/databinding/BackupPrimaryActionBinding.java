/*
 * Wraps the backup_primary_action layout, whose root is itself a MaterialButton, so there are no
 * child fields and getRoot returns that button.
 */
package com.dorvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvono.app.R;
import com.google.android.material.button.MaterialButton;

public final class BackupPrimaryActionBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  private BackupPrimaryActionBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupPrimaryActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupPrimaryActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching happens through addView, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.backup_primary_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupPrimaryActionBinding bind(@NonNull View rootView) {
    // With no child IDs to resolve, this null test and the cast below are the only checks. The
    // cast throws ClassCastException unless the view is a MaterialButton.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BackupPrimaryActionBinding((MaterialButton) rootView);
  }
}
