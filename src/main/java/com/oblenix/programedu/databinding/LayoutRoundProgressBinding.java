/*
 * Connects the layout_round_progress layout to a binding with its LinearLayout root, a GifView and
 * a TextView. Callers obtain it through inflate, which inflates the layout and forwards the root
 * to bind, or through bind on an existing tree. bind verifies both children exist before
 * constructing the binding.
 */
package com.oblenix.programedu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oblenix.programedu.R;
import com.oblenix.programedu.widget.GifView;

public final class LayoutRoundProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as GifView, so the iv_icon element in this layout must be that class for bind to assign
   * it.
   */
  @NonNull
  public final GifView ivIcon;

  @NonNull
  public final TextView tvMsg;

  private LayoutRoundProgressBinding(@NonNull LinearLayout rootView, @NonNull GifView ivIcon,
      @NonNull TextView tvMsg) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRoundProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout attributes are not turned into layout params
    // here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRoundProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled by the explicit addView below; a true flag with a null parent causes a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.layout_round_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRoundProgressBinding bind(@NonNull View rootView) {
    int id;
    // A null result from either lookup breaks out with id still holding that ID. With iv_icon
    // present and tv_msg missing, the message names tv_msg.
    missingId: {
      id = R.id.iv_icon;
      GifView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = rootView.findViewById(id);
      if (tvMsg == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new LayoutRoundProgressBinding((LinearLayout) rootView, ivIcon, tvMsg);
    }
    // Resolves the failing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
