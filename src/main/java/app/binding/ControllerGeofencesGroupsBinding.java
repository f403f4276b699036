/*
 * Wraps a layout whose root is itself a RecyclerView. inflate creates it and optionally attaches
 * it to parent, then bind casts the given view without looking up any children.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.poweriotsolutions.powernav.R;

public final class ControllerGeofencesGroupsBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same instance as the private root, because bind passes the one cast view for both.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private ControllerGeofencesGroupsBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ControllerGeofencesGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_geofences_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControllerGeofencesGroupsBinding bind(@NonNull View rootView) {
    // Casting null succeeds without error, so without this check a binding with null fields could
    // be built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if rootView is not a RecyclerView.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new ControllerGeofencesGroupsBinding((RecyclerView) rootView, recyclerView);
  }
}
