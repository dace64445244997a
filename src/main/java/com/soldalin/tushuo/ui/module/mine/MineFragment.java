/*
 * Profile tab that shows the avatar and nickname from UserSession and links to the user's pages,
 * feedback, about and settings. It listens on the default EventBus for RefreshLoginViewEvent and
 * rebinds the header when login state changes. Pages that need an account open LoginActivity
 * instead when no one is logged in.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.event.RefreshLoginViewEvent;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.BaseFragment;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.util.ActivityLauncher;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment {

    private ImageView avatarView;
    private TextView nicknameView;

    @Override
    protected View createView(ViewGroup parent, LayoutInflater inflater) {
        // Paired with EventBus.getDefault().unregister(this) in onDestroy; keep both if either moves.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_mine, parent, false);
    }

    @Override
    protected void initViews(View rootView) {
        avatarView = rootView.findViewById(R.id.ivAvatar);
        nicknameView = rootView.findViewById(R.id.tvNickname);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLoginEvent(RefreshLoginViewEvent event) {
        // Events are ignored until initViews has bound both views, since refreshUserInfo writes to
        // them.
        if(avatarView == null || nicknameView == null) return;
        refreshUserInfo();
    }

    /**
     * Rebinds the header and swaps its click handling. When logged out, both views open
     * LoginActivity; when logged in, their listeners are cleared so taps do nothing.
     */
    private void refreshUserInfo() {
        UserSession.getInstance().bindUserView(getActivity(), avatarView, nicknameView);
        if (!UserSession.getInstance().isLoggedIn()) {
            avatarView.setOnClickListener(v -> ActivityLauncher.start(getContext(), LoginActivity.class));
            nicknameView.setOnClickListener(v -> ActivityLauncher.start(getContext(), LoginActivity.class));
        } else {
            avatarView.setOnClickListener(null);
            nicknameView.setOnClickListener(null);
        }
    }

    @Override
    protected void bindEvents() {
        // My TuShuo, recent and feedback need login; about and settings open for anyone.
        clicksOf(R.id.tvTushuo)
                .subscribe(res -> startPageIfLoggedIn(MyTuShuoActivity.class));
        clicksOf(R.id.tvLately)
                .subscribe(res -> startPageIfLoggedIn(TuShuoLatelyActivity.class));

        clicksOf(R.id.tvFeedback)
                .subscribe(res -> startPageIfLoggedIn(FeedbackActivity.class));

        clicksOf(R.id.tvAboutUs)
                .subscribe(res -> ActivityLauncher.start(getContext(), AboutUsActivity.class));
        clicksOf(R.id.tvSetting)
                .subscribe(res -> ActivityLauncher.start(getContext(), SettingActivity.class));
    }

    private void startPageIfLoggedIn(Class<? extends BaseActivity> cls) {
        // Opens cls when a user is logged in, otherwise LoginActivity.
        ActivityLauncher.start(getContext(), UserSession.getInstance().isLoggedIn() ? cls : LoginActivity.class);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
