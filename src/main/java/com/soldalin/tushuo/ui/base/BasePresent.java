/*
 * Base presenter that restores Icepick fields, injects dependencies from the app component, and
 * passes fragment arguments found under BUNDLE_KEY_PRESENT to handleIntent. It also keeps the
 * loading-dialog flag that the fragment reads when building its view. Its restartable and delivery
 * helpers route every error to the view as an ApiException.
 */
package com.soldalin.tushuo.ui.base;

import android.os.Bundle;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.util.ToastUtils;

import icepick.Icepick;

import nucleus5.presenter.RxPresenter;
import nucleus5.presenter.delivery.Delivery;

/**
 * 必须重写：inject 方法
 * */
public abstract class BasePresent<View> extends RxPresenter<View> {

    public static final String BUNDLE_KEY_PRESENT = "my_data_presenter";

    /**
     * Written by the fragment whenever it shows the loading dialog; read back when a new view is
     * built.
     */
    private boolean isLoadingDialog = false;


    public abstract void inject(AppComponent appComponent);


    public boolean isLoadingDialog() {
        return isLoadingDialog;
    }

    public void setLoadingDialog(boolean loadingDialog) {
        isLoadingDialog = loadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        // RxPresenter's own restore runs only when the saved state holds its list of requested
        // restartables, stored under its class name plus "#requested".
        if (savedState != null && savedState.getIntegerArrayList(RxPresenter.class.getName() + "#requested") != null) {
            super.onCreate(savedState);
        }
        Icepick.restoreInstanceState(this, savedState);

        // Injection runs before handleIntent, so handleIntent can use injected fields.
        inject(AppContext.getInstance().getAppComponent());

        if (savedState != null && savedState.getBundle(BUNDLE_KEY_PRESENT) != null) {
            Bundle presenterBundle = savedState.getBundle(BUNDLE_KEY_PRESENT);
            handleIntent(presenterBundle);
        }
    }

    /**
     * Hook for the fragment arguments; empty by default.
     */
    public void handleIntent(Bundle bundle) {
    }


    @Override
    protected void onSave(Bundle state) {
        super.onSave(state);
        Icepick.saveInstanceState(this, state);
    }


    /**
     * Like restartableFirst, but the error callback goes through handleError and receives an
     * ApiException.
     */
    public <T> void restartableMyFirst(int id, nucleus5.presenter.Factory<Observable<T>> observableFactory,
                                       final BiConsumer<View, T> onNext,
                                       final BiConsumer<View, ApiException> onError) {
        super.restartableFirst(id, observableFactory, onNext, (view, throwable) -> handleError(onError, view, throwable));
    }

    //将结果和错误分发给视图的回调
    public <T> Consumer<Delivery<View, T>> getSubscribe(final BiConsumer<View, T> onNext,
                                          final BiConsumer<View, ApiException> onError) {
        return delivery -> delivery.split(onNext,
                (view, throwable) -> handleError(onError, view, throwable));
    }

    /**
     * Code 1001 shows the message as a toast and is still forwarded to onError. Other API codes
     * are forwarded silently. Any other throwable is printed and wrapped as code -1 with its
     * toString as the message.
     */
    private void handleError(BiConsumer<View, ApiException> onError, View view, Throwable throwable) throws Exception {
        //自定义统一处理异常信息
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            switch (apiException.code) {
                case 1001:
                    ToastUtils.showToast(apiException.message);
                    break;
            }
            onError.accept(view, apiException);
        } else {
            throwable.printStackTrace();
            ApiException exception = new ApiException(-1, throwable.toString());
            onError.accept(view, exception);
        }
    }

}
