/*
 * Binds the include_status_view layout, a single View that serves as both root and statusView, so
 * bind only checks for null and stores it twice. inflate builds the view and hands it to bind,
 * attaching it to a non-null parent when asked.
 */
package com.jalmetec.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalmetec.common.R;

public final class IncludeStatusViewBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final View statusView;

  private IncludeStatusViewBinding(@NonNull View rootView, @NonNull View statusView) {
    this.rootView = rootView;
    this.statusView = statusView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeStatusViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeStatusViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_status_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeStatusViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No cast or lookup is needed here, so any View type is accepted as the status view.
    View statusView = rootView;

    return new IncludeStatusViewBinding(rootView, statusView);
  }
}
