/*
 * Exposes the toolbar, search field, list, empty-state text and progress bar of the
 * template_picker layout as final fields on one object, rooted in a LinearLayout. Callers either
 * inflate a fresh tree, which goes straight to bind, or bind a tree they already have. Both paths
 * end in the same id checks, so the fields of any instance are non-null.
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
import com.jalberix.wialon.presentation.support.views.SearchView;

/**
 * Typed handles to the views of template_picker. bind throws rather than build a binding with a missing
 * view.
 */
public final class TemplatePickerBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final SearchView searchView;

  public final RecyclerView recyclerView;

  public final TextView noTemplatesTextView;

  public final ProgressBar progressBar;

  private TemplatePickerBinding(LinearLayout rootView, Toolbar toolbar, SearchView searchView, RecyclerView recyclerView, TextView noTemplatesTextView, ProgressBar progressBar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.searchView = searchView;
    this.recyclerView = recyclerView;
    this.noTemplatesTextView = noTemplatesTextView;
    this.progressBar = progressBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater does not attach, so the view it returns is the layout's own root. addView then
   * attaches it, which requires a non-null parent when attachToParent is true.
   */
  public static TemplatePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplatePickerBinding bind(View rootView) {
    int id;
    // Lookups run in a fixed order (toolbar, searchView, recyclerView, noTemplatesTextView,
    // progressBar) and stop at the first miss. When several views are absent, only the first one
    // in this order is reported.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.noTemplatesTextView;
      TextView noTemplatesTextView = ViewBindings.findChildViewById(rootView, id);
      if (noTemplatesTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only after all five lookups return non-null. The root must be a LinearLayout, or
      // the cast throws.
      return new TemplatePickerBinding((LinearLayout) rootView, toolbar, searchView, recyclerView, noTemplatesTextView, progressBar);
    }
    // id was reassigned just before each lookup, so it identifies the view that failed. For
    // example, a missing searchView yields "Missing required view with ID: " followed by that id's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
