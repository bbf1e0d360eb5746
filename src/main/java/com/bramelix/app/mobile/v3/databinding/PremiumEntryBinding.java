/*
 * Holds typed references to the twelve views of R.layout.premium_entry under a RelativeLayout
 * root. Callers get an instance through inflate, which builds the tree, or through bind on a tree
 * they already have. bind checks each required id in turn and passes what it finds to the private
 * constructor, which stores them in final fields. Nothing here sets text, images or visibility; it
 * only locates views.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

/**
 * Every public field is non-null after construction, so callers can use them without null checks;
 * a layout missing any one of the ids cannot produce an instance.
 */
public final class PremiumEntryBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the incoming view to RelativeLayout, so a root of another
   * class throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bgCheckout;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imgLimited;

  @NonNull
  public final LinearLayout layoutFeatures;

  @NonNull
  public final LinearLayout layoutSubscribed;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtExpiry;

  @NonNull
  public final TextView txtOriginalPrice;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtSubscribed;

  @NonNull
  public final TextView txtTitle;

  /**
   * Stores references without checks; seven of the arguments are TextViews passed by position from
   * bind, so swapping two of them would compile and mislabel the fields.
   */
  private PremiumEntryBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bgCheckout,
      @NonNull ImageView imageView3, @NonNull ImageView imgLimited,
      @NonNull LinearLayout layoutFeatures, @NonNull LinearLayout layoutSubscribed,
      @NonNull TextView textView28, @NonNull TextView txtDuration, @NonNull TextView txtExpiry,
      @NonNull TextView txtOriginalPrice, @NonNull TextView txtPrice, @NonNull TextView txtSubscribed,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.bgCheckout = bgCheckout;
    this.imageView3 = imageView3;
    this.imgLimited = imgLimited;
    this.layoutFeatures = layoutFeatures;
    this.layoutSubscribed = layoutSubscribed;
    this.textView28 = textView28;
    this.txtDuration = txtDuration;
    this.txtExpiry = txtExpiry;
    this.txtOriginalPrice = txtOriginalPrice;
    this.txtPrice = txtPrice;
    this.txtSubscribed = txtSubscribed;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no LayoutParams from a container and is not attached, so the
   * caller must add getRoot() itself.
   */
  @NonNull
  public static PremiumEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than parent; a
    // given parent still supplies LayoutParams, and attaching happens below.
    View root = inflater.inflate(R.layout.premium_entry, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView, so parent
    // is required in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in a fixed order and stops at the first required view that is absent; the
   * ones after it are not searched.
   */
  @NonNull
  public static PremiumEntryBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Every break jumps past the return to the throw after this block; finishing the block
    // normally is the only way to build a binding.
    missingId: {
      // If bgCheckout is missing, the first lookup breaks out with id still set to
      // R.id.bgCheckout, and none of the other eleven lookups run.
      id = R.id.bgCheckout;
      // Yields null when no view below rootView has this id.
      ImageView bgCheckout = ViewBindings.findChildViewById(rootView, id);
      if (bgCheckout == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imgLimited;
      ImageView imgLimited = ViewBindings.findChildViewById(rootView, id);
      if (imgLimited == null) {
        break missingId;
      }

      id = R.id.layoutFeatures;
      LinearLayout layoutFeatures = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeatures == null) {
        break missingId;
      }

      id = R.id.layoutSubscribed;
      LinearLayout layoutSubscribed = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubscribed == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.txtDuration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txtExpiry;
      TextView txtExpiry = ViewBindings.findChildViewById(rootView, id);
      if (txtExpiry == null) {
        break missingId;
      }

      id = R.id.txtOriginalPrice;
      TextView txtOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtOriginalPrice == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txtSubscribed;
      TextView txtSubscribed = ViewBindings.findChildViewById(rootView, id);
      if (txtSubscribed == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root cast happens only after all twelve views are found, so a wrong root class
      // surfaces as ClassCastException, not as a missing-view error.
      return new PremiumEntryBinding((RelativeLayout) rootView, bgCheckout, imageView3, imgLimited,
          layoutFeatures, layoutSubscribed, textView28, txtDuration, txtExpiry, txtOriginalPrice,
          txtPrice, txtSubscribed, txtTitle);
    }
    // Converts the id left by the failing step into its resource name, so the message names the
    // view rather than printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
