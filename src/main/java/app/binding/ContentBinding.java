/*
 * Holds the content layout's root FrameLayout and its navigation menu panel. inflate always
 * inflates without attaching, adds the view to the parent only when asked, then lets bind look up
 * the panel and fail if it is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.bravaro.presentation.root.NavigationMenuPanel;
import com.poweriotsolutions.powernav.R;

/**
 * Binding for the main screen's body: the navigation menu panel that holds the tab content.
 */
public final class ContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NavigationMenuPanel navigationMenuPanel;

  private ContentBinding(@NonNull FrameLayout rootView,
      @NonNull NavigationMenuPanel navigationMenuPanel) {
    this.rootView = rootView;
    this.navigationMenuPanel = navigationMenuPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than the parent,
    // which is what bind needs. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentBinding bind(@NonNull View rootView) {
    int id;
    // Any missing view breaks out of the labeled block with id still set to that view's id, so the
    // exception below names the exact resource that is absent.
    missingId: {
      id = R.id.navigationMenuPanel;
      NavigationMenuPanel navigationMenuPanel = ViewBindings.findChildViewById(rootView, id);
      if (navigationMenuPanel == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new ContentBinding((FrameLayout) rootView, navigationMenuPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
