/*
 * Collects bottom-sheet entries and their click listeners in two parallel lists, then hands the
 * whole builder to BottomDialog, which reads context, items and listeners through the protected
 * fields. Each label is resolved from a string resource through the context when the entry is
 * added. Both int overloads funnel into addItem(BottomItem, listener), which appends to both lists
 * together so their indexes stay paired.
 */
package com.soldalin.tushuo.ui.dialog;

import android.content.Context;
import android.view.View;

import com.soldalin.tushuo.model.BottomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出框的构造器
 */

public class BottomDialogBuilder {
    protected Context context;

    /**
     * Parallel to listeners: the entry at index i is handled by the listener at the same index,
     * and a null listener is stored as given.
     */
    protected List<BottomItem> items;
    protected List<View.OnClickListener> listeners;

    private BottomDialogBuilder(Context context){
        this.context = context;
        items = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * 创建对象
     */
    public static BottomDialogBuilder create(Context context){
        return new BottomDialogBuilder(context);
    }

    /**
     * 添加一项
     */
    public BottomDialogBuilder addItem(int strId, View.OnClickListener listener){
        // Icon 0 is passed for an item with no icon.
        return addItemWithIcon(strId, 0, listener);
    }

    /**
     * The label is resolved right away, so the Context must be able to read resources when this is
     * called; drawableRes 0 is what addItem passes for an entry without an icon.
     */
    public BottomDialogBuilder addItemWithIcon(int strId, int drawableRes, View.OnClickListener listener){
        return addItem(new BottomItem(resolveString(strId), drawableRes), listener);
    }

    /**
     * 添加一项
     */
    public BottomDialogBuilder addItem(BottomItem item, View.OnClickListener listener){
        // Both lists grow in the same step, so each entry keeps its listener's index.
        items.add(item);
        listeners.add(listener);
        return this;
    }

    /**
     * 解析返回string
     */
    private String resolveString(int strId){
        return context.getString(strId);
    }

    /**
     * 构建弹出框
     */
    public BottomDialog build(){
        return new BottomDialog(this);
    }
}
