/*
 * Wraps the status_banner layout: a LinearLayout root holding three FrameLayout strips, each with
 * a text view, for error, success and no-connection states. inflate builds the tree and passes it
 * to bind. bind resolves all six views, each strip before the text that follows it, and throws
 * naming the first one missing. The binding only holds references and sets no visibility or text
 * itself.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for the status banner: error, success and no-connection strips, each with its text.
 */
public final class StatusBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout errorLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final FrameLayout errorSuccessLayout;

  @NonNull
  public final TextView successText;

  @NonNull
  public final FrameLayout noConnectionLayout;

  @NonNull
  public final TextView noConnectionText;

  private StatusBannerBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout errorLayout,
      @NonNull TextView errorText, @NonNull FrameLayout errorSuccessLayout,
      @NonNull TextView successText, @NonNull FrameLayout noConnectionLayout,
      @NonNull TextView noConnectionText) {
    this.rootView = rootView;
    this.errorLayout = errorLayout;
    this.errorText = errorText;
    this.errorSuccessLayout = errorSuccessLayout;
    this.successText = successText;
    this.noConnectionLayout = noConnectionLayout;
    this.noConnectionText = noConnectionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only provides layout params; the explicit add requires
    // parent non-null.
    View root = inflater.inflate(R.layout.status_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusBannerBinding bind(@NonNull View rootView) {
    int id;
    // All six views are required. If errorText is missing, the break fires on the second lookup,
    // and the message names errorText even if later views are also absent.
    missingId: {
      id = R.id.errorLayout;
      FrameLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.errorSuccessLayout;
      FrameLayout errorSuccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorSuccessLayout == null) {
        break missingId;
      }

      id = R.id.successText;
      TextView successText = ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      id = R.id.noConnectionLayout;
      FrameLayout noConnectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionLayout == null) {
        break missingId;
      }

      id = R.id.noConnectionText;
      TextView noConnectionText = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionText == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root of another class than LinearLayout
      // throws at the cast.
      return new StatusBannerBinding((LinearLayout) rootView, errorLayout, errorText,
          errorSuccessLayout, successText, noConnectionLayout, noConnectionText);
    }
    // The name reported is that of the id assigned most recently before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
