/*
 * Holds the time label of a section header row; bind writes the section's PhotoTime.time into it,
 * found by the fixed tvPhotoTime id.
 */
package com.soldalin.tushuo.ui.module.album.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.PhotoTime;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    protected TextView timeText;

    public HeaderViewHolder(View v, int id) {
        super(v);
        timeText = v.findViewById(R.id.tvPhotoTime);
    }

    public void bind(PhotoTime photoTime) {
        this.timeText.setText(photoTime.time);
    }
}
