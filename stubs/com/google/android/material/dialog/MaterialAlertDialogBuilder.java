// Stand-in for Material Components (not served here): the framework's AlertDialog.Builder; a
// theme id of 0 takes the context's default dialog theme.
package com.google.android.material.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class MaterialAlertDialogBuilder extends AlertDialog.Builder {
  public MaterialAlertDialogBuilder(Context context) {
    super(context);
  }

  public MaterialAlertDialogBuilder(Context context, int overrideThemeResId) {
    super(context, overrideThemeResId);
  }
}
