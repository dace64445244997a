/*
 * Flattens sections into one RecyclerView list in which each section is a header row, its item
 * rows and an optional footer row. rebuildPositions counts the rows, allocates four parallel
 * arrays of that length and fills them, so for any adapter position the section, the index inside
 * the section and the header and footer flags are array lookups. Subclasses supply the counts,
 * holders and binding for each kind of row; onCreateViewHolder picks the kind from the view type
 * and onBindViewHolder picks it from the flags. The table is rebuilt on attach, on every
 * data-change notification and lazily while it is still null.
 */
package com.soldalin.tushuo.ui.module.album.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 分段列表适配器，在列表中插入每段的头部和尾部视图
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //the total number of items in the data set after the list is sectioned
    private int totalCount;

    //the positions of all items in our data set
    private int[] sectionOfPosition = null;
    /**
     * Index of each position inside its section; 0 for header and footer rows.
     */
    private int[] indexInSection = null;

    //array flagging all headers in the data set
    private boolean[] headerFlags = null;

    //array flagging all footers in the data set
    private boolean[] footerFlags = null;

    /**
     * Registering the observer here means every notify call on this adapter rebuilds the whole
     * table.
     */
    public SectionedRecyclerViewAdapter() {
        totalCount = 0;
        registerAdapterDataObserver(new DataChangeObserver());
    }

    /********************* 子类接口 ************************/
    protected abstract int getSectionCount();

    protected abstract int getSectionItemCount(int section);

    protected abstract boolean hasFooter(int section);

    protected abstract H createHeaderHolder(ViewGroup parent, int viewType);

    protected abstract F createFooterHolder(ViewGroup parent, int viewType);

    protected abstract VH createItemHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeaderHolder(H holder, int section);

    protected abstract void bindFooterHolder(F holder, int section);

    protected abstract void bindItemHolder(VH holder, int section, int position);


    /**
     * 头部的视图类型，默认 -1
     */
    protected int getHeaderViewType(final int section) {
        // Must stay matched with isHeaderViewType, which tests for -1; overriding one without the
        // other sends headers to createItemHolder.
        return -1;
    }

    /**
     * 尾部的视图类型，默认 -2
     */
    protected int getFooterViewType(final int section) {
        return -2;
    }
    /**
     * 子项的视图类型，默认 -3
     */
    protected int getChildViewType(final int section, final int position) {
        // Any child type other than -1 and -2 is routed to createItemHolder.
        return -3;
    }

    /********************* 父类接口 ************************/

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Builds the table once the adapter is attached, because the data may have been filled
        // before any notify call.
        rebuildPositions();
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    /**
     * 重新构造表，先计数，再分配，然后填充位置
     */
    private void rebuildPositions(){
        // Order matters: the arrays are sized from the count before fillPositions writes into
        // them.
        totalCount = countPositions();
        allocateArrays(totalCount);
        fillPositions();
    }

    /**
     * 计算总的item
     */
    private int countPositions(){
        int total = 0;

        final int sectionTotal = getSectionCount();
        for (int i = 0; i < sectionTotal; ++i) {
            //the section's items plus its header
            final int sectionItemSum = getSectionItemCount(i) + 1;

            //add the footers if needed
            final int footerCount = hasFooter(i) ? 1 : 0;
            // Example: sections with 2 and 3 items and no footers give (2+1)+(3+1) = 7 rows.
            total += (sectionItemSum + footerCount);
        }
        return total;
    }

    /**
     *  分配数组
     */
    private void allocateArrays(int size) {
        sectionOfPosition = new int[size];
        indexInSection = new int[size];
        headerFlags = new boolean[size];
        footerFlags = new boolean[size];
    }

    /**
     * 填充 array
     */
    private void fillPositions() {
        // Continuing the example, the rows map to: 0 header of section 0, 1–2 items 0–1 of section
        // 0, 3 header of section 1, 4–6 items 0–2 of section 1.
        int currentPosition = 0;
        int sectionTotal = getSectionCount();
        for (int i = 0; i < sectionTotal; i++) {
            setPosition(currentPosition, true, false, i, 0);
            currentPosition += 1;
            // getSectionItemCount is asked again at each loop test; it must return the same counts
            // that countPositions used, or the writes run past the arrays or stop short of filling
            // them.
            for (int j = 0; j < getSectionItemCount(i); j++, currentPosition += 1) {
                setPosition(currentPosition, false, false, i, j);
            }
            if (hasFooter(i)) {
                setPosition(currentPosition, false, true, i, 0);
                currentPosition += 1;
            }
        }
    }

    private void setPosition(int n, boolean header, boolean footer, int section, int relative) {
        headerFlags[n] = header;
        footerFlags[n] = footer;
        sectionOfPosition[n] = section;
        indexInSection[n] = relative;
    }


    //ViewHolder Related Methods


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(isHeaderViewType(viewType)) {
            holder = createHeaderHolder(parent, viewType);
        } else if(isFooterViewType(viewType)) {
            holder = createFooterHolder(parent, viewType);
        } else {
            holder = createItemHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The arrays are read directly here, without the lazy rebuild that getItemViewType and
        // isHeader perform.
        final int sec = sectionOfPosition[position];
        final int pos = indexInSection[position];

        // Headers and footers are told apart by the flags, not by the view type; item rows receive
        // their index inside the section.
        if (isHeader(position)) {
            bindHeaderHolder((H) holder, sec);
        } else if (isFooter(position)) {
            bindFooterHolder((F) holder, sec);
        } else {
            bindItemHolder((VH) holder, sec, pos);
        }
    }


    /**
     * Builds the position table if it is missing and returns the view type of a position.
     */
    @Override
    public int getItemViewType(int position) {

        // Lazy build for calls that arrive before attach or any notify.
        if (sectionOfPosition == null) {
            rebuildPositions();
        }

        //grab cached values
        final int sec = sectionOfPosition[position];
        final int pos = indexInSection[position];

        //determine view type
        if (isHeader(position)) {
            return getHeaderViewType(sec);
        } else if (isFooter(position)) {
            return getFooterViewType(sec);
        } else {
            return getChildViewType(sec, pos);
        }

    }

    /**
     * Checks if a position needs to be inlined as a header
     */
    public boolean isHeader(int position) {
        // Public because SectionedSpanSizeLookup calls it to give header and footer rows the full
        // span, so it builds the table itself if it is missing.
        if (headerFlags == null) rebuildPositions();
        return headerFlags[position];
    }

    /**
     * Checks if a position needs to be inlined as a footer
     */
    public boolean isFooter(int position) {
        if (footerFlags == null) rebuildPositions();
        return footerFlags[position];
    }

    /**
     * Every kind of change, including a range update, rebuilds the whole table, since one insert
     * shifts the positions of all later rows.
     */
    class DataChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            rebuildPositions();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            rebuildPositions();
        }

        @Override
        public void onItemRangeInserted(int fromPosition, int toPosition) {
            rebuildPositions();
        }

        @Override
        public void onItemRangeRemoved(int fromPosition, int itemCount) {
            rebuildPositions();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rebuildPositions();
        }
    }

    /**
     * Must agree with getHeaderViewType; the same holds for isFooterViewType and
     * getFooterViewType.
     */
    protected boolean isHeaderViewType(int viewType) {
        return viewType == -1;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == -2;
    }
}
