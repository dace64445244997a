/*
 * Hosts the three bottom tabs (found, create, mine) through a FragmentSwitcher and routes outside
 * requests into the app. These are a deep link that carries page data as JSON, a jumpMain extra
 * that picks a tab, and a push message saved before launch. The activity registers with EventBus
 * when its content view is built and unregisters in onDestroy; in between it hears template
 * creation, foreground push messages and hot-fix events. Back asks for confirmation while an
 * update downloads, and otherwise exits only on a second press within two seconds.
 */
package com.soldalin.tushuo.ui.module;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.manager.AppActivityManager;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.JumpMain;
import com.soldalin.tushuo.model.PushMessage;
import com.soldalin.tushuo.model.event.CreateTemplateEvent;
import com.soldalin.tushuo.model.event.HotFixEvent;
import com.soldalin.tushuo.model.web.NativePage;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.module.Home.HomeFragment;
import com.soldalin.tushuo.ui.module.mine.MineFragment;
import com.soldalin.tushuo.ui.module.mine.MyTuShuoActivity;
import com.soldalin.tushuo.ui.module.update.UpdateManager;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.FragmentSwitcher;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.log.Logger;

import nucleus5.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresPresenter(MainPresent.class)
public class MainActivity extends BaseActivity<MainPresent> {

    /**
     * Created in initView, then released and nulled in onDestroy.
     */
    private FragmentSwitcher fragmentSwitcher;

    /**
     * Found, create and mine tab labels, in the same order as the fragment indexes.
     */
    private TextView[] tabViews = new TextView[3];

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    private long lastBackPressTime = 0l;

    /**
     * The "jumpMain" key must match the one handleJumpIntent reads.
     */
    public static Bundle createArguments(JumpMain jumpMain) {
        return BundleBuilder.of("jumpMain", jumpMain).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        super.onCreate(savedInstanceState);

        // Both handlers run after super.onCreate, because handleJumpIntent calls selectTab, which
        // needs the fragmentSwitcher and tabViews set up in initView.
        handleSchemeIntent(getIntent());
        handleJumpIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent sent to the running activity goes through the same two handlers as the
        // first one.
        handleSchemeIntent(intent);
        handleJumpIntent(intent);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        // Registered here and unregistered in onDestroy, so the subscribers below run only while
        // the activity exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_main, parent, false);
    }

    @Override
    public void initStatusBar(TitleBarConfig titleBarConfig) {
        super.initStatusBar(titleBarConfig);
        titleBarConfig.setStyle(TitleBarConfig.TitleBarStyle.FULLSCREEN);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        tabViews[0] = findViewById(R.id.tvFound);
        tabViews[1] = findViewById(R.id.tvCreate);
        tabViews[2] = findViewById(R.id.tvMine);

        fragmentSwitcher = new FragmentSwitcher(getSupportFragmentManager());
        fragmentSwitcher.setOnTabSelectedListener(this::selectTab);
        // Index 0 builds FoundFragment, 1 builds HomeFragment and any other index builds
        // MineFragment, giving one fragment per tab label.
        fragmentSwitcher.setupFragments(R.id.flContent, savedInstanceState, tabViews.length, index -> {
            if (index == 0) {
                return new FoundFragment();
            } else if (index == 1) {
                return new HomeFragment();
            }
            return new MineFragment();
        });
    }

