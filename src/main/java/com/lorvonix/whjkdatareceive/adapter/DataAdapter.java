/*
 * Base for ListView adapters backed by a list that supplies count, item and id from the list plus
 * a shared inflater, leaving getView to subclasses.
 */
package com.lorvonix.whjkdatareceive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * @Package: com.lorvonix.whjkdatareceive.adapter
 * @ClassName: DataAdapter
 * @Description: 基础适配器
 */
public abstract class DataAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Kept by reference, so code that changes the list must call notifyDataSetChanged before the
     * view reflects it.
     */
    private List<T> datas;

    public DataAdapter(Context context, List<T> datas) {
        super();

        this.datas = datas;

        this.inflater = LayoutInflater.from(context);
    }

    protected final List<T> getDatas() {
        return this.datas;
    }

    protected final LayoutInflater getInflater() {
        return this.inflater;
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public T getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }
}
