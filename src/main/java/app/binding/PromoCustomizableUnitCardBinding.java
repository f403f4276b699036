/*
 * Binds a promotional card rooted at a RelativeLayout, with an ImageButton and two
 * MaterialButtons. inflate creates the card detached, attaches it to parent only when asked, and
 * calls bind. bind finds the three buttons by id, reuses the root as the layout field, and throws
 * naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.material.button.MaterialButton;
import com.poweriotsolutions.powernav.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PromoCustomizableUnitCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field names differ from the ids: closeButton, goToSettingsButton and gotItButton come from
   * R.id.close, R.id.goToSettings and R.id.gotIt.
   */
  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final MaterialButton goToSettingsButton;

  @NonNull
  public final MaterialButton gotItButton;

  /**
   * The root view itself, the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout layout;

  private PromoCustomizableUnitCardBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton closeButton, @NonNull MaterialButton goToSettingsButton,
      @NonNull MaterialButton gotItButton, @NonNull RelativeLayout layout) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.goToSettingsButton = goToSettingsButton;
    this.gotItButton = gotItButton;
    this.layout = layout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent is allowed only with attachToParent false; otherwise addView is called on it.
   */
  @NonNull
  public static PromoCustomizableUnitCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.promo_customizable_unit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromoCustomizableUnitCardBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.goToSettings;
      MaterialButton goToSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (goToSettingsButton == null) {
        break missingId;
      }

      id = R.id.gotIt;
      MaterialButton gotItButton = ViewBindings.findChildViewById(rootView, id);
      if (gotItButton == null) {
        break missingId;
      }

      // The root cast comes only after all three buttons are found, so a wrong root type shows up
      // as ClassCastException rather than as the missing-view message.
      RelativeLayout layout = (RelativeLayout) rootView;

      return new PromoCustomizableUnitCardBinding((RelativeLayout) rootView, closeButton,
          goToSettingsButton, gotItButton, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
