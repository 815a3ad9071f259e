/*
 * Lists championships in a RecyclerView with alternating row shades and a sort order that can be
 * changed at runtime. setResponse copies the response's list and sorts it with the comparator for
 * the current SortType. setSortType re-sorts the same list in place. Both then refresh the view.
 * Each ChampViewHolder exposes the id of the championship it shows in the public champ_id field.
 */
package ru.torlerel.app.ui.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.Champs2Response;
import ru.torlerel.app.helpers.AlphabetComparator;
import ru.torlerel.app.helpers.OrderComparator;
import ru.torlerel.app.helpers.PopularStateComparator;
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportAdapter;
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder;

public class ChampsAdapter extends ClickSupportAdapter {
    private SortType mSortType;
    private ArrayList<Champs2Response.ChampsItem> mChamps;

    public ChampsAdapter(SortType sortType) {
        mSortType = sortType;
    }

    public ChampsAdapter() {
        // The no-argument constructor sorts by Popular.
        mSortType = SortType.Popular;
    }

    public enum SortType {
        Order,
        Popular,
        Alphabetical
    }

    public static class ChampViewHolder extends ClickSupportViewHolder {
        /**
         * Set on every bind, so it matches the championship the holder currently shows.
         */
        public long champ_id;

        private AppCompatTextView textViewChampName;

        public ChampViewHolder(View itemView) {
            super(itemView);
            textViewChampName = (AppCompatTextView) itemView.findViewById(R.id.textView_champname);
        }

        public void bind(Champs2Response.ChampsItem champ, boolean dark) {
            champ_id = champ.id;
            textViewChampName.setText(champ.name);
            if (dark)
                itemView.setBackgroundResource(R.color.item_dark);
            else itemView.setBackgroundResource(R.color.item_light);
        }
    }

    @Override
    public ChampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_champ, parent, false);
        return new ChampViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ClickSupportViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Odd positions get the dark shade and even ones the light shade: position 0 is light, 1
        // is dark, 2 is light.
        Champs2Response.ChampsItem champ = mChamps.get(position);
        ((ChampViewHolder) holder).bind(champ, position % 2 != 0);
    }

    @Override
    public int getItemCount() {
        // The count is 0 until a response with a non-null champs list arrives, and it returns to 0
        // after a null response.
        return mChamps == null ? 0 : mChamps.size();
    }

    public void setResponse(@Nullable Champs2Response response) {
        if (response != null && response.champs != null) {
            // Sorting works on this copy, so the response's own list keeps its order.
            mChamps = new ArrayList<>(response.champs);
            sort();
        } else mChamps = null;
        notifyDataSetChanged();
    }

    public void setSortType(SortType type) {
        mSortType = type;
        sort();
        notifyDataSetChanged();
    }

    /**
     * Collections.sort is stable, so items that the new comparator treats as equal keep the order
     * left by the previous sort.
     */
    public void sort() {
        if (mChamps != null) {
            switch (mSortType) {
                case Order:
                    Collections.sort(mChamps, new OrderComparator());
                    break;
                case Popular:
                    Collections.sort(mChamps, new PopularStateComparator());
                    break;
                case Alphabetical:
                    Collections.sort(mChamps, new AlphabetComparator());
                    break;
            }
        }
    }

}
