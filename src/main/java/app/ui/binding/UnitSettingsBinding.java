/*
 * Holds the settings button, tab bar, toolbar and ViewPager of controller_unit_settings under a
 * LinearLayout root. inflate builds the tree and bind looks up the four views in a fixed order,
 * returning a binding only if all are present. The TabLayout and ViewPager are exposed side by
 * side; nothing here links them, so any connection between them is made by the code that uses the
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import ch.twotrack.twotrackgpstracking.R;

public final class UnitSettingsBinding {
  private final LinearLayout rootView;

  public final ImageView settingsButton;

  public final TabLayout tabLayout;

  public final Toolbar toolbar;

  public final ViewPager viewPager;

  private UnitSettingsBinding(LinearLayout rootView, ImageView settingsButton, TabLayout tabLayout, Toolbar toolbar, ViewPager viewPager) {
    this.rootView = rootView;
    this.settingsButton = settingsButton;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static UnitSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated detached and added to parent only on request. parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.controller_unit_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitSettingsBinding bind(View rootView) {
    int id;
    // Order is settingsButton, tabLayout, toolbar, viewPager. If toolbar is the only view missing,
    // the first two are found, the exception names toolbar, and viewPager is never searched.
    missingId: {
      id = R.id.settingsButton;
      ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // All four lookups succeeded. The root is cast to LinearLayout, which throws if the layout
      // root is another type.
      return new UnitSettingsBinding((LinearLayout) rootView, settingsButton, tabLayout, toolbar, viewPager);
    }
    // The resource name comes from rootView's own Resources, so it reflects the package and type
    // of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
