/*
 * Wraps the category_spinner_container layout, exposing its root ConstraintLayout, an ImageView
 * imgRemove and a Spinner spinnerGenre. Either inflate overload creates the tree and delegates to
 * bind. bind looks both children up by ID and throws if one is missing, so a returned binding
 * always has both views set.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class CategorySpinnerContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgRemove;

  @NonNull
  public final Spinner spinnerGenre;

  private CategorySpinnerContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgRemove, @NonNull Spinner spinnerGenre) {
    this.rootView = rootView;
    this.imgRemove = imgRemove;
    this.spinnerGenre = spinnerGenre;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategorySpinnerContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategorySpinnerContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only for layout params, never for attaching. When
    // attachToParent is true the root is added with addView, so parent must then be non-null.
    View root = inflater.inflate(R.layout.category_spinner_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategorySpinnerContainerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // imgRemove is checked before spinnerGenre. Because id is overwritten before each lookup, the
    // error path reports whichever ID failed first.
    missingId: {
      id = R.id.imgRemove;
      ImageView imgRemove = ViewBindings.findChildViewById(rootView, id);
      if (imgRemove == null) {
        break missingId;
      }

      id = R.id.spinnerGenre;
      Spinner spinnerGenre = ViewBindings.findChildViewById(rootView, id);
      if (spinnerGenre == null) {
        break missingId;
      }

      // The root itself is not looked up, only cast, so a layout whose root is not a
      // ConstraintLayout fails here with ClassCastException.
      return new CategorySpinnerContainerBinding((ConstraintLayout) rootView, imgRemove,
          spinnerGenre);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
