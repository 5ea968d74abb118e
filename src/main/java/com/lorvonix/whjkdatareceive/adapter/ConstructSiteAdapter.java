/*
 * Shows a list of files by name in a RecyclerView and reports item taps to a listener supplied by
 * the caller. Each view holder gets its click handler once, when it is created. The handler reads
 * the holder's current adapter position at tap time, so the reported position stays correct after
 * items move.
 */
package com.lorvonix.whjkdatareceive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvonix.data_receive.R;

import java.io.File;
import java.util.List;

/**
 * @Package: com.lorvonix.whjkdatareceive.adapter
 * @ClassName: ConstructSiteAdapter
 * @Description: 施工工地数据适配器
 */
public final class ConstructSiteAdapter extends RecyclerView.Adapter<ConstructSiteAdapter.SiteViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied, so the caller must call the notify methods after changing the
     * list.
     */
    private final List<File> files;
    private final ConstructSiteAdapter.OnSiteClickListener clickListener;

    public ConstructSiteAdapter(Context context, List<File> datas, OnSiteClickListener onClickListener) {
        super();

        this.context = context;
        this.files = datas;
        this.clickListener = onClickListener;
    }

    /**
     * 点击事件回调接口
     */
    public interface OnSiteClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * RecyclerView ViewHolder类
     */
    public static final class SiteViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final View rootView;

        /**
         * Looks up the name TextView once, so binding does not search the view tree again.
         */
        public SiteViewHolder(View item) {
            super(item);

            this.rootView = item;
            this.nameText = this.rootView.findViewById(R.id.text_construct_site_name);
        }

        public final TextView getNameText() {
            return this.nameText;
        }
    }

    // 条目数量
    @Override
    public int getItemCount() {
        return this.files.size();
    }

    // 创建 ViewHolder 并设置点击回调
    @Override
    public ConstructSiteAdapter.SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it, since RecyclerView attaches it itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_construct_site_list, parent, false);
        final ConstructSiteAdapter.SiteViewHolder holder = new ConstructSiteAdapter.SiteViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ConstructSiteAdapter.OnSiteClickListener clickListener = ConstructSiteAdapter.this.clickListener;
                // The position is read at click time rather than captured at creation, because a
                // recycled holder shows different rows over time.
                clickListener.onItemClick(it, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    // 绑定文件名到条目
    @Override
    public void onBindViewHolder(ConstructSiteAdapter.SiteViewHolder holder, int position) {
        // Shows only File.getName, the last path segment, e.g. /sdcard/sites/A.xls appears as
        // A.xls.
        holder.getNameText().setText(this.files.get(position).getName());
    }
}
