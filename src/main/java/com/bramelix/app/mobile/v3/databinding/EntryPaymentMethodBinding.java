/*
 * Binds one inflated entry_payment_method layout, whose root must be a ConstraintLayout, to its
 * layoutChannels container and txtMethodName text. Both inflate overloads delegate to bind. bind
 * checks the two children in order and constructs the instance only when both exist; otherwise it
 * throws, naming the first one missing.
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

public final class EntryPaymentMethodBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutChannels;

  @NonNull
  public final TextView txtMethodName;

  private EntryPaymentMethodBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutChannels, @NonNull TextView txtMethodName) {
    this.rootView = rootView;
    this.layoutChannels = layoutChannels;
    this.txtMethodName = txtMethodName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EntryPaymentMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null for parent leaves the root unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EntryPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the method root itself, so the attach step below
    // and bind both act on that root rather than on parent.
    View root = inflater.inflate(R.layout.entry_payment_method, parent, false);
    // parent must be non-null on this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntryPaymentMethodBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides the error: with both views missing, the message names layoutChannels,
      // because the block exits before txtMethodName is searched.
      id = R.id.layoutChannels;
      LinearLayout layoutChannels = ViewBindings.findChildViewById(rootView, id);
      if (layoutChannels == null) {
        break missingId;
      }

      id = R.id.txtMethodName;
      TextView txtMethodName = ViewBindings.findChildViewById(rootView, id);
      if (txtMethodName == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new EntryPaymentMethodBinding((ConstraintLayout) rootView, layoutChannels,
          txtMethodName);
    }
    // The message is built from the resource name of the id that failed, not from its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
