/*
 * Binds the unit history screen, rooted at a ConstraintLayout. It holds a calendar RecyclerView
 * inside a frame, an events list of type PushToUpdateRecyclerView, a FrameLayout with id
 * progressBar, top and bottom ProgressBars and a divider. inflate builds the tree unattached and
 * adds it to parent only on request before calling bind. bind checks all seven children in
 * declaration order and throws on the first one missing, so a returned binding has no null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.bravaro.presentation.support.views.PushToUpdateRecyclerView;
import com.poweriotsolutions.powernav.R;

public final class ControllerUnitHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView calendar;

  @NonNull
  public final FrameLayout calendarFrame;

  @NonNull
  public final PushToUpdateRecyclerView eventsRecyclerView;

  /**
   * Declared as a FrameLayout despite its name. The ProgressBar widgets are progressbarTop and
   * progressbarBottom, whose ids differ from this one in letter case and suffix.
   */
  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final ProgressBar progressbarBottom;

  @NonNull
  public final ProgressBar progressbarTop;

  @NonNull
  public final View topDivider;

  /**
   * Private; bind is the only path that supplies these references, after checking each one for
   * null.
   */
  private ControllerUnitHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView calendar, @NonNull FrameLayout calendarFrame,
      @NonNull PushToUpdateRecyclerView eventsRecyclerView, @NonNull FrameLayout progressBar,
      @NonNull ProgressBar progressbarBottom, @NonNull ProgressBar progressbarTop,
      @NonNull View topDivider) {
    this.rootView = rootView;
    this.calendar = calendar;
    this.calendarFrame = calendarFrame;
    this.eventsRecyclerView = eventsRecyclerView;
    this.progressBar = progressBar;
    this.progressbarBottom = progressbarBottom;
    this.progressbarTop = progressbarTop;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ControllerUnitHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_unit_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControllerUnitHistoryBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with id set to that view's id.
    int id;
    // Setting id before each search makes the break carry the failing id. If calendar and
    // calendarFrame exist but eventsRecyclerView does not, id is R.id.eventsRecyclerView and the
    // four later lookups are skipped.
    missingId: {
      id = R.id.calendar;
      RecyclerView calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.calendarFrame;
      FrameLayout calendarFrame = ViewBindings.findChildViewById(rootView, id);
      if (calendarFrame == null) {
        break missingId;
      }

      id = R.id.eventsRecyclerView;
      PushToUpdateRecyclerView eventsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (eventsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressbarBottom;
      ProgressBar progressbarBottom = ViewBindings.findChildViewById(rootView, id);
      if (progressbarBottom == null) {
        break missingId;
      }

      id = R.id.progressbarTop;
      ProgressBar progressbarTop = ViewBindings.findChildViewById(rootView, id);
      if (progressbarTop == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The root cast runs only after all seven lookups succeed, so a root of another type fails
      // here with ClassCastException.
      return new ControllerUnitHistoryBinding((ConstraintLayout) rootView, calendar, calendarFrame,
          eventsRecyclerView, progressBar, progressbarBottom, progressbarTop, topDivider);
    }
    // Only the first missing view reaches the message, even if more are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
