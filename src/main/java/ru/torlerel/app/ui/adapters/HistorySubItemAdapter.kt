/*
 * Lists the events of one history entry, binding each HistoryEvent to a HistoryListItemViewHolder
 * that gets the match-result callback at creation. setItems swaps in a whole new list and redraws
 * every row.
 */
package ru.torlerel.app.ui.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import ru.torlerel.app.api.response.api2.History2Response
import ru.torlerel.app.ui.adapters.viewholders.HistoryListItemViewHolder

class HistorySubItemAdapter(val matchResult: HistoryAdapter.IMatchResultAction) : RecyclerView.Adapter<HistoryListItemViewHolder>() {

    var _items: ArrayList<History2Response.HistoryEvent>? = null

    fun setItems(items: ArrayList<History2Response.HistoryEvent>) {
        _items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: HistoryListItemViewHolder, position: Int) {
        // Reached only after setItems, because getItemCount reports 0 while _items is null.
        holder.bind(_items!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryListItemViewHolder {
        return HistoryListItemViewHolder.createViewHolder(matchResult, parent)
    }

    override fun getItemCount(): Int {
        return _items?.size ?: 0
    }
}
