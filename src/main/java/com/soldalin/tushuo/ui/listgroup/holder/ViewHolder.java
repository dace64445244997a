/*
 * RecyclerView holder that finds child views by id on first use and caches them in a SparseArray,
 * so a recycled row skips findViewById on later binds. The setters all go through getView and
 * return this for chaining. createViewHolder inflates a layout into a new holder.
 */
package com.soldalin.tushuo.ui.listgroup.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * A row holder that caches the views it has looked up by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps each id to its view. It is filled on first lookup and lives as long as the holder.
     */
    private SparseArray<View> views = new SparseArray<>();
    private View convertView;

    public ViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot set to false, parent only supplies layout params, and the RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id with no view is stored as null, so the next call searches again.
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller's assignment, not here.
        return (V) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hidden means GONE, so the view also gives up its space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, as CheckBox and Switch do.
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
