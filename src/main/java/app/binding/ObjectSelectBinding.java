/*
 * Wraps the object_select layout: a LinearLayout root with a toolbar, a search box, a list, a
 * progress bar and an empty-list text. inflate creates the tree and delegates to bind, which
 * resolves the five views in order. A missing view aborts with a NullPointerException naming it,
 * so holders of a binding can use every field without null checks. The binding only stores
 * references; showing or hiding the progress bar and empty text is left to callers.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.bravaro.presentation.support.views.SearchView;
import com.poweriotsolutions.powernav.R;

/**
 * Binding for the report object picker: toolbar, search box and the list.
 */
public final class ObjectSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The imported project SearchView class, not the platform or appcompat SearchView.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView noObjectsTextView;

  private ObjectSelectBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull SearchView searchView, @NonNull RecyclerView recyclerView,
      @NonNull ProgressBar progressBar, @NonNull TextView noObjectsTextView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.searchView = searchView;
    this.recyclerView = recyclerView;
    this.progressBar = progressBar;
    this.noObjectsTextView = noObjectsTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObjectSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added only on request; a null parent with attachToParent true throws
    // at addView.
    View root = inflater.inflate(R.layout.object_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObjectSelectBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the five searches. A missing recyclerView, for example,
    // stops at the third lookup and leaves progressBar and noObjectsTextView unsearched.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.noObjectsTextView;
      TextView noObjectsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noObjectsTextView == null) {
        break missingId;
      }

      // Constructed only after every lookup passed. The root must be a LinearLayout for the cast
      // to hold.
      return new ObjectSelectBinding((LinearLayout) rootView, toolbar, searchView, recyclerView,
          progressBar, noObjectsTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
