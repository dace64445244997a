/*
 * Image carousel built from a ViewPager with a row of dots laid over its bottom edge. setData
 * rebuilds the adapter and dots. A single posted runnable advances the page, and schedule is the
 * only place that posts it. start, pause, resume, touches and attach or detach all gate auto-play
 * by cancelling it or posting it again.
 */
package com.soldalin.tushuo.ui.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.widget.banner.loader.BannerImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel with a row of dots. After start() it turns to the next page every interval
 * (wrapping to the first) while auto-play is on; touching it or pause() holds it until resume().
 */
public class BannerView extends FrameLayout {
    /**
     * These constants are private, so callers pass 0, 1 or 2 to setIndicatorPosition.
     */
    private static final int INDICATOR_LEFT = 0;
    private static final int INDICATOR_CENTER = 1;
    private static final int INDICATOR_RIGHT = 2;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Holds a copy of the URLs. The adapter, the dot count and the auto-play checks all read it.
     */
    private final List<String> urls = new ArrayList<>();
    private BannerImageLoader imageLoader;
    private OnItemClickListener itemClickListener;
    private boolean autoPlay = true;
    /**
     * Delay between page turns, in milliseconds.
     */
    private int interval = 3000;
    /**
     * Nothing plays before start(), even when auto-play is on and the view is attached.
     */
    private boolean started;
    private boolean paused;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // With three images on page 2, next is (2 + 1) % 3 = 0, so it jumps back to the first
            // page without animation; other steps scroll smoothly.
            if (urls.size() > 1) {
                int next = (viewPager.getCurrentItem() + 1) % urls.size();
                viewPager.setCurrentItem(next, next != 0);
            }
            // Posts itself again, so play continues until schedule's conditions fail or a
            // removeCallbacks cancels it.
            schedule();
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager is added first, so the dot row added next is drawn over the images.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(8);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        addView(indicatorLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The dots follow page changes made by swiping and by auto-play alike.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setImageLoader(BannerImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * INDICATOR_LEFT, INDICATOR_CENTER or INDICATOR_RIGHT, along the bottom edge.
     */
    public void setIndicatorPosition(int position) {
        // Any value other than 0 or 2 centres the dots.
        int horizontal = position == INDICATOR_LEFT ? Gravity.LEFT
                : position == INDICATOR_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicatorLayout.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        indicatorLayout.requestLayout();
    }

    /**
     * The gap between pages while swiping, in dp.
     */
    public void setPageMargin(int margin) {
        // For example, 8 becomes dp(8) pixels, so the gap is the same on every density.
        viewPager.setPageMargin(dp(margin));
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Takes effect at once: playing stops right away when turned off, and a new full interval
        // starts when turned on.
        schedule();
    }

    public void setInterval(int interval) {
        // A pending turn keeps its old delay; the new value applies from the next schedule.
        this.interval = interval;
    }

    public void setData(List<String> data) {
        urls.clear();
        urls.addAll(data);
        // A new adapter each time, so the pager drops every page built for the old list.
        viewPager.setAdapter(new BannerAdapter());
        indicatorLayout.removeAllViews();
        // A single image or an empty list gets no dots.
        if (urls.size() > 1) {
            for (int i = 0; i < urls.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = lp.rightMargin = dp(3);
                indicatorLayout.addView(dot, lp);
            }
        }
        // setData does not schedule, so after a list that was too short to play, playing begins at
        // the next start, resume, setAutoPlay, attach or finished touch.
        updateIndicator(viewPager.getCurrentItem());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void start() {
        started = true;
        paused = false;
        schedule();
    }

    public void pause() {
        paused = true;
        removeCallbacks(playTask);
    }

    public void resume() {
        paused = false;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one playTask pending, however often schedule runs.
        removeCallbacks(playTask);
        if (started && !paused && autoPlay && urls.size() > 1) {
            postDelayed(playTask, interval);
        }
    }

    private void updateIndicator(int current) {
        // Only dots that exist are styled; with one image there are none and nothing happens.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(i == current
                    ? R.drawable.uikit_banner_dot_selected : R.drawable.uikit_banner_dot);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pressing stops the pending turn so the page does not move under a finger.
            removeCallbacks(playTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling restarts a full interval, unless pause() is still in effect,
            // since schedule checks it.
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts play that onDetachedFromWindow cancelled.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6dp at density 2.75 is 16.5 + 0.5, so 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a new ImageView for each page; with no image loader set, it stays empty.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                imageLoader.load(container.getContext(), urls.get(position), imageView);
            }
            imageView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // Reports the index in the URL list.
                    itemClickListener.onItemClick(position);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view returned for this page, matching isViewFromObject.
            container.removeView((View) object);
        }
    }
}
