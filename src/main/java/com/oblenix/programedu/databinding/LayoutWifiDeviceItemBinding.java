/*
 * Binds the layout_wifi_device_item layout, a LinearLayout root holding three FontTextView
 * children, to typed fields. inflate builds the tree and delegates to bind, which resolves tv_id,
 * tv_ip and tv_name in that order. bind returns a binding only if all three exist. Otherwise it
 * throws a NullPointerException naming the first ID not found.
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

public final class LayoutWifiDeviceItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FontTextView tvId;

  @NonNull
  public final FontTextView tvIp;

  @NonNull
  public final FontTextView tvName;

  /**
   * Constructor order mirrors the lookup order in bind and must be kept in step with the call
   * there.
   */
  private LayoutWifiDeviceItemBinding(@NonNull LinearLayout rootView, @NonNull FontTextView tvId,
      @NonNull FontTextView tvIp, @NonNull FontTextView tvName) {
    this.rootView = rootView;
    this.tvId = tvId;
    this.tvIp = tvIp;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWifiDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root has no layout params until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWifiDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. Attaching happens in the addView call below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_wifi_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWifiDeviceItemBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is stored before its lookup, so the value left in id after a break identifies the
    // failing view. If tv_id and tv_ip resolve but tv_name does not, the exception names tv_name.
    missingId: {
      id = R.id.tv_id;
      FontTextView tvId = rootView.findViewById(id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tv_ip;
      FontTextView tvIp = rootView.findViewById(id);
      if (tvIp == null) {
        break missingId;
      }

      id = R.id.tv_name;
      FontTextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // Only reached when all three views were found; the cast requires a LinearLayout root.
      return new LayoutWifiDeviceItemBinding((LinearLayout) rootView, tvId, tvIp, tvName);
    }
    // Looks up the resource name of the failing ID to build the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
