package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

/**
 * Stand-in for RecyclerSwipeAdapter of the com.daimajia.swipe library (no registry here serves
 * it), with the members this app calls: a RecyclerView adapter whose item manager keeps at most
 * one row's SwipeLayout open.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final ItemManager mItemManger = new ItemManager();

    /** The id of the SwipeLayout in the row at that position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Tracks the one open row: opening another closes it, and a recycled open row is closed. */
    public class ItemManager {
        private SwipeLayout open;
        private int openPosition = RecyclerView.NO_POSITION;

        /** Call at the end of onBindViewHolder with the row view. */
        public void bindView(View view, final int position) {
            final SwipeLayout layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            if (layout == open && position != openPosition) {
                layout.close(false);
                open = null;
            }
            layout.setOnOpenListener(new Runnable() {
                @Override
                public void run() {
                    if (open != null && open != layout) {
                        open.close(true);
                    }
                    open = layout;
                    openPosition = position;
                }
            });
        }
    }
}
