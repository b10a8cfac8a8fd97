// Stand-in for Material Components (not served here): a button with its label.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import com.google.android.material.button.MaterialButton;

public class ExtendedFloatingActionButton extends MaterialButton {
  public ExtendedFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
