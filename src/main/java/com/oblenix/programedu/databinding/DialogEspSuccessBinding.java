/*
 * Binds the views of the dialog_esp_success layout to typed fields. The inflate methods build the
 * view tree from that layout and pass its root to bind. bind looks up each required child by ID
 * and hands the results to the private constructor. bind either returns a fully populated instance
 * or throws, so every public field of an existing binding is non-null.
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

public final class DialogEspSuccessBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, exposed only through getRoot so callers can add it to a
   * dialog or parent.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llDevices;

  @NonNull
  public final RelativeLayout rlBg;

  @NonNull
  public final FontTextView tvButton;

  @NonNull
  public final FontTextView tvShow;

  private DialogEspSuccessBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivDelete,
      @NonNull LinearLayout llDevices, @NonNull RelativeLayout rlBg,
      @NonNull FontTextView tvButton, @NonNull FontTextView tvShow) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.llDevices = llDevices;
    this.rlBg = rlBg;
    this.tvButton = tvButton;
    this.tvShow = tvShow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEspSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's XML
    // layout attributes are not applied until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEspSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the parent only supplies layout params. Attaching
    // happens below, so passing attachToParent true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_esp_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEspSuccessBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, so a break leaves id naming the view
    // that was not found. For example, if iv_delete, ll_devices and rl_bg are found but tv_button
    // is not, the message reports tv_button and tv_show is never searched.
    missingId: {
      id = R.id.iv_delete;
      ImageView ivDelete = rootView.findViewById(id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ll_devices;
      LinearLayout llDevices = rootView.findViewById(id);
      if (llDevices == null) {
        break missingId;
      }

      id = R.id.rl_bg;
      RelativeLayout rlBg = rootView.findViewById(id);
      if (rlBg == null) {
        break missingId;
      }

      id = R.id.tv_button;
      FontTextView tvButton = rootView.findViewById(id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tv_show;
      FontTextView tvShow = rootView.findViewById(id);
      if (tvShow == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout, or it fails with a
      // ClassCastException.
      return new DialogEspSuccessBinding((RelativeLayout) rootView, ivDelete, llDevices, rlBg,
          tvButton, tvShow);
    }
    // Turns the numeric ID into its full resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
