/*
 * Exposes the notifications layout under a CoordinatorLayout root as typed fields: the toolbar
 * with its selection controls, the tab strip, the frame for the tab content and a floating action
 * button. inflate builds the tree and defers to bind. bind looks the eight views up in declaration
 * order and stops at the first absent one. Every field is required, so a layout variant lacking
 * any of them cannot be bound at all.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.poweriotsolutions.powernav.R;

/**
 * Binding for the notifications hub: toolbar with the selection controls, tabs, the tab content
 * and the button that creates a template.
 */
public final class NotificationsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView selectedCount;

  @NonNull
  public final CheckBox selectAll;

  @NonNull
  public final ImageView deleteSelected;

  @NonNull
  public final ImageView selectForDeletion;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * A plain FrameLayout; this binding holds no reference to whatever is later placed inside it.
   */
  @NonNull
  public final FrameLayout routerContainer;

  @NonNull
  public final FloatingActionButton createNotificationTemplate;

  private NotificationsBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TextView selectedCount, @NonNull CheckBox selectAll,
      @NonNull ImageView deleteSelected, @NonNull ImageView selectForDeletion,
      @NonNull TabLayout tabLayout, @NonNull FrameLayout routerContainer,
      @NonNull FloatingActionButton createNotificationTemplate) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.selectedCount = selectedCount;
    this.selectAll = selectAll;
    this.deleteSelected = deleteSelected;
    this.selectForDeletion = selectForDeletion;
    this.tabLayout = tabLayout;
    this.routerContainer = routerContainer;
    this.createNotificationTemplate = createNotificationTemplate;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Created unattached so parent only supplies layout params; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsBinding bind(@NonNull View rootView) {
    int id;
    // Order matters only for the error. If both selectAll and tabLayout were missing, the message
    // names selectAll, because its lookup runs first and breaks before tabLayout is tried.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.selectedCount;
      TextView selectedCount = ViewBindings.findChildViewById(rootView, id);
      if (selectedCount == null) {
        break missingId;
      }

      id = R.id.selectAll;
      CheckBox selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.deleteSelected;
      ImageView deleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelected == null) {
        break missingId;
      }

      id = R.id.selectForDeletion;
      ImageView selectForDeletion = ViewBindings.findChildViewById(rootView, id);
      if (selectForDeletion == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.routerContainer;
      FrameLayout routerContainer = ViewBindings.findChildViewById(rootView, id);
      if (routerContainer == null) {
        break missingId;
      }

      id = R.id.createNotificationTemplate;
      // The generic return is cast to FloatingActionButton on assignment, so a view with this id
      // of another class throws ClassCastException rather than taking the missing-view path.
      FloatingActionButton createNotificationTemplate = ViewBindings.findChildViewById(rootView, id);
      if (createNotificationTemplate == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root itself must be a CoordinatorLayout
      // or the cast throws.
      return new NotificationsBinding((CoordinatorLayout) rootView, toolbar, selectedCount,
          selectAll, deleteSelected, selectForDeletion, tabLayout, routerContainer,
          createNotificationTemplate);
    }
    // id still holds the failed lookup's value, which is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
