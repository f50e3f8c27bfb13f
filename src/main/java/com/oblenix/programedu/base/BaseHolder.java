/*
 * Contract for one list row's views, used by LBaseAdapter.getView.
 */
package com.oblenix.programedu.base;

import android.view.View;

/**
 * 列表项的视图持有者
 */
public interface BaseHolder<T> {
    void initView(View convertView);

    void initData(T t);

    void bindComponentEvent(int position);
}
