/*
 * Shows a list of matches grouped under sport headers, each with three stake slots, and passes
 * taps on a match, its video button, its star or a stake to a SliceAdapterListener. setResponse
 * rebuilds a flat item list from a list of champs. Matches are grouped by the champ's sid, the
 * groups are ordered by ascending sid, and each stake is given the value the same stake had in the
 * previous response. MatchViewHolder binds the rows. Header rows come from the header decorator,
 * which calls getHeaderId for each position and builds headers through onCreateHeaderViewHolder
 * and onBindHeaderViewHolder, using the sid-to-name map. When the API reports a video update,
 * every row is rebound.
 */
package ru.torlerel.app.ui.adapters;

import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.Slice2Response;
import ru.torlerel.app.api.response.api2.common.Stake2;
import ru.torlerel.app.api.video.IVideoApi;
import ru.torlerel.app.helpers.DateHelper;
import ru.torlerel.app.helpers.ImageHelper;
import ru.torlerel.app.ui.adapters.decorators.HeaderDecoratorAdapter;

public class SliceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IVideoApi.IVideoUpdateListener, HeaderDecoratorAdapter<RecyclerView.ViewHolder> {
    /* TYPES */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_MATCH = 2;

    /* VARS */

    private ArrayList<SliceItem> mItems = new ArrayList<>();
    /**
     * Maps each sid to the sn of the last champ seen with that sid in the latest non-null
     * response; it is read when a header row is bound and is left as it was when setResponse gets
     * null.
     */
    private HashMap<Long, String> mNamesMap;
    private final SliceAdapterListener mListener;
    private final TorlerelApi mApi;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built the adapter;
     * that thread must have a Looper.
     */
    private final Handler mHandler;

    public interface SliceAdapterListener {
        void onStarClick(long matchId, Long champId);

        /**
         * startVideo is true only when the tap came from the video button.
         */
        void onMatchClick(Long sportId, long matchId, boolean startVideo);

        void onStakeClick(Long champId, String matchName, String sportName, String champName, Stake2 stake);
    }


    public SliceAdapter(TorlerelApi api, SliceAdapterListener fragment) {
        mListener = fragment;
        mApi = api;
        // Registering here means every video update from the API triggers onVideoUpdate for this
        // adapter.
        api.addOnVideoUpdateListener(this);
        this.mHandler = new Handler();
    }

    @Override
    public void onVideoUpdate() {
        // Posting moves notifyDataSetChanged onto the handler's thread, whichever thread reports
        // the update; the rebind then rereads isVideoAvaliable for every visible match.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SliceAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /* METHODS */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* Header Decoration */
        RecyclerView.ViewHolder holder = null;
        // Only the two type constants are handled; getItemViewType reports every list position as
        // a match, so the header type is reached only through onCreateHeaderViewHolder.
        switch (viewType) {
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_slice_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case TYPE_MATCH:
                View matchView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_slice_match, parent, false);
                holder = new MatchViewHolder(matchView);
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
        // The holder is stored on the item before binding, so the item points at the row that
        // currently shows it.
        SliceItem item = mItems.get(position);
        item.setViewHolder(holder);
        ((MatchViewHolder) holder).bind(item.mMatch);
    }

    /**
     * The id is the group's sid, as returned by getHeaderId, and the title is looked up in the
     * name map under it.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, long id) {
        ((HeaderViewHolder)holder).bind(id, mNamesMap.get(id));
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
     * Returns the sid of the match at this position; createItems emits each sid's matches together
     * in ascending sid order, so equal ids are always adjacent.
     */
    @Override
    public long getHeaderId(int position) {
        return mItems.get(position).mHeaderId;
    }

    /**
     * Rebuilds the items from scratch and refreshes every row; null gives an empty list.
     */
    public void setResponse(@Nullable ArrayList<Slice2Response.Champ> response) {
        createItems(response);
        notifyDataSetChanged();
    }




