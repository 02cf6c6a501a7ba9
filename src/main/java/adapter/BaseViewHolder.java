package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row holder that is given its item on every bind. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

  public BaseViewHolder(View itemView) {
    super(itemView);
  }

  public abstract void bind(T item, int position);
}
