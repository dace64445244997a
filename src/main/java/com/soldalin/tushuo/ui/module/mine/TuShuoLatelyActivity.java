/*
 * Lists the user's recent productions, paged by TuShuoLatelyPresent. Each row shows name, comment
 * and like counts and a cover, and has a share button. The row adapter is wrapped so that one
 * fixed header row with a title text sits above the items.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.manager.ShareHelper;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.ui.listgroup.CommonAdapter;
import com.soldalin.tushuo.ui.listgroup.LoadingConfig;
import com.soldalin.tushuo.ui.listgroup.base.BaseListActivity;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.listgroup.wrapper.HeaderAndFooterWrapper;

import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(TuShuoLatelyPresent.class)
public class TuShuoLatelyActivity extends BaseListActivity<Production,TuShuoLatelyPresent> {

    @Override
    protected void initTitleBar(TitleBarConfig titleBarConfig) {
        titleBarConfig
                    .setStyle(TitleBarImageStringString.create())
                    .setTitleRes(R.string.title_tushuo_lately);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_base_list,parent,false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public int getStubId(LoadingConfig loadingConfig) {
        // The list's loading setup is given R.id.vContent from activity_base_list.
        return R.id.vContent;
    }

    @Override
    public RecyclerView.Adapter createAdapter(RecyclerView recyclerView, List<Production> items) {
        // Each bind sets the share click again, so the listener always holds that row's current
        // production.
        CommonAdapter adapter = new CommonAdapter<Production>(this,R.layout.item_tushuo_template_lately,items) {
            @Override
            protected void convertItem(ViewHolder holder, Production production, int position) {
                holder.setText(R.id.tvName,production.name);
                holder.setText(R.id.tvCommentNum,production.commentCount);
                holder.setText(R.id.tvLikeNum,production.likeCount);
                ImageLoader.loadTushuoImage(context, holder.getView(R.id.ivCover), production.coverUrl);

                //点击分享我的
                holder.setOnClickListener(R.id.tvShare,view -> TuShuoLatelyActivity.this.share(production));
            }
        };

        // The wrapper, not the row adapter, is returned to the list, so the single header added
        // below appears above all items.
        HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        // Inflating with a null parent means the header's root layout params come from no parent.
        View headerView = LayoutInflater.from(TuShuoLatelyActivity.this).inflate(R.layout.item_tushuo_time,null);
        TextView timeTextView = headerView.findViewById(R.id.tvTime);
        timeTextView.setText(R.string.tushuo_lately_work);
        headerAndFooterWrapper.addHeaderView(headerView);

        return headerAndFooterWrapper;

    }

    private void share(Production production) {
        // Productions without share data do nothing on click.
        if(production.share != null)
            ActivityLauncher.start(this,ShareHelper.createPrivateShare(production.share,production.id,production.coverUrl));
    }
}
