/*
 * Keeps an optional empty-state view in step with the adapter's item count. One observer moves
 * from the old adapter to the new one on each setAdapter call. Every change, insert or remove it
 * hears, and each setAdapter and setEmptyView call, recomputes the empty view's visibility. Either
 * setter may come first, because each one runs the check itself.
 */
package com.jalmevan.screentools.displaytools.rp.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows its empty view while the adapter has no items.
 */
public class EmptyRecycleView extends RecyclerView {
    private View mEmptyView;

    /**
     * Only full changes, inserts and removes are overridden, because item-range changes and moves
     * leave the item count as it was.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            CheckIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            CheckIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            CheckIfEmpty();
        }
    };

    public EmptyRecycleView(Context context) {
        super(context);
    }

    public EmptyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void CheckIfEmpty() {
        // Until an empty view is set, adapter events do nothing here.
        if (mEmptyView != null) {
            // A missing adapter counts as empty, so after setAdapter(null) the empty view is
            // shown.
            boolean is_empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(is_empty ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old_adapter = getAdapter();
        if (old_adapter != null) {
            // Unregistering first keeps a replaced adapter from changing this view's empty state
            // later.
            old_adapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        CheckIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        CheckIfEmpty();
    }
}
