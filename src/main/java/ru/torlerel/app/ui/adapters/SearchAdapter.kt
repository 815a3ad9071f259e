/*
 * Shows search results as rows inflated from item_search, each bound through SearchViewHolder with
 * its championship text, match name and start time. setResponse takes the list out of a
 * Search2Response, uses an empty list when the response, its data or its search list is null,
 * sorts entries by ascending ut and redraws everything. onBindViewHolder calls the
 * ClickSupportAdapter version before binding, and rows alternate dark and light backgrounds by
 * position.
 */
package ru.torlerel.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.Collections

import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.Search2Response
import ru.torlerel.app.helpers.DateHelper
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportAdapter
import ru.torlerel.app.ui.utils.RecyclerView.ClickSupportViewHolder

class SearchAdapter : ClickSupportAdapter<SearchAdapter.SearchViewHolder>() {

    internal var mItems: ArrayList<Search2Response.Search> = ArrayList()

    @Override
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search, parent, false)
        return SearchViewHolder(v)
    }

    @Override
    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Odd positions are dark, so position 0 is light, 1 dark, 2 light.
        holder.bind(mItems[position], position % 2 != 0)

    }

    inner class SearchViewHolder(itemView: View) : ClickSupportViewHolder(itemView) {
        var mItem: Search2Response.Search? = null
        val textview_champ_full_name: TextView
        val textview_match_name: TextView
        val textview_time_start: TextView

        init {
            this.textview_champ_full_name = itemView.findViewById(R.id.textView_champ_full_name)
            this.textview_match_name = itemView.findViewById(R.id.textView_matchname)
            this.textview_time_start = itemView.findViewById(R.id.textView_time_start)
        }

        fun bind(aResponse: Search2Response.Search, isDark: Boolean) {
            if (isDark)
                itemView.setBackgroundResource(R.color.item_dark)
            else
                itemView.setBackgroundResource(R.color.item_light)
            mItem = aResponse
            textview_champ_full_name.text = aResponse.s + " " + aResponse.c
            textview_match_name.text = aResponse.m
            textview_time_start.text = DateHelper.timestampToString(aResponse.ut) + " " + aResponse.t
        }
    }

    @Override
    override fun getItemCount(): Int {
        return mItems.size
    }

    fun setResponse(aResponse: Search2Response?) {

        if (aResponse?.data?.search == null) {
            mItems = ArrayList<Search2Response.Search>()
        } else {
            // The response's own list is kept rather than copied, so sorting it in place also
            // reorders it for any other holder of that list.
            mItems = aResponse!!.data!!.search!!
            // order results by start time
            Collections.sort(mItems) { a, b -> compareValues(a.ut, b.ut) }
        }
        notifyDataSetChanged()
    }

}
