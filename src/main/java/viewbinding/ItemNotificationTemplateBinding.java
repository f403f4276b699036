/*
 * Gives typed access to one notification template row under a LinearLayout root. inflate creates
 * the row and passes it to bind, which looks up five required children in a fixed order and stops
 * at the first one missing, so a row lacking several reports only the earliest of typeIcon, name,
 * description, enableNotification and selectForDeletion.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for one notification template row: type icon, name, description, the on/off switch
 * and the check box used while selecting for deletion.
 */
public final class ItemNotificationTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView typeIcon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView description;

  @NonNull
  public final SwitchCompat enableNotification;

  @NonNull
  public final CheckBox selectForDeletion;

  private ItemNotificationTemplateBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView typeIcon, @NonNull TextView name, @NonNull TextView description,
      @NonNull SwitchCompat enableNotification, @NonNull CheckBox selectForDeletion) {
    this.rootView = rootView;
    this.typeIcon = typeIcon;
    this.name = name;
    this.description = description;
    this.enableNotification = enableNotification;
    this.selectForDeletion = selectForDeletion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotificationTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached and added to parent only on request; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_notification_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotificationTemplateBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block with break skips the constructor and reaches the error with id set to the
    // child that was not found.
    missingId: {
      id = R.id.typeIcon;
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.enableNotification;
      // findChildViewById is generic, so a view with this id that is not a SwitchCompat fails at
      // this assignment with ClassCastException.
      SwitchCompat enableNotification = ViewBindings.findChildViewById(rootView, id);
      if (enableNotification == null) {
        break missingId;
      }

      id = R.id.selectForDeletion;
      CheckBox selectForDeletion = ViewBindings.findChildViewById(rootView, id);
      if (selectForDeletion == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout for this cast to hold.
      return new ItemNotificationTemplateBinding((LinearLayout) rootView, typeIcon, name,
          description, enableNotification, selectForDeletion);
    }
    // The resource name, not the number, goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
