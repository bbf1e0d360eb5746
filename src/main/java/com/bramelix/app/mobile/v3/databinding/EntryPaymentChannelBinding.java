/*
 * Holds typed references to the channel image and the name text inside one inflated
 * entry_payment_channel layout, whose root is a ConstraintLayout. Inflation runs through the
 * three-argument inflate into bind. bind requires both children and either returns a fully
 * populated binding or throws.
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

public final class EntryPaymentChannelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgChannel;

  @NonNull
  public final TextView txtName;

  private EntryPaymentChannelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgChannel, @NonNull TextView txtName) {
    this.rootView = rootView;
    this.imgChannel = imgChannel;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EntryPaymentChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the view is neither attached nor given layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EntryPaymentChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.entry_payment_channel, parent, false);
    // Requires a non-null parent when true; the root is added as the parent's last child, after
    // bind-independent inflation has already finished.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntryPaymentChannelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // imgChannel is checked before txtName, so if both are missing the exception names
      // imgChannel.
      id = R.id.imgChannel;
      ImageView imgChannel = ViewBindings.findChildViewById(rootView, id);
      if (imgChannel == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, and it runs only after both children were
      // found.
      return new EntryPaymentChannelBinding((ConstraintLayout) rootView, imgChannel, txtName);
    }
    // getResourceName converts the id left in id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
