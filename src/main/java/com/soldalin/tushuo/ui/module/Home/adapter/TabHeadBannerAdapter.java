/*
 * Renders a one-row home section with a carousel of banner images taken from a HomeItem, and
 * routes a tap on a banner by its action. The constructor and refresh both go through setBanners,
 * which keeps banners and the derived imgUrls list in the same order, so an index from the
 * carousel is valid for both. refresh rebinds only when the URL sequence differs, so identical
 * data does not restart the carousel. The last created holder is kept so pause and resume can stop
 * and restart autoplay.
 */
package com.soldalin.tushuo.ui.module.Home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.model.Banner;
import com.soldalin.tushuo.model.HomeItem;
import com.soldalin.tushuo.ui.module.album.LargerImageActivity;
import com.soldalin.tushuo.ui.widget.banner.BannerView;
import com.soldalin.tushuo.ui.widget.banner.loader.BannerImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TabHeadBannerAdapter extends MyDelegateAdapter.Adapter {

    private Context context;

    /**
     * Holds one URL per banner, in banner order; setBanners refills this same list instead of
     * replacing it.
     */
    private List<String>imgUrls;
    private List<Banner> banners;
    /**
     * Holds the most recently created holder; pause and resume act on it and do nothing while it
     * is null.
     */
    private HeadBannerHolder headHolder;

    public TabHeadBannerAdapter(Context context, HomeItem item)
    {
        this.context = context;
        setBanners(item.banners);
    }


    @Override
    public void refresh(HomeItem item) {
        List<Banner> newBanners = item.banners;
        // A null or empty update is ignored, so the banners already shown stay in place.
        if(newBanners!=null && !newBanners.isEmpty())
        {
            // A rebuild is needed when nothing is held yet or the counts differ; for example, 3
            // held URLs against 4 new banners refreshes without comparing any entries.
            boolean isRefresh = imgUrls==null || imgUrls.isEmpty() ? true : newBanners.size() != imgUrls.size();
            if(!isRefresh)
            {
                // With equal counts the URLs are compared pairwise in order, so a reordering of
                // the same images also counts as a change.
                for(int i=0;i<imgUrls.size();i++)
                {
                    if(!imgUrls.get(i).equals(newBanners.get(i).imgUrl))
                    {
                        isRefresh = true;
                        break;
                    }
                }
            }
            if(isRefresh)
            {
                setBanners(newBanners);
                notifyDataSetChanged();
            }
        }
    }

    private void setBanners(List<Banner> banners)
    {
        this.banners = banners;
        // The list is created on first use and afterwards cleared and refilled; a null argument
        // leaves it empty, which bindHolder treats as nothing to show.
        imgUrls = imgUrls == null ? new ArrayList<>() : imgUrls;
        imgUrls.clear();
        if(banners!=null)
        {
            for (int i=0;i<banners.size();i++)
            {
                imgUrls.add(banners.get(i).imgUrl);
            }
        }
    }

    @Override
    public LayoutHelper createLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HeadBannerHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public HeadBannerHolder createHolder(ViewGroup parent, int viewType)
    {
        // Each new holder overwrites headHolder, so pause and resume always target the latest one.
        headHolder = new HeadBannerHolder(LayoutInflater.from(context).inflate(R.layout.item_home_head,parent,false));
        return headHolder;
    }

    public void bindHolder(HeadBannerHolder holder, int position)
    {
        holder.bannerView.setImageLoader(new BannerImageLoader() {
            @Override
            public void load(Context context, Object path, ImageView imageView) {
                ImageLoader.loadBannerImage(context,imageView,path.toString());
            }
        });
        holder.bannerView.setIndicatorPosition(1);
        holder.bannerView.setPageMargin(6);
        holder.bannerView.setAutoPlay(true);
        holder.bannerView.setInterval(5000);
        // Only when URLs exist is the layout's background removed and the carousel given data and
        // started; otherwise the layout keeps its inflated background.
        if(!imgUrls.isEmpty())
        {
            holder.bannerLayout.setBackgroundResource(0);
            holder.bannerView.setData(imgUrls);
            holder.bannerView.start();
        }

        // action 1：查看大图；action 5：跳转页面
        holder.bannerView.setOnItemClickListener(bannerIndex -> {
            // bannerIndex indexes banners directly. This lines up because imgUrls was built from the
            // same list in the same order.
            Banner banner = banners.get(bannerIndex);
            // ACTION_LARGE opens the full-screen viewer with just this image at index 0;
            // ACTION_NATIVE passes banner.page to the launcher; any other action does nothing.
            switch (banner.action){
                case Banner.ACTION_LARGE:
                    ArrayList<String> images = new ArrayList<>();
                    images.add(banner.imgUrl);
                    ActivityLauncher.start(context, LargerImageActivity.class, LargerImageActivity.createArguments(images, 0));
                    break;
                case Banner.ACTION_NATIVE:
                    ActivityLauncher.start(context,banner.page);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void pause()
    {
        if(headHolder!=null && headHolder.bannerView!=null)
        {
            headHolder.bannerView.pause();
        }
    }

    @Override
    public void resume()
    {
        if(headHolder!=null && headHolder.bannerView!=null)
        {
            headHolder.bannerView.resume();
        }
    }


    public class HeadBannerHolder extends RecyclerView.ViewHolder{
        View bannerLayout;
        BannerView bannerView;

        public HeadBannerHolder(View view)
        {
            super(view);
            bannerLayout = view.findViewById(R.id.rlBanner);
            bannerView = view.findViewById(R.id.banner);
        }
    }
}
