/*
 * Presenter for TuShuoSettingActivity. It reads the TuShuoSet passed in the intent, loads the
 * matching production for display, and saves the user's edits through ApiRepository. handleIntent
 * (or a state restore) must run before loadProduction, which reads mTuShuoSet's id and all.
 * Results go to the attached activity through deliverFirst, and each subscription is handed to
 * add.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.util.SerializableBundler;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.TuShuoSet;
import com.soldalin.tushuo.model.event.FinishEvent;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.ui.loading.LoadingView;

import javax.inject.Inject;

import icepick.State;

import org.greenrobot.eventbus.EventBus;

public class TuShuoSettingPresent extends BasePresent<TuShuoSettingActivity> {

    @Inject
    ApiRepository api;

    /**
     * Written to and read from saved state by the Icepick companion class, so the set is kept
     * across a save and restore of the presenter.
     */
    @State(SerializableBundler.class)
    TuShuoSet mTuShuoSet;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    @Override
    public void handleIntent(Bundle bundle) {
        // The caller must put the set under the key tuShuoSet.
        mTuShuoSet = (TuShuoSet) bundle.getSerializable("tuShuoSet");
    }

    public void loadProduction(LoadingView loadingView) {
        // Loading shows before the request. On success the same view switches to content; on
        // failure it shows the error.
        loadingView.showLoading();
        add(api.getProduction(mTuShuoSet.id, mTuShuoSet.all)
                .compose(this.deliverFirst())
                .subscribe(getSubscribe((activity, response) -> {
                    loadingView.showContent();
                    // bindProduction reads activity.mProduction, so this assignment has to come
                    // first.
                    activity.mProduction = response.data;
                    activity.bindProduction();
                }, (activity, error) -> loadingView.showError(error))));
    }

    /**
     * Both callbacks close the activity's loading dialog, which this method does not open. The
     * success path also writes into activity.mProduction, so loadProduction must have filled it
     * earlier.
     */
    public void saveProduction(String productID, String name, String coverUrl, String describe) {

        add(api.createProduction(productID, name, coverUrl, describe)
                .compose(this.deliverFirst())
                .subscribe(getSubscribe((activity, response) -> {
                    activity.closeLoadingDialog();
                    // The local production is updated from the arguments, not from the response,
                    // so the result intent carries the values the user entered.
                    activity.mProduction.name = name;
                    activity.mProduction.coverUrl = coverUrl;
                    activity.mProduction.describe = describe;
                    activity.setResult(Activity.RESULT_OK, MyTuShuoActivity.buildIntent(activity.mProduction));
                    // Details open only when the screen was reached from a non-empty source and
                    // the server returned a details URL.
                    if(!TextUtils.isEmpty(activity.fromSource) && response.data != null
                            && !TextUtils.isEmpty(response.data.detailsUrl)){
                        activity.openProductionDetails(response.data);
                    }
                    ToastUtils.showToast(R.string.tip_save_production_success);
                    // Posted with fromSource, which may be empty when no source was set, before
                    // this activity finishes.
                    EventBus.getDefault().post(new FinishEvent(activity.fromSource));
                    activity.finish();
                }, (activity, e) -> {
                    activity.closeLoadingDialog();
                    ToastUtils.showApiError(e);
                })));
    }
}