    public void selectTab(int tab) {
        try {
            // Any exception from the switch or from the label update is printed and swallowed.
            fragmentSwitcher.switchTo(tab);
            for (int i = 0; i < tabViews.length; i++) {
                // Only the label at the chosen index is marked selected; an index outside 0 to 2
                // leaves none of them selected.
                tabViews[i].setSelected(i == tab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        UserSession.getInstance().bindPushAccount(AppContext.getInstance().getContext());

        //处理截到的推送service
        PushMessage pushMessage = AppActivityManager.getInstance().getPushMessage();
        // A push message saved before the main screen existed opens its page once, and clearing it
        // stops it from opening again.
        if (pushMessage != null) {
            ActivityLauncher.openNativePage(this, pushMessage.page);
            AppActivityManager.getInstance().clearPushMessage();
        }
    }

    @Override
    protected void setListener() {
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            // index is copied on each pass of the loop, so each click handler selects its own tab.
            clicks(tabViews[i]).subscribe(v -> {
                selectTab(index);
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateTemplate(CreateTemplateEvent event) {
        // Only template events tagged with MyTuShuoActivity's simple name switch to the create
        // tab.
        if (event.isExtraData(MyTuShuoActivity.class.getSimpleName())) {
            selectTab(1);
        }
    }

    /**
     * A push message that came while the app is in the foreground: its title and content in a
     * dialog whose button opens its page when the message asks to jump. The dialog sits at the
     * top of the screen for SHOW_TOP_DIALOG, in the centre otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessage(PushMessage message) {
        // Messages aimed at another receiver class are ignored.
        if (message.isReceiverActivity(getClass().getName())) {
            Dialog dialog = RemindDialogBuilder.create(this)
                    .setStyle(RemindDialogBuilder.DialogStyle.STYLE_TITLE)
                    .setTitle(message.title)
                    .setMessage(message.content)
                    .setSureListener(v -> {
                        if (message.isJumpActivity()) {
                            ActivityLauncher.openNativePage(this, message.page);
                        }
                    })
                    .buildSingle();
            dialog.show();
            if (message.typeId == PushMessage.SHOW_TOP_DIALOG) {
                dialog.findViewById(R.id.dialog_top).setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotFix(HotFixEvent event) {
        // A null download info is allowed, because the presenter then falls back to the stored
        // update info.
        getPresenter().downloadHotFix(event.mDownloadInfo);
    }

    @Override
    public void onBackPressed() {
        // While an update downloads, confirming stops the download service and runs the normal
        // back action instead of the double-press exit.
        if (UpdateManager.getInstance().isDownloading(this)) {
            RemindDialogBuilder.create(this)
                    .setMessage(R.string.dialog_downloading)
                    .setSureListener(v -> {
                        UpdateManager.getInstance().stopDownloadService();
                        super.onBackPressed();
                    })
                    .buildDouble()
                    .show();
        } else {
            exitOnDoubleBack();
        }
    }

    /**
     * 处理点击两次，退出应用
     */
    public void exitOnDoubleBack() {
        // For example, a press at t = 0 ms shows the hint and records 0. A second press at 1500 ms
        // falls within 2000 ms and finishes the activity, while one at 2500 ms shows the hint
        // again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showToast(R.string.tip_click_exist);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 从web跳到原生界面
     */
    private void handleSchemeIntent(Intent intent) {
        // A null intent or one without data is ignored. Otherwise the "data" query parameter is
        // parsed as NativePage JSON and opened; malformed JSON is printed and skipped.
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            String jsonString = uri.getQueryParameter("data");
            Logger.debug("jsonString: " + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    NativePage nativePage = new Gson().fromJson(jsonString, NativePage.class);
                    ActivityLauncher.openNativePage(this, nativePage);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据跳转参数切换底部标签
     */
    private void handleJumpIntent(Intent intent) {
        try {
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle != null) {
                JumpMain jumpMain = (JumpMain) bundle.getSerializable("jumpMain");
                if (jumpMain != null) {
                    Logger.debug("jsonString: " + jumpMain.type);
                    // type counts from one: 1 picks tab 0, 3 picks tab 2, and 0 or less is clamped
                    // to tab 0.
                    selectTab(jumpMain.type - 1 < 0 ? 0 : jumpMain.type - 1);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no event reaches a destroyed activity; the switcher is then
        // released and nulled.
        EventBus.getDefault().unregister(this);
        if (fragmentSwitcher != null) {
            fragmentSwitcher.release();
            fragmentSwitcher = null;
        }
        super.onDestroy();
    }


}
