/*
 * Binds the dialog_update layout to ten typed view references plus its RelativeLayout root. Both
 * inflate overloads end in bind. bind searches the tree for each required ID in turn and either
 * constructs the binding with all views or throws a NullPointerException naming the first ID it
 * could not find. Because fields are final and set once in the private constructor, a binding
 * keeps pointing at the same views for its lifetime.
 */
package com.oblenix.programedu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oblenix.programedu.R;
import com.oblenix.programedu.widget.FontTextView;

public final class DialogUpdateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  /**
   * Despite the iv prefix, this field is a TextView; bind looks up iv_new and assigns it as a
   * TextView, so the layout element with that ID must be a TextView or subclass.
   */
  @NonNull
  public final TextView ivNew;

  /**
   * A plain ProgressBar, so whatever range the layout or caller sets governs the values it
   * accepts.
   */
  @NonNull
  public final ProgressBar pbDownload;

  @NonNull
  public final RelativeLayout rlUpdateDialog;

  @NonNull
  public final RelativeLayout rlUpdateProgress;

  @NonNull
  public final FontTextView tvCurrentsize;

  @NonNull
  public final FontTextView tvTotalsize;

  /**
   * Declared as TextView, unlike the FontTextView fields around it, so only TextView members are
   * available on it without a cast.
   */
  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final FontTextView tvVersionDescribe;

  @NonNull
  public final FontTextView tvVersionName;

  /**
   * Parameter order matches the order in which bind collects the views; changing one requires
   * changing the call in bind too.
   */
  private DialogUpdateBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivDelete,
      @NonNull TextView ivNew, @NonNull ProgressBar pbDownload,
      @NonNull RelativeLayout rlUpdateDialog, @NonNull RelativeLayout rlUpdateProgress,
      @NonNull FontTextView tvCurrentsize, @NonNull FontTextView tvTotalsize,
      @NonNull TextView tvUpdate, @NonNull FontTextView tvVersionDescribe,
      @NonNull FontTextView tvVersionName) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivNew = ivNew;
    this.pbDownload = pbDownload;
    this.rlUpdateDialog = rlUpdateDialog;
    this.rlUpdateProgress = rlUpdateProgress;
    this.tvCurrentsize = tvCurrentsize;
    this.tvTotalsize = tvTotalsize;
    this.tvUpdate = tvUpdate;
    this.tvVersionDescribe = tvVersionDescribe;
    this.tvVersionName = tvVersionName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving placement of the root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the parent is used only for layout params,
    // and attaching is done by the explicit addView below when requested.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block to the shared error path after the block. The
    // id variable records the last ID tried, which is the one that returned null. A layout that
    // lacks both tv_totalsize and tv_update reports only tv_totalsize, because that lookup comes
    // first.
    missingId: {
      id = R.id.iv_delete;
      ImageView ivDelete = rootView.findViewById(id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_new;
      TextView ivNew = rootView.findViewById(id);
      if (ivNew == null) {
        break missingId;
      }

      id = R.id.pb_download;
      ProgressBar pbDownload = rootView.findViewById(id);
      if (pbDownload == null) {
        break missingId;
      }

      id = R.id.rl_update_dialog;
      RelativeLayout rlUpdateDialog = rootView.findViewById(id);
      if (rlUpdateDialog == null) {
        break missingId;
      }

      id = R.id.rl_update_progress;
      RelativeLayout rlUpdateProgress = rootView.findViewById(id);
      if (rlUpdateProgress == null) {
        break missingId;
      }

      id = R.id.tv_currentsize;
      FontTextView tvCurrentsize = rootView.findViewById(id);
      if (tvCurrentsize == null) {
        break missingId;
      }

      id = R.id.tv_totalsize;
      FontTextView tvTotalsize = rootView.findViewById(id);
      if (tvTotalsize == null) {
        break missingId;
      }

      id = R.id.tv_update;
      TextView tvUpdate = rootView.findViewById(id);
      if (tvUpdate == null) {
        break missingId;
      }

      id = R.id.tv_version_describe;
      FontTextView tvVersionDescribe = rootView.findViewById(id);
      if (tvVersionDescribe == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      FontTextView tvVersionName = rootView.findViewById(id);
      if (tvVersionName == null) {
        break missingId;
      }

      // All ten lookups succeeded; the cast demands a RelativeLayout root, and any other root type
      // fails with a ClassCastException.
      return new DialogUpdateBinding((RelativeLayout) rootView, ivDelete, ivNew, pbDownload,
          rlUpdateDialog, rlUpdateProgress, tvCurrentsize, tvTotalsize, tvUpdate,
          tvVersionDescribe, tvVersionName);
    }
    // Converts the failing ID to its resource name, giving a readable exception message instead of
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
