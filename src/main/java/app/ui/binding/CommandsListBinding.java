/*
 * Binds the commands_list layout: a toolbar, a RecyclerView, a TextView named emptyTextView and a
 * progress bar under a LinearLayout root. Callers either inflate a new tree, which can be added to
 * parent, or pass an existing root to bind. Both paths end in the same id lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of commands_list. bind throws rather than build a binding with a missing
 * view.
 */
public final class CommandsListBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final RecyclerView recyclerView;

  public final TextView emptyTextView;

  public final ProgressBar progressBar;

  private CommandsListBinding(LinearLayout rootView, Toolbar toolbar, RecyclerView recyclerView, TextView emptyTextView, ProgressBar progressBar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.emptyTextView = emptyTextView;
    this.progressBar = progressBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The tree is always inflated detached and then added by hand when attachToParent is true, so
   * the root that reaches bind is the layout's own root.
   */
  public static CommandsListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.commands_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CommandsListBinding bind(View rootView) {
    int id;
    missingId: {
      // The labelled block exits at the first null lookup and later ids are never checked, so one
      // error reports only one missing view.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.emptyTextView;
      TextView emptyTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new CommandsListBinding((LinearLayout) rootView, toolbar, recyclerView, emptyTextView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown here even though no null was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
