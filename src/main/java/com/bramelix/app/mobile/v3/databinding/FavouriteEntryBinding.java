/*
 * Wraps one inflated favourite_entry layout, whose root must be a ConstraintLayout, and exposes
 * five of its child views: a divider, a cover image, a genre container and two text views. The
 * inflate overloads produce the root and pass it to bind. bind resolves every child by id in a
 * fixed order before constructing the immutable binding. A missing child stops the search at once
 * and raises an exception naming that child's resource.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class FavouriteEntryBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider6;

  @NonNull
  public final ImageView imageCover;

  @NonNull
  public final LinearLayout layoutGenre;

  @NonNull
  public final TextView txtMangaDescription;

  @NonNull
  public final TextView txtMangaTitle;

  private FavouriteEntryBinding(@NonNull ConstraintLayout rootView, @NonNull View divider6,
      @NonNull ImageView imageCover, @NonNull LinearLayout layoutGenre,
      @NonNull TextView txtMangaDescription, @NonNull TextView txtMangaTitle) {
    this.rootView = rootView;
    this.divider6 = divider6;
    this.imageCover = imageCover;
    this.layoutGenre = layoutGenre;
    this.txtMangaDescription = txtMangaDescription;
    this.txtMangaTitle = txtMangaTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavouriteEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root is unattached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavouriteEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the favourite_entry root itself, which bind needs;
    // attaching, if requested, is done afterwards by addView.
    View root = inflater.inflate(R.layout.favourite_entry, parent, false);
    // A true attachToParent with a null parent would fail at the addView call, so callers must
    // pair true with a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavouriteEntryBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search so that, on a null result, the break carries the failing
    // id to the code after the block.
    missingId: {
      id = R.id.divider6;
      View divider6 = ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.imageCover;
      ImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      id = R.id.layoutGenre;
      LinearLayout layoutGenre = ViewBindings.findChildViewById(rootView, id);
      if (layoutGenre == null) {
        break missingId;
      }

      id = R.id.txtMangaDescription;
      TextView txtMangaDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtMangaDescription == null) {
        break missingId;
      }

      id = R.id.txtMangaTitle;
      TextView txtMangaTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMangaTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all five lookups succeed; a root of another
      // type throws ClassCastException here.
      return new FavouriteEntryBinding((ConstraintLayout) rootView, divider6, imageCover,
          layoutGenre, txtMangaDescription, txtMangaTitle);
    }
    // Example: if only txtMangaTitle is absent, the four earlier lookups succeed, id ends as
    // R.id.txtMangaTitle, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
