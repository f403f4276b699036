/*
 * Holds one energy consumption row: its root LinearLayout and the two text views for total and
 * per-distance values. inflate inflates without attaching, adds the row to the parent only when
 * asked, then calls bind, which looks up both views and throws if either is absent.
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

import com.poweriotsolutions.powernav.R;

/**
 * Binding for an energy consumption row: total and per-distance values.
 */
public final class EvConsumptionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView totalConsumption;

  @NonNull
  public final TextView consumptionPerDistance;

  private EvConsumptionItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView totalConsumption, @NonNull TextView consumptionPerDistance) {
    this.rootView = rootView;
    this.totalConsumption = totalConsumption;
    this.consumptionPerDistance = consumptionPerDistance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EvConsumptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, inflate returns the row's own root. Attaching afterwards lets
    // bind work on that root either way, and parent must be non-null when attaching.
    View root = inflater.inflate(R.layout.ev_consumption_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EvConsumptionItemBinding bind(@NonNull View rootView) {
    int id;
    // The views are looked up in order, and id is overwritten before each lookup. So if
    // totalConsumption exists but consumptionPerDistance doesn't, the thrown message names
    // consumptionPerDistance.
    missingId: {
      id = R.id.totalConsumption;
      TextView totalConsumption = ViewBindings.findChildViewById(rootView, id);
      if (totalConsumption == null) {
        break missingId;
      }

      id = R.id.consumptionPerDistance;
      TextView consumptionPerDistance = ViewBindings.findChildViewById(rootView, id);
      if (consumptionPerDistance == null) {
        break missingId;
      }

      // Reached only when both views were found. The cast requires the layout's root to be a
      // LinearLayout.
      return new EvConsumptionItemBinding((LinearLayout) rootView, totalConsumption,
          consumptionPerDistance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
