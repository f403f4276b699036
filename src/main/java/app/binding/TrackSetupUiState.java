/*
 * Binds the track_setup_ui_state layout to typed fields: a LinearLayout root and ten children.
 * These are the toolbar, the content layout, the date text, the start and end time labels and
 * texts, the apply button, and the progress frame with its bar. inflate builds the layout and
 * passes its root to bind. bind finds the ten children by id in field order and builds the binding
 * only when every one is present; otherwise it throws a NullPointerException naming the first
 * missing id. The class holds nothing but these final view references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for the video playback interval form: date, start and end time, apply button and the
 * progress cover.
 */
public final class TrackSetupUiState implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView startTimeLabel;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView endTimeLabel;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final FrameLayout progressFrame;

  @NonNull
  public final ProgressBar progress;

  /**
   * Private: only bind calls it, after each view has been checked for null.
   */
  private TrackSetupUiState(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull LinearLayout contentLayout, @NonNull TextView dateText,
      @NonNull TextView startTimeLabel, @NonNull TextView startTimeText,
      @NonNull TextView endTimeLabel, @NonNull TextView endTimeText, @NonNull Button applyButton,
      @NonNull FrameLayout progressFrame, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.contentLayout = contentLayout;
    this.dateText = dateText;
    this.startTimeLabel = startTimeLabel;
    this.startTimeText = startTimeText;
    this.endTimeLabel = endTimeLabel;
    this.endTimeText = endTimeText;
    this.applyButton = applyButton;
    this.progressFrame = progressFrame;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackSetupUiState inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params but without attaching, so the returned view is
    // the layout root that bind expects. With attachToParent true the root is added afterwards,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.track_setup_ui_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackSetupUiState bind(@NonNull View rootView) {
    int id;
    // Every lookup below first records its id, so a break reaches the failure path with the id of
    // the view that was not found.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.startTimeLabel;
      TextView startTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (startTimeLabel == null) {
        break missingId;
      }

      id = R.id.startTimeText;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.endTimeLabel;
      TextView endTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (endTimeLabel == null) {
        break missingId;
      }

      id = R.id.endTimeText;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      id = R.id.applyButton;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.progressFrame;
      FrameLayout progressFrame = ViewBindings.findChildViewById(rootView, id);
      if (progressFrame == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root given to bind is a LinearLayout.
      return new TrackSetupUiState((LinearLayout) rootView, toolbar, contentLayout, dateText,
          startTimeLabel, startTimeText, endTimeLabel, endTimeText, applyButton, progressFrame,
          progress);
    }
    // For example, a layout without applyButton fails here with a message ending in
    // id/applyButton, after the seven earlier lookups have succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
