/*
 * Gives typed access to the views of R.layout.nav_header_home. inflate builds the tree and hands
 * it to bind. bind looks up imgUser and txtUsername below the root, takes layoutNav to be the root
 * itself, and passes all of them to the private constructor. The fields are final and never
 * change.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

public final class NavHeaderHomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgUser;

  /**
   * Refers to the same object as rootView, so any change made through either field affects one
   * view.
   */
  @NonNull
  public final RelativeLayout layoutNav;

  @NonNull
  public final TextView txtUsername;

  private NavHeaderHomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgUser,
      @NonNull RelativeLayout layoutNav, @NonNull TextView txtUsername) {
    this.rootView = rootView;
    this.imgUser = imgUser;
    this.layoutNav = layoutNav;
    this.txtUsername = txtUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's own root comes back for bind; a non-null parent only
    // supplies LayoutParams, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.nav_header_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderHomeBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // imgUser is looked up first; if it is missing, txtUsername is never searched and the error
    // names imgUser.
    missingId: {
      id = R.id.imgUser;
      ImageView imgUser = ViewBindings.findChildViewById(rootView, id);
      if (imgUser == null) {
        break missingId;
      }

      // The root itself carries this id, so it is cast directly instead of looked up among the
      // children.
      RelativeLayout layoutNav = (RelativeLayout) rootView;

      // By this point the root has passed the RelativeLayout cast; a root of another class would
      // already have thrown ClassCastException there, before this lookup.
      id = R.id.txtUsername;
      TextView txtUsername = ViewBindings.findChildViewById(rootView, id);
      if (txtUsername == null) {
        break missingId;
      }

      return new NavHeaderHomeBinding((RelativeLayout) rootView, imgUser, layoutNav, txtUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
