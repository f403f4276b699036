/*
 * View binding for the fragment_zones layout. inflate creates the layout and optionally adds it to
 * a parent, then bind finds the toolbar, the list and the empty-state text by id. Any view that
 * cannot be found stops binding with an exception naming it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for the geofences with units screen: toolbar and the list.
 */
public final class FragmentZonesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView noUnitsTextView;

  /**
   * Reached only from bind, once all three views are known to exist.
   */
  private FragmentZonesBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull RecyclerView recyclerView, @NonNull TextView noUnitsTextView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.noUnitsTextView = noUnitsTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentZonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps parent's layout params. Attaching with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_zones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentZonesBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the error path can report which view is absent.
    int id;
    // Breaking out of this block skips the return and lands on the throw below.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.noUnitsTextView;
      TextView noUnitsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noUnitsTextView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout must keep one as its root element.
      return new FragmentZonesBinding((LinearLayout) rootView, toolbar, recyclerView,
          noUnitsTextView);
    }
    // The numeric id becomes its resource name so the exception message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
