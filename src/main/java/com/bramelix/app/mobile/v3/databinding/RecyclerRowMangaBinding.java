/*
 * Wraps R.layout.recycler_row_manga, whose root LinearLayout is also its only bound view,
 * rowLayout. bind does no id lookup: it casts the root and stores it in both fields, so a missing
 * child can never make it fail.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bramelix.app.mobile.v3.R;

public final class RecyclerRowMangaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowLayout;

  private RecyclerRowMangaBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rowLayout) {
    this.rootView = rootView;
    this.rowLayout = rowLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerRowMangaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerRowMangaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler_row_manga, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerRowMangaBinding bind(@NonNull View rootView) {
    // Checked explicitly because no lookup touches rootView first, and casting null succeeds in
    // Java, so without this a binding holding null would be built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rowLayout and rootView end up as one object; a root of another class throws
    // ClassCastException here.
    LinearLayout rowLayout = (LinearLayout) rootView;

    return new RecyclerRowMangaBinding((LinearLayout) rootView, rowLayout);
  }
}
