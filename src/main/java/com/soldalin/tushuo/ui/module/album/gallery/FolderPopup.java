/*
 * Shows the album folders in a drop-down popup under the title bar center, one row per folder with
 * a cover image, name and photo count. The popup and its adapter are built on the first showPopup
 * call and reused after that. The adapter reads the same folders list that setFolders refills in
 * place, so later updates appear without rebuilding the popup. Choosing a row calls the listener
 * and then closes the popup, and the title bar arrow rotates on show and on dismiss.
 */
package com.soldalin.tushuo.ui.module.album.gallery;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.FolderInfo;
import com.soldalin.tushuo.ui.dialog.PopupHelper;
import com.soldalin.tushuo.ui.listgroup.CommonAdapter;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.listgroup.wrapper.HeaderAndFooterWrapper;
import com.soldalin.tushuo.ui.titlebar.TitleBarGallery;
import com.soldalin.tushuo.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FolderPopup implements FolderPicker
{
    private Context context;
    private PopupHelper popup;
    /**
     * Assigned only in the constructor; the adapter holds this exact list, which is why setFolders
     * clears and refills it instead of replacing it.
     */
    private List<FolderInfo> folders;
    private HeaderAndFooterWrapper wrapper;

    public FolderPopup(Context context)
    {
        this.context = context;
        this.folders = new ArrayList<>();
    }

    @Override
    public void showPopup(TitleBarGallery titleBar, FolderSelectListener listener)
    {
        // Built once, so the titleBar and listener from this first call stay captured in the
        // lambdas for every later show.
        if (popup == null)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_gallery_folder, null);
            RecyclerView rvView = view.findViewById(R.id.rvList);

            // 初始化listview
            rvView.setLayoutManager(new LinearLayoutManager(context));

            CommonAdapter<FolderInfo> adapter = new CommonAdapter<FolderInfo>(context, R.layout.gallery_item_folder, folders)
            {
                @Override
                protected void convertItem(ViewHolder holder, FolderInfo folderInfo, int position)
                {
                    ImageLoader.loadCenterCroppedVerticalImage(context, holder.getView(R.id.ivPhoto), folderInfo.photoPath);

                    holder.setText(R.id.tvFolderName, folderInfo.name);
                    // The count text is gallery_photo_num formatted with the folder's getSize().
                    holder.setText(R.id.tvPhotoNum, context.getString(R.string.gallery_photo_num, folderInfo.getSize()));
                    holder.itemView.setOnClickListener(v -> {

                        listener.onFolderSelected(folderInfo);

                        // Dismissal runs after the listener, so the dismiss callback turns the
                        // arrow back only after the folder switch has been started.
                        popup.dismiss();
                    });
                }
            };
            // The wrapper is kept in a field so setFolders can notify it later.
            rvView.setAdapter(wrapper = new HeaderAndFooterWrapper<>(adapter));

            // 生成popup
            popup = new PopupHelper.PopupBuilder(context)
                    .setContentViewWithFlags(view, true, true)
                    .setOnDismissListener(() -> titleBar.rotateArrow(false))
                    .setShowCallback(() -> titleBar.rotateArrow(true))
                    .setOutsideTouchable(false)
                    .setFocusable(false)
                    .build();

            // Outside touch and focus are both turned off on the popup, so a tap on viewOutside is
            // what closes it from the layout.
            view.findViewById(R.id.viewOutside).setOnClickListener(v -> popup.dismiss());
        }

        popup.showAsDropDown(titleBar.getCenterLayout());
    }

    @Override
    public PopupHelper getPopup()
    {
        return popup;
    }

    @Override
    public void setFolders(List<FolderInfo> folders)
    {
        this.folders.clear();
        this.folders.addAll(folders);
        // Before the first showPopup there is no adapter to notify; the refilled list is read when
        // the adapter is built.
        if (wrapper != null)
        {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEmpty()
    {
        return folders == null || folders.isEmpty();
    }

    public interface FolderSelectListener
    {
        void onFolderSelected(FolderInfo folderInfo);
    }
}
