/*
 * Shows the found list as a paged RecyclerView and binds each Production to a card that opens its
 * details page in WebActivity; the pages come from FoundPresent through BaseListFragment. A title
 * bar with a right-hand icon opens a popup of shortcuts. A double tap on the centre title and a
 * floating button both scroll the list back to the top. setupToolbarHelper keeps titleBarHelper,
 * which onRecyclerViewReady and showMoreDialog read later, so the toolbar setup has to run before
 * either of them.
 */
package com.soldalin.tushuo.ui.module;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;
import com.soldalin.tushuo.ui.dialog.PopupHelper;
import com.soldalin.tushuo.ui.listgroup.CommonAdapter;
import com.soldalin.tushuo.ui.listgroup.LoadingConfig;
import com.soldalin.tushuo.ui.listgroup.base.BaseListFragment;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.module.mine.FeedbackActivity;
import com.soldalin.tushuo.ui.module.mine.MyTuShuoActivity;
import com.soldalin.tushuo.ui.module.mine.TuShuoLatelyActivity;
import com.soldalin.tushuo.ui.titlebar.TitleBarFound;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.ImageLoader;

import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(FoundPresent.class)
public class FoundFragment
        extends BaseListFragment<Production, FoundPresent> {

    /**
     * Floating back-to-top button that the scroll listener in onRecyclerViewReady shows and hides.
     */
    private ImageView backToTopButton;

    private TitleBarFound titleBarHelper;
    /**
     * Built on the first tap of the right icon and reused on later taps.
     */
    private PopupHelper moreDialog;

    @Override
    protected void configureTitleBar(TitleBarConfig config) {
        super.configureTitleBar(config);
        config.setStyle(TitleBarConfig.TitleBarStyle.BELOW_STATE_BAR);
        config.setColor(R.color.c_149EFF);
    }

    @Override
    public void setupToolbarHelper(com.soldalin.tushuo.ui.titlebar.TitleBarConfig toolbarConfig) {
        // The helper is kept as it is created, so its centre title and right icon can be reached
        // after setup.
        toolbarConfig.setStyle(titleBarHelper = TitleBarFound.create())
                .setTitleRes(R.string.app_name)
                .setBackgroundColor(R.color.c_149EFF)
                .setRightClickListener(v -> showMoreDialog());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_found;
    }

    @Override
    public int getStubId(LoadingConfig loadingConfig) {
        // The list always goes into the vContent stub, whatever the loading config.
        return R.id.vContent;
    }

    @Override
    protected void initViews(View rootView) {
        backToTopButton = findView(R.id.ivClickTop);
    }

    @Override
    protected void initData(Bundle savedState) {

    }

    @Override
    protected void bindEvents() {

    }

    @Override
    public RecyclerView.Adapter createAdapter(RecyclerView recyclerView, List<Production> list) {
        return new CommonAdapter<Production>(getContext(), R.layout.item_found, list) {
            @Override
            protected void convertItem(ViewHolder holder, Production production, int position) {
                holder.setText(R.id.tvTitle, production.name);
                holder.setText(R.id.tvReadNum, production.readCount);
                holder.setText(R.id.tvCommentNum, production.commentCount);
                holder.setText(R.id.tvLikeNum, production.likeCount);
                ImageLoader.loadRoundedTushuoImage(context, holder.getView(R.id.ivCover), production.coverUrl);
                // Tapping a card opens its detailsUrl in WebActivity with sharing turned on.
                holder.itemView.setOnClickListener(v -> {
                    ActivityLauncher.startActivityWithBundle(FoundFragment.this.getContext(), WebActivity.class, WebActivity.buildArguments(WebData.newInstance(production.detailsUrl)
                            .setShowShare(true)));
                });
            }
        };
    }

    @Override
    public void onRecyclerViewReady(RecyclerView recyclerView) {
        // A double tap on the centre title jumps straight to the first item, without smooth
        // scrolling.
        setDoubleClickListener(titleBarHelper.getCenterTitle(), v -> {
            recyclerView.scrollToPosition(0);
        });
        clickStream(backToTopButton).subscribe(v -> {
            recyclerView.scrollToPosition(0);
            // The button hides itself after the jump, since the list is now at the top.
            backToTopButton.setVisibility(View.GONE);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the button while scrolling down or once the first item is visible, and
                // shows it only when scrolling up with the first visible item at position 3 or
                // later. For example, dy = -12 at position 5 shows it, and a later dy = 8 hides it
                // again. The && binds before the ||, so position 0 hides it in either direction.
                // Both casts assume a LinearLayoutManager.
                if (dy > 0 && backToTopButton.getVisibility() == View.VISIBLE || ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                    backToTopButton.setVisibility(View.GONE);
                } else if (dy < 0 && backToTopButton.getVisibility() != View.VISIBLE
                        && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() >= 3) {
                    backToTopButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showMoreDialog() {
        if (moreDialog == null) {
            // Inflated with no parent, since the popup supplies the container.
            View moreDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_found_more, null, false);
            moreDialog = new PopupHelper.PopupBuilder(getActivity()).setContentView(moreDialogView)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .build();
            moreDialogView.findViewById(R.id.tvCreateTemplate).setOnClickListener(v -> {
                // Creating a template switches MainActivity to tab 1 rather than starting an
                // activity, while the other three entries pass through startActivityOrLogin; each
                // entry dismisses the popup after acting.
                switchMainTab(1);
                moreDialog.dismiss();
            });
            moreDialogView.findViewById(R.id.tvMyWork).setOnClickListener(v -> {
                startActivityOrLogin(MyTuShuoActivity.class);
                moreDialog.dismiss();
            });
            moreDialogView.findViewById(R.id.tvLately).setOnClickListener(v -> {
                startActivityOrLogin(TuShuoLatelyActivity.class);
                moreDialog.dismiss();
            });
            moreDialogView.findViewById(R.id.tvFeedback).setOnClickListener(v -> {
                startActivityOrLogin(FeedbackActivity.class);
                moreDialog.dismiss();
            });
        }
        // Shown below the right icon of the title bar, shifted 30 to the left.
        moreDialog.showAsDropDown(titleBarHelper.getRightIcon(), -30, 0);
    }

    private void startActivityOrLogin(Class<? extends BaseActivity> cls) {
        // Without a logged-in session the login screen opens in place of the requested one, and
        // the requested class is not passed on to it.
        Class<? extends BaseActivity> clazz = UserSession.getInstance().isLoggedIn() ? cls : LoginActivity.class;
        ActivityLauncher.startActivity(getContext(), clazz);
    }

    private void switchMainTab(int tab) {
        // getActivity() is null once the fragment is detached, so the switch is then skipped; the
        // cast assumes the host is MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).selectTab(tab);
        }
    }
}
