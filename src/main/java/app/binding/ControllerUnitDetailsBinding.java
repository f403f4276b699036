/*
 * Binds the unit details screen, which has a RelativeLayout root holding a TabLayout with its
 * container, a SwipeViewPager, a ComposeView inside a NestedScrollView, a FrameLayout with id
 * progressBar and a view with id menuBinding. inflate creates the tree detached, attaches it to
 * parent only on request, then calls bind. bind finds the seven children by id in declaration
 * order. It returns a binding only when all of them exist; otherwise it throws naming the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.jalberix.bravaro.presentation.support.views.SwipeViewPager;
import com.poweriotsolutions.powernav.R;

public final class ControllerUnitDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed only as View, so callers must cast it themselves to reach any more specific type.
   */
  @NonNull
  public final View menuBinding;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout tabLayoutContainer;

  /**
   * A ComposeView, so its content comes from Compose code rather than from child views in the
   * layout.
   */
  @NonNull
  public final ComposeView unitCard;

  @NonNull
  public final NestedScrollView unitCardContainer;

  @NonNull
  public final SwipeViewPager viewPager;

  private ControllerUnitDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull View menuBinding, @NonNull FrameLayout progressBar,
      @NonNull TabLayout tabLayout, @NonNull LinearLayout tabLayoutContainer,
      @NonNull ComposeView unitCard, @NonNull NestedScrollView unitCardContainer,
      @NonNull SwipeViewPager viewPager) {
    this.rootView = rootView;
    this.menuBinding = menuBinding;
    this.progressBar = progressBar;
    this.tabLayout = tabLayout;
    this.tabLayoutContainer = tabLayoutContainer;
    this.unitCard = unitCard;
    this.unitCardContainer = unitCardContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, a null parent fails at addView. The layout itself is always inflated
   * unattached, so parent only supplies layout params.
   */
  @NonNull
  public static ControllerUnitDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_unit_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControllerUnitDetailsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with id set to that view's id.
    int id;
    // Lookups run in the order menuBinding, progressBar, tabLayout, tabLayoutContainer, unitCard,
    // unitCardContainer, viewPager. If tabLayout and viewPager were both absent, only tabLayout
    // would appear in the exception.
    missingId: {
      id = R.id.menuBinding;
      View menuBinding = ViewBindings.findChildViewById(rootView, id);
      if (menuBinding == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tabLayoutContainer;
      LinearLayout tabLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutContainer == null) {
        break missingId;
      }

      id = R.id.unitCard;
      ComposeView unitCard = ViewBindings.findChildViewById(rootView, id);
      if (unitCard == null) {
        break missingId;
      }

      id = R.id.unitCardContainer;
      NestedScrollView unitCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (unitCardContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      SwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast comes last here. A root that is not a RelativeLayout but has all seven
      // children throws ClassCastException instead of returning.
      return new ControllerUnitDetailsBinding((RelativeLayout) rootView, menuBinding, progressBar,
          tabLayout, tabLayoutContainer, unitCard, unitCardContainer, viewPager);
    }
    // Converts the id left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
