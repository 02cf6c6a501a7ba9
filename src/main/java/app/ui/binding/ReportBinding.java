/*
 * Holds the seventeen child views of the report layout under a FrameLayout root: buttons, date
 * labels and values, a progress bar and several text and image views. inflate inflates
 * R.layout.report and calls bind. bind looks each child up by id in the same order as the fields
 * and constructs the binding only after every lookup has returned non-null. The first absent view
 * stops the search and is named in a NullPointerException, so later views in the list are not
 * checked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of report. bind throws rather than build a binding with a missing
 * view.
 */
public final class ReportBinding {
  private final FrameLayout rootView;

  public final ImageView moreButton;

  /**
   * templateButton, orientationButton, itemPickButton and disableFrame are typed only as View, so
   * the layout may use any view class at those ids; callers get no widget-specific methods on them
   * without a cast.
   */
  public final View templateButton;

  public final View orientationButton;

  public final View itemPickButton;

  /**
   * Value and label for from and to are four distinct TextViews, each found by its own id; the
   * binding itself writes no text into them.
   */
  public final TextView fromDateValue;

  public final TextView fromDateLabel;

  public final TextView toDateValue;

  public final TextView toDateLabel;

  public final Button buildButton;

  public final ProgressBar reportProgressBar;

  public final TextView noData;

  public final TextView templateName;

  public final TextView itemName;

  public final TextView orientationText;

  public final View disableFrame;

  public final TextView itemTypeLabel;

  public final ImageView itemTypeIcon;

  /**
   * The constructor only stores references. Its parameter order must match the call at the end of
   * bind, since several neighbours share a type and a swap would still compile.
   */
  private ReportBinding(FrameLayout rootView, ImageView moreButton, View templateButton, View orientationButton, View itemPickButton, TextView fromDateValue, TextView fromDateLabel, TextView toDateValue, TextView toDateLabel, Button buildButton, ProgressBar reportProgressBar, TextView noData, TextView templateName, TextView itemName, TextView orientationText, View disableFrame, TextView itemTypeLabel, ImageView itemTypeIcon) {
    this.rootView = rootView;
    this.moreButton = moreButton;
    this.templateButton = templateButton;
    this.orientationButton = orientationButton;
    this.itemPickButton = itemPickButton;
    this.fromDateValue = fromDateValue;
    this.fromDateLabel = fromDateLabel;
    this.toDateValue = toDateValue;
    this.toDateLabel = toDateLabel;
    this.buildButton = buildButton;
    this.reportProgressBar = reportProgressBar;
    this.noData = noData;
    this.templateName = templateName;
    this.itemName = itemName;
    this.orientationText = orientationText;
    this.disableFrame = disableFrame;
    this.itemTypeLabel = itemTypeLabel;
    this.itemTypeIcon = itemTypeIcon;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Calls with attachToParent true need a non-null parent, which receives the root through addView
   * before bind checks its children.
   */
  public static ReportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReportBinding bind(View rootView) {
    int id;
    // Every miss breaks out of this block to the code after it, where id is the last id assigned.
    // For example, if buildButton is missing, the eight lookups before it have succeeded and the
    // message names buildButton.
    missingId: {
      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.templateButton;
      // Because the variable is View, any view found here passes; only its presence is checked,
      // never its class.
      View templateButton = ViewBindings.findChildViewById(rootView, id);
      if (templateButton == null) {
        break missingId;
      }

      id = R.id.orientationButton;
      View orientationButton = ViewBindings.findChildViewById(rootView, id);
      if (orientationButton == null) {
        break missingId;
      }

      id = R.id.itemPickButton;
      View itemPickButton = ViewBindings.findChildViewById(rootView, id);
      if (itemPickButton == null) {
        break missingId;
      }

      id = R.id.fromDateValue;
      TextView fromDateValue = ViewBindings.findChildViewById(rootView, id);
      if (fromDateValue == null) {
        break missingId;
      }

      id = R.id.fromDateLabel;
      TextView fromDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (fromDateLabel == null) {
        break missingId;
      }

      id = R.id.toDateValue;
      TextView toDateValue = ViewBindings.findChildViewById(rootView, id);
      if (toDateValue == null) {
        break missingId;
      }

      id = R.id.toDateLabel;
      TextView toDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (toDateLabel == null) {
        break missingId;
      }

      id = R.id.buildButton;
      Button buildButton = ViewBindings.findChildViewById(rootView, id);
      if (buildButton == null) {
        break missingId;
      }

      id = R.id.reportProgressBar;
      ProgressBar reportProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (reportProgressBar == null) {
        break missingId;
      }

      id = R.id.noData;
      TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.templateName;
      TextView templateName = ViewBindings.findChildViewById(rootView, id);
      if (templateName == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.orientationText;
      TextView orientationText = ViewBindings.findChildViewById(rootView, id);
      if (orientationText == null) {
        break missingId;
      }

      id = R.id.disableFrame;
      View disableFrame = ViewBindings.findChildViewById(rootView, id);
      if (disableFrame == null) {
        break missingId;
      }

      id = R.id.itemTypeLabel;
      TextView itemTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemTypeLabel == null) {
        break missingId;
      }

      id = R.id.itemTypeIcon;
      ImageView itemTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemTypeIcon == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException even though every
      // child was found.
      return new ReportBinding((FrameLayout) rootView, moreButton, templateButton, orientationButton, itemPickButton, fromDateValue, fromDateLabel, toDateValue, toDateLabel, buildButton, reportProgressBar, noData, templateName, itemName, orientationText, disableFrame, itemTypeLabel, itemTypeIcon);
    }
    // Resolving the name needs the root's Resources; an id that exists in R resolves to its
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
