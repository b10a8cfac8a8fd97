/*
 * Gives typed access to the eight child views of the dialog_app_picker layout, which is rooted at
 * a FrameLayout. The inflate overloads inflate the layout and pass the root to bind, which
 * resolves each child by resource ID in a fixed order. An instance exists only when all eight are
 * found. A missing child ends the process with an exception carrying that child's resource name,
 * so callers can rely on every public field being non-null.
 */
package com.dorvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvono.app.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogAppPickerBinding implements ViewBinding {
  /**
   * Returned by getRoot as a FrameLayout; it is never one of the looked-up children.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView pickerApps;

  @NonNull
  public final ImageButton pickerClose;

  @NonNull
  public final LinearLayout pickerContent;

  @NonNull
  public final TextView pickerEmpty;

  @NonNull
  public final LinearLayout pickerLoading;

  @NonNull
  public final TextInputEditText pickerSearch;

  @NonNull
  public final TextView pickerStatus;

  @NonNull
  public final TextView pickerTitle;

  private DialogAppPickerBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView pickerApps,
      @NonNull ImageButton pickerClose, @NonNull LinearLayout pickerContent,
      @NonNull TextView pickerEmpty, @NonNull LinearLayout pickerLoading,
      @NonNull TextInputEditText pickerSearch, @NonNull TextView pickerStatus,
      @NonNull TextView pickerTitle) {
    this.rootView = rootView;
    this.pickerApps = pickerApps;
    this.pickerClose = pickerClose;
    this.pickerContent = pickerContent;
    this.pickerEmpty = pickerEmpty;
    this.pickerLoading = pickerLoading;
    this.pickerSearch = pickerSearch;
    this.pickerStatus = pickerStatus;
    this.pickerTitle = pickerTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so the view is added to parent by hand
    // below. That path needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_app_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppPickerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, after a break out of this block, it names the view
    // that was not found. Lookups follow the order written here: a layout missing both
    // pickerSearch and pickerTitle reports only pickerSearch.
    missingId: {
      id = R.id.pickerApps;
      // The search covers the descendants of rootView, so the root cannot stand in for any of
      // these IDs.
      RecyclerView pickerApps = ViewBindings.findChildViewById(rootView, id);
      if (pickerApps == null) {
        break missingId;
      }

      id = R.id.pickerClose;
      ImageButton pickerClose = ViewBindings.findChildViewById(rootView, id);
      if (pickerClose == null) {
        break missingId;
      }

      id = R.id.pickerContent;
      LinearLayout pickerContent = ViewBindings.findChildViewById(rootView, id);
      if (pickerContent == null) {
        break missingId;
      }

      id = R.id.pickerEmpty;
      TextView pickerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (pickerEmpty == null) {
        break missingId;
      }

      id = R.id.pickerLoading;
      LinearLayout pickerLoading = ViewBindings.findChildViewById(rootView, id);
      if (pickerLoading == null) {
        break missingId;
      }

      id = R.id.pickerSearch;
      TextInputEditText pickerSearch = ViewBindings.findChildViewById(rootView, id);
      if (pickerSearch == null) {
        break missingId;
      }

      id = R.id.pickerStatus;
      TextView pickerStatus = ViewBindings.findChildViewById(rootView, id);
      if (pickerStatus == null) {
        break missingId;
      }

      id = R.id.pickerTitle;
      TextView pickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (pickerTitle == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null views. The cast throws
      // ClassCastException if the root is not a FrameLayout.
      return new DialogAppPickerBinding((FrameLayout) rootView, pickerApps, pickerClose,
          pickerContent, pickerEmpty, pickerLoading, pickerSearch, pickerStatus, pickerTitle);
    }
    // Converts the failing ID into its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
