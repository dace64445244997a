/*
 * Builds the fragment's view once and caches it. onCreateView gets the content view from the
 * subclass and lets it configure the title bar and status-bar style. It may wrap the content in a
 * vertical layout holding a status-bar spacer and a toolbar, then calls initViews, initData and
 * bindEvents in that order. The loading dialog's visibility is mirrored into the presenter so a
 * rebuilt view can show it again. The click helpers throttle taps and tie the streams to the
 * fragment lifecycle.
 */
package com.soldalin.tushuo.ui.base;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.reactivex.Observable;

import com.jakewharton.rxbinding2.view.RxView;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.dialog.ProgressDialog;
import com.soldalin.tushuo.ui.titlebar.TitleBarInflater;

import java.util.concurrent.TimeUnit;

public abstract class BaseFragment<P extends BasePresent> extends BaseNucleusSupportFragment<P> {


    private ProgressDialog loadingDialog;
    private Toolbar toolbar;
    private View statusBarView;
    private TitleBarInflater titleBar;

    /**
     * Title-bar settings from the ui.titlebar package; the unqualified TitleBarConfig used below
     * is a separate class in this package that sets the status-bar style and colour.
     */
    private com.soldalin.tushuo.ui.titlebar.TitleBarConfig toolbarHelper;
    protected abstract void bindEvents();
    protected abstract void initData(Bundle savedInstanceState);

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hierarchy is built only on the first call; later calls on the same instance return
        // the cached view without repeating setup.
        if (rootView == null){
            rootView = createView(container, inflater);
            //初始化toolbar
            toolbarHelper = new com.soldalin.tushuo.ui.titlebar.TitleBarConfig(getActivity().getApplicationContext());
            setupToolbarHelper(toolbarHelper);

            //初始化title bar 内容
            titleBar = new TitleBarInflater();
            titleBar.show(getActivity(), container, toolbarHelper);

            //初始化排版 config
            TitleBarConfig layoutConfig = new TitleBarConfig();
            configureTitleBar(layoutConfig);
            // The content is wrapped when a status-bar style is set or when the title bar produced
            // a view; with the defaults and no title view, rootView stays the bare content.
            if (layoutConfig.getStyle() != TitleBarConfig.TitleBarStyle.NULL || titleBar.getView() != null) {
                buildLayout(layoutConfig, toolbarHelper);
            }
            initViews(rootView);
            initData(savedInstanceState);
            bindEvents();
            // The presenter can keep the dialog flag across view recreation, so a dialog recorded
            // as shown is shown again here.
            if (getPresenter() !=null && getPresenter().isLoadingDialog()){
                showLoadingDialog();
            }
        }

        return rootView;
    }

    protected abstract View createView(ViewGroup container, LayoutInflater inflater);

    /**
     * Inflates the wrapper with no parent, adds the spacer at index 0 with the status-bar height,
     * then appends the content after the toolbar. rootView is replaced by the wrapper, so
     * initViews and findView see the wrapper.
     */
    private void buildLayout(TitleBarConfig config, com.soldalin.tushuo.ui.titlebar.TitleBarConfig titleBarConfig){
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_base, null);
        if (config.getStyle() != TitleBarConfig.TitleBarStyle.NULL){
            statusBarView = new View(getContext());
            statusBarView.setBackgroundResource(config.getColor());
            layout.addView(statusBarView, 0,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            BaseLayoutFactory.getStatusBarHeight(getContext())));
        }
        toolbar = layout.findViewById(R.id.toolbar);

        if (titleBar.getView() != null){
            // A background of 0 means no colour resource, so the toolbar keeps the layout's own
            // background.
            if (titleBarConfig.getBackgroundColor() != 0){
                toolbar.setBackgroundResource(titleBarConfig.getBackgroundColor());
            }
            toolbar.addView(titleBar.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            toolbar.setVisibility(View.GONE);
        }
        if (rootView != null){
            layout.addView(rootView);
        }
        rootView = layout;
    }


    protected abstract void initViews(View view);

    /**
     * Does nothing when no wrapper was built, because toolbar is then null.
     */
    public void setToolbarVisibility(int visibility){
        if (toolbar != null){
            toolbar.setVisibility(visibility);
        }
    }


    public void setupToolbarHelper(com.soldalin.tushuo.ui.titlebar.TitleBarConfig helper) {

    }

    /**
     * Default: no status-bar spacer and a white colour; subclasses override this to change the
     * style.
     */
    protected void configureTitleBar(TitleBarConfig config){
        config.setStyle(TitleBarConfig.TitleBarStyle.NULL);
        config.setColor(R.color.white);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toolbar = null;
        if (toolbarHelper != null) {
            toolbarHelper.reset();
            toolbarHelper = null;
        }

        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
        loadingDialog = null;

    }

    public void showLoadingDialog() {
        showDialog(null, false);
    }

    /**
     * Reuses an existing dialog and only updates its message. isCancelable matters only when the
     * dialog is first created with a non-empty message. Exceptions are printed and swallowed, so
     * the return value can be null.
     */
    public ProgressDialog showDialog(String msg, boolean isCancelable) {
        try {
            if (loadingDialog == null) {

                if (TextUtils.isEmpty(msg)) {
                    loadingDialog = ProgressDialog.createAndShow(getActivity());
                } else {
                    loadingDialog = ProgressDialog.createAndShowCancelable(getActivity(), isCancelable);
                }
            }
            loadingDialog.setMessage(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            //把loadingDialog的状态记录到presenter中
            setLoadingDialogState(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    private void setLoadingDialogState(boolean isShowing) {
        if (getPresenter() != null) {
            getPresenter().setLoadingDialog(isShowing);
        }
    }

    /**
     * Searches rootView, so this works only after onCreateView has run.
     */
    public <T extends View> T findView(int id) {
        return findChildView(rootView, id);
    }

    public <T extends View> T findChildView(View rootView, int id) {
        return rootView.findViewById(id);
    }

    public Observable<Object> clicksOf(int id) {
        return clickStream(findView(id));
    }

    /**
     * throttleFirst lets the first click through and drops further clicks for 500 ms.
     * bindToLifecycle ends the stream at the matching lifecycle event.
     */
    public Observable<Object> clickStream(View view) {
        return RxView
                .clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle());
    }

    public void setDoubleClickListener(View view, View.OnClickListener listener) {
        // Holds the times of the last two clicks. Example: clicks at 1000 and 1300 give [1000,
        // 1300], and 1000 >= 1300 - 500 fires the listener. A later click at 2000 gives [1300,
        // 2000], and 1300 < 1500, so nothing fires.
        final long[] clickTimes = new long[2];
        view.setOnClickListener(v -> {
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);     //每次点击是将所有的数据左移一位
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();      //将最后一位置为此次点击的时间
            //两次点击间隔不超过500毫秒时才回调
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - 500)) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

}
