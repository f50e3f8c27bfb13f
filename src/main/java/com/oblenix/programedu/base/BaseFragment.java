/*
 * Base for fragments hosted by a BaseActivity: onCreateView builds the view and then runs init,
 * and the toast, loading and UI-thread helpers forward to the host activity.
 */
package com.oblenix.programedu.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

/**
 * 碎片基类，由BaseActivity承载
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs only after getContentView has returned, so the views it inflated already
        // exist.
        View view = getContentView(inflater);
        init();
        return view;
    }

    protected abstract View getContentView(LayoutInflater inflater);

    protected abstract void init();

    public void showToast(String msg) {
        // The host must be a BaseActivity or the cast fails; once detached, getActivity is null
        // and the call is skipped.
        if (getActivity() != null) ((BaseActivity) getActivity()).showToast(msg);
    }

    public void showLoading() {
        if (getActivity() != null) ((BaseActivity) getActivity()).showLoading();
    }

    public void cancelLoading() {
        if (getActivity() != null) ((BaseActivity) getActivity()).cancelLoading();
    }

    public void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) getActivity().runOnUiThread(runnable);
    }

    public void setAnimation(ViewGroup viewGroup, float time, int res) {
        //设置列表的进入动画
        Animation animation = AnimationUtils.loadAnimation(getActivity(), res);
        // setDelay takes a fraction of the animation's duration, so time 0.5 starts each child
        // half an animation after the one before.
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(time);
        viewGroup.setLayoutAnimation(controller);
    }
}
