/*
 * Pages through a list of image URLs with one zoomable PhotoView per page, built on demand and
 * removed when the pager drops it. Subclasses decide what a single tap on any image does by
 * implementing onImageTap.
 */
package com.soldalin.tushuo.ui.module.album;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.tushuo.util.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public abstract class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> imageUrls;

    public ImagePagerAdapter(Context context,List<String> imageUrls)
    {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container,position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself (see isViewFromObject), so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public View createPage(ViewGroup container, int position)
    {
        PhotoView view = new PhotoView(container.getContext());
        // The view is added at full size, and its tap listener calls the subclass hook regardless
        // of where the tap lands.
        ImageLoader.loadVerticalImage(context,view,imageUrls.get(position));
        container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnViewTapListener((tappedView, x, y) -> onImageTap());
        return view;
    }

    public abstract void onImageTap();
}
