/*
 * Binds the zone_item layout's three views to fields, for use as one row of a list. inflate
 * creates the row and calls bind. bind finds the icon, name and count views by id under the given
 * root and builds the binding, or throws with the name of the first id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.bravaro.presentation.support.views.IconImageView;
import com.poweriotsolutions.powernav.R;

/**
 * Binding for one geofence row: icon, name and unit count.
 */
public final class ZoneItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconImageView iconView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView countTextView;

  private ZoneItemBinding(@NonNull LinearLayout rootView, @NonNull IconImageView iconView,
      @NonNull TextView nameTextView, @NonNull TextView countTextView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.nameTextView = nameTextView;
    this.countTextView = countTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoneItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached; it joins parent only when attachToParent is true, which then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.zone_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoneItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break leaves the failing id behind for the message
    // below.
    missingId: {
      id = R.id.iconView;
      IconImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.countTextView;
      TextView countTextView = ViewBindings.findChildViewById(rootView, id);
      if (countTextView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, the type getRoot returns, so a root of another type
      // throws here.
      return new ZoneItemBinding((LinearLayout) rootView, iconView, nameTextView, countTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
