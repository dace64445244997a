package com.soldalin.tushuo.ui.base;

import android.os.Bundle;

import com.trello.rxlifecycle2.components.support.RxFragment;

import icepick.Icepick;

import nucleus5.presenter.b_2;
import nucleus5.view.c_2;

public class BaseNucleusSupportFragment<P extends b_2> extends RxFragment {

    private c_2<P> presenterHolder;
    private Bundle presenterArgs;

    public BaseNucleusSupportFragment() {
        // getClass() gives the concrete subclass, not this base class.
        presenterHolder = new c_2<>(nucleus5.a.c_2.a(getClass()));
    }

    public P getPresenter() {
        return presenterHolder.b();
    }

    public void onPresenterArgs(Bundle arguments) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自动参数保存和异常恢复
        Icepick.restoreInstanceState(this, savedInstanceState);
        Bundle presenterState = restorePresenterState(savedInstanceState);
        if (presenterState != null) {
            // This key must match the one written in onSaveInstanceState.
            presenterHolder.a(presenterState.getBundle("presenter_state"));
        }
    }

    /**
     * 把fragment的参数放入presenter的状态中，供presenter创建时读取
     */
    private Bundle restorePresenterState(Bundle savedState) {
        // Arguments are captured on the first call and reused afterwards.
        presenterArgs = presenterArgs != null ? presenterArgs : getArguments();
        if (presenterArgs != null) {
            if (savedState == null) {
                savedState = new Bundle();
            }
            Bundle presenterState = savedState.getBundle("presenter_state");
            if (presenterState == null) {
                presenterState = new Bundle();
            }
            Bundle presenterBundle = presenterState.getBundle("presenter");
            if (presenterBundle == null) {
                presenterBundle = new Bundle();
            }
            // Stored under presenter_state, then presenter, then BUNDLE_KEY_PRESENT, which is
            // where BasePresent.onCreate reads it. Entries already in these bundles are kept and
            // only this key is overwritten.
            presenterBundle.putBundle(BasePresent.BUNDLE_KEY_PRESENT, presenterArgs);
            presenterState.putBundle("presenter", presenterBundle);
            savedState.putBundle("presenter_state", presenterState);
            onPresenterArgs(presenterArgs);
        }
        // Without arguments savedState comes back unchanged, which is null on a first start. With
        // arguments it is never null.
        return savedState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 自动参数保存和异常恢复
        Icepick.saveInstanceState(this, outState);
        // 当前Presenter需要保存的状态
        outState.putBundle("presenter_state", presenterHolder.c());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterHolder.a(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenterHolder.d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 不是配置变更引起的销毁时，同时销毁Presenter
        presenterHolder.a(!getActivity().isChangingConfigurations());
    }

}
