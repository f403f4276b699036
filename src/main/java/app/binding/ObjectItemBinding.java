/*
 * Wraps the object_item layout, a LinearLayout root holding a unit icon, a name text and a check
 * image. inflate creates the tree and calls bind. bind resolves the three views in order and
 * builds the binding only if all are found; otherwise it throws with the name of the first missing
 * id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.bravaro.presentation.support.views.IconImageView;
import com.poweriotsolutions.powernav.R;

/**
 * Binding for one object row of the report object picker.
 */
public final class ObjectItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconImageView unitIconImageView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView checkImageView;

  private ObjectItemBinding(@NonNull LinearLayout rootView,
      @NonNull IconImageView unitIconImageView, @NonNull TextView nameTextView,
      @NonNull ImageView checkImageView) {
    this.rootView = rootView;
    this.unitIconImageView = unitIconImageView;
    this.nameTextView = nameTextView;
    this.checkImageView = checkImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObjectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the new tree detached so parent only lends layout params; the explicit add needs
    // parent non-null.
    View root = inflater.inflate(R.layout.object_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObjectItemBinding bind(@NonNull View rootView) {
    int id;
    // Tracking id in one variable lets a single throw site report whichever of the three lookups
    // broke out.
    missingId: {
      id = R.id.unitIconImageView;
      // The result is cast to IconImageView at this assignment, so a view with this id of another
      // class fails with ClassCastException, not the missing-view error.
      IconImageView unitIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.checkImageView;
      ImageView checkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView == null) {
        break missingId;
      }

      // All three children were found by now. The cast still requires the root to be a
      // LinearLayout.
      return new ObjectItemBinding((LinearLayout) rootView, unitIconImageView, nameTextView,
          checkImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
