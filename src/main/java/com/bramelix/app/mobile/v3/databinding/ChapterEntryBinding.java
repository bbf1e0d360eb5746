/*
 * Wraps the chapter_entry layout, exposing its root ConstraintLayout, the same root again as
 * divider, a plain View divider8 and a TextView txtTitle. The inflate overloads create the tree
 * and call bind, which finds the two children by ID and throws if either is missing. divider is
 * never looked up: it is the root itself.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class ChapterEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout divider;

  @NonNull
  public final View divider8;

  @NonNull
  public final TextView txtTitle;

  private ChapterEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout divider, @NonNull View divider8, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.divider8 = divider8;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChapterEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChapterEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chapter_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChapterEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    ConstraintLayout divider = (ConstraintLayout) rootView;

    int id;
    // divider is taken by casting the root, not by lookup. findChildViewById only searches the
    // root's children, so it could not match the root's own ID. Only divider8 and txtTitle can
    // fail here, checked in that order.
    missingId: {
      id = R.id.divider8;
      View divider8 = ViewBindings.findChildViewById(rootView, id);
      if (divider8 == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // rootView and divider refer to the same ConstraintLayout instance, so changes made through
      // one are seen through the other.
      return new ChapterEntryBinding((ConstraintLayout) rootView, divider, divider8, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
