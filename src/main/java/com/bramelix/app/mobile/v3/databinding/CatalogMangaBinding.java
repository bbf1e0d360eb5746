/*
 * Wraps the catalog_manga layout and holds its root ConstraintLayout plus three child views in
 * final fields, so callers reach them without repeating lookups. Both inflate overloads build the
 * view tree and pass it to bind. bind resolves each child by ID and constructs the instance, and
 * it can also be called on a tree that already exists. The constructor is private, so bind is the
 * only way an instance is made, and it only returns one after all three lookups succeed.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class CatalogMangaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutCatalog;

  @NonNull
  public final TableLayout layoutMangaList;

  @NonNull
  public final TextView txtCategoryTitle;

  private CatalogMangaBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutCatalog, @NonNull TableLayout layoutMangaList,
      @NonNull TextView txtCategoryTitle) {
    this.rootView = rootView;
    this.layoutCatalog = layoutCatalog;
    this.layoutMangaList = layoutMangaList;
    this.txtCategoryTitle = txtCategoryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogMangaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogMangaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, so it can still derive layout params from
    // parent without adding the view; attaching happens by hand afterwards so the same root
    // reaches bind. If attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.catalog_manga, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogMangaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this block to the error path. id always holds the last ID
    // tried, so the exception names the first missing view in the order layoutCatalog,
    // layoutMangaList, txtCategoryTitle.
    missingId: {
      id = R.id.layoutCatalog;
      LinearLayout layoutCatalog = ViewBindings.findChildViewById(rootView, id);
      if (layoutCatalog == null) {
        break missingId;
      }

      id = R.id.layoutMangaList;
      TableLayout layoutMangaList = ViewBindings.findChildViewById(rootView, id);
      if (layoutMangaList == null) {
        break missingId;
      }

      id = R.id.txtCategoryTitle;
      TextView txtCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoryTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new CatalogMangaBinding((ConstraintLayout) rootView, layoutCatalog, layoutMangaList,
          txtCategoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
