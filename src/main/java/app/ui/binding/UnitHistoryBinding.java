/*
 * Binds the unit_history layout: two lists, a divider and three progress bars (top, bottom and a
 * general one), all under a LinearLayout root. inflate and bind share one validation path, so any
 * instance holds all six views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.jalberix.wialon.presentation.support.views.PushToUpdateRecyclerView;

/**
 * Typed handles to the views of unit_history. bind throws rather than build a binding with a missing
 * view.
 */
public final class UnitHistoryBinding {
  private final LinearLayout rootView;

  public final RecyclerView recyclerView;

  public final View topDivider;

  /**
   * Both this list and recyclerView are required by bind. A layout that drops either one fails to
   * bind.
   */
  public final PushToUpdateRecyclerView eventsRecyclerView;

  public final ProgressBar progressbarTop;

  public final ProgressBar progressbarBottom;

  /**
   * Filled from R.id.historyProgressBar, not from an id named progressBar. Any layout change must
   * keep that id for this field to resolve.
   */
  public final ProgressBar progressBar;

  private UnitHistoryBinding(LinearLayout rootView, RecyclerView recyclerView, View topDivider, PushToUpdateRecyclerView eventsRecyclerView, ProgressBar progressbarTop, ProgressBar progressbarBottom, ProgressBar progressBar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.topDivider = topDivider;
    this.eventsRecyclerView = eventsRecyclerView;
    this.progressbarTop = progressbarTop;
    this.progressbarBottom = progressbarBottom;
    this.progressBar = progressBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, the root is added through addView, so parent must be non-null. With
   * false, parent may be null and the root stays detached.
   */
  public static UnitHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.unit_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitHistoryBinding bind(View rootView) {
    int id;
    // Views are checked in field order, ending with the progress bar. The first null leaves the
    // block with id still set to that view's id.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.eventsRecyclerView;
      PushToUpdateRecyclerView eventsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (eventsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressbarTop;
      ProgressBar progressbarTop = ViewBindings.findChildViewById(rootView, id);
      if (progressbarTop == null) {
        break missingId;
      }

      id = R.id.progressbarBottom;
      ProgressBar progressbarBottom = ViewBindings.findChildViewById(rootView, id);
      if (progressbarBottom == null) {
        break missingId;
      }

      // The field name and the resource id differ here. If this view is missing, the exception
      // reports historyProgressBar, the id, not progressBar.
      id = R.id.historyProgressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. The root is cast to LinearLayout.
      return new UnitHistoryBinding((LinearLayout) rootView, recyclerView, topDivider, eventsRecyclerView, progressbarTop, progressbarBottom, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
