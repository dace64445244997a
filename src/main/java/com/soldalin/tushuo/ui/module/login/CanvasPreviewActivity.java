/*
 * Shows a preview of an exported production. On creation it reads the product ID from the intent
 * or restored state, shows a loading dialog and asks the presenter to fetch the export data. The
 * presenter then calls back into addPreviewView, which fills the content container with a GL view
 * fed the product data.
 */
package com.soldalin.tushuo.ui.module.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.ui.base.BaseActivity;

import icepick.State;

import nucleus5.factory.RequiresPresenter;

import org.cocos2dx.lib.Cocos2dxHelper;

@RequiresPresenter(CanvasPreviewPresent.class)
public class CanvasPreviewActivity extends BaseActivity<CanvasPreviewPresent> {

    @State
    String productID;
    @State
    String coverUrl;
    private ViewGroup contentContainer;

    @Override
    public void handleIntent(Bundle bundle) {
        productID = bundle.getString("productID");
        coverUrl = bundle.getString("coverUrl");
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        // The Cocos2dx helper is set up with this activity before the layout is inflated, and so
        // before any GL preview view exists.
        Cocos2dxHelper.init(this);
        return inflater.inflate(R.layout.activity_canvas, parent, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        contentContainer = findViewById(R.id.llContent);
    }

    public void addPreviewView(ExportData data) {
        MyGLTexureView view = new MyGLTexureView(this);
        view.setData(data.productData);
        contentContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showLoadingDialog();
        getPresenter().loadExportData(productID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process, not just this screen, once the activity is destroyed.
        System.exit(0);
    }
}
