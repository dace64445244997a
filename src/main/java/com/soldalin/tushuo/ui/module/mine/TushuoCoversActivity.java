/*
 * Shows a four-column grid of cover images, lets the user pick one, and returns its URL to the
 * calling screen. It listens on EventBus for GalleryEvents tagged with this class's simple name
 * and passes those picked images to TushuoCoversPresent for upload. The presenter then reloads the
 * list. TuShuoCoversAdapter holds the current selection, and its onSelectionChanged hook refreshes
 * the old and new grid cells. EventBus registration happens when the content view is inflated and
 * is undone in onDestroy.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.model.TuShuoCover;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.ui.listgroup.LoadingConfig;
import com.soldalin.tushuo.ui.listgroup.base.BaseListActivity;

import java.util.List;

import nucleus5.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresPresenter(TushuoCoversPresent.class)
public class TushuoCoversActivity extends BaseListActivity<TuShuoCover, TushuoCoversPresent> {
    @Override
    protected void initTitleBar(TitleBarConfig titleBarConfig) {
        titleBarConfig.setStyle(TitleBarImageStringString.create())
                .setTitleRes(R.string.tushuo_cover_choose);
    }

    @Override
    protected View getActivityContentView(ViewGroup rootView, LayoutInflater inflater) {
        // Paired with unregister in onDestroy, so this activity gets GalleryEvents only while it
        // exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_tushuo_covers, rootView, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public int getStubId(LoadingConfig config) {
        config.setEnabledFlags(false, true);
        // Loading and empty states are drawn inside this view.
        return R.id.vContent;
    }

    @Override
    public void onRecyclerViewReady(RecyclerView recyclerView) {
        // Four covers per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public RecyclerView.Adapter createAdapter(RecyclerView recyclerView, List<TuShuoCover> items) {
        // Kept in a field so the confirm button can read selectedPosition.
        coversAdapter = new TuShuoCoversAdapter(this, items) {
            @Override
            protected void onSelectionChanged(int lastSelectedPosition, int curSelectPosition) {
                // -1 means nothing was selected before, so only the new cell needs redrawing. For
                // example, moving from 2 to 5 refreshes cells 2 and 5, while a first pick at 3
                // refreshes only cell 3.
                if (lastSelectedPosition != -1){
                    TushuoCoversActivity.this.onItemsChanged(lastSelectedPosition, 1);
                }
                TushuoCoversActivity.this.onItemsChanged(curSelectPosition, 1);
            }
        };
        return coversAdapter;
    }


    private TuShuoCoversAdapter coversAdapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGalleryEvent(GalleryEvent event){
        // Every subscriber gets each GalleryEvent, so the extra-data tag filters out results meant
        // for other screens.
        if(event != null && event.isExtraData(TushuoCoversActivity.class.getSimpleName())){
            // The presenter closes this dialog in both the success and error callbacks of the
            // upload.
            showLoadingDialog();
            getPresenter().uploadCovers(event.data);
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        clicks(R.id.tvFromPhone).subscribe(o -> {
            // Tags the gallery launch with this class's simple name, which is the value
            // onGalleryEvent checks for.
            ActivityLauncher.launch(this, TushuoCoversActivity.class.getSimpleName(), 0);
        });
        clicks(R.id.tvSure).subscribe(o -> {
            // Ignores the tap until the list has loaded and a cover is selected. Without these
            // checks, get() would fail on an empty list or on index -1.
            if(getPresenter().getItems() == null || getPresenter().getItems().isEmpty()){
                return;
            }
            if(coversAdapter == null || coversAdapter.selectedPosition == -1){
                return;
            }

            TuShuoCover cover = getPresenter().getItems().get(coversAdapter.selectedPosition);
            // Only the chosen cover's URL goes back, packaged by
            // TuShuoSettingActivity.createCoverResult.
            setResult(Activity.RESULT_OK, TuShuoSettingActivity.createCoverResult(cover.url));
            finish();
        });
    }
}
