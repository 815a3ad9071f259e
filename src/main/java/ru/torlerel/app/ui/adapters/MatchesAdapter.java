/*
 * Lists matches from a Matches2Response in a RecyclerView, with a day filter and a sort order that
 * the screen can change. setResponse copies the response's match list into mMatches, removes
 * matches outside the chosen day with filter, orders the rest with sort and redraws. setFilterType
 * replays the kept response, while setSortType reuses mMatches as they stand. Each row shows the
 * match name on an alternating background, a freebet label when one applies, and a star that
 * toggles the match as a favourite through the shared FavoriteHelper on a background thread.
 */
package ru.torlerel.app.ui.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.Matches2Response;
import ru.torlerel.app.helpers.AlphabetComparator;
import ru.torlerel.app.helpers.DateComparator;
import ru.torlerel.app.helpers.FavoriteHelper;
import ru.torlerel.app.helpers.PopularComparator;
import ru.torlerel.app.ui.dialogs.WaitDialog;
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportAdapter;
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder;

public class MatchesAdapter extends ClickSupportAdapter<MatchesAdapter.MatchViewHolder> {

    public enum FilterType {
        All, Today, Tomorrow
    }

    public enum SortType {
        Popular, Alphabetical, Date
    }

    private SortType mSortType;
    /**
     * Public and written by the constructors and setFilterType; filter has no case for All, so All
     * keeps every match.
     */
    public FilterType mFilterType;

    /**
     * A copy of the response's list, so removing items in filter leaves the response itself whole;
     * null before any response and after a response without a match list.
     */
    private ArrayList<Matches2Response.MatchItem> mMatches;
    // The last response, which a new filter starts again from.
    private Matches2Response mResponse;
    /**
     * mContext and mFavoriteHelper are set only by the constructor that takes a Context; bind
     * reads the helper and the star task uses the context, so rows are bound only on an adapter
     * built that way.
     */
    private Context mContext;
    private FavoriteHelper mFavoriteHelper;

    public MatchesAdapter(SortType sortType) {
        this.mSortType = sortType;
        mFilterType = FilterType.All;
    }

    public MatchesAdapter() {
        this.mSortType = SortType.Popular;
        mFilterType = FilterType.All;
    }

