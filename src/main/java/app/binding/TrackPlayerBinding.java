/*
 * Gives typed, non-null references to the views of the track_player layout: the FrameLayout root
 * and sixteen children covering the map, app bar, sliding sheet, player panel and the legend,
 * event and all-events sections. inflate builds the layout and passes its root to bind. bind looks
 * up each child by id in declaration order and builds the binding only when all sixteen are found.
 * The first absent id ends the search and is reported in a NullPointerException, so a partly
 * filled binding never exists. Every field is final, so a binding stays tied to the views it was
 * built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout;
import com.poweriotsolutions.powernav.R;

/**
 * Binding for the track player: map, toolbar, sliding parameters sheet, player panel and the
 * legend, event and all-events sections.
 */
public final class TrackPlayerBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind's cast on the root is what makes it a
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView counterTextView;

  @NonNull
  public final FrameLayout slidingUpContainer;

  @NonNull
  public final SlidingUpLayout slidingUpLayout;

  @NonNull
  public final FrameLayout bottomSheetContent;

  @NonNull
  public final ComposeView unitParametersView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final ComposeView trackPlayer;

  @NonNull
  public final FrameLayout legendContainer;

  @NonNull
  public final ComposeView legendView;

  @NonNull
  public final FrameLayout eventContainer;

  @NonNull
  public final ComposeView eventView;

  @NonNull
  public final FrameLayout allEventsContainer;

  @NonNull
  public final ComposeView allEventsView;

  /**
   * Private, so bind is the only caller, and every argument reaching here has already passed a
   * null check.
   */
  private TrackPlayerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mapContainer,
      @NonNull AppBarLayout appBarLayout, @NonNull Toolbar toolbar,
      @NonNull TextView counterTextView, @NonNull FrameLayout slidingUpContainer,
      @NonNull SlidingUpLayout slidingUpLayout, @NonNull FrameLayout bottomSheetContent,
      @NonNull ComposeView unitParametersView, @NonNull LinearLayout bottomPanel,
      @NonNull ComposeView trackPlayer, @NonNull FrameLayout legendContainer,
      @NonNull ComposeView legendView, @NonNull FrameLayout eventContainer,
      @NonNull ComposeView eventView, @NonNull FrameLayout allEventsContainer,
      @NonNull ComposeView allEventsView) {
    this.rootView = rootView;
    this.mapContainer = mapContainer;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.counterTextView = counterTextView;
    this.slidingUpContainer = slidingUpContainer;
    this.slidingUpLayout = slidingUpLayout;
    this.bottomSheetContent = bottomSheetContent;
    this.unitParametersView = unitParametersView;
    this.bottomPanel = bottomPanel;
    this.trackPlayer = trackPlayer;
    this.legendContainer = legendContainer;
    this.legendView = legendView;
    this.eventContainer = eventContainer;
    this.eventView = eventView;
    this.allEventsContainer = allEventsContainer;
    this.allEventsView = allEventsView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params suited to it, but attaching is left off
    // so inflate returns the layout's own root rather than the parent. The root is then added by
    // hand when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.track_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackPlayerBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it still holds the id of the view that was not
    // found.
    int id;
    // The labeled block gives one shared failure path: each missing view breaks out of it, and the
    // only normal way out is the return at its end.
    missingId: {
      id = R.id.mapContainer;
      // findChildViewById searches the views under rootView and returns null when none carries the
      // id; the check below turns that null into a break.
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.counterTextView;
      TextView counterTextView = ViewBindings.findChildViewById(rootView, id);
      if (counterTextView == null) {
        break missingId;
      }

      id = R.id.slidingUpContainer;
      FrameLayout slidingUpContainer = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpContainer == null) {
        break missingId;
      }

      id = R.id.slidingUpLayout;
      SlidingUpLayout slidingUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpLayout == null) {
        break missingId;
      }

      id = R.id.bottomSheetContent;
      FrameLayout bottomSheetContent = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContent == null) {
        break missingId;
      }

      id = R.id.unitParametersView;
      ComposeView unitParametersView = ViewBindings.findChildViewById(rootView, id);
      if (unitParametersView == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.trackPlayer;
      ComposeView trackPlayer = ViewBindings.findChildViewById(rootView, id);
      if (trackPlayer == null) {
        break missingId;
      }

      id = R.id.legendContainer;
      FrameLayout legendContainer = ViewBindings.findChildViewById(rootView, id);
      if (legendContainer == null) {
        break missingId;
      }

      id = R.id.legendView;
      ComposeView legendView = ViewBindings.findChildViewById(rootView, id);
      if (legendView == null) {
        break missingId;
      }

      id = R.id.eventContainer;
      FrameLayout eventContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventContainer == null) {
        break missingId;
      }

      id = R.id.eventView;
      ComposeView eventView = ViewBindings.findChildViewById(rootView, id);
      if (eventView == null) {
        break missingId;
      }

      id = R.id.allEventsContainer;
      FrameLayout allEventsContainer = ViewBindings.findChildViewById(rootView, id);
      if (allEventsContainer == null) {
        break missingId;
      }

      id = R.id.allEventsView;
      ComposeView allEventsView = ViewBindings.findChildViewById(rootView, id);
      if (allEventsView == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The cast requires the given root to be a
      // FrameLayout and throws ClassCastException otherwise.
      return new TrackPlayerBinding((FrameLayout) rootView, mapContainer, appBarLayout, toolbar,
          counterTextView, slidingUpContainer, slidingUpLayout, bottomSheetContent,
          unitParametersView, bottomPanel, trackPlayer, legendContainer, legendView, eventContainer,
          eventView, allEventsContainer, allEventsView);
    }
    // Turns the numeric id into its resource name: if toolbar were absent, the message would end
    // in id/toolbar. Only the first missing view in lookup order is named, even when later ones
    // are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
