/*
 * Shows templates as a three-column grid inside the base list screen, loaded page by page through
 * TemplateListPresent. filterTemplates chooses the category: it stores the type on the presenter
 * and then forces a reload, so the order of those two calls matters. Tapping a cell opens the
 * template's preview page in WebActivity with sharing turned on.
 */
package com.soldalin.tushuo.ui.module.Home;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.Template;
import com.soldalin.tushuo.model.TemplateType;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.listgroup.CommonAdapter;
import com.soldalin.tushuo.ui.listgroup.LoadingConfig;
import com.soldalin.tushuo.ui.listgroup.base.BaseListFragment;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.ImageLoader;

import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(TemplateListPresent.class)
public class TemplateListFragment extends BaseListFragment<Template,
        TemplateListPresent> {


    @Override
    public int getLayoutRes() {
        return R.layout.activity_base_list;
    }



    @Override
    public int getStubId(LoadingConfig config) {
        return R.id.vContent;
    }

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    public void onRecyclerViewReady(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // setPadding takes pixels, so the grid gets 18 px on its left and right edges.
        recyclerView.setPadding(18, 0, 18, 0);
    }

    @Override
    public RecyclerView.Adapter createAdapter(RecyclerView recyclerView, List<Template> data) {
        // Each cell binds the cover image, name and usage count of the Template at its position.
        return new CommonAdapter<Template>(getContext(),
                R.layout.item_template_theme, data) {
            @Override
            protected void convertItem(ViewHolder holder, Template item, int position) {
                ImageLoader.loadRoundedVerticalImage(context, holder.getView(R.id.ivCover),
                        item.coverUrl);
                holder.setText(R.id.tvName, item.name);
                holder.setText(R.id.tvUse, item.usedCount);

                holder.itemView.setOnClickListener((v -> {
                    ActivityLauncher.start(context, WebActivity.class,
                            WebActivity.buildArguments(WebData.newInstance(
                                    item.previewUrl).setShowShare(true)));
                }));

            }
        };
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initData(Bundle extras) {
    }

    /**
     * The type is set first so that the reload's requestPage already sees it.
     */
    public void filterTemplates(TemplateType templateType) {
        getPresenter().setTemplateType(templateType);
        loadData(true);
    }
}
