/*
 * Inflates or wraps the activity_read_manga layout and exposes its FrameLayout root, a Button, a
 * ScrollView and a LinearLayout of controls. Both inflate overloads delegate to bind, which
 * resolves dummy_button, fullscreen_content and fullscreen_content_controls in that order. It
 * throws a NullPointerException naming the first id it cannot find, so a layout missing both the
 * button and the controls reports only the button.
 */
package com.bramelix.app.mobile.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelix.app.mobile.v3.R;

/**
 * Binding for R.layout.activity_read_manga.
 */
public final class ActivityReadMangaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dummyButton;

  @NonNull
  public final ScrollView fullscreenContent;

  @NonNull
  public final LinearLayout fullscreenContentControls;

  private ActivityReadMangaBinding(@NonNull FrameLayout rootView, @NonNull Button dummyButton,
      @NonNull ScrollView fullscreenContent, @NonNull LinearLayout fullscreenContentControls) {
    this.rootView = rootView;
    this.dummyButton = dummyButton;
    this.fullscreenContent = fullscreenContent;
    this.fullscreenContentControls = fullscreenContentControls;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReadMangaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReadMangaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so parent only supplies layout params; the root is attached
    // below only when asked, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_read_manga, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReadMangaBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.dummy_button;
      Button dummyButton = ViewBindings.findChildViewById(rootView, id);
      if (dummyButton == null) {
        break missingId;
      }

      // The id is reassigned before each lookup, so a break reports the view that was just
      // searched for.
      id = R.id.fullscreen_content;
      ScrollView fullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContent == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls;
      LinearLayout fullscreenContentControls = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControls == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other type throws ClassCastException here, but only
      // after all three children were found.
      return new ActivityReadMangaBinding((FrameLayout) rootView, dummyButton, fullscreenContent,
          fullscreenContentControls);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
