/*
 * Binds one inflated fragment_category layout, whose root is a ScrollView, to an ad view, two
 * linear containers, a table and a text view. The root is also exposed a second time through the
 * scrollView field. inflate hands the inflated root to bind. bind looks up five children by id and
 * takes scrollView from the root itself, then builds the binding. The first missing child aborts
 * with an exception naming its resource.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.bramelix.app.mobile.v3.R;

public final class FragmentCategoryBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * An AdView from the Google Mobile Ads SDK; bind only locates it, and nothing here loads or
   * configures ads.
   */
  @NonNull
  public final AdView adSticker;

  @NonNull
  public final LinearLayout layoutCategory;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TableLayout tableCategory;

  @NonNull
  public final TextView textView68;

  private FragmentCategoryBinding(@NonNull ScrollView rootView, @NonNull AdView adSticker,
      @NonNull LinearLayout layoutCategory, @NonNull LinearLayout layoutLoading,
      @NonNull ScrollView scrollView, @NonNull TableLayout tableCategory,
      @NonNull TextView textView68) {
    this.rootView = rootView;
    this.adSticker = adSticker;
    this.layoutCategory = layoutCategory;
    this.layoutLoading = layoutLoading;
    this.scrollView = scrollView;
    this.tableCategory = tableCategory;
    this.textView68 = textView68;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned unattached and without layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the ScrollView root itself, which bind casts,
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_category, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run adSticker, layoutCategory, layoutLoading, tableCategory, textView68; the first
      // one that returns null is the one reported.
      id = R.id.adSticker;
      AdView adSticker = ViewBindings.findChildViewById(rootView, id);
      if (adSticker == null) {
        break missingId;
      }

      id = R.id.layoutCategory;
      LinearLayout layoutCategory = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategory == null) {
        break missingId;
      }

      id = R.id.layoutLoading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      // scrollView is not looked up, because it is the root itself. The scrollView field and
      // getRoot() return the same object.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.tableCategory;
      TableLayout tableCategory = ViewBindings.findChildViewById(rootView, id);
      if (tableCategory == null) {
        break missingId;
      }

      id = R.id.textView68;
      TextView textView68 = ViewBindings.findChildViewById(rootView, id);
      if (textView68 == null) {
        break missingId;
      }

      // rootView is cast twice, here and for scrollView above, so both fields hold the same
      // object; a non-ScrollView root fails at the earlier cast, after the first three lookups
      // have succeeded.
      return new FragmentCategoryBinding((ScrollView) rootView, adSticker, layoutCategory,
          layoutLoading, scrollView, tableCategory, textView68);
    }
    // Example: if tableCategory is absent, id holds R.id.tableCategory and the message ends with
    // its resource name; textView68 is not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
