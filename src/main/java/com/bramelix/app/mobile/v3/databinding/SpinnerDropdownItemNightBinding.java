/*
 * Wraps R.layout.spinner_dropdown_item_night, a single CheckedTextView that serves as both the
 * root and text1. inflate builds it without attaching unless asked, and bind only null-checks and
 * casts, so there is no missing-view error path. It has the same shape as
 * SpinnerDropdownItemBinding but is bound to a different layout resource.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bramelix.app.mobile.v3.R;

public final class SpinnerDropdownItemNightBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView text1;

  private SpinnerDropdownItemNightBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownItemNightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownItemNightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the CheckedTextView itself is returned for bind; a non-null parent
    // supplies its LayoutParams, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.spinner_dropdown_item_night, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownItemNightBinding bind(@NonNull View rootView) {
    // Without this check a null view would pass both casts, since casting null succeeds, and a
    // binding holding null would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 and the root are one object.
    CheckedTextView text1 = (CheckedTextView) rootView;

    return new SpinnerDropdownItemNightBinding((CheckedTextView) rootView, text1);
  }
}
