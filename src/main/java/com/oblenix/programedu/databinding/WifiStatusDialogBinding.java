/*
 * Binds the wifi_status_dialog layout, a RelativeLayout root with two ImageViews, a LinearLayout
 * and two FontTextViews, to typed fields. inflate produces the view tree and hands its root to
 * bind. bind collects five required children in a fixed order and passes them to the private
 * constructor. A missing child stops construction with a NullPointerException, so an existing
 * binding has all fields set.
 */
package com.oblenix.programedu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oblenix.programedu.R;
import com.oblenix.programedu.widget.FontTextView;

public final class WifiStatusDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivFail;

  @NonNull
  public final ImageView ivStatus;

  /**
   * Looked up by ID ll_1 and typed LinearLayout, so that element must be a LinearLayout or
   * subclass.
   */
  @NonNull
  public final LinearLayout ll1;

  @NonNull
  public final FontTextView tvContent;

  @NonNull
  public final FontTextView tvTry;

  /**
   * Private; bind is the only caller and passes the views in the order it found them.
   */
  private WifiStatusDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivFail,
      @NonNull ImageView ivStatus, @NonNull LinearLayout ll1, @NonNull FontTextView tvContent,
      @NonNull FontTextView tvTry) {
    this.rootView = rootView;
    this.ivFail = ivFail;
    this.ivStatus = ivStatus;
    this.ll1 = ll1;
    this.tvContent = tvContent;
    this.tvTry = tvTry;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiStatusDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout params, leaving attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiStatusDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below rather than by the inflater; parent must be
    // non-null in that case.
    View root = inflater.inflate(R.layout.wifi_status_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiStatusDialogBinding bind(@NonNull View rootView) {
    int id;
    // The break exits with id holding the last ID searched. If iv_fail and iv_status are found but
    // ll_1 is not, the message names ll_1, and tv_content and tv_try are not searched.
    missingId: {
      id = R.id.iv_fail;
      ImageView ivFail = rootView.findViewById(id);
      if (ivFail == null) {
        break missingId;
      }

      id = R.id.iv_status;
      ImageView ivStatus = rootView.findViewById(id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.ll_1;
      LinearLayout ll1 = rootView.findViewById(id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.tv_content;
      FontTextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_try;
      FontTextView tvTry = rootView.findViewById(id);
      if (tvTry == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so the layout's top element must be one.
      return new WifiStatusDialogBinding((RelativeLayout) rootView, ivFail, ivStatus, ll1,
          tvContent, tvTry);
    }
    // Resolving the ID to its resource name gives a message that names the view missing from the
    // layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
