/*
 * Binds controller_playback_timeline, whose FrameLayout root holds a camera selector, date text,
 * start and end labels with their values, a progress bar in its own frame and a show button.
 * inflate creates the tree and delegates to bind. bind resolves all nine children under the root
 * in a fixed order, cameraSelector first and startText last, and stops at the first one missing. A
 * layout change that drops or renames any of these ids makes every bind call throw.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView;

import ch.twotrack.twotrackgpstracking.R;

public final class PlaybackTimelineBinding {
  private final FrameLayout rootView;

  public final TitleSubtitleView cameraSelector;

  public final TextView dateText;

  public final TextView endLabel;

  public final TextView endText;

  public final ProgressBar progress;

  public final FrameLayout progressFrame;

  public final Button showButton;

  public final TextView startLabel;

  public final TextView startText;

  private PlaybackTimelineBinding(FrameLayout rootView, TitleSubtitleView cameraSelector, TextView dateText, TextView endLabel, TextView endText, ProgressBar progress, FrameLayout progressFrame, Button showButton, TextView startLabel, TextView startText) {
    this.rootView = rootView;
    this.cameraSelector = cameraSelector;
    this.dateText = dateText;
    this.endLabel = endLabel;
    this.endText = endText;
    this.progress = progress;
    this.progressFrame = progressFrame;
    this.showButton = showButton;
    this.startLabel = startLabel;
    this.startText = startText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PlaybackTimelineBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflated root take layout params from parent
    // while staying detached. The manual addView that follows runs only when attachToParent is
    // true and needs a non-null parent.
    View root = inflater.inflate(R.layout.controller_playback_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlaybackTimelineBinding bind(View rootView) {
    int id;
    // Lookups run in the same order as the constructor's parameters. If both progress and
    // showButton are missing, the block stops at progress, so the exception names progress and
    // never reaches showButton.
    missingId: {
      id = R.id.cameraSelector;
      TitleSubtitleView cameraSelector = ViewBindings.findChildViewById(rootView, id);
      if (cameraSelector == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.endLabel;
      TextView endLabel = ViewBindings.findChildViewById(rootView, id);
      if (endLabel == null) {
        break missingId;
      }

      id = R.id.endText;
      TextView endText = ViewBindings.findChildViewById(rootView, id);
      if (endText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressFrame;
      FrameLayout progressFrame = ViewBindings.findChildViewById(rootView, id);
      if (progressFrame == null) {
        break missingId;
      }

      id = R.id.showButton;
      Button showButton = ViewBindings.findChildViewById(rootView, id);
      if (showButton == null) {
        break missingId;
      }

      id = R.id.startLabel;
      TextView startLabel = ViewBindings.findChildViewById(rootView, id);
      if (startLabel == null) {
        break missingId;
      }

      id = R.id.startText;
      TextView startText = ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      // Every child here is non-null; the root cast requires the layout's root to be a
      // FrameLayout.
      return new PlaybackTimelineBinding((FrameLayout) rootView, cameraSelector, dateText, endLabel, endText, progress, progressFrame, showButton, startLabel, startText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