    private void createItems(ArrayList<Slice2Response.Champ> champs) {

        /* Stores old stake values to create the changing indicator */
        HashMap<Long, Stake2> oldStakes = new HashMap<>();
        // Collects every stake of the current items by id before they are replaced; if the same id
        // appears twice, the later stake wins.
        for (SliceItem item : mItems) {
            if (item.mMatch.it != null) {
                for (Stake2 stake : item.mMatch.it) {
                    oldStakes.put(stake.id, stake);
                }
            }
        }
        // Replaced before the null check, so a null response empties the list.
        mItems = new ArrayList<>();
        if (champs != null) {
            mNamesMap = new HashMap<>();
            // Buckets matches by sid; within a bucket, champs and their matches keep response
            // order.
            HashMap<Long, ArrayList<Slice2Response.SliceMatch>> map = new HashMap<>();
            for (Slice2Response.Champ champ : champs) {
                ArrayList<Slice2Response.SliceMatch> array = map.get(champ.sid);
                if (array == null) {
                    array = new ArrayList<>();
                    map.put(champ.sid, array);
                }
                // The champ's sn, sid and cn are copied onto each match, because binding, the star
                // click and the stake click read them from the match.
                for (Slice2Response.SliceMatch match : champ.it) {
                    match.sn = champ.sn;
                    match.sid = champ.sid;
                    match.cn = champ.cn;
                    array.add(match);
                }
                // Several champs may share a sid; the name of the last one wins.
                mNamesMap.put(champ.sid, champ.sn);
            }
            // Example: champs with sid 5, 2 and 5 give first all matches of the sid 2 champ, then
            // those of the first sid 5 champ, then those of the second.
            ArrayList<Long> keys = new ArrayList<>(map.keySet());
            Collections.sort(keys);
            for(Long key : keys) {
                long header_position = key.longValue();
                ArrayList<Slice2Response.SliceMatch> array = map.get(key);
                for (Slice2Response.SliceMatch match : array) {
                    mItems.add(new SliceItem(match, header_position));
                }
            }
            /* Calculates the stake indicator between old and new values*/
            for (SliceItem item : mItems) {
                // Each new stake gets, as old_v, the value v of the stake with the same id in the
                // previous response, or null if the id is new; after a null response the next call
                // finds no old items, so every old_v becomes null.
                if (item.mMatch != null && item.mMatch.it != null) {
                    for (Stake2 stake : item.mMatch.it) {
                        if (oldStakes.containsKey(stake.id)) {
                            stake.old_v = oldStakes.get(stake.id).v;
                        } else {
                            stake.old_v = null;
                        }
                    }
                }
            }
        }
    }




    /* HOLDERS */

    public class MatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mImageViewLock;
        private final TextView mTextViewMatchName;
        private final TextView mTextViewMatchDate;
        private final TextView mTextViewChampName;
        private final TextView mTextViewEventInfo;
        private final ImageButton mImageButtonVideo;
        private final LinearLayout mLayoutStakesView;
        /**
         * The three stake slot containers in display order; index i lines up with index i of the
         * name and value text lists.
         */
        private ArrayList<View> mLayoutViews;
        private ImageButton imageButtonStar;
        private ArrayList<TextView> mTextViewsStakeName;
        private ArrayList<TextView> mTextViewsStakeValue;

        /**
         * The match bound last, which onClick reads.
         */
        private Slice2Response.SliceMatch mMatch;

        public MatchViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImageViewLock = (ImageView) itemView.findViewById(R.id.imageView_lock);
            mTextViewMatchName = (TextView) itemView.findViewById(R.id.textView_match_name);
            mTextViewMatchDate = (TextView) itemView.findViewById(R.id.textView_match_date);
            mTextViewChampName = (TextView) itemView.findViewById(R.id.textView_champ_name);

