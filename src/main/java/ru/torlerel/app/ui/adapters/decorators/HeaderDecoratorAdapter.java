package ru.torlerel.app.ui.adapters.decorators;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows are grouped under headers that are not rows themselves: rows with the same
 * header id share one header, drawn by SliceHeaderDecoration. Rows of one group must be adjacent.
 */
public interface HeaderDecoratorAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, long headerId);

    int getItemCount();
}
