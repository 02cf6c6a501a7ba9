package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of a parent row (P) whose children (C) show under it while it is expanded. A tap on
 * its content view toggles it; the adapter is told through the expansion listener and inserts or
 * removes the child rows. Subclasses draw the two looks in {@link #updateExpansion}.
 */
public abstract class BaseExpandableViewHolder<P, C> extends RecyclerView.ViewHolder {

  public interface ExpansionListener {
    void onExpansionChanged(int adapterPosition, boolean expanded);
  }

  private boolean expanded;
  private ExpansionListener expansionListener;

  public BaseExpandableViewHolder(View itemView) {
    super(itemView);
    getContentView().setOnClickListener(v -> {
      if (expanded) {
        collapse(true);
      } else {
        expand(true);
      }
    });
  }

  public abstract void bind(P parent, int position);

  /** The part of the row that toggles it; the whole row unless a subclass says otherwise. */
  public View getContentView() {
    return itemView;
  }

  public boolean isExpanded() {
    return expanded;
  }

  /** Set by the adapter before bind, from the parent's state in the list. */
  public void setExpandedState(boolean expanded) {
    this.expanded = expanded;
  }

  public void setExpansionListener(ExpansionListener listener) {
    expansionListener = listener;
  }

  public void expand(boolean animate) {
    if (expanded) return;
    expanded = true;
    updateExpansion(true, animate);
    notifyExpansion();
  }

  public void collapse(boolean animate) {
    if (!expanded) return;
    expanded = false;
    updateExpansion(false, animate);
    notifyExpansion();
  }

  /** Draws the row as expanded or collapsed, without changing its state or animating. */
  public void applyExpansion(boolean expanded) {
    updateExpansion(expanded, false);
  }

  /** Draws the expanded or collapsed look. */
  protected void updateExpansion(boolean expanded, boolean animate) {
  }

  private void notifyExpansion() {
    int position = getBindingAdapterPosition();
    if (expansionListener != null && position != RecyclerView.NO_POSITION) {
      expansionListener.onExpansionChanged(position, expanded);
    }
  }
}
