/*
 * Binds the layout_round_toast layout, a FrameLayout root with an icon, a LinearLayout container
 * and a message TextView, to typed fields. The inflate overloads inflate the layout and delegate
 * to bind. bind checks each required ID in order and builds the binding only when all three are
 * found. A binding from here therefore has no null view fields.
 */
package com.oblenix.programedu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oblenix.programedu.R;

public final class LayoutRoundToastBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  /**
   * Obtained through ID ll_container; the field is typed LinearLayout, so that element must be a
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvMsg;

  private LayoutRoundToastBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivIcon,
      @NonNull LinearLayout llContainer, @NonNull TextView tvMsg) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.llContainer = llContainer;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRoundToastBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout params; the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRoundToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, addView on parent does it, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_round_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRoundToastBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order iv_icon, ll_container, tv_msg, and each one records its ID first.
    // The first miss breaks out and is the only one reported; for example, a layout missing
    // ll_container and tv_msg reports ll_container.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = rootView.findViewById(id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = rootView.findViewById(id);
      if (tvMsg == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a FrameLayout, unlike the LinearLayout roots
      // of the other layout bindings here.
      return new LayoutRoundToastBinding((FrameLayout) rootView, ivIcon, llContainer, tvMsg);
    }
    // Turns the stored ID into its resource name so the thrown message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
