package ru.torlerel.app.ui.fragments.histoty;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end. One request
 * at a time: the next is asked for only after the list has grown. A list that shrinks (a reload)
 * starts again from the first page.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLayoutManager;
    private int mCurrentPage = 0;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    // Declared @Nullable so that subclasses written against a RecyclerView? parameter override it.
    @Override
    public void onScrolled(@Nullable RecyclerView view, int dx, int dy) {
        int total = mLayoutManager.getItemCount();
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();

        if (total < mPreviousTotal) {
            mCurrentPage = 0;
            mPreviousTotal = total;
            mLoading = total == 0;
        }
        if (mLoading && total > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = total;
        }
        if (!mLoading && lastVisible + VISIBLE_THRESHOLD > total) {
            mCurrentPage++;
            mLoading = true;
            onLoadMore(mCurrentPage, total, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
