/*
 * Wraps the download_status layout, exposing its root ConstraintLayout and eleven child views: a
 * Button btnStop, a LinearLayout layoutDetail, two ProgressBars, and seven TextViews including
 * textView71 and txtView1. The inflate overloads build the tree and pass it to bind. bind looks up
 * all eleven children by ID in a fixed order and throws at the first one it cannot find. The
 * private constructor then stores every view in a final field. Because bind returns only after
 * every lookup succeeds, callers can use any field without a null check.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class DownloadStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final LinearLayout layoutDetail;

  @NonNull
  public final ProgressBar progressBarChapter;

  @NonNull
  public final ProgressBar progressBarPage;

  @NonNull
  public final TextView textView71;

  @NonNull
  public final TextView txtDownloadStatus;

  @NonNull
  public final TextView txtLabelProgressChapter;

  @NonNull
  public final TextView txtLabelProgressPage;

  @NonNull
  public final TextView txtProgressChapter;

  @NonNull
  public final TextView txtProgressPage;

  @NonNull
  public final TextView txtView1;

  /**
   * The parameter order must match the argument order in bind exactly. Several parameters share
   * the type TextView, so swapping two arguments would still compile but would bind the wrong
   * views to the fields.
   */
  private DownloadStatusBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnStop,
      @NonNull LinearLayout layoutDetail, @NonNull ProgressBar progressBarChapter,
      @NonNull ProgressBar progressBarPage, @NonNull TextView textView71,
      @NonNull TextView txtDownloadStatus, @NonNull TextView txtLabelProgressChapter,
      @NonNull TextView txtLabelProgressPage, @NonNull TextView txtProgressChapter,
      @NonNull TextView txtProgressPage, @NonNull TextView txtView1) {
    this.rootView = rootView;
    this.btnStop = btnStop;
    this.layoutDetail = layoutDetail;
    this.progressBarChapter = progressBarChapter;
    this.progressBarPage = progressBarPage;
    this.textView71 = textView71;
    this.txtDownloadStatus = txtDownloadStatus;
    this.txtLabelProgressChapter = txtLabelProgressChapter;
    this.txtLabelProgressPage = txtLabelProgressPage;
    this.txtProgressChapter = txtProgressChapter;
    this.txtProgressPage = txtProgressPage;
    this.txtView1 = txtView1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only shapes the layout params.
    // attachToParent true adds the root by hand and then needs a non-null parent.
    View root = inflater.inflate(R.layout.download_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadStatusBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run btnStop, layoutDetail, progressBarChapter, progressBarPage, textView71,
    // txtDownloadStatus, txtLabelProgressChapter, txtLabelProgressPage, txtProgressChapter,
    // txtProgressPage, txtView1. id is reassigned before each lookup, so the error names only the
    // first missing view. For example, if both progressBarPage and txtView1 were absent, only
    // progressBarPage would be reported.
    missingId: {
      id = R.id.btnStop;
      Button btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.layoutDetail;
      LinearLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      id = R.id.progressBarChapter;
      ProgressBar progressBarChapter = ViewBindings.findChildViewById(rootView, id);
      if (progressBarChapter == null) {
        break missingId;
      }

      id = R.id.progressBarPage;
      ProgressBar progressBarPage = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPage == null) {
        break missingId;
      }

      id = R.id.textView71;
      TextView textView71 = ViewBindings.findChildViewById(rootView, id);
      if (textView71 == null) {
        break missingId;
      }

      id = R.id.txtDownloadStatus;
      TextView txtDownloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtDownloadStatus == null) {
        break missingId;
      }

      id = R.id.txtLabelProgressChapter;
      TextView txtLabelProgressChapter = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelProgressChapter == null) {
        break missingId;
      }

      id = R.id.txtLabelProgressPage;
      TextView txtLabelProgressPage = ViewBindings.findChildViewById(rootView, id);
      if (txtLabelProgressPage == null) {
        break missingId;
      }

      id = R.id.txtProgressChapter;
      TextView txtProgressChapter = ViewBindings.findChildViewById(rootView, id);
      if (txtProgressChapter == null) {
        break missingId;
      }

      id = R.id.txtProgressPage;
      TextView txtProgressPage = ViewBindings.findChildViewById(rootView, id);
      if (txtProgressPage == null) {
        break missingId;
      }

      // txtView1 is the last lookup, so reaching it means the ten views before it were all found.
      id = R.id.txtView1;
      TextView txtView1 = ViewBindings.findChildViewById(rootView, id);
      if (txtView1 == null) {
        break missingId;
      }

      // The argument order here follows the constructor's parameter order. The root cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new DownloadStatusBinding((ConstraintLayout) rootView, btnStop, layoutDetail,
          progressBarChapter, progressBarPage, textView71, txtDownloadStatus,
          txtLabelProgressChapter, txtLabelProgressPage, txtProgressChapter, txtProgressPage,
          txtView1);
    }
    // Only reached through a break out of the block, and id then holds the first ID whose lookup
    // returned null. getResourceName turns that ID into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
