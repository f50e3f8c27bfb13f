/*
 * Wraps a full-width, content-height PopupWindow built from pop_choose_image. It passes showing,
 * outside-touch and dismissal calls straight through to that window. All three buttons share the
 * caller's listener, so that listener has to tell them apart by view id.
 */
package com.oblenix.programedu.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblenix.programedu.R;

/**
 * 网页选择图片时弹出：相册(camera_bt)、拍照(takephoto_bt)、取消(cancel_bt)
 * 持有PopupWindow而不继承它，showAtLocation(findViewById(..))才不与PopupWindow隐藏的IBinder重载冲突
 */
public class ChooseImagePopWin {
    private PopupWindow popupWindow;

    public ChooseImagePopWin(Activity context, View.OnClickListener itemsOnClick, int type) {
        View view = View.inflate(context, R.layout.pop_choose_image, null);
        view.findViewById(R.id.camera_bt).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.takephoto_bt).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.cancel_bt).setOnClickListener(itemsOnClick);
        // The last argument makes the popup non-focusable, so it does not take key focus from the
        // activity behind it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setOutsideTouchable(boolean touchable) {
        popupWindow.setOutsideTouchable(touchable);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
