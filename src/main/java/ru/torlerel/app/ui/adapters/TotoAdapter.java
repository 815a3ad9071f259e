/*
 * Shows toto matches grouped under champName headers, each with up to three odds the user selects
 * by tapping; each match keeps its selections in its selectedOdds list. setResponse rebuilds the
 * items, copies selections over from previous items with the same id, and keys headers by the hash
 * code of champName. A tap toggles one odd in or out of the selection, and randomChoice replaces
 * all selections with one random odd per match; both then rebind every row. getItems hands the
 * matches, with their selections, back to the caller.
 */
package ru.torlerel.app.ui.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.TotoShow2Response;
import ru.torlerel.app.helpers.DateHelper;
import ru.torlerel.app.ui.adapters.decorators.HeaderDecoratorAdapter;

public class TotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements HeaderDecoratorAdapter<RecyclerView.ViewHolder> {

    public static final String TAG = TotoAdapter.class.getSimpleName();
    /* TYPES */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_MATCH = 2;

    /* VARS */

    private ArrayList<TotoItem> mItems = new ArrayList<>();
    /**
     * Maps a champName hash code to that champName; it is rebuilt on every setResponse, including
     * a null one.
     */
    private HashMap<Long, String> mNamesMap;

    /* METHODS */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* Header Decoration */
        RecyclerView.ViewHolder holder = null;
        // Only the two type constants are handled; the header type is reached through
        // onCreateHeaderViewHolder, since getItemViewType reports every position as a match.
        switch (viewType) {
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_toto_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case TYPE_MATCH:
                View matchView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_toto_item, parent, false);
                holder = new TotoItemViewHolder(matchView);
                break;
        }
        return holder;
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent, TYPE_HEADER);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TotoItem item = mItems.get(position);
        // The holder is recorded on the item before binding.
        item.setViewHolder(holder);
        ((TotoItemViewHolder) holder).bind(item.mTotoItem);
    }

    /**
     * The id is a champName hash code and is looked up in the name map.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, long id) {
        ((HeaderViewHolder)holder).bind(mNamesMap.get(id));
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_MATCH;
    }


    @Override
    public int getItemCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    /**
     * The header id is the champName hash code, so items with the same champName share one; items
     * stay in response order.
     */
    @Override
    public long getHeaderId(int position) {
        return mItems.get(position).mHeaderId;
    }

    public void setResponse(@Nullable ArrayList<TotoShow2Response.TotoListItem> response) {
        createItems(response);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list that holds the same match objects, so their selectedOdds show the user's
     * choices.
     */
    public ArrayList<TotoShow2Response.TotoListItem> getItems() {
        ArrayList<TotoShow2Response.TotoListItem> items = new ArrayList<>();
        for(TotoItem item : mItems) {
            items.add(item.mTotoItem);
        }
        return items;
    }



    private void createItems(ArrayList<TotoShow2Response.TotoListItem> matches) {

        // Before the items are replaced, each incoming match takes the selectedOdds list of the
        // previous match with an equal id, so selections survive a refresh; the list object is
        // shared, not copied.
        if(mItems != null && matches != null) {
            for (TotoShow2Response.TotoListItem item : matches) {
                for (TotoItem i : mItems) {
                    if (item.id.equals(i.mTotoItem.id)) {
                        item.selectedOdds = i.mTotoItem.selectedOdds;
                    }
                }
            }
        }

        mItems = new ArrayList<>();
        mNamesMap = new HashMap<>();
        if(matches != null) {
            for (TotoShow2Response.TotoListItem item : matches) {
                // The int hash code of champName is widened to long and serves as both the header
                // id and the name-map key.
                mItems.add(new TotoItem(item, item.champName.hashCode()));
                mNamesMap.put(Long.valueOf(item.champName.hashCode()), item.champName);
            }
        }
    }


    /**
     * Randomly check one of three results
     */
    public void randomChoice() {
        // nextInt(3) returns 0, 1 or 2, so one of the first three odds is chosen for each match;
        // any earlier selection is dropped because a new list replaces it.
        Random r = new Random();
        for(TotoItem item : mItems) {
            int choice = r.nextInt(3);
            item.mTotoItem.selectedOdds = new ArrayList<>();
            item.mTotoItem.selectedOdds.add(item.mTotoItem.odds.get(choice));
        }
        notifyDataSetChanged();
    }




    /* HOLDERS */

    public class TotoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mTextViewMatchName;
        private final TextView mTextViewMatchDate;
        /**
         * Slot containers in display order; slot i shows the odd at index i.
         */
        private ArrayList<View> mLayoutViews;
        private ArrayList<TextView> mTextViewsStakeName;
        private ArrayList<TextView> mTextViewsStakeValue;

        /**
         * The match bound last; onClick changes its selectedOdds.
         */
        private TotoShow2Response.TotoListItem mTotoItem;

        public TotoItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTextViewMatchName = (TextView) itemView.findViewById(R.id.textView_match_name);
            mTextViewMatchDate = (TextView) itemView.findViewById(R.id.textView_match_date);

            mLayoutViews = new ArrayList<View>();
            mLayoutViews.add(itemView.findViewById(R.id.layout_stake_1));
            mLayoutViews.add(itemView.findViewById(R.id.layout_stake_2));
            mLayoutViews.add(itemView.findViewById(R.id.layout_stake_3));
            for(View v : mLayoutViews) {
                v.setOnClickListener(this);
            }


            mTextViewsStakeName = new ArrayList<TextView>();
            mTextViewsStakeName.add((TextView) itemView.findViewById(R.id.textView_stake_name_1));
            mTextViewsStakeName.add((TextView) itemView.findViewById(R.id.textView_stake_name_2));
            mTextViewsStakeName.add((TextView) itemView.findViewById(R.id.textView_stake_name_3));
            mTextViewsStakeValue = new ArrayList<TextView>();
            mTextViewsStakeValue.add((TextView) itemView.findViewById(R.id.textView_stake_value_1));
            mTextViewsStakeValue.add((TextView) itemView.findViewById(R.id.textView_stake_value_2));
            mTextViewsStakeValue.add((TextView) itemView.findViewById(R.id.textView_stake_value_3));
        }

        public void bind(final TotoShow2Response.TotoListItem match) {
            mTotoItem = match;
            mTextViewMatchName.setText(match.matchName);

            /* DATE */
            mTextViewMatchDate.setText(DateHelper.timestampToString(match.timestamp.longValue()));

            // One slot per odd, in list order.
            for (int i = 0; i < match.odds.size(); i++) {

                TotoShow2Response.TotoOdd stake = match.odds.get(i);

                /* Stake Name */
                String name = stake.evname + String.format(" %.1f%%", stake.percent);

                // The name is evname followed by percent with one decimal and a percent sign;
                // evname X with percent 32.5 gives X 32.5%.
                mTextViewsStakeName.get(i).setText(name);
                /* Stake Value */
                mTextViewsStakeValue.get(i).setText(String.format("%.2f", stake.odd));

                // contains uses equals, so the highlight follows how TotoOdd defines equality.
                if(mTotoItem.selectedOdds != null && mTotoItem.selectedOdds.contains(stake)) {
                    /* Selected odd is highlighted. */
                    mLayoutViews.get(i).setBackgroundResource(R.drawable.button_fall);
                } else {
                    mLayoutViews.get(i).setBackgroundResource(R.drawable.button_disabled);
                }
                mLayoutViews.get(i).setOnClickListener(this);
            }
        }

        public void onClick(View v) {

            // index stays -1 when the row itself was tapped rather than a slot, and the tap is
            // then ignored.
            int index = -1;
            for(int i = 0; i < 3; i++) {
                if(mLayoutViews.get(i) == v) {
                    index = i;
                }
            }
            if(index != -1) {
                TotoShow2Response.TotoOdd odd = this.mTotoItem.odds.get(index);
                if(mTotoItem.selectedOdds == null) {
                    mTotoItem.selectedOdds = new ArrayList<>();
                }
                // A tap toggles that odd, so several odds of one match can be selected at once.
                if(mTotoItem.selectedOdds.contains(odd)) {
                    mTotoItem.selectedOdds.remove(odd);
                } else {
                    mTotoItem.selectedOdds.add(odd);
                }


                // Every row is rebound, which redraws the highlights.
                TotoAdapter.this.notifyDataSetChanged();
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView sportName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            sportName = (TextView) itemView.findViewById(R.id.textView_sportname);
        }

        public void bind(String sport_name) {
            sportName.setText(sport_name);
        }
    }



    /**
     * Pairs a match with its header id, the champName hash code, and the holder last bound to it.
     */
    public static class TotoItem {
        private RecyclerView.ViewHolder mViewHolder;
        public TotoShow2Response.TotoListItem mTotoItem;
        private Long mHeaderId;

        public TotoItem(TotoShow2Response.TotoListItem item, long header_id) {
            this.mTotoItem = item;
            this.mHeaderId = header_id;
        }

        public void setViewHolder(RecyclerView.ViewHolder holder) {
            this.mViewHolder = holder;
        }

        public RecyclerView.ViewHolder getViewHolder() {
            return mViewHolder;
        }
    }
}
