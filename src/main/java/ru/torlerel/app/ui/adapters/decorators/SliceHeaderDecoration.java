/*
 * Reserves room above the first row of each header group in getItemOffsets and draws that group's
 * header into the room in onDrawOver, so headers and rows never overlap. Both paths go through
 * getHeader, which creates, binds, measures and lays out one header view per header id and keeps
 * it in mHeaders. The child at index 0, when it has an adapter position, also gets its group's
 * header, clamped to the list's top and pushed up by the next group's header. A full data change
 * from the adapter empties the cache.
 */
package ru.torlerel.app.ui.adapters.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the headers of a HeaderDecoratorAdapter: each group's header sits above its first row, and
 * the header of the group at the top of the list sticks there until the next header pushes it up.
 */
public class SliceHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Held as a raw type, so getHeader hands holders back to the adapter unchecked.
     */
    private final HeaderDecoratorAdapter mAdapter;
    /**
     * One holder per header id, reused for every later offset and draw of that header.
     */
    private final Map<Long, RecyclerView.ViewHolder> mHeaders = new HashMap<>();

    public SliceHeaderDecoration(HeaderDecoratorAdapter adapter) {
        mAdapter = adapter;
        // Header views are cached per id; new data may change a header's text, so they are rebuilt.
        if (adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                // Only a full change clears the cache, and the observer is registered only when
                // the adapter is a RecyclerView.Adapter.
                @Override
                public void onChanged() {
                    mHeaders.clear();
                }
            });
        }
    }

    /**
     * True where a new group begins: position 0, or a header id that differs from the previous
     * row's. With ids [7, 7, 9], only positions 0 and 2 qualify.
     */
    private boolean isFirstOfGroup(int position) {
        return position == 0 || mAdapter.getHeaderId(position - 1) != mAdapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaders.get(id);
        // A missing cache entry builds a header: it is created, bound with the id, then measured
        // against the list.
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            mAdapter.onBindHeaderViewHolder(holder, id);
            View header = holder.itemView;
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // Width is exact at the list's width and height is unspecified. getChildMeasureSpec
            // then gives a MATCH_PARENT header the list width minus its horizontal padding, and
            // lets a WRAP_CONTENT header take its natural height. A header with no layout params
            // is measured as MATCH_PARENT wide and WRAP_CONTENT tall.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            header.measure(ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                    lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT),
                    ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                            lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            // Laid out at the origin; onDrawOver places it with a canvas translation instead.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // Before the first layout the list has no width yet; such a header is measured again later.
            if (parent.getWidth() > 0) {
                mHeaders.put(id, holder);
            }
        }
        return holder.itemView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first row of a group is pushed down, by its header's measured height. Every
        // other row gets no offset, so the header drawn in onDrawOver fills exactly this gap.
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        // Rows without an adapter position, or beyond the current item count, get no offset and
        // are skipped before getHeaderId is asked about them.
        if (position != RecyclerView.NO_POSITION && position < mAdapter.getItemCount() && isFirstOfGroup(position)) {
            top = getHeader(parent, position).getMeasuredHeight();
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount()) {
                continue;
            }
            // Each group start draws its header. So does the child at index 0, whose group header
            // must stay visible after its first row has scrolled away.
            if (i == 0 || isFirstOfGroup(position)) {
                View header = getHeader(parent, position);
                // The header sits directly above the child, in the gap left by getItemOffsets.
                int top = (int) child.getY() - header.getMeasuredHeight();
                if (i == 0) {
                    // Clamped so the sticky header never starts above the list's top edge.
                    top = Math.max(0, top);
                    // The next group's header pushes the sticky one up as it arrives.
                    long id = mAdapter.getHeaderId(position);
                    // Finds the first later child of another group; that child's header top, minus
                    // this header's height, bounds this header. Example with 40 px headers: a
                    // first child at y 10 gives max(0, -30) = 0. A next-group row at y 60 puts its
                    // header top at 20, so top = min(0, 20 - 40) = -20, and the sticky header is
                    // pushed 20 px up.
                    for (int j = 1; j < count; j++) {
                        View next = parent.getChildAt(j);
                        int nextPosition = parent.getChildAdapterPosition(next);
                        if (nextPosition != RecyclerView.NO_POSITION && nextPosition < mAdapter.getItemCount()
                                && mAdapter.getHeaderId(nextPosition) != id) {
                            int nextHeaderTop = (int) next.getY() - getHeader(parent, nextPosition).getMeasuredHeight();
                            top = Math.min(top, nextHeaderTop - header.getMeasuredHeight());
                            break;
                        }
                    }
                }
                // Saving and restoring keeps the translation from reaching later draws on the same
                // canvas.
                c.save();
                c.translate(parent.getPaddingLeft(), top);
                header.draw(c);
                c.restore();
            }
        }
    }
}
