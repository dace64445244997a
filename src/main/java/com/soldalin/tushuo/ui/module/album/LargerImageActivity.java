/*
 * Full-screen viewer that pages through image URLs passed in its launch Bundle and shows a
 * one-based "current/total" counter. createArguments writes the list and start index under the
 * keys handleIntent reads back. initData then builds the pager and makes a tap on any image close
 * the activity. Without a URL list the activity finishes at once.
 */
package com.soldalin.tushuo.ui.module.album;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;

import java.util.ArrayList;

public class LargerImageActivity extends BaseActivity {

    private ViewPager pager;
    private TextView counter;

    private ArrayList<String> imageUrls;
    private int currentPosition;

    /**
     * currentIndex is zero-based and is stored under "position" next to the URL list under
     * "imagesUrl".
     */
    public static Bundle createArguments(ArrayList<String> urls, int currentIndex)
    {
        return BundleBuilder.create().putStringArrayList("imagesUrl",urls).putInt("position",currentIndex).build();
    }

    @Override
    public void handleIntent(Bundle bundle) {
        imageUrls = bundle.getStringArrayList("imagesUrl");
        // A missing position reads as 0, so the viewer opens on the first image.
        currentPosition = bundle.getInt("position");
    }

    @Override
    protected View getActivityContentView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_larger_image,null);
    }

    @Override
    public void initStatusBar(TitleBarConfig config) {
        super.initStatusBar(config);
        config.setStyle(TitleBarConfig.TitleBarStyle.FULLSCREEN);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        pager = findViewById(R.id.hvpImage);
        counter = findViewById(R.id.tvImageSum);
    }

    @Override
    protected void initData(Bundle initData) {
        if(imageUrls==null)
        {
            finish();
            return;
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(this,imageUrls) {
            @Override
            public void onImageTap() {
                finish();
            }
        };
        pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);

        pager.setCurrentItem(currentPosition);
        // currentPosition is pre-incremented to a one-based value for display, so after this line
        // it no longer holds the zero-based index; for example, index 2 of 5 images shows "3/5".
        counter.setText(++currentPosition + "/"+ imageUrls.size());
    }

    @Override
    protected void setListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first page shows "1/n".
                counter.setText(position + 1 + "/"+ imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
