/*
 * Gives typed access to the dialog_privacy_consent layout: a LinearLayout root plus six child
 * views found by resource ID. Either inflate overload inflates the layout and passes its root to
 * bind. bind checks each ID in order and constructs the binding only when none is missing.
 * Otherwise it throws an exception naming the first absent view.
 */
package com.dorvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvono.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class DialogPrivacyConsentBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final MaterialCheckBox diagnosticsCheckBox;

  @NonNull
  public final TextView networkSummary;

  @NonNull
  public final TextView privacyBody;

  @NonNull
  public final MaterialButton privacyDetailsButton;

  @NonNull
  public final TextView reportSummary;

  /**
   * Private, so every instance comes from bind after all six views were found.
   */
  private DialogPrivacyConsentBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton continueButton, @NonNull MaterialCheckBox diagnosticsCheckBox,
      @NonNull TextView networkSummary, @NonNull TextView privacyBody,
      @NonNull MaterialButton privacyDetailsButton, @NonNull TextView reportSummary) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.diagnosticsCheckBox = diagnosticsCheckBox;
    this.networkSummary = networkSummary;
    this.privacyBody = privacyBody;
    this.privacyDetailsButton = privacyDetailsButton;
    this.reportSummary = reportSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; attaching is done below with addView, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_privacy_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyConsentBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned ahead of each lookup, so a break out of this block leaves it holding the
    // first missing ID in the order listed.
    missingId: {
      id = R.id.continueButton;
      // findChildViewById searches the children of rootView, not the root itself.
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.diagnosticsCheckBox;
      MaterialCheckBox diagnosticsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticsCheckBox == null) {
        break missingId;
      }

      id = R.id.networkSummary;
      TextView networkSummary = ViewBindings.findChildViewById(rootView, id);
      if (networkSummary == null) {
        break missingId;
      }

      id = R.id.privacyBody;
      TextView privacyBody = ViewBindings.findChildViewById(rootView, id);
      if (privacyBody == null) {
        break missingId;
      }

      id = R.id.privacyDetailsButton;
      MaterialButton privacyDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyDetailsButton == null) {
        break missingId;
      }

      id = R.id.reportSummary;
      TextView reportSummary = ViewBindings.findChildViewById(rootView, id);
      if (reportSummary == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new DialogPrivacyConsentBinding((LinearLayout) rootView, continueButton,
          diagnosticsCheckBox, networkSummary, privacyBody, privacyDetailsButton, reportSummary);
    }
    // The numeric ID is turned into its package:type/entry resource name so the message identifies
    // the missing view, for example the name of diagnosticsCheckBox if that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
