// Stand-in for androidx.recyclerview (not served here): a vertical list that creates and binds a
// holder for every item whenever its adapter reports a change. It does not recycle or scroll.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
  private Adapter<?> adapter;
  private LayoutManager layoutManager;

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  /**
   * The manager is only stored and never consulted here; the real RecyclerView hands measuring and
   * placing its children to it.
   */
  public void setLayoutManager(LayoutManager layoutManager) {
    this.layoutManager = layoutManager;
  }

  public LayoutManager getLayoutManager() {
    return layoutManager;
  }

  public void setAdapter(Adapter<?> adapter) {
    if (this.adapter != null) this.adapter.owner = null;
    this.adapter = adapter;
    if (adapter != null) adapter.owner = this;
    populate();
  }

  public Adapter<?> getAdapter() {
    return adapter;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void populate() {
    removeAllViews();
    if (adapter == null) return;
    Adapter raw = adapter;
    for (int position = 0; position < raw.getItemCount(); position++) {
      ViewHolder holder = raw.onCreateViewHolder(this, raw.getItemViewType(position));
      holder.position = position;
      raw.onBindViewHolder(holder, position);
      addView(holder.itemView);
    }
  }

  public abstract static class Adapter<VH extends ViewHolder> {
    private RecyclerView owner;

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract int getItemCount();

    public int getItemViewType(int position) {
      return 0;
    }

    /**
     * This rebuilds every child at once, while the real RecyclerView only marks its data as
     * changed and rebinds on its next layout pass.
     */
    public final void notifyDataSetChanged() {
      if (owner != null) owner.populate();
    }
  }

  public abstract static class ViewHolder {
    public final View itemView;
    private int position = -1;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }

    public final int getBindingAdapterPosition() {
      return position;
    }
  }

  public abstract static class LayoutManager {}
}
