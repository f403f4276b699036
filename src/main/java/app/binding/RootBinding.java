/*
 * Wraps the root layout and exposes its contentRoot child as a nested ContentBinding rather than a
 * plain view. bind finds the contentRoot view, binds it through ContentBinding.bind, then wraps
 * both. A missing contentRoot view throws here; anything ContentBinding.bind throws propagates
 * uncaught.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for the main screen: the included body (contentRoot, bound as a ContentBinding) above
 * the bottom bar.
 */
public final class RootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentBinding contentRoot;

  private RootBinding(@NonNull LinearLayout rootView, @NonNull ContentBinding contentRoot) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation with a manual add, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RootBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contentRoot;
      // Typed as a plain View because only ContentBinding.bind depends on its concrete class.
      View contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }
      // The nested bind runs before this binding is built, so a RootBinding never exists with a
      // contentRoot that failed to bind.
      ContentBinding binding_contentRoot = ContentBinding.bind(contentRoot);

      return new RootBinding((LinearLayout) rootView, binding_contentRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
