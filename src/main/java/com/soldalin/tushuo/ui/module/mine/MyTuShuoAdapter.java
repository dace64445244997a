/*
 * Recycler adapter for a mixed list of ProductionComponent rows: TIME rows show a time label, and
 * TEMPLATE rows show a production card, each row matched to a delegate by its type. A card shows
 * the name, comment and like counts and the cover. It shares through ShareHelper, opens the
 * production's details URL on tap, and sends its more button to onProductionAction, which
 * subclasses implement.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.content.Context;
import android.widget.ImageView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.ShareHelper;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.ProductionComponent;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.listgroup.MultiItemTypeAdapter;
import com.soldalin.tushuo.ui.listgroup.holder.ItemViewDelegate;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.ImageLoader;

import java.util.List;

public abstract class MyTuShuoAdapter extends MultiItemTypeAdapter<ProductionComponent> {


    public MyTuShuoAdapter(Context context, List<ProductionComponent> data) {
        super(context, data);
        // A row is drawn by the delegate whose isForViewType matches its type: TIME goes to the
        // time delegate and TEMPLATE to the card delegate.
        addItemDelegate(new TimeItemDelegate());
        addItemDelegate(new TemplateItemDelegate());
    }

    private class TimeItemDelegate implements ItemViewDelegate<ProductionComponent> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_tushuo_time;
        }

        @Override
        public boolean isForViewType(ProductionComponent component, int position) {
            return component.type == ProductionComponent.TIME;
        }

        @Override
        public void convert(ViewHolder holder, ProductionComponent component, int position) {
            holder.setText(R.id.tvTime, component.time);
        }
    }


    private class TemplateItemDelegate implements ItemViewDelegate<ProductionComponent> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_tushuo_template;
        }

        @Override
        public boolean isForViewType(ProductionComponent component, int position) {
            return component.type == ProductionComponent.TEMPLATE;
        }

        @Override
        public void convert(ViewHolder holder, ProductionComponent component, int position) {
            // TEMPLATE rows must carry a non-null production, since its fields are read without a
            // check.
            final Production model = component.production;
            holder.setText(R.id.tvName, model.name);
            holder.setText(R.id.tvCommentNum, model.commentCount);
            holder.setText(R.id.tvLikeNum, model.likeCount);

            ImageView coverView = holder.getView(R.id.ivCover);
            ImageLoader.loadTushuoImage(context, coverView, model.coverUrl);
            holder.setOnClickListener(R.id.tvShare, view -> shareProduction(model));
            // position is the one given to convert at bind time; the activity uses it for its
            // settings result and for removal.
            holder.setOnClickListener(R.id.tvMore, view -> onProductionAction(model,position));

            holder.itemView.setOnClickListener(v -> {
                ActivityLauncher.start(context, WebActivity.class,
                        WebActivity.buildArguments(WebData.newInstance(model.detailsUrl)
                        .setProductID(model.id).setCoverUrl(model.coverUrl).setShowShare(true)));
            });
        }
    }


    /**
     * Productions without share data ignore the share tap; otherwise this starts what
     * ShareHelper.createPrivateShare builds from the share data, id and cover URL.
     */
    private void shareProduction(Production model) {
        if (null != model.share) {

            ActivityLauncher.start(context, ShareHelper.createPrivateShare(model.share, model.id, model.coverUrl));
        }
    }

    /**
     * Called from a card's more button with that row's production and bound position.
     */
    public abstract void onProductionAction(Production model,int position);

}
