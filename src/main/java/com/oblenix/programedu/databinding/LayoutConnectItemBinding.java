/*
 * Wraps the layout_connect_item layout, whose LinearLayout root holds two FontTextView children
 * looked up by ID. inflate creates the tree and hands it to bind. bind returns a binding only when
 * both children are present. Otherwise it throws with the name of the first missing ID.
 */
package com.oblenix.programedu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oblenix.programedu.R;
import com.oblenix.programedu.widget.FontTextView;

public final class LayoutConnectItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FontTextView tvAddress;

  @NonNull
  public final FontTextView tvName;

  private LayoutConnectItemBinding(@NonNull LinearLayout rootView,
      @NonNull FontTextView tvAddress, @NonNull FontTextView tvName) {
    this.rootView = rootView;
    this.tvAddress = tvAddress;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConnectItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConnectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; if attachToParent is true, parent must be non-null, since it is
    // dereferenced for addView.
    View root = inflater.inflate(R.layout.layout_connect_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConnectItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so that, after a break, it names the lookup that failed. If
    // tv_address is absent the error reports tv_address, and tv_name is not searched.
    missingId: {
      id = R.id.tv_address;
      FontTextView tvAddress = rootView.findViewById(id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_name;
      FontTextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new LayoutConnectItemBinding((LinearLayout) rootView, tvAddress, tvName);
    }
    // The resource name of the failing ID becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
