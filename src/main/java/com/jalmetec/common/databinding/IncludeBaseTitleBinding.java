/*
 * Binds the include_base_title layout, whose root LinearLayout doubles as the titleBar field, so
 * bind does no child lookups. inflate builds the tree and passes it to bind; attaching to a
 * parent, when asked, needs a non-null parent.
 */
package com.jalmetec.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalmetec.common.R;

public final class IncludeBaseTitleBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout titleBar;

  private IncludeBaseTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout titleBar) {
    this.rootView = rootView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeBaseTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeBaseTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_base_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeBaseTitleBinding bind(@NonNull View rootView) {
    // A null root fails here with a NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // titleBar and rootView are the same object; a root that is not a LinearLayout throws
    // ClassCastException.
    LinearLayout titleBar = (LinearLayout) rootView;

    return new IncludeBaseTitleBinding((LinearLayout) rootView, titleBar);
  }
}
