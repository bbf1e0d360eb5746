/*
 * Binds one inflated fragment_category_detail_recycler layout, whose root must be a
 * ConstraintLayout, to four child views: a loading container, a RecyclerView, a ScrollView and a
 * text view. The inflate overloads pass the inflated root to bind. bind finds all four by id in a
 * fixed order before building the binding. Any missing child stops the search and raises an
 * exception naming it.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class FragmentCategoryDetailRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Unlike in FragmentCategoryBinding, this ScrollView is a descendant found by R.id.scrollView,
   * not the root; getRoot returns the ConstraintLayout instead.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textView68;

  private FragmentCategoryDetailRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutLoading, @NonNull RecyclerView recyclerView,
      @NonNull ScrollView scrollView, @NonNull TextView textView68) {
    this.rootView = rootView;
    this.layoutLoading = layoutLoading;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.textView68 = textView68;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryDetailRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is unattached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryDetailRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns this layout's ConstraintLayout root rather than parent,
    // which is what bind casts.
    View root = inflater.inflate(R.layout.fragment_category_detail_recycler, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryDetailRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutLoading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The id is searched like any other child, so a layout whose scroll view lacks
      // R.id.scrollView fails here with that id in the message.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView68;
      TextView textView68 = ViewBindings.findChildViewById(rootView, id);
      if (textView68 == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and runs only after all four lookups succeed.
      return new FragmentCategoryDetailRecyclerBinding((ConstraintLayout) rootView, layoutLoading,
          recyclerView, scrollView, textView68);
    }
    // Example: if recyclerView is absent, layoutLoading was already found, id holds
    // R.id.recyclerView, and scrollView and textView68 are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
