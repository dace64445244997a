package com.soldalin.tushuo.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.dialog.ProgressDialog;
import com.soldalin.tushuo.ui.titlebar.TitleBarInflater;

import icepick.Icepick;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import nucleus5.factory.ReflectionPresenterFactory;
import nucleus5.view.PresenterLifecycleDelegate;

/**
 * The activity twin of BaseFragment and BaseNucleusSupportFragment. onCreate runs handleIntent,
 * getActivityContentView, the status and title bar wrapping, then initView, initData and
 * setListener.
 */
public abstract class BaseActivity<P extends BasePresent> extends BaseAutoLayoutActivity {

    private static final String PRESENTER_STATE_KEY = "presenter_state";

    private final PresenterLifecycleDelegate<P> presenterDelegate =
            new PresenterLifecycleDelegate<>(ReflectionPresenterFactory.<P>fromViewClass(getClass()));

    private ProgressDialog loadingDialog;

    protected abstract View getActivityContentView(ViewGroup parent, LayoutInflater inflater);

    protected abstract void initView(Bundle savedInstanceState, View contentView);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void setListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        handleIntent(extras != null ? extras : new Bundle());
        // Restored after handleIntent, so state kept across recreation wins over the extras.
        Icepick.restoreInstanceState(this, savedInstanceState);
        presenterDelegate.onRestoreInstanceState(putPresenterArgs(savedInstanceState, extras)
                .getBundle(PRESENTER_STATE_KEY));

        ViewGroup parent = findViewById(android.R.id.content);
        View contentView = getActivityContentView(parent, getLayoutInflater());

        com.soldalin.tushuo.ui.titlebar.TitleBarConfig titleBarConfig =
                new com.soldalin.tushuo.ui.titlebar.TitleBarConfig(this);
        initTitleBar(titleBarConfig);
        TitleBarInflater titleBar = new TitleBarInflater();
        titleBar.show(this, parent, titleBarConfig);

        TitleBarConfig statusBarConfig = new TitleBarConfig();
        initStatusBar(statusBarConfig);
        // As in BaseFragment, the title bar config's background color goes to the toolbar.
        setContentView(BaseLayoutFactory.createLayout(this, contentView, titleBar.getView(),
                statusBarConfig, titleBarConfig.getBackgroundColor()));

        initView(savedInstanceState, contentView);
        initData(savedInstanceState);
        setListener();
        // The presenter keeps the dialog state, so a dialog recorded as showing is shown again
        // on a recreated screen.
        if (getPresenter() != null && getPresenter().isLoadingDialog()) {
            showLoadingDialog();
        }
    }

    /**
     * Puts the intent extras into the presenter state under presenter_state, presenter and
     * BUNDLE_KEY_PRESENT, where BasePresent.onCreate hands them to handleIntent.
     */
    private Bundle putPresenterArgs(Bundle savedState, Bundle extras) {
        if (savedState == null) {
            savedState = new Bundle();
        }
        if (extras != null) {
            Bundle presenterState = savedState.getBundle(PRESENTER_STATE_KEY);
            if (presenterState == null) {
                presenterState = new Bundle();
            }
            Bundle presenterBundle = presenterState.getBundle("presenter");
            if (presenterBundle == null) {
                presenterBundle = new Bundle();
            }
            presenterBundle.putBundle(BasePresent.BUNDLE_KEY_PRESENT, extras);
            presenterState.putBundle("presenter", presenterBundle);
            savedState.putBundle(PRESENTER_STATE_KEY, presenterState);
        }
        return savedState;
    }

    /**
     * Receives the intent extras, or an empty bundle when there are none.
     */
    public void handleIntent(Bundle extras) {
    }

    public void initStatusBar(TitleBarConfig config) {
        config.setColor(R.color.white);
    }

    /**
     * No style means no title bar.
     */
    protected void initTitleBar(com.soldalin.tushuo.ui.titlebar.TitleBarConfig config) {
    }

    public P getPresenter() {
        return presenterDelegate.getPresenter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
        outState.putBundle(PRESENTER_STATE_KEY, presenterDelegate.onSaveInstanceState());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenterDelegate.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenterDelegate.onDropView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The presenter outlives a configuration change and is destroyed otherwise.
        presenterDelegate.onDestroy(!isChangingConfigurations());
    }

    public void showLoadingDialog() {
        showDialog(null, false);
    }

    public ProgressDialog showDialog(String msg, boolean isCancelable) {
        try {
            if (loadingDialog == null) {
                if (TextUtils.isEmpty(msg)) {
                    loadingDialog = ProgressDialog.createAndShow(this);
                } else {
                    loadingDialog = ProgressDialog.createAndShowCancelable(this, isCancelable);
                }
            }
            loadingDialog.setMessage(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            setLoadingDialogState(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        setLoadingDialogState(false);
    }

    private void setLoadingDialogState(boolean isShowing) {
        if (getPresenter() != null) {
            getPresenter().setLoadingDialog(isShowing);
        }
    }

    public Observable<Object> clicks(int viewId) {
        return clicks(findViewById(viewId));
    }

    /**
     * Only the first click in each 500 ms window passes, and the stream ends with the activity.
     */
    public Observable<Object> clicks(View view) {
        return RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle());
    }
}
