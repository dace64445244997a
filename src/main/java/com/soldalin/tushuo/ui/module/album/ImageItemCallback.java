/*
 * Configures ItemTouchHelper for an image list. The allowed drag and swipe directions depend on
 * the layout manager, moves are handed to an OnImageActionListener, and the selected item is
 * scaled up during a gesture and back down on release. Long-press drag stays off until
 * setLongPressDragEnabled(true) is called. Swiping stays disabled because nothing here sets
 * itemSwipeEnabled to true.
 */
package com.soldalin.tushuo.ui.module.album;

import android.animation.ObjectAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ImageItemCallback extends ItemTouchHelper.Callback {

    private OnImageActionListener listener;

    private boolean longPressDragEnabled = false;
    /**
     * No setter assigns this, so isItemViewSwipeEnabled returns false and the swipe flags from
     * getMovementFlags never come into play.
     */
    private boolean itemSwipeEnabled = false;


    public ImageItemCallback(OnImageActionListener listener) {
        this.listener = listener;
    }

    /**
     * 长按拖拽是否启用
     */
    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    /**
     * 长按拖拽是否启用
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    /**
     * 侧滑是否启用
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager must be checked first because it extends LinearLayoutManager; in the
        // other order, grids would take the linear branch.
        if (manager instanceof GridLayoutManager) {
            // In a grid an item may be dragged in any of the four directions, and swipe flags are
            // zero.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (manager instanceof LinearLayoutManager) {
            final int linearLayoutDirection = ((LinearLayoutManager) manager)
                    .getOrientation();
            final int dragFlags, swipeFlags;
            // Linear lists drag along their scroll axis and swipe across it; for example, a
            // vertical list drags up and down and swipes left and right. Returning 0 means the
            // item cannot be moved at all.
            if (linearLayoutDirection == LinearLayoutManager.HORIZONTAL) {
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (linearLayoutDirection == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                return 0;
            }


            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            return 0;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter positions of the dragged and target holders go to the listener; returning
        // true tells ItemTouchHelper the move was applied. Without a listener every move is
        // refused.
        return listener!=null?listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition()):false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, whether drag or swipe, grows the item to 1.2 times its size on both
        // axes; clearView animates it back, so the two must stay paired.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1, 1.2f).start();
            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1, 1.2f).start();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.2f, 1).start();
        ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.2f, 1).start();
        super.clearView(recyclerView, viewHolder);

        // The listener hears onDragFinished once per finished interaction, after the item's scale
        // and the base class state have been reset.
        if(listener!=null)
            listener.onDragFinished();
    }

    /**
     * onItemMove gets the from and to adapter positions and returns whether the move was accepted;
     * onDragFinished marks the end of the gesture.
     */
    public interface OnImageActionListener{
        boolean onItemMove(int fromPos,int toPos);

        void onDragFinished();
    }
}
