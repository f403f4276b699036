/*
 * Wraps the speeding_item layout under a LinearLayout root with three required text views and one
 * optional one. inflate creates the tree and calls bind. bind requires eventTime, maxSpeed and
 * speedingValue in that order and throws naming the first one absent. It then looks up speedLimit
 * without failing.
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
 * Binding for a speeding event row: time, top speed, excess and the limit.
 * speedLimit is optional: it is null when the layout has no view with that id.
 */
public final class SpeedingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final TextView maxSpeed;

  @NonNull
  public final TextView speedingValue;

  /**
   * May be null, so callers must check it before use.
   */
  @Nullable
  public final TextView speedLimit;

  private SpeedingItemBinding(@NonNull LinearLayout rootView, @NonNull TextView eventTime,
      @NonNull TextView maxSpeed, @NonNull TextView speedingValue, @Nullable TextView speedLimit) {
    this.rootView = rootView;
    this.eventTime = eventTime;
    this.maxSpeed = maxSpeed;
    this.speedingValue = speedingValue;
    this.speedLimit = speedLimit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeedingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation; addView below runs only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.speeding_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeedingItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.eventTime;
      TextView eventTime = ViewBindings.findChildViewById(rootView, id);
      if (eventTime == null) {
        break missingId;
      }

      id = R.id.maxSpeed;
      TextView maxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (maxSpeed == null) {
        break missingId;
      }

      id = R.id.speedingValue;
      TextView speedingValue = ViewBindings.findChildViewById(rootView, id);
      if (speedingValue == null) {
        break missingId;
      }

      // This lookup neither assigns id nor breaks, so a null result is stored as is and the
      // binding is still built. The exception below can only name one of the first three ids.
      TextView speedLimit = ViewBindings.findChildViewById(rootView, R.id.speedLimit);

      return new SpeedingItemBinding((LinearLayout) rootView, eventTime, maxSpeed, speedingValue,
          speedLimit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
