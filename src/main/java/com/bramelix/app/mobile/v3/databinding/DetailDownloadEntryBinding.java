/*
 * Wraps the detail_download_entry layout, exposing its root ConstraintLayout, a LinearLayout
 * layoutChapter, a ProgressBar and two TextViews for chapter title and status. Either inflate
 * overload creates the tree and passes it to bind. bind resolves all four children by ID in a
 * fixed order and throws naming the first one not found, so a returned binding always has every
 * field set. The constructor is private, so instances come only from bind.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class DetailDownloadEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutChapter;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtChapterTitle;

  @NonNull
  public final TextView txtStatus;

  private DetailDownloadEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutChapter, @NonNull ProgressBar progressBar,
      @NonNull TextView txtChapterTitle, @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.layoutChapter = layoutChapter;
    this.progressBar = progressBar;
    this.txtChapterTitle = txtChapterTitle;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailDownloadEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailDownloadEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater. When attachToParent is true the root is
    // added by hand afterwards, which fails if parent is null.
    View root = inflater.inflate(R.layout.detail_download_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailDownloadEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order is layoutChapter, progressBar, txtChapterTitle, txtStatus. id is overwritten
    // before each, so if, for example, both progressBar and txtStatus were missing, the error
    // would name progressBar only.
    missingId: {
      id = R.id.layoutChapter;
      LinearLayout layoutChapter = ViewBindings.findChildViewById(rootView, id);
      if (layoutChapter == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtChapterTitle;
      TextView txtChapterTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtChapterTitle == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // Reached only after all four lookups return non-null views. The root cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new DetailDownloadEntryBinding((ConstraintLayout) rootView, layoutChapter, progressBar,
          txtChapterTitle, txtStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
