/*
 * Shows basket items as read-only RecyclerView rows. Each row has the match name, the current rate
 * or a red "not available" label for deleted items, and a block comparing the rate with old_value.
 * setResponse rebuilds the rows from a map of items and refreshes the view. The holders set no
 * click listeners.
 */
package ru.torlerel.app.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.Basket2Response;

public class ConfirmBasketAdapter extends RecyclerView.Adapter<ConfirmBasketAdapter.BasketStakeViewHolder> {

    private static final String TAG = "SingleBasketAdapter";

    /**
     * Replaced by setResponse; a null map leaves it empty, so getItemCount returns 0.
     */
    private ArrayList<Basket2Response.BasketItem> mItems = new ArrayList<>();

    @Override
    public BasketStakeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_confirm_basket_item, parent, false);
        return new BasketStakeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BasketStakeViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void update() {
        notifyDataSetChanged();
    }

    public void setResponse(Map<String,Basket2Response.BasketItem> stakes_list) {
        // Rows follow the map's key iteration order, which depends on the map implementation the
        // caller passes.
        mItems = new ArrayList<>();
        if (stakes_list != null) {
            for (String k:stakes_list.keySet())
                mItems.add(stakes_list.get(k));
        }
        notifyDataSetChanged();
    }

    public class BasketStakeViewHolder extends RecyclerView.ViewHolder {

        private final View mRootView;
        private TextView mTextViewMatchName;
        private TextView mTextViewStakeResult;
        private View mLayoutChanged;
        private ImageView mImageViewChangeDirection;
        private TextView mTextViewOldRate;
        private Basket2Response.BasketItem mItem;

        public BasketStakeViewHolder(View view) {
            super(view);

            mRootView = view;

            mTextViewMatchName = (TextView) mRootView.findViewById(R.id.textView_matchname);
            mTextViewStakeResult = (TextView) mRootView.findViewById(R.id.textView_stake_result);
            mLayoutChanged = mRootView.findViewById(R.id.linearLayout_stake_changed);
            mImageViewChangeDirection = (ImageView) mRootView.findViewById(R.id.imageView_change_direction);
            mTextViewOldRate = (TextView) mRootView.findViewById(R.id.textView_old_rate);
        }

        public void bind(Basket2Response.BasketItem item) {
            mItem = item;

            mTextViewMatchName.setText(item.matchname);
            // The rate is formatted to two decimals in the default locale, so 1.9 shows as 1.90.
            // Dependent items get no label of their own here and keep their rate text.
            if (!item.deleted) mTextViewStakeResult.setText(String.format("%s: %.2f", item.event_name, item.value));
            else {
                String string = String.format("%s: <font color='#EE0000'>%s</font>", item.event_name, mTextViewStakeResult.getContext().getString(R.string.stake_not_available));
                mTextViewStakeResult.setText(Html.fromHtml(string));
            }
            redraw(item);
        }

        private void redraw(Basket2Response.BasketItem item) {
            // The block is hidden when the rate equals old_value, or when the item is deleted or
            // dependent. Otherwise it shows old_value as the previous rate: old_value 2.10 with
            // value 2.05 shows 2.10 with the down arrow.
            if (item.old_value.equals(item.value) || item.deleted || (item.dep != null && item.dep.size()>0)) {
                mLayoutChanged.setVisibility(View.INVISIBLE);
            } else {
                mLayoutChanged.setVisibility(View.VISIBLE);
                mTextViewOldRate.setText(String.format("%.2f", item.old_value));
                // The up arrow appears only when value is strictly above old_value. Any other case
                // shows the down arrow.
                if (item.value > item.old_value)
                    mImageViewChangeDirection.setImageResource(R.drawable.ic_stake_up);
                else mImageViewChangeDirection.setImageResource(R.drawable.ic_stake_down);
            }
        }

    }

}
