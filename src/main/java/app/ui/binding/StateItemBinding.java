/*
 * Binds the icon, status text, count text and bottom divider of item_summary_state to non-null
 * fields under a LinearLayout root. It implements ViewBinding, so it can be passed wherever that
 * interface is expected, and getRoot serves as the interface method. inflate inflates the layout
 * and calls bind, which checks the four views in order and throws on the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of item_summary_state (a motion state with its unit count on the summary tab).
 */
public final class StateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView count;

  /**
   * bottomDivider is held as a plain View; only its presence is checked, so any view class at that
   * id satisfies bind.
   */
  @NonNull
  public final View bottomDivider;

  private StateItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView statusText, @NonNull TextView count, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.icon = icon;
    this.statusText = statusText;
    this.count = count;
    this.bottomDivider = bottomDivider;
  }

  /**
   * Narrows the interface's View return type to LinearLayout, a covariant override, so callers get
   * the concrete type without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StateItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_summary_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StateItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      return new StateItemBinding((LinearLayout) rootView, icon, statusText, count, bottomDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
