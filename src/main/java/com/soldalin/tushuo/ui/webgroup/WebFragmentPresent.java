package com.soldalin.tushuo.ui.webgroup;

import android.support.v4.app.Fragment;

import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.ui.base.BasePresent;

/**
 * Presenter for a web page hosted in a fragment; it has nothing injected.
 */
public class WebFragmentPresent extends BasePresent<Fragment> {

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }
}
