/*
 * Wraps the item_geofence_child layout and exposes only its LinearLayout root, since bind looks up
 * no child views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for a geofence row inside a group; only the root is bound.
 */
public final class ItemGeofenceChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemGeofenceChildBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGeofenceChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attaching to the addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_geofence_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGeofenceChildBinding bind(@NonNull View rootView) {
    // With no child to find, a null rootView is the only case rejected up front. A root that is
    // not a LinearLayout still fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemGeofenceChildBinding((LinearLayout) rootView);
  }
}
