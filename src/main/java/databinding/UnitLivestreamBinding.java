/*
 * Holds typed references to the views of the unit_livestream layout, so callers reach them without
 * id lookups. inflate builds the layout and hands its root to bind, which looks up each required
 * child by id in field order. bind returns a binding holding all five views, or throws naming the
 * first id it could not find. The root must be a LinearLayout, since bind casts it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for the live stream camera chooser: camera check boxes and the buttons.
 */
public final class UnitLivestreamBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view that bind was given, not one found by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ScrollView checkBoxesScrollView;

  @NonNull
  public final LinearLayout checkBoxesLinearLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button saveButton;

  private UnitLivestreamBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull ScrollView checkBoxesScrollView, @NonNull LinearLayout checkBoxesLinearLayout,
      @NonNull Button cancelButton, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.checkBoxesScrollView = checkBoxesScrollView;
    this.checkBoxesLinearLayout = checkBoxesLinearLayout;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitLivestreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent so it can build the parent's layout params, but false keeps the
    // root unattached; it is added below only when attachToParent is true, and then parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.unit_livestream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitLivestreamBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump to the shared error path, with id still
    // holding the id that failed; a layout without saveButton passes four lookups and then throws
    // naming saveButton.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.checkBoxesScrollView;
      ScrollView checkBoxesScrollView = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxesScrollView == null) {
        break missingId;
      }

      id = R.id.checkBoxesLinearLayout;
      LinearLayout checkBoxesLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxesLinearLayout == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new UnitLivestreamBinding((LinearLayout) rootView, backButton, checkBoxesScrollView,
          checkBoxesLinearLayout, cancelButton, saveButton);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
