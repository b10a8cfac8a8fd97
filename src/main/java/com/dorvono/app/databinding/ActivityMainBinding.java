/*
 * Gives typed access to the views of the activity_main layout so callers do not look them up by ID
 * each time. Both inflate overloads end in bind, and bind can also be called directly on a root
 * that is already inflated. bind finds ten child views by resource ID and builds an instance only
 * when every one is present. The first ID it cannot find stops the search and becomes an exception
 * naming that view. getRoot returns the CoordinatorLayout the layout is rooted at.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvono.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addAppButton;

  @NonNull
  public final TextView cloneSectionTitle;

  @NonNull
  public final RecyclerView clonedApps;

  @NonNull
  public final LinearLayout clonedEmpty;

  @NonNull
  public final TextView clonedStatus;

  @NonNull
  public final MaterialButton closeManageButton;

  @NonNull
  public final FrameLayout manageActions;

  @NonNull
  public final MaterialButton manageAppsButton;

  @NonNull
  public final TextView manageAppsGuide;

  @NonNull
  public final ImageButton menuButton;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addAppButton,
      @NonNull TextView cloneSectionTitle, @NonNull RecyclerView clonedApps,
      @NonNull LinearLayout clonedEmpty, @NonNull TextView clonedStatus,
      @NonNull MaterialButton closeManageButton, @NonNull FrameLayout manageActions,
      @NonNull MaterialButton manageAppsButton, @NonNull TextView manageAppsGuide,
      @NonNull ImageButton menuButton) {
    this.rootView = rootView;
    this.addAppButton = addAppButton;
    this.cloneSectionTitle = cloneSectionTitle;
    this.clonedApps = clonedApps;
    this.clonedEmpty = clonedEmpty;
    this.clonedStatus = clonedStatus;
    this.closeManageButton = closeManageButton;
    this.manageActions = manageActions;
    this.manageAppsButton = manageAppsButton;
    this.manageAppsGuide = manageAppsGuide;
    this.menuButton = menuButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is attached
    // nowhere, so adding it to the screen is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only shapes the layout parameters and
    // attaching is done by the explicit addView below. A true attachToParent therefore requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Every step sets id before its lookup, so a break out of this labeled block leaves id holding
    // the ID that failed. Because lookups run in the listed order, only the first missing view is
    // reported, even when several are absent.
    missingId: {
      id = R.id.addAppButton;
      // findChildViewById looks among the children of rootView rather than matching rootView
      // itself.
      ExtendedFloatingActionButton addAppButton = ViewBindings.findChildViewById(rootView, id);
      if (addAppButton == null) {
        break missingId;
      }

      id = R.id.cloneSectionTitle;
      TextView cloneSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (cloneSectionTitle == null) {
        break missingId;
      }

      id = R.id.clonedApps;
      RecyclerView clonedApps = ViewBindings.findChildViewById(rootView, id);
      if (clonedApps == null) {
        break missingId;
      }

      id = R.id.clonedEmpty;
      LinearLayout clonedEmpty = ViewBindings.findChildViewById(rootView, id);
      if (clonedEmpty == null) {
        break missingId;
      }

      id = R.id.clonedStatus;
      TextView clonedStatus = ViewBindings.findChildViewById(rootView, id);
      if (clonedStatus == null) {
        break missingId;
      }

      id = R.id.closeManageButton;
      MaterialButton closeManageButton = ViewBindings.findChildViewById(rootView, id);
      if (closeManageButton == null) {
        break missingId;
      }

      id = R.id.manageActions;
      FrameLayout manageActions = ViewBindings.findChildViewById(rootView, id);
      if (manageActions == null) {
        break missingId;
      }

      id = R.id.manageAppsButton;
      MaterialButton manageAppsButton = ViewBindings.findChildViewById(rootView, id);
      if (manageAppsButton == null) {
        break missingId;
      }

      id = R.id.manageAppsGuide;
      TextView manageAppsGuide = ViewBindings.findChildViewById(rootView, id);
      if (manageAppsGuide == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new ActivityMainBinding((CoordinatorLayout) rootView, addAppButton, cloneSectionTitle,
          clonedApps, clonedEmpty, clonedStatus, closeManageButton, manageActions,
          manageAppsButton, manageAppsGuide, menuButton);
    }
    // getResourceName turns the numeric ID into a name of the form package:type/entry. A layout
    // without addAppButton, for example, yields a message ending in that view's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
