/*
 * Holds typed references to the views of the monitoring layout. inflate loads the layout and
 * passes its root to bind. bind looks up each required child by id in a fixed order and builds the
 * binding only when all ten are found. The first missing view ends the lookup with a
 * NullPointerException that names its resource, and the root must be a FrameLayout because bind
 * casts it.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout;
import com.poweriotsolutions.powernav.R;

/**
 * Binding for the monitoring screen: map, top panel, sliding card panel with its shadow and the
 * progress indicators.
 */
public final class MonitoringBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final View shadowOnMap;

  @NonNull
  public final LinearLayout topPanel;

  @NonNull
  public final ImageView back;

  @NonNull
  public final SlidingUpLayout slidingUpLayout;

  @NonNull
  public final LinearLayout slidingUpPanel;

  @NonNull
  public final FrameLayout slidingUpPanelContainer;

  @NonNull
  public final View panelShadow;

  @NonNull
  public final ProgressBar processingBar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Only bind calls this, after every lookup succeeded, so every field is non-null.
   */
  private MonitoringBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mapContainer,
      @NonNull View shadowOnMap, @NonNull LinearLayout topPanel, @NonNull ImageView back,
      @NonNull SlidingUpLayout slidingUpLayout, @NonNull LinearLayout slidingUpPanel,
      @NonNull FrameLayout slidingUpPanelContainer, @NonNull View panelShadow,
      @NonNull ProgressBar processingBar, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.mapContainer = mapContainer;
    this.shadowOnMap = shadowOnMap;
    this.topPanel = topPanel;
    this.back = back;
    this.slidingUpLayout = slidingUpLayout;
    this.slidingUpPanel = slidingUpPanel;
    this.slidingUpPanelContainer = slidingUpPanelContainer;
    this.panelShadow = panelShadow;
    this.processingBar = processingBar;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MonitoringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for its layout params without attaching; when attachToParent is
    // true, the root is added to parent on the next line.
    View root = inflater.inflate(R.layout.monitoring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonitoringBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this labelled block to the error below; reaching the return
    // inside means every view was found.
    missingId: {
      id = R.id.mapContainer;
      // findChildViewById searches the views below the root for the id and returns null when none
      // matches.
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.shadowOnMap;
      View shadowOnMap = ViewBindings.findChildViewById(rootView, id);
      if (shadowOnMap == null) {
        break missingId;
      }

      id = R.id.topPanel;
      LinearLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.slidingUpLayout;
      SlidingUpLayout slidingUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpLayout == null) {
        break missingId;
      }

      id = R.id.slidingUpPanel;
      LinearLayout slidingUpPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpPanel == null) {
        break missingId;
      }

      id = R.id.slidingUpPanelContainer;
      FrameLayout slidingUpPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpPanelContainer == null) {
        break missingId;
      }

      id = R.id.panelShadow;
      View panelShadow = ViewBindings.findChildViewById(rootView, id);
      if (panelShadow == null) {
        break missingId;
      }

      id = R.id.processingBar;
      ProgressBar processingBar = ViewBindings.findChildViewById(rootView, id);
      if (processingBar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a FrameLayout; any other root type fails here with
      // ClassCastException.
      return new MonitoringBinding((FrameLayout) rootView, mapContainer, shadowOnMap, topPanel,
          back, slidingUpLayout, slidingUpPanel, slidingUpPanelContainer, panelShadow,
          processingBar, progressBar);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only the first missing view, because the views after it are never looked
    // up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
