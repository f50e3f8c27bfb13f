/*
 * Maps the dialog_esp_touch layout onto typed view fields. inflate creates the view tree and
 * delegates to bind, which resolves nine required children in a fixed order and passes them with
 * the root to the private constructor. If any child is missing, bind throws instead of returning a
 * partly filled binding. Callers therefore never see a null field. The root, a RelativeLayout, is
 * reached through getRoot.
 */
package com.oblenix.programedu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oblenix.programedu.R;
import com.oblenix.programedu.widget.FontTextView;
import com.oblenix.programedu.widget.GifView;

public final class DialogEspTouchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the app's GifView, so bind only succeeds if the view with ID gv_1 is of that class.
   */
  @NonNull
  public final GifView gv1;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final RelativeLayout rlBg;

  @NonNull
  public final RelativeLayout rlFail;

  @NonNull
  public final FontTextView tvBleWifi;

  @NonNull
  public final FontTextView tvButton;

  @NonNull
  public final FontTextView tvContent;

  @NonNull
  public final FontTextView tvFail;

  @NonNull
  public final FontTextView tvTry;

  /**
   * Private so that bind, after checking every lookup, is the only place an instance is made.
   */
  private DialogEspTouchBinding(@NonNull RelativeLayout rootView, @NonNull GifView gv1,
      @NonNull ImageView ivDelete, @NonNull RelativeLayout rlBg, @NonNull RelativeLayout rlFail,
      @NonNull FontTextView tvBleWifi, @NonNull FontTextView tvButton,
      @NonNull FontTextView tvContent, @NonNull FontTextView tvFail, @NonNull FontTextView tvTry) {
    this.rootView = rootView;
    this.gv1 = gv1;
    this.ivDelete = ivDelete;
    this.rlBg = rlBg;
    this.rlFail = rlFail;
    this.tvBleWifi = tvBleWifi;
    this.tvButton = tvButton;
    this.tvContent = tvContent;
    this.tvFail = tvFail;
    this.tvTry = tvTry;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEspTouchBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers that attach the root themselves, for example as dialog content;
    // no parent layout params are produced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEspTouchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps control of attachment in this method. When attachToParent
    // is true, parent must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.dialog_esp_touch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEspTouchBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for every failed lookup. Since id is assigned before
    // each findViewById, it still holds the failing ID after the break. If gv_1 and iv_delete
    // resolve but rl_bg does not, the error names rl_bg and the remaining six lookups are skipped.
    missingId: {
      id = R.id.gv_1;
      GifView gv1 = rootView.findViewById(id);
      if (gv1 == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = rootView.findViewById(id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.rl_bg;
      RelativeLayout rlBg = rootView.findViewById(id);
      if (rlBg == null) {
        break missingId;
      }

      id = R.id.rl_fail;
      RelativeLayout rlFail = rootView.findViewById(id);
      if (rlFail == null) {
        break missingId;
      }

      // findViewById searches the root and all its descendants, so these views may sit at any
      // depth in the layout.
      id = R.id.tv_ble_wifi;
      FontTextView tvBleWifi = rootView.findViewById(id);
      if (tvBleWifi == null) {
        break missingId;
      }

      id = R.id.tv_button;
      FontTextView tvButton = rootView.findViewById(id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tv_content;
      FontTextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_fail;
      FontTextView tvFail = rootView.findViewById(id);
      if (tvFail == null) {
        break missingId;
      }

      id = R.id.tv_try;
      FontTextView tvTry = rootView.findViewById(id);
      if (tvTry == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null views. The cast assumes the layout's
      // top element is a RelativeLayout.
      return new DialogEspTouchBinding((RelativeLayout) rootView, gv1, ivDelete, rlBg, rlFail,
          tvBleWifi, tvButton, tvContent, tvFail, tvTry);
    }
    // getResourceName yields the package, type and entry name of the ID, which makes the
    // NullPointerException message point at the layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
