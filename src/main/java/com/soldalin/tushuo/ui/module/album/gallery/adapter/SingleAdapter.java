/*
 * Drives a sectioned photo grid for picking one photo: a click on a photo replaces the selection
 * with that single path and reports it through onPhotoPicked at once, with no mask or check drawn
 * on cells. A cell with an empty path is a camera tile that reports onCameraClick instead.
 * setFolder and setSelectedPaths replace the data in place and call notifyDataSetChanged, which
 * rebuilds the base adapter's section table.
 */
package com.soldalin.tushuo.ui.module.album.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class SingleAdapter extends SimpleSectionedAdapter<RecyclerView.ViewHolder> implements GalleryView {

    /**
     * Any photo click leaves exactly one path here; paths set through setSelectedPaths are handed
     * to onCameraClick but never drawn.
     */
    private ArrayList<String> selectedPaths;
    private PathSelectionListener listener;

    public SingleAdapter(Context context, List<PhotoTime> photoTimes, PathSelectionListener listener) {
        super(context, photoTimes);
        this.listener = listener;
        selectedPaths = new ArrayList<>();
    }

    protected SingleHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_item_single_photo, parent, false);
        return new SingleHolder(view);
    }

    protected void bindPhoto(final SingleHolder holder, int section, final int relativePosition) {

        final PhotoInfo photoInfo = photoTimes.get(section).photoInfoList.get(relativePosition);
        // Camera tile: a centered icon is shown in place of a loaded image; photo cells load the
        // image at their path.
        if (TextUtils.isEmpty(photoInfo.path)) {
            holder.photoImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.photoImage.setImageResource(R.drawable.ic_camera);
        } else {
            ImageLoader.loadCenterCroppedVerticalImage(context, holder.photoImage, photoInfo.path);
        }
        // Set on each bind so the lambda captures the current item. Example: with [a] selected, a
        // click on b gives [b] and onPhotoPicked fires at once; clicking the same photo again
        // reports it again.
        holder.itemView.setOnClickListener(v -> {
            if(TextUtils.isEmpty(photoInfo.path)) {
                if (listener != null) {
                    listener.onCameraClick(selectedPaths);
                }
            } else {
                selectedPaths.clear();
                selectedPaths.add(photoInfo.path);
                if (listener != null) {
                    listener.onPhotoPicked(selectedPaths);
                }
            }

        });
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int section, int relativePosition) {
        // The cast holds because createItemHolder builds a SingleHolder for every item row.
        bindPhoto((SingleHolder) holder, section, relativePosition);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }


    @Override
    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths.clear();
        // The elements are copied; no cell changes on screen, because nothing drawn depends on
        // this list.
        this.selectedPaths.addAll(selectedPaths);
        notifyDataSetChanged();
    }

    @Override
    public void setFolder(FolderInfo folderInfo) {
        // Refills the constructor's list in place so the rebuilt table reflects the new folder's
        // sections.
        this.photoTimes.clear();
        this.photoTimes.addAll(folderInfo.mPhotoTimes);
        notifyDataSetChanged();
    }

    @Override
    public SectionedRecyclerViewAdapter getSectionedAdapter() {
        return this;
    }

    protected class SingleHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;

        public SingleHolder(View view) {
            super(view);
            photoImage = view.findViewById(R.id.ivPhoto);
        }
    }

}
