/*
 * Backs the sectioned base with a list of PhotoTime sections: each section's header shows its time
 * text, and its rows are the entries of its photoInfoList. Subclasses add the item holders and
 * item binding; hasFooter returns false here, so no section gets a footer row.
 */
package com.soldalin.tushuo.ui.module.album.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.PhotoTime;

import java.util.List;

public abstract class SimpleSectionedAdapter<VH extends RecyclerView.ViewHolder>
        extends SectionedRecyclerViewAdapter{

    protected Context context;

    /**
     * Shared with subclasses, which read items by section from it and refill it in place.
     */
    protected List<PhotoTime> photoTimes;

    public SimpleSectionedAdapter(Context context, List<PhotoTime> photoTimes) {
        this.context = context;
        this.photoTimes = photoTimes;
    }

    @Override
    protected int getSectionCount() {
        // A null list counts as zero sections, so the table is empty.
        return photoTimes != null ? photoTimes.size() : 0 ;
    }

    @Override
    protected int getSectionItemCount(int i) {
        // A section whose photoInfoList is null counts as zero items, so the table holds only that
        // section's header.
        return photoTimes != null&& photoTimes.get(i).photoInfoList != null ? photoTimes.get(i).photoInfoList.size() : 0;
    }


    /********************* header ************************/
    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView can add the view itself.
        View header = LayoutInflater.from(parent.getContext()).inflate(getHeaderLayoutId(), parent, false);
        return new HeaderViewHolder(header, getHeaderTextViewId());
    }

    protected int getHeaderLayoutId() {
        return R.layout.gallery_head_time;
    }

    protected int getHeaderTextViewId() {
        return R.id.tvPhotoTime;
    }

    protected void bindHeaderViewHolder(HeaderViewHolder holder, int section) {
        holder.bind(photoTimes.get(section));
    }

    /********************* header 父类接口 ********************/
    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    protected void bindHeaderHolder(RecyclerView.ViewHolder holder, int section) {
        bindHeaderViewHolder((HeaderViewHolder) holder, section);
    }

    /********************* footer ************************/
    @Override
    protected boolean hasFooter(int i) {
        // With no footer, fillPositions flags no footer rows, so the null holder below is never
        // requested through the table.
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindFooterHolder(RecyclerView.ViewHolder holder, int section) {
        //do nothing
    }
}
