/*
 * Exposes the icon, title and badge views of the item_date_menu layout under its FrameLayout root.
 * inflate builds a new tree and hands it to bind, which looks the three views up in turn. bind
 * either returns a binding with all three set or throws naming the first one not found. The fields
 * are final, so one instance stays tied to one view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for one navigation menu item: icon, title and badge.
 */
public final class ItemDateMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final ImageView badgeImageView;

  private ItemDateMenuBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconImageView,
      @NonNull TextView titleTextView, @NonNull ImageView badgeImageView) {
    this.rootView = rootView;
    this.iconImageView = iconImageView;
    this.titleTextView = titleTextView;
    this.badgeImageView = badgeImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDateMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps parent's layout params but defers attaching to the explicit
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_date_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDateMenuBinding bind(@NonNull View rootView) {
    int id;
    // Each step overwrites id before its search. If iconImageView is found but titleTextView is
    // not, the message names titleTextView and badgeImageView is never searched.
    missingId: {
      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.badgeImageView;
      ImageView badgeImageView = ViewBindings.findChildViewById(rootView, id);
      if (badgeImageView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type fails here
      // with a ClassCastException.
      return new ItemDateMenuBinding((FrameLayout) rootView, iconImageView, titleTextView,
          badgeImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
