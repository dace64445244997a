/*
 * Lists the user's productions as a time-grouped list built on BaseListActivity and
 * MyTuShuoAdapter, with an action sheet per production for edit, settings, copy, delete and
 * export. Edit opens the production's edit URL in WebActivity; copy and delete show a loading
 * dialog and go through MyTuShuoPresent. Settings opens TuShuoSettingActivity with request code
 * 17. On an OK result, that row's production is replaced with the one returned under the
 * production extra. An empty list posts CreateTemplateEvent and closes the screen.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.ProductionComponent;
import com.soldalin.tushuo.model.event.CreateTemplateEvent;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.dialog.BottomDialogBuilder;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.listgroup.LoadingConfig;
import com.soldalin.tushuo.ui.listgroup.base.BaseListActivity;
import com.soldalin.tushuo.ui.loading.LoadingCallback;
import com.soldalin.tushuo.ui.loading.SimpleLoadingCallback;
import com.soldalin.tushuo.ui.module.video.ExportActivity;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.NetworkUtils;
import com.soldalin.tushuo.util.PermissionUtils;
import com.soldalin.tushuo.util.ToastUtils;

import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(MyTuShuoPresent.class)
public class MyTuShuoActivity extends BaseListActivity<ProductionComponent, MyTuShuoPresent> {


    /**
     * Row of the production whose settings were opened, saved before launch because
     * onActivityResult does not carry it.
     */
    private int clickedPosition;
    private MyTuShuoAdapter productionAdapter;

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config
                .setStyle(TitleBarImageStringString.create())
                .setTitleRes(R.string.title_my_tushuo);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_base_list, parent, false);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public int getStubId(LoadingConfig config) {
        return R.id.vContent;
    }

    @Override
    public RecyclerView.Adapter createAdapter(RecyclerView recyclerView, List<ProductionComponent> data) {

        // Kept in productionAdapter so handleEditResult can patch the list in place.
        return productionAdapter = new MyTuShuoAdapter(this, data) {
            @Override
            public void onProductionAction(final Production model, final int position) {
                BottomDialogBuilder.create(MyTuShuoActivity.this)
                        .addItem(R.string.tushuo_edit, v -> {
                            // Edit opens model.editUrl, while tapping a row in the adapter opens
                            // detailsUrl.
                            ActivityLauncher.start(context, WebActivity.class,
                                    WebActivity.buildArguments(WebData.newInstance(model.editUrl)
                                            .setProductID(model.id).setCoverUrl(model.coverUrl).setShowShare(true)));
                        })
                        .addItem(R.string.tushuo_setting, v -> {
                            MyTuShuoActivity.this.clickedPosition = position;
                            // Request code 17 must match the check in onActivityResult, or the
                            // edited production is never applied.
                            ActivityLauncher.start(context, TuShuoSettingActivity.class,
                                    TuShuoSettingActivity.createArgs(model), 17);
                        })
                        .addItem(R.string.tushuo_copy, v -> {
                            MyTuShuoActivity.this.showLoadingDialog();
                            getPresenter().copyProduction(model.id);
                        })
                        .addItem(R.string.tushuo_del, v -> {
                            // The delete call is on the cancel button, labelled dialog_work_del;
                            // the sure button, labelled dialog_no_del, has no listener here.
                            RemindDialogBuilder.create(context)
                                    .setMessage(getString(R.string.dialog_production_del))
                                    .setSureText(R.string.dialog_no_del)
                                    .setCancelText(R.string.dialog_work_del)
                                    .setCancelListener(cancelView -> {
                                        MyTuShuoActivity.this.showLoadingDialog();
                                        getPresenter().removeProduction(model.id, position);
                                    })
                                    .buildDouble().show();
                        })
                        .addItem(R.string.tushuo_export, v -> {
                            exportProduction(model);
                        })
                        .build()
                        .show();
            }
        };
    }


    /**
     * Export first needs a network, then storage permission; without a network it toasts and
     * returns before asking for permission.
     */
    private void exportProduction(final Production model) {

        if(!NetworkUtils.isNetworkAvailable()){
            ToastUtils.showToast(R.string.error_no_network);
            return ;
        }

        PermissionUtils.requestReadWriteStorage(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSucceed(List<String> data) {
                // Read and write access are checked again even after success, and if either is
                // missing the flow falls to onFailed.
                if (com.yanzhenjie.permission.AndPermission.hasPermissions(MyTuShuoActivity.this,
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    //一定要具有写权限
                    ActivityLauncher.start(MyTuShuoActivity.this, ExportActivity.class,
                            ExportActivity.build(model.id, model.coverUrl));
                } else {
                    onFailed(data);
                }
            }

            @Override
            public void onFailed(List<String> data) {
                // The settings dialog appears only for permissions that are permanently denied; an
                // ordinary denial shows nothing.
                if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(MyTuShuoActivity.this, data)) {
                    PermissionUtils.showStoragePermissionDialog(false, MyTuShuoActivity.this);
                }
            }
        });
    }


    @Override
    public LoadingCallback getLoadingCallback() {
        // The empty-state action posts CreateTemplateEvent tagged with this class's simple name
        // and closes this screen; retry reloads through loadData(true).
        return new SimpleLoadingCallback(){
            @Override
            public void onEmptyAction() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CreateTemplateEvent(MyTuShuoActivity.class.getSimpleName()));
                finish();
            }

            @Override
            public void onRetry() {
                loadData(true);
            }
        };
    }

    /**
     * Puts the model under the production key, the same key handleEditResult reads back.
     */
    public static Intent buildIntent(Production model) {
        return new Intent().putExtra("production", model);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 17 with RESULT_OK is handled, so a cancelled settings screen leaves the list
        // unchanged.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            handleEditResult(data, clickedPosition);
        }
    }

    /**
     * Replaces only the production inside the existing component at position and redraws that
     * single item. It does nothing when no intent or no production extra comes back, or when the
     * list is null or empty.
     */
    private void handleEditResult(Intent data, int position) {
        Production updatedModel = null;
        if (data != null) {
            updatedModel = (Production) data.getSerializableExtra("production");
        }
        if (!(productionAdapter.getData() == null || productionAdapter.getData().isEmpty() || updatedModel == null)) {
            productionAdapter.getData().get(position).production = updatedModel;
            onItemsChanged(position, 1);
        }
    }
}
