/*
 * Bottom share sheet with two grids: a fixed row of social targets and a row of optional actions
 * picked from ShareEntityBuilder flags. Tapping a cell maps its type to one ShareActionListener
 * call, marks actionTaken and dismisses. The dismiss listener registered in the constructor
 * forwards to DismissCallback only when no action was taken, so that callback signals a close
 * without sharing. createAndShow assigns both listeners before show().
 */
package com.soldalin.tushuo.ui.dialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.socialshare.platform.SharePlatform;
import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.tushuo.ui.listgroup.CommonAdapter;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */
public class ShareDialog extends BaseBottomDialog {

    /**
     * When null, item taps are inert: the click handler neither records an action nor dismisses.
     */
    private ShareActionListener listener;
    private DismissCallback dismissListener;
    /**
     * Set true just before a listener call and reset for unknown types; the dismiss listener reads
     * it to decide whether to report a plain close.
     */
    private boolean actionTaken;
    private ShareEntityBuilder builder;
    /**
     * Taken from the entity built in the constructor, so later changes to builder do not update
     * it.
     */
    String shareUrl;

    public ShareDialog(Context context, ShareEntityBuilder builder) {
        super(context);
        // Registered at construction so it covers every dismiss path, including the cancel view
        // and item taps; item taps suppress it through actionTaken.
        setOnDismissListener(dialogInterface -> {
            if (dismissListener != null && !actionTaken) {
                dismissListener.onDismiss();
            }
        });
        this.builder = builder;
        shareUrl = builder.build().getUrl();
    }

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        contentView.findViewById(R.id.tvCancel).setOnClickListener((v) -> dismiss());

        bindTitle(contentView);

