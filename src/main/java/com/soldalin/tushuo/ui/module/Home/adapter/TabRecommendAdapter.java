/*
 * Lays out a HomeItem's templates as a three-column white grid and picks a left, centre or right
 * cell layout by column. A tap opens the template's preview URL in the web screen with sharing
 * shown. tId identifies the section this adapter owns: refresh copies in new templates only when
 * the tId matches, changing the held list in place and then notifying the grid.
 */
package com.soldalin.tushuo.ui.module.Home.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.soldalin.tushuo.model.Template;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.webgroup.WebActivity;

import java.util.List;

public class TabRecommendAdapter extends MyDelegateAdapter.Adapter {

    private Context context;
    private int tId;
    private List<Template> templates;

    public TabRecommendAdapter(Context context, HomeItem item)
    {
        this.context = context;
        this.tId = item.tId;
        this.templates = item.templates;
    }

    @Override
    public void refresh(HomeItem item) {
        // An update for another section (tId), or a null or empty one, is ignored. The held list
        // is cleared and refilled in place, so it must be non-null and a different instance from
        // item.templates. Otherwise clear() would empty the source before addAll.
        if(item!=null && item.tId == tId && item.templates!=null && !item.templates.isEmpty()) {
            this.templates.clear();
            this.templates.addAll(item.templates);
            notifyDataSetChanged();
        }
    }

    @Override
    public LayoutHelper createLayoutHelper() {
        // Three columns with no auto-expand, a white background and a bottom margin of 20 below
        // the section.
        GridLayoutHelper layoutHelper = new GridLayoutHelper(3);
        layoutHelper.setAutoExpand(false);
        layoutHelper.setBgColor(Color.WHITE);
        layoutHelper.setMargin(0, 0, 0, 20);
        return layoutHelper;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the column index; for example, position 7 gives 7 % 3 = 1, the centre
        // layout. The nested conditional returns the same 0, 1 or 2 as mod.
        int mod = (position % 3);
        return mod==0?0:mod==1?1:2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecommendHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return templates==null || templates.isEmpty()?0:templates.size();
    }

    public RecommendHolder createHolder(ViewGroup parent, int viewType)
    {
        // Types 0, 1 and 2 map to the _l, _c and _r layouts, so each cell is inflated with the
        // layout for its column.
        int layout = viewType==0? R.layout.item_template_theme_l:viewType==1?R.layout.item_template_theme_c: R.layout.item_template_theme_r;
        return new RecommendHolder(LayoutInflater.from(context).inflate(layout,parent,false));
    }

    public void bindHolder(RecommendHolder holder, int position)
    {
        Template template = templates.get(position);
        ImageLoader.loadRoundedVerticalImage(context,holder.cover,template.coverUrl);
        holder.name.setText(template.name);
        holder.useCount.setText(template.usedCount);

        // The tap opens the preview URL of the template bound here, with the share option switched
        // on.
        holder.itemView.setOnClickListener(v -> ActivityLauncher.start(context, WebActivity.class, WebActivity.buildArguments(WebData.newInstance(template.previewUrl).setShowShare(true))));
    }

    public class RecommendHolder extends RecyclerView.ViewHolder{

        ImageView cover;
        TextView name;
        TextView useCount;
        public RecommendHolder(View view)
        {
            super(view);
            cover = view.findViewById(R.id.ivCover);
            name = view.findViewById(R.id.tvName);
            useCount = view.findViewById(R.id.tvUse);
        }
    }
}
