/*
 * RecyclerView adapter that picks a view type per item through an ItemViewDelegateManager.
 * getItemViewType asks the manager about the item at a position, onCreateViewHolder inflates that
 * delegate's layout and wires click handlers, and onBindViewHolder hands the item to the manager's
 * convert. The caller's list is kept by reference, so changes to it must be followed by the usual
 * notify calls. Click listeners are read at event time.
 */
package com.soldalin.tushuo.ui.listgroup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.tushuo.ui.listgroup.holder.ItemViewDelegate;
import com.soldalin.tushuo.ui.listgroup.holder.ItemViewDelegateManager;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;

import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter
{
	protected Context context;
	protected List<T> data;
	protected ItemViewDelegateManager itemDelegateManager;

	protected OnItemClickListener clickListener;
	protected OnItemLongClickListener longClickListener;

	public MultiItemTypeAdapter(Context context, List<T> data)
	{
		this.context = context;
		this.data = data;
        itemDelegateManager = new ItemViewDelegateManager<T>();
	}

	@Override
	public int getItemViewType(int position)
	{
        // With no delegates registered, RecyclerView's default view type is returned instead of
        // asking the manager.
        if(!hasItemDelegates()){
            return super.getItemViewType(position);
        }
        return itemDelegateManager.getItemViewType(data.get(position), position);
	}

	public ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
        // Looks up the delegate by the view type produced in getItemViewType and inflates its
        // layout.
        int layoutId = itemDelegateManager.getItemViewDelegate(viewType).getItemViewLayoutId();
		ViewHolder holder = ViewHolder.createViewHolder(context, parent, layoutId);
        // Runs once per new holder, before listeners are attached; empty by default so subclasses
        // can set up views.
        onViewCreated(holder, holder.getConvertView());
		setItemListeners(parent, holder, viewType);
		return holder;
	}

	public void onViewCreated(ViewHolder holder, View itemView)
	{

	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

	public void convert(ViewHolder holder, T item)
	{
		// Delegates receive the holder's adapter position at bind time rather than the position
		// argument of bindItem.
		itemDelegateManager.convert(holder, item, holder.getAdapterPosition());
	}

    protected boolean isItemClickable(int viewType)
    {
        return true;
    }

	protected void setItemListeners(ViewGroup parent, final ViewHolder viewHolder, int viewType)
	{
        // Non-clickable view types get neither click nor long-click handlers.
        if (!isItemClickable(viewType))
            return;

        // Handlers are set once per holder and read the position at click time, so they follow
        // item moves; clickListener is also read then, so it may be assigned after holders exist.
        viewHolder.getConvertView().setOnClickListener(v -> {
            if (clickListener == null)
                return;
            // May be RecyclerView.NO_POSITION (-1) while the item is being removed.
            int position = viewHolder.getAdapterPosition();
            clickListener.onItemClick(v, viewHolder, position);
        });

        viewHolder.getConvertView().setOnLongClickListener(v -> {
            if (longClickListener != null)
            {
                int position = viewHolder.getAdapterPosition();
                return longClickListener.onItemLongClick(v, viewHolder, position);
            }
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        });
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((ViewHolder) holder, position);
    }

	public void bindItem(ViewHolder vh, int position)
	{
		// Public so a subclass can change how a position maps to an item before conversion.
		convert(vh, data.get(position));
	}

	@Override
	public int getItemCount()
	{
		return data.size();
	}

	public List<T> getData()
	{
		return data;
	}

	public MultiItemTypeAdapter addItemDelegate(ItemViewDelegate<T> itemViewDelegate)
	{
		itemDelegateManager.addDelegate(itemViewDelegate);
        return this;
	}

    protected boolean hasItemDelegates()
    {
        return itemDelegateManager.getItemViewDelegateCount() > 0;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemLongClickListener
    {
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
