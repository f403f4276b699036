/*
 * Binds one video_unit_item row: a LinearLayout root with an IconImageView and two TextViews for
 * the name and the count. inflate builds the row and passes its root to bind. bind finds the three
 * children by id and builds the binding only when all of them exist; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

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
 * Binding for one unit row of the video unit list: icon, name and camera count.
 */
public final class VideoUnitItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconImageView iconView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView countView;

  private VideoUnitItemBinding(@NonNull LinearLayout rootView, @NonNull IconImageView iconView,
      @NonNull TextView nameView, @NonNull TextView countView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.nameView = nameView;
    this.countView = countView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoUnitItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Left unattached during inflation so the row root is returned for bind. With attachToParent
    // true the row is added to the parent afterwards, so a non-null parent is then required.
    View root = inflater.inflate(R.layout.video_unit_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoUnitItemBinding bind(@NonNull View rootView) {
    int id;
    // id names the lookup under way, so a break reports exactly the view that was not found; the
    // lookups run icon, name, count.
    missingId: {
      id = R.id.iconView;
      IconImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.countView;
      TextView countView = ViewBindings.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      // The cast requires the row root to be a LinearLayout.
      return new VideoUnitItemBinding((LinearLayout) rootView, iconView, nameView, countView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
