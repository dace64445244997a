/*
 * Single-layout adapter on top of MultiItemTypeAdapter. The constructor registers one delegate
 * that claims every item and returns the given layout, so view-type lookup, holder creation and
 * click wiring all go through the parent's delegate machinery. Binding is forwarded to the
 * subclass's convertItem, the only method a subclass must implement.
 */
package com.soldalin.tushuo.ui.listgroup;

import android.content.Context;
import android.view.LayoutInflater;

import com.soldalin.tushuo.ui.listgroup.holder.ItemViewDelegate;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;

import java.util.List;

/**
 * 为了简单使用的适配器
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T>
{
    protected LayoutInflater inflater;
    protected int layoutId;

    protected abstract void convertItem(ViewHolder holder, T t, int position);

    public CommonAdapter(final Context context, final int layoutId, List<T> datas)
    {
        super(context, datas);
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        addItemDelegate(new ItemViewDelegate<T>()
        {
            @Override
            public int getItemViewLayoutId()
            {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position)
            {
                // Claims every item regardless of data or position.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position)
            {
                // The position passed on is the holder's adapter position, supplied by
                // MultiItemTypeAdapter.convert.
                CommonAdapter.this.convertItem(holder, t, position);
            }
        });
    }
}
