package com.soldalin.tushuo.ui.module.Home.adapter;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.soldalin.tushuo.model.HomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * vlayout's DelegateAdapter over the home sections, which it also keeps in their own type.
 */
public class MyDelegateAdapter extends DelegateAdapter {

    private final List<Adapter> adapters = new ArrayList<>();

    public MyDelegateAdapter(VirtualLayoutManager layoutManager) {
        super(layoutManager);
    }

    /**
     * Takes a list of MyDelegateAdapter.Adapter; the raw List overrides DelegateAdapter's, whose
     * setAdapters calls clear() first, so the list is kept after it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setAdapters(List adapters) {
        super.setAdapters(adapters);
        this.adapters.clear();
        this.adapters.addAll(adapters);
    }

    @Override
    public void clear() {
        adapters.clear();
        super.clear();
    }

    public List<Adapter> getAdapters() {
        return adapters;
    }

    /**
     * A home section. Sections override refresh, pause and resume; the fragment calls bindData,
     * onStart and onStop, which hand on to them.
     */
    public abstract static class Adapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

        public abstract LayoutHelper createLayoutHelper();

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return createLayoutHelper();
        }

        public void refresh(HomeItem item) {
        }

        public void pause() {
        }

        public void resume() {
        }

        public void bindData(HomeItem item) {
            refresh(item);
        }

        public void onStart() {
            resume();
        }

        public void onStop() {
            pause();
        }
    }
}
