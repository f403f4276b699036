/*
 * Binds one row of a fuel consumption event list, inflated from
 * item_fuel_consumption_event_history. The row has an icon, two value texts, three dividers and a
 * guideline inside a ConstraintLayout root. inflate leaves the row detached unless attachToParent
 * is set, then calls bind. bind looks up each child by id and returns a binding only when all
 * seven lookups succeed. The layout field is the root itself, not a looked-up child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

public final class FuelConsumptionEventItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the id above_divider. The fields aboveDivider and belowDivider use camel case,
   * while their ids use underscores.
   */
  @NonNull
  public final View aboveDivider;

  @NonNull
  public final View belowDivider;

  @NonNull
  public final TextView consumptionPerDistanceTextView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView eventIconImageView;

  /**
   * The same object as rootView: bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView fuelConsumptionValueTextView;

  @NonNull
  public final Guideline guideline4;

  private FuelConsumptionEventItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View aboveDivider, @NonNull View belowDivider,
      @NonNull TextView consumptionPerDistanceTextView, @NonNull View divider,
      @NonNull ImageView eventIconImageView, @NonNull ConstraintLayout layout,
      @NonNull TextView fuelConsumptionValueTextView, @NonNull Guideline guideline4) {
    this.rootView = rootView;
    this.aboveDivider = aboveDivider;
    this.belowDivider = belowDivider;
    this.consumptionPerDistanceTextView = consumptionPerDistanceTextView;
    this.divider = divider;
    this.eventIconImageView = eventIconImageView;
    this.layout = layout;
    this.fuelConsumptionValueTextView = fuelConsumptionValueTextView;
    this.guideline4 = guideline4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout name differs from the class name, so look for item_fuel_consumption_event_history
   * when editing this row. Passing attachToParent true requires a non-null parent.
   */
  @NonNull
  public static FuelConsumptionEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_fuel_consumption_event_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuelConsumptionEventItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with id set to that view's id.
    int id;
    // Lookups follow field declaration order. A missing divider, for example, leaves id at
    // R.id.divider and skips eventIconImageView, fuelConsumptionValueTextView and guideline4.
    missingId: {
      id = R.id.above_divider;
      View aboveDivider = ViewBindings.findChildViewById(rootView, id);
      if (aboveDivider == null) {
        break missingId;
      }

      id = R.id.below_divider;
      View belowDivider = ViewBindings.findChildViewById(rootView, id);
      if (belowDivider == null) {
        break missingId;
      }

      id = R.id.consumptionPerDistanceTextView;
      TextView consumptionPerDistanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (consumptionPerDistanceTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.eventIconImageView;
      ImageView eventIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (eventIconImageView == null) {
        break missingId;
      }

      // This cast runs between lookups, so a root that is not a ConstraintLayout only fails here
      // after the first five children were found.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.fuelConsumptionValueTextView;
      TextView fuelConsumptionValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (fuelConsumptionValueTextView == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      // Every argument is non-null at this point; the root is cast a second time for the private
      // root field.
      return new FuelConsumptionEventItemBinding((ConstraintLayout) rootView, aboveDivider,
          belowDivider, consumptionPerDistanceTextView, divider, eventIconImageView, layout,
          fuelConsumptionValueTextView, guideline4);
    }
    // Resolves the stored id to its resource name, so the exception names the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
