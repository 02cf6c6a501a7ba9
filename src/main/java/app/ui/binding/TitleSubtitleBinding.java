/*
 * Binds the view_title_subtitle layout under a ConstraintLayout root: title and subtitle texts, an
 * icon, an arrow, a counter text, and top and bottom dividers. inflate creates the views and
 * passes the root to bind. bind finds seven children by id and builds an instance that holds them
 * in final fields. If any of them is missing, it throws instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class TitleSubtitleBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView arrowImageView;

  public final View bottomDivider;

  public final AppCompatImageView iconImageView;

  public final TextView selectedGeoGroupsCounterTextView;

  public final TextView subtitleTextView;

  public final TextView titleTextView;

  public final View topDivider;

  private TitleSubtitleBinding(ConstraintLayout rootView,
      AppCompatImageView arrowImageView, View bottomDivider,
      AppCompatImageView iconImageView,
      TextView selectedGeoGroupsCounterTextView, TextView subtitleTextView,
      TextView titleTextView, View topDivider) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.bottomDivider = bottomDivider;
    this.iconImageView = iconImageView;
    this.selectedGeoGroupsCounterTextView = selectedGeoGroupsCounterTextView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
    this.topDivider = topDivider;
  }

  public static TitleSubtitleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply layout params, while inflate
    // still returns this layout's own root.
    View root = inflater.inflate(R.layout.view_title_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TitleSubtitleBinding bind(View rootView) {
    int id;
    // Seven lookups run in order from arrowImageView to topDivider. The first that returns null
    // ends the block, and the later ones never run.
    missingId: {
      id = R.id.arrowImageView;
      // The generic return type is inferred from the variable. A view with this id but of another
      // class raises ClassCastException on assignment instead of the missing-id message.
      AppCompatImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      AppCompatImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.selectedGeoGroupsCounterTextView;
      // bind treats every listed child as required, including this counter.
      TextView selectedGeoGroupsCounterTextView = ViewBindings.findChildViewById(rootView, id);
      if (selectedGeoGroupsCounterTextView == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all seven children are found, so a missing
      // child is reported before a wrong root type.
      return new TitleSubtitleBinding((ConstraintLayout) rootView, arrowImageView, bottomDivider,
          iconImageView, selectedGeoGroupsCounterTextView, subtitleTextView, titleTextView,
          topDivider);
    }
    // For instance, if topDivider is absent, id still holds R.id.topDivider and the message ends
    // with its qualified resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
