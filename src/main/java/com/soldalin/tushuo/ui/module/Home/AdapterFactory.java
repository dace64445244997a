package com.soldalin.tushuo.ui.module.Home;

import android.content.Context;
import android.text.TextUtils;

import com.soldalin.tushuo.model.HomeItem;
import com.soldalin.tushuo.ui.module.Home.adapter.MyDelegateAdapter;
import com.soldalin.tushuo.ui.module.Home.adapter.TabHeadBannerAdapter;
import com.soldalin.tushuo.ui.module.Home.adapter.TabHeadMenuAdapter;
import com.soldalin.tushuo.ui.module.Home.adapter.TabRecommendAdapter;
import com.soldalin.tushuo.ui.module.Home.adapter.TabTitleAdapter;

/**
 * Picks the section for one row that HomePresent built: banner, menu, a template grid, or a title.
 */
public class AdapterFactory {

    /**
     * Returns null for a row that is none of these, such as a header row with an empty list.
     */
    public static MyDelegateAdapter.Adapter createAdapter(Context context, HomeItem item,
                                                          TabTitleAdapter.OnTitleClickListener rightClick) {
        if (item.isHeadBanner()) {
            return new TabHeadBannerAdapter(context, item);
        } else if (item.isHeadMenu()) {
            return new TabHeadMenuAdapter(context, item);
        } else if (item.isRecommendList() || item.isOthers()) {
            return new TabRecommendAdapter(context, item);
        } else if (!TextUtils.isEmpty(item.title)) {
            return new TabTitleAdapter(context, item, rightClick);
        }
        return null;
    }
}
