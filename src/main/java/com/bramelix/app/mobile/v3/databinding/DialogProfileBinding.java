/*
 * Wraps the dialog_profile layout, exposing its root ConstraintLayout and three TextViews:
 * txtAvatarAlbum, txtAvatarCamera and txtRemoveAvatar. The inflate overloads create the tree and
 * delegate to bind. bind finds each TextView by ID, and if one is missing it stops and throws a
 * NullPointerException naming that ID. The private constructor is only reached after every lookup
 * has succeeded.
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

public final class DialogProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView txtAvatarAlbum;

  @NonNull
  public final TextView txtAvatarCamera;

  @NonNull
  public final TextView txtRemoveAvatar;

  private DialogProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView txtAvatarAlbum, @NonNull TextView txtAvatarCamera,
      @NonNull TextView txtRemoveAvatar) {
    this.rootView = rootView;
    this.txtAvatarAlbum = txtAvatarAlbum;
    this.txtAvatarCamera = txtAvatarCamera;
    this.txtRemoveAvatar = txtRemoveAvatar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; it uses parent only for layout params. With
    // attachToParent true, the root is added with addView, so parent must be non-null in that
    // case.
    View root = inflater.inflate(R.layout.dialog_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three lookups run album, camera, then remove. Each assigns id first, so whichever lookup
    // fails first leaves its ID in id for the message below.
    missingId: {
      id = R.id.txtAvatarAlbum;
      TextView txtAvatarAlbum = ViewBindings.findChildViewById(rootView, id);
      if (txtAvatarAlbum == null) {
        break missingId;
      }

      id = R.id.txtAvatarCamera;
      TextView txtAvatarCamera = ViewBindings.findChildViewById(rootView, id);
      if (txtAvatarCamera == null) {
        break missingId;
      }

      id = R.id.txtRemoveAvatar;
      TextView txtRemoveAvatar = ViewBindings.findChildViewById(rootView, id);
      if (txtRemoveAvatar == null) {
        break missingId;
      }

      return new DialogProfileBinding((ConstraintLayout) rootView, txtAvatarAlbum, txtAvatarCamera,
          txtRemoveAvatar);
    }
    // getResourceName converts the numeric ID into its resource name, so the exception names the
    // missing TextView instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