        List<ShareItem> commonItems = ShareItem.getDefaultItems();
        // sharePublic controls the refresh item, showWxFavorite the favorite item and a non-empty
        // productId the export item.
        List<ShareItem> optionalItems = ShareItem.getOptionalItems(builder.sharePublic,
                builder.showWxFavorite,
                !TextUtils.isEmpty(builder.productId));
        // Both grids share one column count so their cells line up. Default items always number 5
        // and optional ones 2 to 5, so the count is 5; with no flags set, the second grid shows
        // link and more in two of its five columns.
        int spanCount = Math.max(commonItems.size(), optionalItems.size());
        setupGrid(contentView.findViewById(R.id.rlView), commonItems, spanCount);
        setupGrid(contentView.findViewById(R.id.rlView2), optionalItems, spanCount);
        return contentView;
    }

    private void bindTitle(View contentView) {
        String title = builder.build().getTitle();
        // A null or empty title leaves the layout's own tvTitle text.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = contentView.findViewById(R.id.tvTitle);
            titleView.setText(title);
        }
    }

    private void setupGrid(RecyclerView recyclerView, List<ShareItem> datas, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        CommonAdapter<ShareItem> adapter = new CommonAdapter<ShareItem>(context, R.layout.item_share, datas) {
            @Override
            protected void convertItem(ViewHolder holder, final ShareItem item, int pos) {
                TextView tv = holder.getView(R.id.tvItem);
                // The icon is set as the top compound drawable, so it sits above the label.
                tv.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                tv.setText(item.labelRes);
                holder.itemView.setOnClickListener((v) -> {
                    if (listener != null) {
                        // Set before dispatch so the flag is already true if the listener call
                        // leads to a dismiss.
                        actionTaken = true;
                        switch (item.type) {
                            case ShareItem.TYPE_WX_SESSION: {
                                listener.onShare(SharePlatform.WEIXIN, SharePlatform.ShareAction.WX_SESSION);
                                break;
                            }
                            case ShareItem.TYPE_WX_TIMELINE: {
                                listener.onShare(SharePlatform.WEIXIN, SharePlatform.ShareAction.WX_TIMELINE);
                                break;
                            }
                            case ShareItem.TYPE_QQ: {
                                listener.onShare(SharePlatform.QQ, SharePlatform.ShareAction.QQ_FRIEND);
                                break;
                            }
                            case ShareItem.TYPE_SINA: {
                                listener.onShare(SharePlatform.SINA, SharePlatform.ShareAction.SINA_SHARE);
                                break;
                            }
                            case ShareItem.TYPE_QZONE: {
                                // QZONE goes through the QQ platform with the QQ_QZONE action,
                                // just as the three WX items share WEIXIN with different actions.
                                listener.onShare(SharePlatform.QQ, SharePlatform.ShareAction.QQ_QZONE);
                                break;
                            }
                            case ShareItem.TYPE_LINK: {
                                listener.onCopyLink();
                                break;
                            }
                            case ShareItem.TYPE_REFRESH: {
                                listener.onRefresh();
                                break;
                            }
                            case ShareItem.TYPE_MORE: {
                                listener.onMore();
                                break;
                            }
                            case ShareItem.TYPE_WX_FAVORITE: {
                                listener.onShare(SharePlatform.WEIXIN, SharePlatform.ShareAction.WX_FAVORITE);
                                break;
                            }
                            case ShareItem.TYPE_EXPORT: {
                                listener.onExport();
                                break;
                            }
                            default: {
                                // Unknown types undo the flag so the dismiss that follows still
                                // reports a plain close.
                                actionTaken = false;
                                break;
                            }
                        }
                        dismiss();
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);
    }


    /**
     * The listeners are in place before show(), so no tap can arrive while they are unset; the
     * returned dialog is already showing.
     */
    public static ShareDialog createAndShow(Context context, ShareEntityBuilder builder,
                                            ShareActionListener listener, DismissCallback dismissListener) {
        ShareDialog dialog = new ShareDialog(context, builder);
        dialog.listener = listener;
        dialog.dismissListener = dismissListener;
        dialog.show();
        return dialog;
    }


    public interface ShareActionListener {
        void onShare(SharePlatform platform, SharePlatform.ShareAction action);

        void onCopyLink();

        void onRefresh();

        void onMore();

        void onExport();
    }

    /**
     * Called once for a dismissal that followed no share action.
     */
    public interface DismissCallback {
        void onDismiss();
    }


    /**
     * One grid cell: a type constant that the click switch maps to a listener call, plus icon and
     * label resource ids.
     */
    private static class ShareItem {

        /**
         * The type values only need to be distinct for the switch; grid order comes from the list
         * builders, not from these numbers.
         */
        static final int TYPE_WX_SESSION = 1;
        static final int TYPE_WX_TIMELINE = 2;
        static final int TYPE_WX_FAVORITE = 3;
        static final int TYPE_QQ = 4;
        static final int TYPE_SINA = 5;
        static final int TYPE_QZONE = 6;
        static final int TYPE_LINK = 7;
        static final int TYPE_REFRESH = 8;
        static final int TYPE_MORE = 9;
        static final int TYPE_EXPORT = 10;

        private int type;
        private int iconRes;
        private int labelRes;

        public ShareItem(int type, int iconRes, int labelRes) {
            this.type = type;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }

        /**
         * Always five items in this order; together with the optional list's size this fixes the
         * shared column count.
         */
        static List<ShareItem> getDefaultItems() {
            List<ShareItem> items = new ArrayList<>();
            items.add(new ShareItem(TYPE_WX_SESSION, R.drawable.ic_share_session,
                    R.string.dialog_share_wx_session));
            items.add(new ShareItem(TYPE_WX_TIMELINE, R.drawable.ic_share_timeline,
                    R.string.dialog_share_wx_timeline));
            items.add(new ShareItem(TYPE_QQ, R.drawable.ic_share_qq,
                    R.string.dialog_share_qq));
            items.add(new ShareItem(TYPE_SINA, R.drawable.ic_share_sina,
                    R.string.dialog_share_sina));
            items.add(new ShareItem(TYPE_QZONE, R.drawable.ic_share_qzone,
                    R.string.dialog_share_zone));
            return items;
        }


        /**
         * Items come in the order export, favorite, link, refresh, more; link and more are always
         * present, so the list holds 2 to 5 entries.
         */
        static List<ShareItem> getOptionalItems(boolean showRefresh, boolean showFavorite, boolean showExport) {
            List<ShareItem> items = new ArrayList<>();
            if (showExport) {
                items.add(new ShareItem(TYPE_EXPORT, R.drawable.ic_share_export,
                        R.string.dialog_share_export));
            }
            if (showFavorite) {
                items.add(new ShareItem(TYPE_WX_FAVORITE, R.drawable.ic_share_favorite,
                        R.string.dialog_share_wx_favorite));
            }
            items.add(new ShareItem(TYPE_LINK, R.drawable.ic_share_link,
                    R.string.dialog_share_link));
            if (showRefresh) {
                items.add(new ShareItem(TYPE_REFRESH, R.drawable.ic_share_refresh,
                        R.string.dialog_share_refresh));
            }
            items.add(new ShareItem(TYPE_MORE, R.drawable.ic_share_more,
                    R.string.dialog_share_more));
            return items;
        }

    }

}
