/*
 * Fills a four-column grid section with one cell per menu entry from a HomeItem. Each cell shows a
 * rounded cover and a name, and a tap opens the template-type screen with that entry's tId and
 * name. The list reference is taken once in the constructor and never refreshed here.
 */
package com.soldalin.tushuo.ui.module.Home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.model.HomeItem;
import com.soldalin.tushuo.model.MenuData;
import com.soldalin.tushuo.ui.module.Home.TemplateTypeActivity;

import java.util.List;

public class TabHeadMenuAdapter extends MyDelegateAdapter.Adapter {

    private Context context;
    private List<MenuData> menus;

    public TabHeadMenuAdapter(Context context, HomeItem item)
    {
        this.context = context;
        this.menus = item.menus;
    }


    @Override
    public LayoutHelper createLayoutHelper() {
        // Four cells per row, with auto-expand off so the cells in a short last row are not
        // stretched to fill it.
        GridLayoutHelper layoutHelper = new GridLayoutHelper(4);
        layoutHelper.setAutoExpand(false);
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells, so bindHolder is never reached while menus is null.
        return menus==null || menus.isEmpty()?0:menus.size();
    }

    public MenuHolder createHolder(ViewGroup parent, int viewType)
    {
        return new MenuHolder(LayoutInflater.from(context).inflate(R.layout.item_home_menu,parent,false));
    }

    public void bindHolder(MenuHolder holder, int position)
    {
        MenuData data = menus.get(position);
        ImageLoader.loadRoundedVerticalImage(context,holder.cover,data.coverUrl);
        holder.name.setText(data.name);
        // The lambda captures the entry bound at this position; when a recycled holder is rebound,
        // the listener is replaced.
        holder.itemView.setOnClickListener(v -> ActivityLauncher.start(context, TemplateTypeActivity.class, TemplateTypeActivity.createArguments(data.tId,data.name)));
    }

    public class MenuHolder extends RecyclerView.ViewHolder{
        ImageView cover;
        TextView name;

        public MenuHolder(View view)
        {
            super(view);
            cover = view.findViewById(R.id.ivCover);
            name = view.findViewById(R.id.tvName);
        }
    }
}
