/*
 * Holds typed references to the views of R.layout.layout_manga under a RelativeLayout root, so
 * callers can reach each one without their own lookups. Either inflate overload builds the view
 * tree and passes it to bind, or a caller passes an existing tree to bind directly. bind looks up
 * 27 descendant ids in a fixed order and, only if all are found, hands them to the private
 * constructor. The constructor stores them in final fields that never change afterward.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

/**
 * Instances come only from bind, because the constructor is private; every field is final and
 * non-null once built, so a binding stays tied to the one view tree it was made from.
 */
public final class LayoutMangaBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts the view it receives to
   * RelativeLayout, so a root of another class fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field from here on is a descendant found by id in bind; none of them is the root
   * itself.
   */
  @NonNull
  public final ImageButton btnDownload;

  @NonNull
  public final ImageButton btnFavourite;

  @NonNull
  public final ImageButton btnRead;

  @NonNull
  public final ImageButton btnRemoveFavourite;

  @NonNull
  public final ImageView imageManga;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final TextView labelRating;

  @NonNull
  public final TextView labelViewCount;

  @NonNull
  public final LinearLayout layoutChapter;

  @NonNull
  public final LinearLayout layoutDetail;

  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final LinearLayout layoutMangaDetail;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final LinearLayout rowDetail;

  @NonNull
  public final TableLayout tableChapter;

  @NonNull
  public final TextView textView30;

  @NonNull
  public final TextView textView31;

  @NonNull
  public final TextView textView33;

  @NonNull
  public final TextView textView35;

  @NonNull
  public final TextView textView39;

  @NonNull
  public final TextView txtCategoryTitle;

  @NonNull
  public final TextView txtMangaAuthor;

  @NonNull
  public final TextView txtMangaCategory;

  @NonNull
  public final TextView txtMangaDescription;

  @NonNull
  public final TextView txtMangaLastUpdate;

  @NonNull
  public final TextView txtMangaStatus;

  @NonNull
  public final TextView txtViewCount;

  /**
   * Stores references only, with no lookup or check; bind passes the views by position, and many
   * share the TextView type, so swapping two of them would still compile and silently mislabel a
   * field.
   */
  private LayoutMangaBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnDownload,
      @NonNull ImageButton btnFavourite, @NonNull ImageButton btnRead,
      @NonNull ImageButton btnRemoveFavourite, @NonNull ImageView imageManga,
      @NonNull ImageView imgBackground, @NonNull TextView labelRating,
      @NonNull TextView labelViewCount, @NonNull LinearLayout layoutChapter,
      @NonNull LinearLayout layoutDetail, @NonNull LinearLayout layoutMain,
      @NonNull LinearLayout layoutMangaDetail, @NonNull RatingBar ratingBar,
      @NonNull LinearLayout rowDetail, @NonNull TableLayout tableChapter,
      @NonNull TextView textView30, @NonNull TextView textView31, @NonNull TextView textView33,
      @NonNull TextView textView35, @NonNull TextView textView39, @NonNull TextView txtCategoryTitle,
      @NonNull TextView txtMangaAuthor, @NonNull TextView txtMangaCategory,
      @NonNull TextView txtMangaDescription, @NonNull TextView txtMangaLastUpdate,
      @NonNull TextView txtMangaStatus, @NonNull TextView txtViewCount) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnFavourite = btnFavourite;
    this.btnRead = btnRead;
    this.btnRemoveFavourite = btnRemoveFavourite;
    this.imageManga = imageManga;
    this.imgBackground = imgBackground;
    this.labelRating = labelRating;
    this.labelViewCount = labelViewCount;
    this.layoutChapter = layoutChapter;
    this.layoutDetail = layoutDetail;
    this.layoutMain = layoutMain;
    this.layoutMangaDetail = layoutMangaDetail;
    this.ratingBar = ratingBar;
    this.rowDetail = rowDetail;
    this.tableChapter = tableChapter;
    this.textView30 = textView30;
    this.textView31 = textView31;
    this.textView33 = textView33;
    this.textView35 = textView35;
    this.textView39 = textView39;
    this.txtCategoryTitle = txtCategoryTitle;
    this.txtMangaAuthor = txtMangaAuthor;
    this.txtMangaCategory = txtMangaCategory;
    this.txtMangaDescription = txtMangaDescription;
    this.txtMangaLastUpdate = txtMangaLastUpdate;
    this.txtMangaStatus = txtMangaStatus;
    this.txtViewCount = txtViewCount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no container to build
   * LayoutParams from, and nothing is attached; the caller must add getRoot() somewhere itself.
   */
  @NonNull
  public static LayoutMangaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMangaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent,
    // which is what bind needs; a non-null parent still supplies LayoutParams for that root.
    View root = inflater.inflate(R.layout.layout_manga, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required views one at a time in the order written and stops at the first one that
   * is missing, skipping every lookup after it.
   */
  @NonNull
  public static LayoutMangaBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Any break leaves this block and falls through to the throw below; the only normal exit is
    // the return at the block's end.
    missingId: {
      // If btnDownload and btnFavourite are found but btnRead is not, id is left as R.id.btnRead
      // and the exception names btnRead, even when later views are also absent.
      id = R.id.btnDownload;
      // Returns null when no view below rootView carries the id.
      ImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnFavourite;
      ImageButton btnFavourite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavourite == null) {
        break missingId;
      }

      id = R.id.btnRead;
      ImageButton btnRead = ViewBindings.findChildViewById(rootView, id);
      if (btnRead == null) {
        break missingId;
      }

      id = R.id.btnRemoveFavourite;
      ImageButton btnRemoveFavourite = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveFavourite == null) {
        break missingId;
      }

      id = R.id.imageManga;
      ImageView imageManga = ViewBindings.findChildViewById(rootView, id);
      if (imageManga == null) {
        break missingId;
      }

      id = R.id.imgBackground;
      ImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.labelRating;
      TextView labelRating = ViewBindings.findChildViewById(rootView, id);
      if (labelRating == null) {
        break missingId;
      }

      id = R.id.labelViewCount;
      TextView labelViewCount = ViewBindings.findChildViewById(rootView, id);
      if (labelViewCount == null) {
        break missingId;
      }

      id = R.id.layoutChapter;
      LinearLayout layoutChapter = ViewBindings.findChildViewById(rootView, id);
      if (layoutChapter == null) {
        break missingId;
      }

      id = R.id.layoutDetail;
      LinearLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      id = R.id.layoutMain;
      LinearLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.layoutMangaDetail;
      LinearLayout layoutMangaDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutMangaDetail == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.rowDetail;
      LinearLayout rowDetail = ViewBindings.findChildViewById(rootView, id);
      if (rowDetail == null) {
        break missingId;
      }

      id = R.id.tableChapter;
      TableLayout tableChapter = ViewBindings.findChildViewById(rootView, id);
      if (tableChapter == null) {
        break missingId;
      }

      id = R.id.textView30;
      TextView textView30 = ViewBindings.findChildViewById(rootView, id);
      if (textView30 == null) {
        break missingId;
      }

      id = R.id.textView31;
      TextView textView31 = ViewBindings.findChildViewById(rootView, id);
      if (textView31 == null) {
        break missingId;
      }

      id = R.id.textView33;
      TextView textView33 = ViewBindings.findChildViewById(rootView, id);
      if (textView33 == null) {
        break missingId;
      }

      id = R.id.textView35;
      TextView textView35 = ViewBindings.findChildViewById(rootView, id);
      if (textView35 == null) {
        break missingId;
      }

      id = R.id.textView39;
      TextView textView39 = ViewBindings.findChildViewById(rootView, id);
      if (textView39 == null) {
        break missingId;
      }

      id = R.id.txtCategoryTitle;
      TextView txtCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoryTitle == null) {
        break missingId;
      }

      id = R.id.txtMangaAuthor;
      TextView txtMangaAuthor = ViewBindings.findChildViewById(rootView, id);
      if (txtMangaAuthor == null) {
        break missingId;
      }

      id = R.id.txtMangaCategory;
      TextView txtMangaCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtMangaCategory == null) {
        break missingId;
      }

      id = R.id.txtMangaDescription;
      TextView txtMangaDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtMangaDescription == null) {
        break missingId;
      }

      id = R.id.txtMangaLastUpdate;
      TextView txtMangaLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (txtMangaLastUpdate == null) {
        break missingId;
      }

      id = R.id.txtMangaStatus;
      TextView txtMangaStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtMangaStatus == null) {
        break missingId;
      }

      id = R.id.txtViewCount;
      TextView txtViewCount = ViewBindings.findChildViewById(rootView, id);
      if (txtViewCount == null) {
        break missingId;
      }

      // The cast runs only after all 27 lookups succeed, so a root that is not a RelativeLayout
      // throws ClassCastException here rather than the missing-view message.
      return new LayoutMangaBinding((RelativeLayout) rootView, btnDownload, btnFavourite, btnRead,
          btnRemoveFavourite, imageManga, imgBackground, labelRating, labelViewCount, layoutChapter,
          layoutDetail, layoutMain, layoutMangaDetail, ratingBar, rowDetail, tableChapter,
          textView30, textView31, textView33, textView35, textView39, txtCategoryTitle,
          txtMangaAuthor, txtMangaCategory, txtMangaDescription, txtMangaLastUpdate, txtMangaStatus,
          txtViewCount);
    }
    // Turns the numeric id left by the failed step into its resource name, so the message reads as
    // a name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning means no caller of bind or inflate ever receives a
    // binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
