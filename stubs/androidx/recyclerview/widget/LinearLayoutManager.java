// Stand-in for androidx.recyclerview (not served here): RecyclerView's stand-in always lays its
// items out in a vertical list, which is what this manager asks for.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
  public LinearLayoutManager(Context context) {}
}
