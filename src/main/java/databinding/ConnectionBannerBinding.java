/*
 * Typed references to the views of the connection_banner layout: a LinearLayout root with error,
 * success and no-connection frames and their texts. inflate creates the layout and passes it to
 * bind, which finds each child by id and builds the holder, or throws naming the first id it
 * cannot find. Once built, every field refers to a view that was found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class ConnectionBannerBinding {
  private final LinearLayout rootView;

  public final FrameLayout errorLayout;

  public final FrameLayout errorSuccessLayout;

  public final TextView errorText;

  public final FrameLayout noConnectionLayout;

  public final TextView noConnectionText;

  public final TextView successText;

  private ConnectionBannerBinding(LinearLayout rootView, FrameLayout errorLayout, FrameLayout errorSuccessLayout, TextView errorText, FrameLayout noConnectionLayout, TextView noConnectionText, TextView successText) {
    this.rootView = rootView;
    this.errorLayout = errorLayout;
    this.errorSuccessLayout = errorSuccessLayout;
    this.errorText = errorText;
    this.noConnectionLayout = noConnectionLayout;
    this.noConnectionText = noConnectionText;
    this.successText = successText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ConnectionBannerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false lets parent supply only layout parameters. The root is
    // added below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.connection_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConnectionBannerBinding bind(View rootView) {
    int id;
    // Each step stores the id before its lookup, so after a break out of this labelled block, id
    // still names the missing view for the message below.
    missingId: {
      id = R.id.errorLayout;
      FrameLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.errorSuccessLayout;
      FrameLayout errorSuccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorSuccessLayout == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.noConnectionLayout;
      FrameLayout noConnectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionLayout == null) {
        break missingId;
      }

      id = R.id.noConnectionText;
      TextView noConnectionText = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionText == null) {
        break missingId;
      }

      id = R.id.successText;
      TextView successText = ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ConnectionBannerBinding((LinearLayout) rootView, errorLayout, errorSuccessLayout, errorText, noConnectionLayout, noConnectionText, successText);
    }
    // Reached only through a break; getResourceName gives the full package:type/entry name of the
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
