/*
 * Adapter base that inflates one row layout and binds each row through a BaseHolder kept in the
 * row's tag.
 */
package com.oblenix.programedu.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，每项由getBaseHolder()给出的BaseHolder绑定
 */
public abstract class LBaseAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself is kept, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    private List<T> list;
    private int layout;

    public LBaseAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    public abstract BaseHolder getBaseHolder();

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder;
        // A new row gets a new holder stored as its tag; a recycled row reuses the holder from its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = getBaseHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        // Run on every call so a recycled row is rebound to the item at its new position.
        holder.initData(getItem(position));
        holder.bindComponentEvent(position);
        return convertView;
    }
}
