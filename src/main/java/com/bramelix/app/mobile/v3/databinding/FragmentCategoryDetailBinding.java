/*
 * Binds one inflated fragment_category_detail layout, whose root must be a ScrollView, to its
 * layoutMangaList container and tableManga table. Both inflate overloads delegate to bind. bind
 * finds the two children in order and then builds the immutable binding, or throws naming the
 * first child it could not find.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class FragmentCategoryDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout layoutMangaList;

  @NonNull
  public final TableLayout tableManga;

  private FragmentCategoryDetailBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout layoutMangaList, @NonNull TableLayout tableManga) {
    this.rootView = rootView;
    this.layoutMangaList = layoutMangaList;
    this.tableManga = tableManga;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater returns the ScrollView root, not parent, so bind
    // always receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_category_detail, parent, false);
    // On this branch parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // layoutMangaList is checked first, so with both views missing the message names
      // layoutMangaList.
      id = R.id.layoutMangaList;
      LinearLayout layoutMangaList = ViewBindings.findChildViewById(rootView, id);
      if (layoutMangaList == null) {
        break missingId;
      }

      id = R.id.tableManga;
      TableLayout tableManga = ViewBindings.findChildViewById(rootView, id);
      if (tableManga == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ScrollView, even though both
      // children were found.
      return new FragmentCategoryDetailBinding((ScrollView) rootView, layoutMangaList, tableManga);
    }
    // getResourceName gives the readable name of the id that failed, used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