            mTextViewEventInfo = (TextView) itemView.findViewById(R.id.textView_match_eventinfo);
            mImageButtonVideo = (ImageButton) itemView.findViewById(R.id.imageButton_video);
            // The row, the video button and the stake slots all use onClick, which tells them
            // apart by view identity.
            mImageButtonVideo.setOnClickListener(this);

            mLayoutStakesView = (LinearLayout) itemView.findViewById(R.id.layout_stakes);
            mLayoutViews = new ArrayList<View>();
            mLayoutViews.add(itemView.findViewById(R.id.layout_stake_1));
            mLayoutViews.add(itemView.findViewById(R.id.layout_stake_2));
            mLayoutViews.add(itemView.findViewById(R.id.layout_stake_3));
            for(View v : mLayoutViews) {
                v.setOnClickListener(this);
            }

            imageButtonStar = (ImageButton) itemView.findViewById(R.id.imageButton_star);


            mTextViewsStakeName = new ArrayList<TextView>();
            mTextViewsStakeName.add((TextView) itemView.findViewById(R.id.textView_stake_name_1));
            mTextViewsStakeName.add((TextView) itemView.findViewById(R.id.textView_stake_name_2));
            mTextViewsStakeName.add((TextView) itemView.findViewById(R.id.textView_stake_name_3));
            mTextViewsStakeValue = new ArrayList<TextView>();
            mTextViewsStakeValue.add((TextView) itemView.findViewById(R.id.textView_stake_value_1));
            mTextViewsStakeValue.add((TextView) itemView.findViewById(R.id.textView_stake_value_2));
            mTextViewsStakeValue.add((TextView) itemView.findViewById(R.id.textView_stake_value_3));
        }

        public void bind(final Slice2Response.SliceMatch match) {
            mMatch = match;
            mTextViewMatchName.setText(match.n);
            mTextViewChampName.setText(match.cn);

            mTextViewEventInfo.setText(match.sc);

            /* LOCK STATE */
            if (mMatch.ms != null && (mMatch.ms == 1 || mMatch.ms == 3)) {
                // An ms of 1 or 3 counts as locked here and again in the stake loop, where it
                // greys out and disables all three slots.
                mImageViewLock.setVisibility(View.VISIBLE);
            } else {
                mImageViewLock.setVisibility(View.GONE);
            }

            /* DATE */
            mTextViewMatchDate.setText(DateHelper.timestampToString(match.t));

            // Rechecked on every bind; this is how the rebind from onVideoUpdate shows or hides
            // the button.
            if(mApi.isVideoAvaliable(match.id)) {
                mImageButtonVideo.setVisibility(View.VISIBLE);
            } else {
                mImageButtonVideo.setVisibility(View.GONE);
            }


            /* STAKES */
            /* Three stake slots are always shown; if the match has fewer stakes,
             the last available stake fills the remaining slots.*/
            if (match.it == null) {
                mLayoutStakesView.setVisibility(View.GONE);
            } else {
                mLayoutStakesView.setVisibility(View.VISIBLE);
                for (int i = 0; i < 3; i++) {
                    int j = i;
                    // Slots past the last stake reuse that stake: with two stakes, slots 0, 1 and
                    // 2 show stakes 0, 1 and 1.
                    if (match.it.size() - 1 < i) {
                        j = match.it.size() - 1;
                    }
                    Stake2 stake = match.it.get(j);

                    int res = 0;
                    // The background follows the stake's change state; the lock branch below may
                    // overwrite it.
                    switch (stake.getChange()) {
                        case NONE:
                            res = R.drawable.button_no_change;
                            break;
                        case RISE:
                            res = R.drawable.button_rise;
                            break;
                        case FALL:
                            res =  R.drawable.button_fall;
                            break;
                    }
                    mLayoutViews.get(i).setBackgroundResource(res);

                    /* Stake Name */
                    String name = stake.sh;
                    // i is appended with a space on each side and p with one decimal, so sh W1, i
                    // 2 and p 1.5 give W1 2 (1.5); if formatting throws, the exception is printed
                    // and the name keeps what was built so far.
                    try {
                        if (stake.i != null) {
                            name += String.format(" %s ", stake.i);
                        }
                        if (stake.p != null) {
                            name += String.format("(%.1f)", stake.p);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mTextViewsStakeName.get(i).setText(name);
                    /* Stake Value */
                    mTextViewsStakeValue.get(i).setText(String.format("%.2f", stake.v));

                    // Locked matches get the disabled background and grey text and lose slot
                    // clicks; unlocked ones get black text and the listener back. Both branches
                    // are needed because holders are reused across matches.
                    if (mMatch.ms != null && (mMatch.ms == 1 || mMatch.ms == 3)) {
                        /* Stakes blocking */
                        mLayoutViews.get(i).setBackgroundResource(R.drawable.button_disabled);
                        mTextViewsStakeName.get(i).setTextColor(Color.GRAY);
                        mTextViewsStakeValue.get(i).setTextColor(Color.GRAY);
                        mLayoutViews.get(i).setOnClickListener(null);
                    } else {
                        mTextViewsStakeName.get(i).setTextColor(Color.BLACK);
                        mTextViewsStakeValue.get(i).setTextColor(Color.BLACK);
                        mLayoutViews.get(i).setOnClickListener(this);
                    }
                }
            }

            // The star icon shows the favorite state read from the application's favorite helper
            // on each bind.
            imageButtonStar.setImageResource(TorlerelApplication.getFavoriteHelper(itemView.getContext().getApplicationContext()).isFavorite(match.id)
                    ? R.drawable.ic_star_black_24dp : R.drawable.ic_star_border_black_24dp);
            // A new listener is set on every bind so that it captures the match now shown, not the
            // one a reused holder showed before.
            imageButtonStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onStarClick(match.id, match.sid);
                }
            });

        }

        public void onClick(View v) {
            // Tapping the row and tapping the video button both open the match; the video button
            // also starts its video.
            if(v == itemView || v == mImageButtonVideo) {
                /* Open the match */
                mListener.onMatchClick(mMatch.sid, mMatch.id, v == mImageButtonVideo);
            } else {
                // Finds which of the three slots was tapped; any other view leaves index at 0.
                int index = 0;
                for(int i = 0; i < 3; i++) {
                    if(mLayoutViews.get(i) == v) {
                        index = i;
                    }
                }
                // Same clamp as in bind, so a repeated last slot resolves to the stake it
                // displays.
                if(index > mMatch.it.size() - 1) {
                    index = mMatch.it.size() - 1;
                }
                Stake2 stake = mMatch.it.get(index);
                // The stake object from the match's own list is changed, with max set to 0 and
                // live to true, before it goes to the listener.
                stake.max = 0;
                stake.live = true;
                mListener.onStakeClick(mMatch.sid, mMatch.n, mMatch.sn, mMatch.cn, stake);
            }
        }
    }

    /**
     * Binds a header row: ImageHelper picks the icon from the id, and the title text is set.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView sportIcon;
        private final TextView sportName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            sportIcon = (ImageView) itemView.findViewById(R.id.imageView_sporticon);
            sportName = (TextView) itemView.findViewById(R.id.textView_sportname);
        }

        public void bind(Long sport_id, String sport_name) {
            sportIcon.setImageResource(ImageHelper.getIcon(sport_id));
            sportName.setText(sport_name);
        }
    }



    /**
     * Pairs a match with its header id, the sid of its group, and the holder most recently bound
     * to it.
     */
    public static class SliceItem {
        private RecyclerView.ViewHolder mViewHolder;
        public Slice2Response.SliceMatch mMatch;
        private Long mHeaderId;

        public SliceItem(Slice2Response.SliceMatch match, long header_id) {
            this.mMatch = match;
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
