/*
 * Drives a Nucleus presenter through a PresenterLifecycleDelegate whose presenter class is
 * resolved by reflection from the fragment class. onCreate restores Icepick fields and merges the
 * fragment arguments into the saved presenter state, so the presenter receives them when it is
 * created. The view is attached in onResume and dropped in onPause. onDestroy destroys the
 * presenter unless the activity is changing configuration.
 */
package com.soldalin.tushuo.ui.base;

import android.os.Bundle;

import com.trello.rxlifecycle2.components.support.RxFragment;

import icepick.Icepick;

import nucleus5.presenter.Presenter;
import nucleus5.view.PresenterLifecycleDelegate;

public class BaseNucleusSupportFragment<P extends Presenter> extends RxFragment {

    private PresenterLifecycleDelegate<P> presenterHolder;
    private Bundle presenterArgs;

    public BaseNucleusSupportFragment() {
        // Uses the concrete subclass's class, so each subclass gets its own presenter type.
        presenterHolder = new PresenterLifecycleDelegate<>(nucleus5.factory.ReflectionPresenterFactory.fromViewClass(getClass()));
    }

    public P getPresenter() {
        return presenterHolder.getPresenter();
    }

    /**
     * Hook called with the arguments during onCreate whenever arguments exist; empty by default.
     */
    public void onPresenterArgs(Bundle arguments) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自动参数保存和异常恢复
        Icepick.restoreInstanceState(this, savedInstanceState);
        // The result is null only when there is neither saved state nor arguments; then the
        // delegate is not restored.
        Bundle presenterState = restorePresenterState(savedInstanceState);
        if (presenterState != null) {
            presenterHolder.onRestoreInstanceState(presenterState.getBundle("presenter_state"));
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
            // Nests the arguments under "presenter_state" → "presenter" → BUNDLE_KEY_PRESENT,
            // which is where BasePresent.onCreate looks them up.
            presenterBundle.putBundle(BasePresent.BUNDLE_KEY_PRESENT, presenterArgs);
            presenterState.putBundle("presenter", presenterBundle);
            savedState.putBundle("presenter_state", presenterState);
            onPresenterArgs(presenterArgs);
        }
        return savedState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 自动参数保存和异常恢复
        Icepick.saveInstanceState(this, outState);
        // 当前Presenter需要保存的状态
        outState.putBundle("presenter_state", presenterHolder.onSaveInstanceState());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterHolder.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenterHolder.onDropView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 不是配置变更引起的销毁时，同时销毁Presenter
        presenterHolder.onDestroy(!getActivity().isChangingConfigurations());
    }

}