    public MatchesAdapter(Context context) {
        this.mSortType = SortType.Popular;
        this.mFilterType = FilterType.All;
        mContext = context;
        mFavoriteHelper = TorlerelApplication.getFavoriteHelper(mContext.getApplicationContext());
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match, parent, false);
        return new MatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MatchViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        Matches2Response.MatchItem match = mMatches.get(position);
        // Odd positions get the dark background and even ones the light, so rows 0, 1 and 2 are
        // light, dark and light.
        holder.bind(match, position % 2 != 0);
    }

    @Override
    public int getItemCount() {
        return mMatches == null ? 0 : mMatches.size();
    }

    public class MatchViewHolder extends ClickSupportViewHolder {

        private Matches2Response.MatchItem mMatch;

        public long match_id;
        public long sport_id;

        private AppCompatTextView textViewMatchName;
        private ImageButton imageButtonStar;
        private TextView textViewFreebet;

        public MatchViewHolder(View itemView) {
            super(itemView);

            textViewMatchName = (AppCompatTextView) itemView.findViewById(R.id.textView_matchname);
            imageButtonStar = (ImageButton) itemView.findViewById(R.id.imageButton_star);
            textViewFreebet = (TextView) itemView.findViewById(R.id.textView_freebet_available);
        }

        public void bind(final Matches2Response.MatchItem match, boolean isDarkItem) {
            mMatch = match;
            match_id = match.id;
            sport_id = match.sport_id;
            textViewMatchName.setText("" + match.name);
            if(isDarkItem){
                itemView.setBackgroundResource(R.color.item_dark);
            } else {
                itemView.setBackgroundResource(R.color.item_light);
            }

            // The label appears only when the match has a freebet and a bonus5_min_koef value; the
            // value is floored to a whole number before formatting, so 2.7 shows as 2.
            if(match.freebet && match.bonus5_min_koef != null){
                textViewFreebet.setVisibility(View.VISIBLE);
                String freebetText = textViewFreebet.getContext().getString(R.string.freebet_available_text, (int)Math.floor(match.bonus5_min_koef.floatValue()));
                textViewFreebet.setText(freebetText);
            } else {
                textViewFreebet.setVisibility(View.GONE);
            }

            // The star shows whether the helper holds the match as a favourite.
            imageButtonStar.setImageResource(mFavoriteHelper.isFavorite(match.id) ? R.drawable.ic_star_black_24dp : R.drawable.ic_star_border_black_24dp);
            imageButtonStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                            // match is the final parameter captured by this listener, so the
                            // toggle acts on the match that was bound when the listener was set.
                            return mFavoriteHelper.toggleFavorite(match.id, match.sport_id);
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            // Redraws every row so the star reflects the helper's new state; the
                            // result is not read.
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    };

                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    public void setResponse(@Nullable Matches2Response response) {
        mResponse = response;
        // Each link in response.data.it is checked, since any of them missing means there are no
        // matches to show.
        if (response != null && response.data != null && response.data.it != null) {
            mMatches = new ArrayList<>(response.data.it);
            filter();
            sort();
        } else {
            mMatches = null;
        }

        notifyDataSetChanged();
    }

    public void setSortType(SortType sortType) {
        this.mSortType = sortType;
        // The filter is unchanged, so the matches already shown are sorted again. Before a
        // response, or after a null one, there are none.
        if (mMatches != null) {
            filter();
            sort();
        }
        notifyDataSetChanged();
    }

    public void setFilterType(FilterType filterType) {
        this.mFilterType = filterType;
        // Filtering removes from mMatches in place, so a wider filter starts again from the last
        // response to bring back the matches removed before.
        setResponse(mResponse);
    }

    /**
     * Removes from mMatches in place, so mMatches must not be null; setResponse and setSortType
     * call it only after making sure of that.
     */
    public void filter() {
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are set, so both limits keep the current seconds and
        // milliseconds: at 10:15:30 on some day, today is that day at 23:59:30 and tomorrow is the
        // next day at 23:59:30.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);

        long today = calendar.getTime().getTime();

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long tomorrow = calendar.getTime().getTime();

        Iterator<Matches2Response.MatchItem> iter;
        Matches2Response.MatchItem val;

        switch (this.mFilterType) {
            case Today:
                iter = mMatches.iterator();
                while(iter.hasNext()){
                    val = iter.next();
                    // getDate is multiplied by 1000 to compare with the millisecond limits, so it
                    // is read as seconds; Today keeps every match up to today's limit, including
                    // ones earlier in the day or on past days.
                    if(val.getDate() * 1000L > today) {
                        iter.remove();
                    }
                }

                return;
            case Tomorrow:
                iter = mMatches.iterator();
                while(iter.hasNext()){
                    val = iter.next();
                    // Tomorrow keeps matches from today's limit to tomorrow's, both ends included,
                    // so a match exactly at today's limit passes both the Today and the Tomorrow
                    // filter.
                    if(val.getDate() * 1000L < today || val.getDate() * 1000L > tomorrow) {
                        iter.remove();
                    }
                }

                return;
        }
    }

    /**
     * Orders mMatches in place with the comparator chosen by mSortType; like filter, it needs
     * mMatches to be non-null.
     */
    public void sort() {
        switch (this.mSortType) {
            case Popular:
                Collections.sort(mMatches, new PopularComparator());
                return;
            case Alphabetical:
                Collections.sort(mMatches, new AlphabetComparator());
                return;
            case Date:
                Collections.sort(mMatches, new DateComparator());
                return;
        }
    }

}
