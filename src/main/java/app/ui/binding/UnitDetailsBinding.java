/*
 * Collects the header, menu frame, menu icon, tab bar, Compose-hosted unit card and swipe pager of
 * controller_unit_details into one object rooted in a LinearLayout. inflate builds the tree
 * without attaching it, adds it to the parent if asked, then relies on bind to resolve all six
 * children by id. bind returns only when all six are present. Otherwise it throws, naming the
 * first id in its lookup order that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.google.android.material.tabs.TabLayout;
import com.jalberix.wialon.presentation.support.views.SwipeViewPager;

public final class UnitDetailsBinding {
  private final LinearLayout rootView;

  public final FrameLayout header;

  public final FrameLayout menu;

  /**
   * An ImageView found under R.id.menuBinding, separate from the menu FrameLayout above.
   */
  public final ImageView menuBinding;

  public final TabLayout tabLayout;

  /**
   * A ComposeView, so this slot's content is supplied through Compose rather than by adding child
   * views.
   */
  public final ComposeView unitCard;

  public final SwipeViewPager viewPager;

  private UnitDetailsBinding(LinearLayout rootView, FrameLayout header, FrameLayout menu, ImageView menuBinding, TabLayout tabLayout, ComposeView unitCard, SwipeViewPager viewPager) {
    this.rootView = rootView;
    this.header = header;
    this.menu = menu;
    this.menuBinding = menuBinding;
    this.tabLayout = tabLayout;
    this.unitCard = unitCard;
    this.viewPager = viewPager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static UnitDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent is passed so the inflater can build layout params for the root, but the root is not
    // attached at this point.
    View root = inflater.inflate(R.layout.controller_unit_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitDetailsBinding bind(View rootView) {
    int id;
    // Lookup order is header, menu, menuBinding, tabLayout, unitCard, viewPager. If tabLayout is
    // absent, the first three are found and the exception names tabLayout; unitCard and viewPager
    // are never searched.
    missingId: {
      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.menu;
      FrameLayout menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.menuBinding;
      ImageView menuBinding = ViewBindings.findChildViewById(rootView, id);
      if (menuBinding == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.unitCard;
      ComposeView unitCard = ViewBindings.findChildViewById(rootView, id);
      if (unitCard == null) {
        break missingId;
      }

      id = R.id.viewPager;
      SwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new UnitDetailsBinding((LinearLayout) rootView, header, menu, menuBinding, tabLayout, unitCard, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
