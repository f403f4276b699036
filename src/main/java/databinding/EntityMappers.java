/*
 * View binding for the entity_mappers layout. inflate builds the layout and may attach it, and
 * bind looks up six required child views by id and holds them in public fields. getRoot returns
 * the LinearLayout root that every view hangs from.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for a unit's video files: date strip, file list and the tag filter panel.
 */
public final class EntityMappers implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView calendarVideoFiles;

  @NonNull
  public final RecyclerView filesRecycler;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final TextView noFilesTextView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final TextView tagLabel;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private EntityMappers(@NonNull LinearLayout rootView, @NonNull RecyclerView calendarVideoFiles,
      @NonNull RecyclerView filesRecycler, @NonNull FrameLayout progressBar,
      @NonNull TextView noFilesTextView, @NonNull LinearLayout bottomPanel,
      @NonNull TextView tagLabel) {
    this.rootView = rootView;
    this.calendarVideoFiles = calendarVideoFiles;
    this.filesRecycler = filesRecycler;
    this.progressBar = progressBar;
    this.noFilesTextView = noFilesTextView;
    this.bottomPanel = bottomPanel;
    this.tagLabel = tagLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EntityMappers inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, with parent supplying the layout params, and is
    // added afterwards only on request. When attachToParent is true, parent must not be null or
    // addView throws.
    View root = inflater.inflate(R.layout.entity_mappers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntityMappers bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a miss, it still names the view that was not
    // found.
    int id;
    // Any missing view breaks out of this labelled block to the error path below. The block's last
    // step returns, so reaching its end means every view was found.
    missingId: {
      id = R.id.calendarVideoFiles;
      RecyclerView calendarVideoFiles = ViewBindings.findChildViewById(rootView, id);
      if (calendarVideoFiles == null) {
        break missingId;
      }

      id = R.id.filesRecycler;
      RecyclerView filesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (filesRecycler == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.noFilesTextView;
      TextView noFilesTextView = ViewBindings.findChildViewById(rootView, id);
      if (noFilesTextView == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.tagLabel;
      TextView tagLabel = ViewBindings.findChildViewById(rootView, id);
      if (tagLabel == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root throws
      // ClassCastException.
      return new EntityMappers((LinearLayout) rootView, calendarVideoFiles, filesRecycler,
          progressBar, noFilesTextView, bottomPanel, tagLabel);
    }
    // getResourceName turns the numeric id into a readable name, such as one ending in
    // id/tagLabel, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
