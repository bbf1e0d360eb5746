/*
 * Binds one inflated entry_changelog layout, whose root must be a ConstraintLayout, to typed
 * references for three of its child views. The inflate overloads inflate the layout and pass its
 * root to bind. bind finds layoutLog, textView65 and txtVersion in that order and only then builds
 * the instance. The first id that cannot be found ends the search with an exception naming it.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class EntryChangelogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutLog;

  @NonNull
  public final TextView textView65;

  @NonNull
  public final TextView txtVersion;

  private EntryChangelogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutLog, @NonNull TextView textView65, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.layoutLog = layoutLog;
    this.textView65 = textView65;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EntryChangelogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the returned root is unattached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EntryChangelogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attaching happens separately below, so
    // bind is handed the changelog root rather than the parent.
    View root = inflater.inflate(R.layout.entry_changelog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntryChangelogBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path with id still set
    // to the view that was missing; if all three are found, the return leaves the block first.
    missingId: {
      id = R.id.layoutLog;
      LinearLayout layoutLog = ViewBindings.findChildViewById(rootView, id);
      if (layoutLog == null) {
        break missingId;
      }

      id = R.id.textView65;
      TextView textView65 = ViewBindings.findChildViewById(rootView, id);
      if (textView65 == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // This cast assumes the layout root is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new EntryChangelogBinding((ConstraintLayout) rootView, layoutLog, textView65,
          txtVersion);
    }
    // getResourceName turns the numeric id into a readable name for the message, for example one
    // ending in id/textView65 when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
