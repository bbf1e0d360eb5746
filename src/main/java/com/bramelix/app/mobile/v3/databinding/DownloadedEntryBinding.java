/*
 * Wraps one inflated downloaded_entry layout, whose root must be a RelativeLayout, and holds
 * direct references to seven of its child views so callers need no repeated lookups. Both inflate
 * overloads end in bind, which looks up each required child by id in a fixed order and builds the
 * instance through the private constructor only after every lookup succeeds. A layout lacking any
 * required id makes bind throw rather than return a partly filled binding. The fields are final,
 * and getRoot returns the same RelativeLayout that bind received.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class DownloadedEntryBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with the narrower
   * RelativeLayout type instead of plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View divider7;

  @NonNull
  public final ImageView imageCover;

  @NonNull
  public final ImageButton imgDelete;

  @NonNull
  public final LinearLayout layoutGenre;

  @NonNull
  public final LinearLayout layoutMangaDetail;

  @NonNull
  public final TextView txtMangaDescription;

  @NonNull
  public final TextView txtMangaTitle;

  private DownloadedEntryBinding(@NonNull RelativeLayout rootView, @NonNull View divider7,
      @NonNull ImageView imageCover, @NonNull ImageButton imgDelete,
      @NonNull LinearLayout layoutGenre, @NonNull LinearLayout layoutMangaDetail,
      @NonNull TextView txtMangaDescription, @NonNull TextView txtMangaTitle) {
    this.rootView = rootView;
    this.divider7 = divider7;
    this.imageCover = imageCover;
    this.imgDelete = imgDelete;
    this.layoutGenre = layoutGenre;
    this.layoutMangaDetail = layoutMangaDetail;
    this.txtMangaDescription = txtMangaDescription;
    this.txtMangaTitle = txtMangaTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadedEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and gets no layout params derived from a parent, so
    // the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadedEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent while returning
    // the inflated root itself, not the parent, so bind receives the layout's own root in both
    // branches.
    View root = inflater.inflate(R.layout.downloaded_entry, parent, false);
    // When attachToParent is true, parent must be non-null because it is dereferenced here; the
    // root is added as parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadedEntryBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, so when a lookup returns null the break
    // leaves id naming the first missing view, and later views are never searched.
    missingId: {
      id = R.id.divider7;
      View divider7 = ViewBindings.findChildViewById(rootView, id);
      if (divider7 == null) {
        break missingId;
      }

      id = R.id.imageCover;
      ImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageButton imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.layoutGenre;
      LinearLayout layoutGenre = ViewBindings.findChildViewById(rootView, id);
      if (layoutGenre == null) {
        break missingId;
      }

      id = R.id.layoutMangaDetail;
      LinearLayout layoutMangaDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutMangaDetail == null) {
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

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here, after all seven children were found.
      return new DownloadedEntryBinding((RelativeLayout) rootView, divider7, imageCover, imgDelete,
          layoutGenre, layoutMangaDetail, txtMangaDescription, txtMangaTitle);
    }
    // Example: if divider7 and imageCover exist but imgDelete does not, id still holds
    // R.id.imgDelete, and the message ends with its resource name in the form
    // package:id/imgDelete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
