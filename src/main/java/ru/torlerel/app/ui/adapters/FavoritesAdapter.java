/*
 * Shows favourite matches in a RecyclerView, grouped under one sticky header per sport name.
 * setResponse rebuilds two lists that work together: mItems holds one FavItem per match with the
 * index of its header, and mHeaderItems holds the first match of each sport, so a header id is an
 * index into mHeaderItems. Every adapter position is a match row, and header views are created and
 * bound through the HeaderDecoratorAdapter methods. Toggling a star updates the shared
 * FavoriteHelper off the main thread and then redraws all rows, and video updates from the API
 * also redraw the whole list.
 */
package ru.torlerel.app.ui.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.video.IVideoApi;
import ru.torlerel.app.database.FavoriteItem;
import ru.torlerel.app.helpers.FavoriteHelper;
import ru.torlerel.app.ui.activities.StakesActivity;
import ru.torlerel.app.ui.adapters.decorators.HeaderDecoratorAdapter;
import ru.torlerel.app.ui.dialogs.WaitDialog;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderDecoratorAdapter<RecyclerView.ViewHolder>, IVideoApi.IVideoUpdateListener {

    /**
     * getItemViewType returns only TYPE_MATCH; TYPE_HEADER is used only to build header views for
     * the decorator.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_MATCH = 2;

    private final Context mContext;
    private final TorlerelApi mApi;
    private final FavoriteHelper mFavoriteHelper;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * adapter; onVideoUpdate relies on this to call notifyDataSetChanged on that thread, whatever
     * thread the API calls it from.
     */
    private final Handler mHandler;
    private FragmentManager mFragmentManager;

    private ArrayList<FavoriteItem> mHeaderItems = new ArrayList<>();
    private ArrayList<FavItem> mItems = new ArrayList<>();

    public FavoritesAdapter(Context context) {
        mContext = context;
        mApi = TorlerelApplication.getApi(mContext.getApplicationContext());
        // Registers the adapter so that each video update from the API redraws the list through
        // onVideoUpdate.
        mApi.addOnVideoUpdateListener(this);
        mFavoriteHelper = TorlerelApplication.getFavoriteHelper(mContext.getApplicationContext());
        mHandler = new Handler();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @Override
    public void onVideoUpdate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants.
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case FavoritesAdapter.TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slice_header, parent, false);
                viewHolder = new FavoritesAdapter.HeaderViewHolder(view);
                break;
            case FavoritesAdapter.TYPE_MATCH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match, parent, false);
                viewHolder = new FavoritesAdapter.MatchViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Header views go through the TYPE_HEADER branch, so both paths inflate the same header
        // layout.
        return onCreateViewHolder(parent, TYPE_HEADER);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes mItems directly, because headers are drawn by the decorator and
        // take no adapter positions.
        FavoritesAdapter.FavItem item = mItems.get(position);
        // Records which holder currently shows this item.
        item.setViewHolder(holder);

        ((MatchViewHolder) holder).bind(item.mMatch);
    }

    /**
     * headerId comes from getHeaderId, which is an index into mHeaderItems, so the cast to int
     * picks the sport whose first match supplies the header text; for example header id 1 names
     * the second sport in sorted order.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, long headerId) {
        ((HeaderViewHolder) holder).bind(headerId, mHeaderItems.get((int) headerId).sport_name);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a match row, which is why onBindViewHolder can cast its holder to
        // MatchViewHolder.
        return TYPE_MATCH;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Rows of the same sport share a header id, so the decorator shows one header above each
        // run of such rows.
        return mItems.get(position).mHeaderId;
    }

    public class MatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private FavoriteItem mItem;
        public long match_id;
        public String sport_name;

        private AppCompatTextView textViewMatchName;
        private ImageButton imageButtonStar;

        public MatchViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            textViewMatchName = (AppCompatTextView) itemView.findViewById(R.id.textView_matchname);
            imageButtonStar = (ImageButton) itemView.findViewById(R.id.imageButton_star);
        }

        public void bind(FavoriteItem item) {
            mItem = item;
            match_id = item.match_id;
            sport_name = item.sport_name;
            textViewMatchName.setText("" + item.match_name);
            // The star comes from the helper's current state rather than from the item, so the
            // redraw after a toggle shows the new state.
            boolean isFavorite = mFavoriteHelper.isFavorite(mItem.match_id);
            if (isFavorite) {
                imageButtonStar.setImageResource(R.drawable.ic_star_black_24dp);
            } else {
                imageButtonStar.setImageResource(R.drawable.ic_star_border_black_24dp);
            }
            imageButtonStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle runs on the thread pool while a WaitDialog is shown; onPreExecute
                    // and onPostExecute run on the main thread, so the dialog appears before the
                    // helper call starts and is dismissed after the list is redrawn.
                    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                        private WaitDialog dialog;

                        @Override
                        protected void onPreExecute() {
                            dialog = new WaitDialog(mContext);
                            dialog.show();
                            super.onPreExecute();
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return mFavoriteHelper.toggleFavorite(mItem.match_id, mItem.sport_id);
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            // Redraws all rows so that every star reflects the helper's new state;
                            // the Boolean result is not read.
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    };

                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // isLive is true only when the item's type equals 2; StakesActivity receives it
            // together with the sport and match ids.
            boolean isLive = mItem.type == 2;
            StakesActivity.Companion.startActivity(mContext, isLive, mItem.sport_id, mItem.match_id);
        }

    }
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView sportIcon;
        private final TextView sportName;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            sportIcon = (ImageView) itemView.findViewById(R.id.imageView_sporticon);
            sportName = (TextView) itemView.findViewById(R.id.textView_sportname);
        }

        /**
         * The first argument receives the header id from onBindHeaderViewHolder, not a sport id,
         * and is not read; the sport icon is always hidden.
         */
        public void bind(Long  sport_id, String sport_name) {
            sportIcon.setVisibility(View.GONE);
            sportName.setText(sport_name);
        }
    }

    /**
     * Accepts null, which leaves both lists empty so nothing is shown.
     */
    public void setResponse(@Nullable List<FavoriteItem> response) {
        createItems(response);
        notifyDataSetChanged();
    }

    /**
     * Sports are ordered by name while input order is kept within each sport: for matches with
     * sport names Tennis, Football, Tennis, the keys sort to Football, Tennis, mHeaderItems gets
     * the Football match and the first Tennis match, and mItems gets the Football match with
     * header 0 followed by both Tennis matches with header 1.
     */
    private void createItems(List<FavoriteItem> api_items) {
        // New lists are built rather than cleared, so the old lists are dropped as a whole.
        mItems = new ArrayList<>();
        mHeaderItems = new ArrayList<>();
        long header_position = 0;

        if (api_items == null) {
            notifyDataSetChanged();
        } else {
            // Group items by sport name; each sorted sport name becomes one header
            HashMap<String, ArrayList<FavoriteItem>> map = new HashMap<>();

            for (FavoriteItem favorite : api_items) {
                if (map.containsKey(favorite.sport_name) == false) {
                    map.put(favorite.sport_name, new ArrayList<FavoriteItem>());
                }
                ArrayList<FavoriteItem> array = map.get(favorite.sport_name);
                array.add(favorite);
            }
            ArrayList<String> keys = new ArrayList<String>(map.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                ArrayList<FavoriteItem> array = map.get(key);
                // The first match of each sport stands for its header; only its sport_name is read
                // when the header is bound.
                mHeaderItems.add(array.get(0));

                for (FavoriteItem favorite : array) {
                    mItems.add(new FavoritesAdapter.FavItem(favorite, header_position));
                }
                // Incremented once per sport, so header ids run 0, 1, 2 in sorted order and equal
                // the positions in mHeaderItems.
                header_position++;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a match with the index of its sport header in mHeaderItems.
     */
    public static class FavItem {
        public FavoriteItem mMatch;
        /**
         * Boxed, but always set from a primitive in the constructor, so getHeaderId can unbox it.
         */
        private Long mHeaderId;
        private RecyclerView.ViewHolder mViewHolder;

        public FavItem(FavoriteItem match, long header_id) {
            mMatch = match;
            mHeaderId = header_id;
        }

        public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        public RecyclerView.ViewHolder getViewHolder() {
            return mViewHolder;
        }
    }
}
