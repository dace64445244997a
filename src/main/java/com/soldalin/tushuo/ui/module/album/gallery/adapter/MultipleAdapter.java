/*
 * Drives a sectioned photo grid with multi-selection in which each selected cell is marked by a
 * checked CheckBox and a mask, with no order number. bindPhoto resets a recycled cell from
 * selectedPaths and installs a click listener; togglePhoto then edits selectedPaths, redraws that
 * cell and reports the whole list to the PathSelectionListener. A cell with an empty path is a
 * camera tile and only reports onCameraClick. setSelectedPaths and setFolder replace the data in
 * place and call notifyDataSetChanged so the base position table is rebuilt.
 */
package com.soldalin.tushuo.ui.module.album.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.FolderInfo;
import com.soldalin.tushuo.model.PhotoInfo;
import com.soldalin.tushuo.model.PhotoTime;
import com.soldalin.tushuo.ui.module.album.gallery.PathSelectionListener;
import com.soldalin.tushuo.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A sectioned grid that sections its data set by dates, to allow headers to be inlined into
 * a RecyclerView.
 */
public class MultipleAdapter extends SimpleSectionedAdapter<RecyclerView.ViewHolder> implements GalleryView {

    /**
     * Upper bound on selected paths; 0 means no limit.
     */
    private int maxCount;
    private ArrayList<String> selectedPaths;
    private PathSelectionListener listener;

    public MultipleAdapter(Context context, List<PhotoTime> photoTimes, int maxCount, PathSelectionListener listener) {
        super(context, photoTimes);
        this.maxCount = maxCount;
        this.listener = listener;
        selectedPaths = new ArrayList<>();
    }

    /**
     * Has the same three outcomes: deselect, append while the list is below maxCount, or at the
     * limit report the unchanged list through onPhotoPicked. Example: with maxCount 9 and nine
     * photos picked, a tenth click changes nothing on screen.
     */
    private void togglePhoto(PhotoInfo photoInfo, MultipleHolder holder) {
        //if the picture is selected, deselect it
        if (selectedPaths.contains(photoInfo.path)) {
            selectedPaths.remove(photoInfo.path);
            holder.checkBox.setChecked(false);
            holder.maskView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onPhotoUnpicked(selectedPaths);
            }
        } else if (maxCount == 0 || maxCount > selectedPaths.size()) {
            selectedPaths.add(photoInfo.path);
            holder.checkBox.setChecked(true);
            holder.maskView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onPhotoPicked(selectedPaths);
            }
        } else {
            if (listener != null) {
                listener.onPhotoPicked(selectedPaths);
            }
        }
    }


    protected MultipleHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_item_multi_photo, parent, false);
        return new MultipleHolder(view);
    }

    protected void bindPhoto(final MultipleHolder holder, int section, final int relativePosition) {

        final PhotoInfo photoInfo = photoTimes.get(section).photoInfoList.get(relativePosition);
        // Checked state and mask are both worked out from selectedPaths on every bind, because
        // holders are recycled between items.
        holder.checkBox.setChecked(selectedPaths.contains(photoInfo.path));
        holder.maskView.setVisibility(selectedPaths.contains(photoInfo.path) ? View.VISIBLE : View.GONE);

        // Camera tile: the checkbox and mask are hidden. A recycled holder can arrive with the
        // checkbox GONE, so the else branch shows it again for photo cells.
        if (TextUtils.isEmpty(photoInfo.path)) {
            holder.checkBox.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);

            holder.photoImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.photoImage.setImageResource(R.drawable.ic_camera);

        } else {
            if(holder.checkBox.getVisibility() == View.GONE) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            ImageLoader.loadCenterCroppedVerticalImage(context, holder.photoImage, photoInfo.path);
        }
        // Set again on each bind so the lambda refers to the current photoInfo and holder.
        holder.itemView.setOnClickListener(v -> {
            if(TextUtils.isEmpty(photoInfo.path)) {
                if (listener != null) {
                    listener.onCameraClick(selectedPaths);
                }
            } else {
                togglePhoto(photoInfo, holder);
            }

        });
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int section, int relativePosition) {
        // The cast holds because createItemHolder builds a MultipleHolder for every item row.
        bindPhoto((MultipleHolder) holder, section, relativePosition);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        // The elements are copied into the adapter's own list; the refresh redraws the check and
        // mask of every cell.
        this.selectedPaths.clear();
        this.selectedPaths.addAll(selectedPaths);
        notifyDataSetChanged();
    }

    @Override
    public void setFolder(FolderInfo folderInfo) {
        // Refills the constructor's list in place; the observer registered by the base adapter
        // rebuilds the section table on notifyDataSetChanged.
        this.photoTimes.clear();
        this.photoTimes.addAll(folderInfo.mPhotoTimes);
        notifyDataSetChanged();
    }

    @Override
    public SectionedRecyclerViewAdapter getSectionedAdapter() {
        return this;
    }

    /**
     * Views of one cell: the image, the selection checkbox and the mask.
     */
    protected class MultipleHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;
        CheckBox checkBox;
        View maskView;

        public MultipleHolder(View view) {
            super(view);
            photoImage = view.findViewById(R.id.ivPhoto);
            checkBox = view.findViewById(R.id.cbSelector);
            maskView = view.findViewById(R.id.vPhotoMask);
        }
    }
}
