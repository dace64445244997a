/*
 * Drives a sectioned photo grid in which each cell can be toggled into a list of selected file
 * paths, shown by a mask and a 1-based order number. Clicks go from the listener set in bindPhoto
 * to togglePhoto, which edits selectedPaths, redraws that one cell and reports the whole list to
 * the PathSelectionListener. A cell whose path is empty acts as a camera tile and only reports
 * onCameraClick. setSelectedPaths and setFolder replace the data in place and call
 * notifyDataSetChanged, which makes the base adapter rebuild its position table. Subclasses must
 * supply onPhotoDeselected, which runs after every deselect.
 */
package com.soldalin.tushuo.ui.module.album.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
public abstract class GalleryAdapter extends SimpleSectionedAdapter<RecyclerView.ViewHolder> implements GalleryView {

    /**
     * Upper bound on selected paths; togglePhoto treats 0 as no limit.
     */
    private int maxCount;
    /**
     * Selected paths in pick order; the index of a path plus one is the number drawn on its cell.
     */
    private ArrayList<String> selectedPaths;
    private PathSelectionListener listener;

    public GalleryAdapter(Context context, List<PhotoTime> photoTimes, int maxCount, PathSelectionListener listener) {
        super(context, photoTimes);
        this.maxCount = maxCount;
        this.listener = listener;
        selectedPaths = new ArrayList<>();
    }

    /**
     * Runs from setSelectedState after each deselect; this class itself does not update sortText
     * on a deselect, including the badges of other visible cells.
     */
    public abstract void onPhotoDeselected();


    /**
     * Has three outcomes: a selected path is removed, an unselected path is appended while the
     * list is below maxCount, or, at the limit, nothing changes but onPhotoPicked still receives
     * the unchanged list. Example: with maxCount 3 and three paths selected, a click on a fourth
     * photo leaves the list at three.
     */
    private void togglePhoto(PhotoInfo photoInfo, GalleryHolder holder) {
        //if the picture is selected, deselect it
        if (selectedPaths.contains(photoInfo.path)) {
            selectedPaths.remove(photoInfo.path);
            setSelectedState(holder, false);
            if (listener != null) {
                listener.onPhotoUnpicked(selectedPaths);
            }
        } else if (maxCount == 0 || maxCount > selectedPaths.size()) {
            selectedPaths.add(photoInfo.path);
            setSelectedState(holder, true);
            if (listener != null) {
                listener.onPhotoPicked(selectedPaths);
            }
        } else {
            if (listener != null) {
                listener.onPhotoPicked(selectedPaths);
            }
        }
    }

    /**
     * Redraws only the clicked cell. On select the badge shows the list size, which is the new
     * path's 1-based order because it was just appended: with two paths picked, a third pick shows
     * 3.
     */
    private void setSelectedState(GalleryHolder holder, boolean selected) {
        holder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected) {
            holder.sortText.setText(String.valueOf(selectedPaths.size()));
            holder.sortText.setVisibility(View.VISIBLE);
        } else {
            onPhotoDeselected();
        }
    }

    /**
     * Example: with [a, b] selected, cell b gets indexOf 1 and shows 2; an unselected cell gets
     * -1, so its text becomes 0 but is hidden.
     */
    private void updateSortNumber(GalleryHolder holder, PhotoInfo photoInfo) {
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            int sort = selectedPaths.indexOf(photoInfo.path);
            holder.sortText.setText(String.valueOf(sort + 1));
            holder.sortText.setVisibility(sort == -1 ? View.GONE : View.VISIBLE);
        } else {
            holder.sortText.setVisibility(View.GONE);
        }

    }

    protected GalleryHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_item_album_photo, parent, false);
        return new GalleryHolder(view);
    }

    /**
     * Runs on every bind of a recycled holder, so all visible state is reset here from
     * selectedPaths rather than kept in the holder.
     */
    protected void bindPhoto(final GalleryHolder holder, int section, final int relativePosition) {

        final PhotoInfo photoInfo = photoTimes.get(section).photoInfoList.get(relativePosition);
        holder.maskView.setVisibility(selectedPaths.contains(photoInfo.path) ?View.VISIBLE : View.GONE);
        updateSortNumber(holder, photoInfo);
        // An empty path marks the camera tile; its mask and badge are forced hidden even if the
        // steps above showed them, and a centered camera icon replaces the loaded image.
        if (TextUtils.isEmpty(photoInfo.path)) {
            holder.maskView.setVisibility(View.GONE);
            holder.sortText.setVisibility(View.GONE);
            holder.photoImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.photoImage.setImageResource(R.drawable.ic_camera);
        } else {
            ImageLoader.loadCenterCroppedVerticalImage(context, holder.photoImage, photoInfo.path);
        }
        // The listener is replaced on each bind so that it captures this bind's photoInfo and
        // holder, not those of an item the holder showed earlier.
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
        // The cast holds because createItemHolder builds a GalleryHolder for every row that is
        // neither header nor footer.
        bindPhoto((GalleryHolder) holder, section, relativePosition);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        // The elements are copied into the adapter's own list, so later toggles do not change the
        // caller's list.
        this.selectedPaths.clear();
        this.selectedPaths.addAll(selectedPaths);
        notifyDataSetChanged();
    }

    @Override
    public void setFolder(FolderInfo folderInfo) {
        // photoTimes is the list passed to the constructor; it is cleared and refilled in place,
        // and the notify call triggers the base adapter's observer to rebuild the section table.
        this.photoTimes.clear();
        this.photoTimes.addAll(folderInfo.mPhotoTimes);
        notifyDataSetChanged();
    }

    @Override
    public SectionedRecyclerViewAdapter getSectionedAdapter() {
        return this;
    }

    /**
     * Views of one photo cell: the image, the selection mask and the order-number text.
     */
    protected class GalleryHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;
        View maskView;
        TextView sortText;

        public GalleryHolder(View view) {
            super(view);
            photoImage = view.findViewById(R.id.ivPhoto);
            maskView = view.findViewById(R.id.vPhotoMask);
            sortText = view.findViewById(R.id.tvSort);
        }
    }

}
