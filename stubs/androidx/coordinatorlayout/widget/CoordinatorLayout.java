// Stand-in for androidx.coordinatorlayout (not served here): a FrameLayout that places its
// children by layout_gravity, which is all activity_main asks of it.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
  public CoordinatorLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
