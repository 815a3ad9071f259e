package ru.torlerel.app.ui.utils.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports row taps to one listener. Subclasses that override onBindViewHolder call super, which
 * sets the click handler on the row.
 */
public abstract class ClickSupportAdapter<VH extends ClickSupportViewHolder> extends RecyclerView.Adapter<VH> {
    private IClickSupport.IAdapterClickListener mClickListener;

    public void setAdapterClickListener(IClickSupport.IAdapterClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so rows moved since binding report where they are now.
                int current = holder.getAdapterPosition();
                if (mClickListener != null && current != RecyclerView.NO_POSITION) {
                    mClickListener.onClick(holder, current);
                }
            }
        });
    }
}
