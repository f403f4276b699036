/*
 * Wraps the template_picker layout: a LinearLayout root with a toolbar, a search box, a list and
 * an empty-list text. Unlike ObjectSelectBinding it exposes no progress bar. inflate builds the
 * tree and calls bind, which resolves the four views in order. bind returns a binding only when
 * all are present; otherwise it throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * Binding for the report template picker: toolbar, search box and the list.
 */
public final class TemplatePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The project SearchView from the imported views package, not the platform widget.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView noTemplatesTextView;

  private TemplatePickerBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull SearchView searchView, @NonNull RecyclerView recyclerView,
      @NonNull TextView noTemplatesTextView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.searchView = searchView;
    this.recyclerView = recyclerView;
    this.noTemplatesTextView = noTemplatesTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added only on request; attachToParent true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.template_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePickerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup reassigns id first. If searchView is absent, the break leaves id at searchView's
    // id and recyclerView and noTemplatesTextView are never looked up.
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

      id = R.id.noTemplatesTextView;
      TextView noTemplatesTextView = ViewBindings.findChildViewById(rootView, id);
      if (noTemplatesTextView == null) {
        break missingId;
      }

      // Built only after all four children were found; the cast still demands a LinearLayout root.
      return new TemplatePickerBinding((LinearLayout) rootView, toolbar, searchView, recyclerView,
          noTemplatesTextView);
    }
    // Converts the failed id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
