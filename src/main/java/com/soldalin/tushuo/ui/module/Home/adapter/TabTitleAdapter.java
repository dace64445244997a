/*
 * Shows a one-row section header for a HomeItem: its title plus either a "more" link or a
 * recommend control, depending on the item. The more link opens the template-type screen for the
 * item's tId and title. The recommend control forwards its click to the OnTitleClickListener
 * supplied by the host.
 */
package com.soldalin.tushuo.ui.module.Home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.model.HomeItem;
import com.soldalin.tushuo.ui.module.Home.TemplateTypeActivity;

public class TabTitleAdapter extends MyDelegateAdapter.Adapter {

    private Context context;
    private HomeItem item;
    private OnTitleClickListener listener;

    public TabTitleAdapter(Context context, HomeItem item, OnTitleClickListener listener) {
        this.context = context;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public LayoutHelper createLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TitleHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public TitleHolder createHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_home_title, parent, false));
    }

    public void bindHolder(TitleHolder holder, int position) {
        holder.title.setText(item.title);

        // The two controls never show together. A recommend item hides more and shows recommend
        // whatever hasShowMore returns; for any other item, more is visible only when
        // hasShowMore() is true.
        holder.more.setVisibility(!item.hasShowMore()||item.isRecommend()?View.GONE:View.VISIBLE);
        holder.recommend.setVisibility(item.isRecommend()?View.VISIBLE:View.GONE);

        // With a null listener, taps on the recommend view are accepted but do nothing.
        holder.recommend.setOnClickListener(v -> {
            if(listener!=null)
                listener.onClick(v);
        });
        holder.more.setOnClickListener(v -> ActivityLauncher.start(context, TemplateTypeActivity.class, TemplateTypeActivity.createArguments(item.tId, item.title)));
    }

    /**
     * Receives the tapped recommend view when the header's recommend control is clicked.
     */
    public interface OnTitleClickListener{
        void onClick(View view);
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView more;
        View recommend;

        public TitleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            more = view.findViewById(R.id.tvMore);
            recommend = view.findViewById(R.id.vRecommend);
        }
    }
}
