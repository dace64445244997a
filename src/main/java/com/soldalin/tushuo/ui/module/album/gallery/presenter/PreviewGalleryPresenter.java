/*
 * Presenter for selection with a horizontal preview strip under the grid. setupExtraViews, called
 * from initView, binds the strip's CommonAdapter directly to the shared selectedList. Deleting,
 * long-press dragging and grid picks all edit that one list, then notify the strip and, through
 * updateImages, the grid. A bottom bar is shown once something is selected and faded out and
 * hidden when the selection empties; the fade animators are kept in a four-slot array that release
 * cancels. Confirming, uploading with request code 122 and handling the upload result work as in
 * the other presenters.
 */
package com.soldalin.tushuo.ui.module.album.gallery.presenter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.event.RefreshLoginViewEvent;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.listgroup.CommonAdapter;
import com.soldalin.tushuo.ui.listgroup.divider.FirstWidthSpaceDivider;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.module.UploadImagesPresent;
import com.soldalin.tushuo.ui.module.album.ImageItemCallback;
import com.soldalin.tushuo.ui.module.album.LargerImageActivity;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.GalleryAdapter;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.GalleryView;
import com.soldalin.tushuo.ui.module.album.gallery.PathSelectionListener;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.FadeAnimator;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class PreviewGalleryPresenter extends BaseGalleryPresenter{

    private RecyclerView previewRecyclerView;
    private LinearLayout bottomBar;
    private TextView countText;
    private CommonAdapter previewAdapter;
    private GalleryEventListener eventListener;

    public PreviewGalleryPresenter(Activity activity, GalleryConfig config, ArrayList<String> selectedList) {
        super(activity, config, selectedList);
    }

    @Override
    public void setupExtraViews(RecyclerView previewRv, LinearLayout bottomBar, TextView previewTvNum) {
        this.previewRecyclerView = previewRv;
        this.bottomBar = bottomBar;
        this.countText = previewTvNum;
        // The bar starts hidden unless the screen opens with a preselection.
        if(selectedList != null && !selectedList.isEmpty()){
            this.bottomBar.setVisibility(View.VISIBLE);
        }
        View view = new View(activity);
        // Adds a blank view, full width and 200 pixels tall, as a footer of the grid wrapper.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,200));
        headerFooterAdapter.addFooterView(view);
        this.previewRecyclerView.addItemDecoration(new FirstWidthSpaceDivider());
        this.previewRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The strip's data is selectedList itself, so every in-place edit below shows after a
        // notify call.
        this.previewAdapter = new CommonAdapter<String>(activity, R.layout.item_photo_preview, selectedList) {
            @Override
            protected void convertItem(ViewHolder holder, String s, final int position) {
                // position is the one captured when this item was bound, so it can be stale; the
                // size check skips a delete that would fall past the end.
                holder.setOnClickListener(R.id.ivDelete, v->{
                    int size = selectedList.size();
                    if (position < size) {
                        selectedList.remove(position);
                        previewAdapter.notifyItemRemoved(position);
                        // Rebinds the items after the removed one so their captured positions
                        // shift down: with 5 items and position 1 removed, size - 1 - position = 3
                        // items from position 1 are rebound, covering new positions 1 to 3.
                        previewAdapter.notifyItemRangeChanged(position, size - 1 - position);

                        if (countListener != null) {
                            countListener.onCountChanged(selectedList.size());
                        }
                        countText.setText(String.format(AppContext.getString(R.string.gallery_preview_num), selectedList.size()));
                        // Passes the shrunken list to the grid adapter and redraws the grid.
                        updateImages(selectedList);

                        // Deleting the last photo fades out and hides the bar, keeping the
                        // animator in slot 0 for release.
                        if (selectedList.isEmpty()) {
                            animators[0] = FadeAnimator.fadeOut(bottomBar, 0, 0);
                            bottomBar.setVisibility(View.GONE);
                        }
                    }
                });


                ImageView imageView = holder.getView(R.id.ivPhoto);
                // Opens the larger view over the whole selection, starting at this item.
                imageView.setOnClickListener(v -> ActivityLauncher.startActivity(context, LargerImageActivity.class, LargerImageActivity.createArguments(selectedList, position)));
                ImageLoader.loadCenterCroppedVerticalImage(context,imageView,s);
                // Refreshed on every bind so the count follows the list even when no delete
                // happened.
                countText.setText(String.format(AppContext.getString(R.string.gallery_preview_num), selectedList.size()));
            }
        };

        this.previewRecyclerView.setAdapter(previewAdapter);

        ImageItemCallback callback = new ImageItemCallback(new ImageItemCallback.OnImageActionListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Each move swaps the two entries in selectedList and moves the strip item; the
                // grid gets a single refresh in onDragFinished.
                Collections.swap(selectedList, fromPosition, toPosition);
                previewAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onDragFinished() {
                updateImages(selectedList);
            }
        });

        disableItemAnimation(previewRecyclerView);

        // On finger up all strip items are rebound so the positions captured in their click
        // listeners match the order after a drag. Returning false leaves the touch to the
        // RecyclerView and the ItemTouchHelper.
        previewRecyclerView.setOnTouchListener((v, event) -> {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    previewAdapter.notifyItemRangeChanged(0,selectedList.size());
                }
                return false;
        });
        callback.setLongPressDragEnabled(true);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(previewRecyclerView);

        // Scrolls toward the end of the strip so the latest picks are in view.
        this.previewRecyclerView.smoothScrollToPosition(selectedList != null ? selectedList.size() : 0);
    }


    @Override
    public GalleryView createAdapter() {
        // Same listener mapping as the other presenters. onPhotoDeselected refreshes through the
        // wrapper, and it is ignored until initView has set headerFooterAdapter.
        return new GalleryAdapter(activity, new ArrayList<>(), config.getMaxNum(),new PathSelectionListener() {
            @Override
            public void onCameraClick(ArrayList<String> paths) {
                requestCameraPermission();
            }

            @Override
            public void onPhotoPicked(ArrayList<String> paths) {
                onAddPhotos(paths);
            }

            @Override
            public void onPhotoUnpicked(ArrayList<String> paths) {
                onClearSelection(paths);
            }
        }){
            @Override
            public void onPhotoDeselected() {
                if(headerFooterAdapter != null) {
                    headerFooterAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void onAddPhotos(ArrayList<String> paths){
        // The bar fades in only when a non-empty list arrives while it is hidden; slots 1 and 2
        // keep the two animators.
        if(!paths.isEmpty() && bottomBar.getVisibility() != View.VISIBLE){
            bottomBar.setVisibility(View.VISIBLE);
            animators[1] = FadeAnimator.fadeOut(bottomBar, 0, 0);
            animators[2] = FadeAnimator.fadeIn(bottomBar, 50, 300);
        }

        // A max of 0 means no limit; the size is checked before the change, so with max 3 a
        // selection of 3 shows the dialog and keeps the list.
        if (config.getMaxNum() == 0 || config.getMaxNum() > selectedList.size()) {
            refreshSelection(paths);
        } else {
            RemindDialogBuilder.create(activity).setMessage(AppContext.getFormattedString(R.string.dialog_gallery, config.getMaxNum()))
                    .setSureText(R.string.dialog_well).buildSingle().show();
        }
    }

    private void onClearSelection(ArrayList<String> paths){
        // An empty list means nothing is selected: the bar fades out and hides, with the animator
        // in slot 3.
        if(paths.isEmpty()){
            selectedList.clear();
            animators[3] = FadeAnimator.fadeOut(bottomBar, 0, 0);
            bottomBar.setVisibility(View.GONE);
        }
        refreshSelection(paths);
    }

    /**
     * Replaces the selection in place, redraws the strip, scrolls it toward its end and reports
     * the new count.
     */
    private void refreshSelection(ArrayList<String> paths) {
        selectedList.clear();
        selectedList.addAll(paths);
        previewAdapter.notifyDataSetChanged();
        previewRecyclerView.smoothScrollToPosition(selectedList.size());

        if (countListener != null) {
            countListener.onCountChanged(selectedList.size());
        }
    }

    /**
     * Slot 0 is for delete-to-empty, 1 and 2 for the bar reappearing, 3 for clearing; release
     * cancels them and sets the array to null.
     */
    private ObjectAnimator[] animators = new ObjectAnimator[4];
    @Override
    public void setEventListener(GalleryEventListener listener) {
        this.eventListener = listener;
        if (selectedList.isEmpty()) {
            ToastUtils.showToast(AppContext.getString(R.string.dialog_photo_choose));
        } else if(config.isNeedUpload()){
            UploadImage uploadImage = config.getUploadImage();
            uploadImage.imgsIds = selectedList;
            uploadImage.extraData = config.getExtraData();
            ActivityLauncher.startUploadImagesForResult(activity,uploadImage,122);
        }else{
            EventBus.getDefault().post(new GalleryEvent(config.getExtraData(),selectedList));
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the upload screen's OK result is read here; the camera result was handled by super.
        if(requestCode == 122 && Activity.RESULT_OK == resultCode){
            if(data != null && data.getExtras() != null){
                Serializable albumSerializable = data.getExtras().getSerializable(UploadImagesPresent.DATA_KEY);
                if(albumSerializable != null){
                    onUploadResult((GalleryEvent)albumSerializable);
                }
            }
        }
    }

    private void onUploadResult(GalleryEvent albumSerializable){
        // The album-creation action keeps the activity open and hands the event to the listener;
        // otherwise the uploaded data is reposted with this config's extra data and the screen
        // closes.
        if(config.isCreateMusicAlbumAction()){
            if(eventListener != null){
                eventListener.onGalleryEvent(albumSerializable);
            }
        }else{
            EventBus.getDefault().post(new GalleryEvent(config.getExtraData(),albumSerializable.data));
            activity.finish();
        }
    }

    @Override
    public void release() {
        // The null check makes a second call do nothing.
        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                if (animator != null) {
                    animator.cancel();
                }
            }
            animators = null;
        }
    }

    @Override
    public void onRefreshLogin(RefreshLoginViewEvent event) {

    }
}
