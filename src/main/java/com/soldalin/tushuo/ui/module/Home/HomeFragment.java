/*
 * Shows the home screen as one vertically stacked list whose sections are built from HomeItem rows
 * delivered by HomePresent. initViews must run before the other methods, because it creates the
 * layout manager, the section adapter and the loading view that they all use. initData shows the
 * loading state and asks the presenter for data. showHomeItems then rebuilds every section and
 * swaps the loading view for the content, and updateRecommendTemplates later pushes fresh
 * templates into the recommendation sections only. Start and stop callbacks are forwarded to each
 * installed section.
 */
package com.soldalin.tushuo.ui.module.Home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.HomeItem;
import com.soldalin.tushuo.model.Template;
import com.soldalin.tushuo.ui.base.BaseFragment;
import com.soldalin.tushuo.ui.loading.LoadingView;
import com.soldalin.tushuo.ui.loading.RetryListener;
import com.soldalin.tushuo.ui.module.Home.adapter.MyDelegateAdapter;
import com.soldalin.tushuo.ui.module.Home.adapter.TabRecommendAdapter;
import com.soldalin.tushuo.ui.module.Home.adapter.TabTitleAdapter;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

/**
 * HomeFragment
 */
@RequiresPresenter(HomePresent.class)
public class HomeFragment extends BaseFragment<HomePresent> {

    /**
     * Switches the list between its loading, error and content states; HomePresent calls showError
     * on it directly when the home request fails.
     */
    protected LoadingView loadingHelper;

    private RecyclerView recyclerView;
    private MyDelegateAdapter adapter;

    @Override
    protected void configureTitleBar(com.soldalin.tushuo.ui.base.TitleBarConfig config) {
        super.configureTitleBar(config);
        config.setStyle(com.soldalin.tushuo.ui.base.TitleBarConfig.TitleBarStyle.BELOW_STATE_BAR);
        config.setColor(R.color.c_149EFF);
    }

    @Override
    public void setupToolbarHelper(TitleBarConfig toolbarHelper) {
        toolbarHelper.setStyle(TitleBarImageStringString.create())
                .setTitleRes(R.string.title_create_template)
                .setCenterTextColor(R.color.white)
                .setBackgroundColor(R.color.c_149EFF)
                .setLeftVisible(false);
    }

    @Override
    protected View createView(ViewGroup root, LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_home, root, false);
    }

    @Override
    protected void initViews(View root) {
        recyclerView = findView(R.id.recycleView);

        // The same layout manager is handed to MyDelegateAdapter below, so the list and the
        // adapter stay paired.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // Keeps up to 10 recycled views of view type 0 in a pool owned by this list.
        viewPool.setMaxRecycledViews(0, 10);


        //设置适配器
        adapter = new MyDelegateAdapter(layoutManager);

        // A retry from the error state repeats the initData sequence: show loading, then request
        // the home data again.
        loadingHelper = new LoadingView(recyclerView, new RetryListener() {
            @Override
            public void onRetry() {
                loadingHelper.showLoading();
                getPresenter().loadHome();
            }
        });
    }


    @Override
    protected void bindEvents() {

    }

    public void showHomeItems(List<HomeItem> items) {
        // A null or empty result leaves both the current sections and the loading state untouched,
        // so the screen keeps whatever it showed before.
        if (items != null && !items.isEmpty()) {
            if (adapter != null) {
                adapter.clear();
            }

            // One listener is shared by every section; a title's right-hand button reloads only
            // the recommended templates, which come back through updateRecommendTemplates.
            TabTitleAdapter.OnTitleClickListener rightClick = view -> {
                getPresenter().loadRecommendTemplates();
            };
            List<MyDelegateAdapter.Adapter> list = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                // Sections keep the order of items; AdapterFactory may return null for an item,
                // and such items are dropped.
                MyDelegateAdapter.Adapter section = AdapterFactory.createAdapter(getContext(), items.get(i), rightClick);
                if(section != null) {
                    list.add(section);
                }
            }
            // The field adapter is reattached with the full section list on every refresh.
            adapter.setAdapters(list);
            recyclerView.setAdapter(adapter);

            loadingHelper.showContent();
        }
    }

    public void updateRecommendTemplates(List<Template> recommendTemplates) {
        // Does nothing before the first showHomeItems call has installed sections.
        if (adapter.getAdapters() == null || adapter.getAdapters().isEmpty()) {
            return;
        }
        for (MyDelegateAdapter.Adapter delegate : adapter.getAdapters()) {
            if (delegate instanceof TabRecommendAdapter) {
                // Each recommendation section receives a new HomeItem of type TYPE_RECOMMEND that
                // holds only the new templates, so its other fields stay unset.
                HomeItem item = new HomeItem();
                item.templates = recommendTemplates;
                item.tId = HomeItem.TYPE_RECOMMEND;
                delegate.bindData(item);
            }
        }
    }

    @Override
    protected void initData(Bundle extras) {
        loadingHelper.showLoading();
        getPresenter().loadHome();
    }


    private void dispatchLifecycle(boolean isStart) {
        if (adapter.getAdapters() == null || adapter.getAdapters().isEmpty()) {
            return;
        }
        // When isStart is true each section gets onStart, otherwise onStop, in the adapter's
        // section order.
        for (MyDelegateAdapter.Adapter section :  adapter.getAdapters()) {
            if (isStart) {
                section.onStart();
            } else {
                section.onStop();
            }
        }

    }

    @Override
    public void onStart() {
        // Sections are started before the base fragment's own onStart and stopped before its
        // onStop.
        dispatchLifecycle(true);
        super.onStart();
    }

    @Override
    public void onStop() {

        dispatchLifecycle(false);

        super.onStop();
    }
}
