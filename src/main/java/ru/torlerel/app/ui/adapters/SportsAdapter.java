/*
 * Lists sports as alternating dark and light rows, each showing an icon and the upper-cased name
 * with its count; click handling comes from the ClickSupportAdapter base class. setResponse
 * replaces the list, sorted with OrderComparator, and refreshes every row; a null response or null
 * data empties it.
 */
package ru.torlerel.app.ui.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.Sports2Response;
import ru.torlerel.app.helpers.ImageHelper;
import ru.torlerel.app.helpers.OrderComparator;
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportAdapter;
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder;

public class SportsAdapter extends ClickSupportAdapter {

    private ArrayList<Sports2Response.SportItem> mSports;

    private final boolean mIsLive;

    public SportsAdapter(boolean live) {
        mIsLive = live;
    }

    @Override
    public SportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sport, parent, false);
        return new SportViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ClickSupportViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Odd positions get the dark background: positions 0, 2 and 4 are light, and 1, 3 and 5
        // are dark.
        Sports2Response.SportItem sport = mSports.get(position);
        ((SportViewHolder) holder).bind(sport, position % 2 != 0, mIsLive);
    }

    @Override
    public int getItemCount() {
        return (mSports == null) ? 0 : mSports.size();
    }

    public void setResponse(@Nullable Sports2Response response) {
        if (response != null && response.data != null) {
            // The response list is copied before sorting, so response.data keeps its own order.
            mSports = new ArrayList<Sports2Response.SportItem>(response.data);
            Collections.sort(mSports, new OrderComparator());
        } else {
            mSports = null;
        }
        notifyDataSetChanged();
    }

    public static class SportViewHolder extends ClickSupportViewHolder {

        /**
         * The bound sport's id, order and upper-cased name are kept in public fields so that code
         * holding the holder can read them.
         */
        public long order;
        public long sport_id;
        public String sport_name;

        private AppCompatTextView textViewSportName;
        private AppCompatImageView imageViewSportIcon;


        public SportViewHolder(View itemView) {
            super(itemView);
            textViewSportName = (AppCompatTextView) itemView.findViewById(R.id.textView_sportname);
            imageViewSportIcon = (AppCompatImageView) itemView.findViewById(R.id.imageView_sporticon);
        }


        public void bind(Sports2Response.SportItem sport, boolean dark, boolean isLive) {
            sport_id = sport.id;
            order = sport.order.intValue();
            sport_name = sport.name.toUpperCase();

            // The label is the upper-cased name with the count in brackets; a name Tennis with
            // count 12 shows TENNIS (12).
            textViewSportName.setText(sport.name.toUpperCase() + String.format(" (%d)", sport.count));
            imageViewSportIcon.setImageResource(ImageHelper.getIcon(sport_id));
            // The background is set on every bind because a reused holder may have had the other
            // shade.
            if(dark) {
                this.itemView.setBackgroundResource(R.color.item_dark);
            } else {
                this.itemView.setBackgroundResource(R.color.item_light);
            }

        }
    }
}
