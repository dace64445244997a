/*
 * Grid adapter for cover choices that keeps at most one cover selected. Each bound row draws its
 * mask and checkbox from the item's isSelect flag, and a click moves the flag and reports the old
 * and new positions to the subclass through onSelectionChanged.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.content.Context;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.model.TuShuoCover;
import com.soldalin.tushuo.ui.listgroup.CommonAdapter;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;

import java.util.List;

public abstract class TuShuoCoversAdapter extends CommonAdapter<TuShuoCover> {

    /**
     * -1 means nothing is selected yet. The first change reports -1 as the old position.
     */
    public int selectedPosition = -1;

    public TuShuoCoversAdapter(Context context, List<TuShuoCover> data) {
        super(context, R.layout.item_tushuo_cover, data);
    }

    @Override
    protected void convertItem(ViewHolder holder, TuShuoCover tuShuoCover,final int position) {
        holder.setVisible(R.id.vPhotoMask,tuShuoCover.isSelect);
        holder.setChecked(R.id.cbSelector,tuShuoCover.isSelect);
        ImageLoader.loadCenterCroppedVerticalImage(context,holder.getView(R.id.ivCover),tuShuoCover.url);

        // The listener captures the position given at bind time.
        holder.itemView.setOnClickListener(v -> selectItem(position));
    }

    private void selectItem(int position) {
        // Clicking the selected cover again does nothing, so a click never clears the selection.
        // The adapter makes no notify call here, so any redraw is left to onSelectionChanged.
        if(selectedPosition != position) {
            if(selectedPosition != -1)
                getData().get(selectedPosition).isSelect = false;
            getData().get(position).isSelect = true;

            // It is called before selectedPosition is updated, with the old position, which may be
            // -1, and the new one.
            onSelectionChanged(selectedPosition,position);
            selectedPosition = position;
        }
    }

    protected abstract void onSelectionChanged(int oldSelectPosition,int currentPosition);
}
