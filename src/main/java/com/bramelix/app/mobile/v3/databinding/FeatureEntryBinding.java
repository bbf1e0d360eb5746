/*
 * Binds one inflated feature_entry layout, whose root must be a ConstraintLayout, to its bullet
 * image and feature text. inflate produces the root and hands it to bind. bind requires both
 * children and throws, naming the first missing one, instead of returning a partial binding.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class FeatureEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBullet;

  @NonNull
  public final TextView txtFeature;

  private FeatureEntryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgBullet,
      @NonNull TextView txtFeature) {
    this.rootView = rootView;
    this.imgBullet = imgBullet;
    this.txtFeature = txtFeature;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here, so the inflater returns the feature_entry root rather
    // than parent, and bind receives that root.
    View root = inflater.inflate(R.layout.feature_entry, parent, false);
    // When this is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // imgBullet is searched first, so if both views are missing the error names imgBullet.
      id = R.id.imgBullet;
      ImageView imgBullet = ViewBindings.findChildViewById(rootView, id);
      if (imgBullet == null) {
        break missingId;
      }

      id = R.id.txtFeature;
      TextView txtFeature = ViewBindings.findChildViewById(rootView, id);
      if (txtFeature == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new FeatureEntryBinding((ConstraintLayout) rootView, imgBullet, txtFeature);
    }
    // The numeric id left from the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
