/*
 * Binds the units_fragment layout: a FrameLayout root holding a RecyclerView and a TextView.
 * inflate builds the layout and hands its root to bind. bind looks up both children by id, the
 * list first, and throws a NullPointerException naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.poweriotsolutions.powernav.R;

/**
 * Binding for the units list: the list and the hint shown when it is empty.
 */
public final class UnitsFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView unitsRecyclerView;

  @NonNull
  public final TextView noUnitsHint;

  private UnitsFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView unitsRecyclerView, @NonNull TextView noUnitsHint) {
    this.rootView = rootView;
    this.unitsRecyclerView = unitsRecyclerView;
    this.noUnitsHint = noUnitsHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the layout root itself is returned for bind; with
    // attachToParent true it is added to the parent afterwards.
    View root = inflater.inflate(R.layout.units_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress so the message below can name the missing view; if both are
    // absent, only unitsRecyclerView is reported.
    missingId: {
      id = R.id.unitsRecyclerView;
      RecyclerView unitsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (unitsRecyclerView == null) {
        break missingId;
      }

      id = R.id.noUnitsHint;
      TextView noUnitsHint = ViewBindings.findChildViewById(rootView, id);
      if (noUnitsHint == null) {
        break missingId;
      }

      // Requires a FrameLayout root; any other root type throws ClassCastException here.
      return new UnitsFragmentBinding((FrameLayout) rootView, unitsRecyclerView, noUnitsHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
