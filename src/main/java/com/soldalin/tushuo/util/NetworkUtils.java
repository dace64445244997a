/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, using
 * the app-wide context from AppContext. observeNetwork turns the availability check into an
 * Observable that emits true or fails with NoNetworkException.
 */
package com.soldalin.tushuo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.Observable;

import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.network.exception.NoNetworkException;

public class NetworkUtils {

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network means offline, so a null result yields false.
        if (activeNetwork != null) {
            return activeNetwork.isAvailable();
        }
        return false;
    }

    /**
     * 检查网络是否可用,不可用时发出错误
     */
    public static Observable<Boolean> observeNetwork() {
        // Observable.just evaluates its argument immediately, so availability is checked when
        // observeNetwork is called, not each time someone subscribes.
        return Observable.just(NetworkUtils.isNetworkAvailable()).flatMap(connect -> {
            if (connect) {
                return Observable.just(true);
            } else {
                return Observable.error(new NoNetworkException());
            }
        });
    }

    /**
     * 是否连接的是WIFI
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the type of the active network is compared, so true means the active network is
        // Wi-Fi; isAvailable is not checked here.
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }
}
