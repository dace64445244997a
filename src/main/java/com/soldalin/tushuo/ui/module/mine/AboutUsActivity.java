/*
 * Hidden developer screen behind an about page: it shows the app version, and two tap counters
 * unlock extra actions. Five taps on the logo build a text report of package, Tinker patch,
 * channel, build and login details and show it in a one-button dialog. Five taps on the tvTemp
 * view copy files from the app directory into the hot-fix directory on an IO thread. The logo
 * stays disabled until that copy stream ends, so the report cannot be opened during a copy.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.Observable;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.ui.HotFixResultService;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.PrefsStore;
import com.soldalin.tushuo.util.ToastUtils;

import java.io.File;

public class AboutUsActivity extends BaseActivity {

    private View logoView;
    private TextView versionView;
    /**
     * Logo taps since the last report; reset to 0 each time it reaches 5.
     */
    private int logoClickCount;
    /**
     * tvTemp taps since the last copy run; reset to 0 each time it reaches 5, and counted apart
     * from the logo taps.
     */
    private int tempClickCount;

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config
                .setStyle(TitleBarImageStringString.create())
                .setTitleRes(R.string.title_about_us);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_about_us, parent, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        logoView = findViewById(R.id.ivLogo);
        versionView = findViewById(R.id.tvVersion);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Prefixes the version name with V, so a version name of 2.1.0 shows as V2.1.0.
        versionView.setText("V" + AppUtils.getVersionName());
    }

    @Override
    protected void setListener() {
        logoView.setOnClickListener(v -> showDebugInfo());
        findViewById(R.id.tvTemp).setOnClickListener(v -> copyHotFixFiles());
    }

    // Shows build and hot-fix details after five taps on the logo
    private void showDebugInfo() {
        // The pre-increment counts this tap before the test. Taps one to four only raise the
        // count; the fifth makes it 5, resets it to 0 and builds the report, so the next report
        // needs five new taps.
        if(++logoClickCount>=5){
            logoClickCount = 0;
            // The counter is already reset before this block, so if anything throws, such as the
            // package lookup, the trace is printed and no dialog appears for that round of taps.
            try {
                PrefsStore.getAppPrefs().getBoolean("server-debug", false);
                StringBuilder builder = new StringBuilder();
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (info != null) {
                    builder.append(String.format("[VERSION_CODE] %s \n", info.versionCode));
                    builder.append(String.format("[VERSION_NAME] %s \n", info.versionName));
                }


                Tinker patchManager = Tinker.with(AppContext.getInstance().getContext());
                // The three patch keys and the rom space are read only when isTinkerLoaded() is true.
                // Otherwise only the ID from ShareTinkerInternals is listed.
                if (patchManager.isTinkerLoaded()) {
                    builder.append(String.format("[TINKER_ID] %s \n", patchManager.getTinkerLoadResultIfPresent().getPackageConfigByName("TINKER_ID")));
                    builder.append(String.format("[TINKER VERSION] %s \n", patchManager.getTinkerLoadResultIfPresent().getPackageConfigByName("patchVersion")));
                    builder.append(String.format("[TINKER PLATFORM] %s \n", patchManager.getTinkerLoadResultIfPresent().getPackageConfigByName("platform")));
                    builder.append(String.format("[TINKER_Rom Space] %d k \n", patchManager.getTinkerRomSpace()));
                } else {
                    builder.append(String.format("[TINKER_ID] %s \n", ShareTinkerInternals.getManifestTinkerID(AppContext.getInstance().getContext())));
                }
                // Read as a static field of HotFixResultService, so it shows whatever that class
                // last stored.
                builder.append(String.format("[TINKER_READY] %s \n", HotFixResultService.patchApplied));
                builder.append(String.format("[DEBUG & LOG] %1s,%2s \n", false, false));
                builder.append(String.format("[USE_REAL_SERVER] %s \n", true));
                builder.append(String.format("[API_APP_BUG_FIX VER] %1s,%2s,%3s,%4s\n",
                        "1", "3", "3", "3.0"));
                builder.append(String.format("[CHANNEL] %s \n", AppUtils.getChannel()));
                builder.append(String.format("[B_TIME] %s \n", AppUtils.getBuildTime()));
                builder.append(String.format("[APK_DEBUG] %s \n", String.valueOf(AppUtils.isDebuggable(getApplication()))));
                // The nickname line is added only when a user is logged in.
                if (UserSession.getInstance().isLoggedIn()) {
                    builder.append(String.format("[NICKNAME] %s \n", UserSession.getInstance().getUserInfo().nickname));
                }
                // buildSingle gives a one-button dialog holding the whole report text.
                RemindDialogBuilder.create(this)
                        .setMessage(builder.toString())
                        .buildSingle()
                        .show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Copies files starting with "fix" from the app directory into the hot-fix directory after five taps
    private void copyHotFixFiles() {
        // Same five-tap rule as showDebugInfo; the separate counter keeps taps on the logo from
        // counting toward this one.
        if(++tempClickCount>=5){
            tempClickCount = 0;
            ToastUtils.showToast("start");
            // Disabling the logo blocks the debug report while copying; each of the three
            // subscribe callbacks below enables it again.
            logoView.setEnabled(false);
            Observable.just(FileUtils.getAppDir())
                    .flatMap(appDir -> Observable.fromArray(appDir.listFiles()))
                    .filter(hotfixFile -> hotfixFile != null && hotfixFile.getName().startsWith("fix"))
                    .doOnNext(hotfixFile -> {
                        // String.replace removes every occurrence of fix from the name, so
                        // fixpatch.apk is copied into the hot-fix directory as patch.apk.
                        File toFile = new File(FileUtils.getHotfixDir(), hotfixFile.getName().replace("fix", ""));
                        FileUtils.copyFile(hotfixFile, toFile);
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(hotfixFile -> {
                        ToastUtils.showToast("copy success");
                        logoView.setEnabled(true);
                    }, e -> {
                        ToastUtils.showToast("copy fail");
                        logoView.setEnabled(true);
                    }, () -> logoView.setEnabled(true));

        }
    }
}
