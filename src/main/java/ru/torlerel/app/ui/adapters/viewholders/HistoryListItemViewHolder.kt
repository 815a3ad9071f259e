/*
 * Shows one bet-history event in a RecyclerView row and forwards taps to a match-result callback.
 * The constructor looks up the four views once. bind stores the item that the click listener later
 * reads. Because rows are reused, bind sets every view it touches on every path.
 */
package ru.torlerel.app.ui.adapters.viewholders

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.History2Response
import ru.torlerel.app.ui.adapters.HistoryAdapter

class HistoryListItemViewHolder(
    val matchResult: HistoryAdapter.IMatchResultAction,
    view: View
) : RecyclerView.ViewHolder(view) {

    companion object {
        fun createViewHolder(
            matchResult: HistoryAdapter.IMatchResultAction,
            parent: ViewGroup
        ): HistoryListItemViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history_list_detail, parent, false)
            return HistoryListItemViewHolder(matchResult, itemView)
        }
    }

    /**
     * Null until the first bind, so a tap on an unbound row does nothing.
     */
    var item: History2Response.HistoryEvent? = null

    val text_view_match_name: TextView = view.findViewById(R.id.text_view_match_name)
    val text_view_odd_name: TextView = view.findViewById(R.id.text_view_odd_name)
    val text_view_coefficient: TextView = view.findViewById(R.id.text_view_coefficient)
    val image_view_result: ImageView = view.findViewById(R.id.image_view_result)

    init {
        view.setOnClickListener {
            // Only events with known sport and match that are not pending open the match result
            if (item != null && item?.begun != null && item?.sport_id != null && item?.matchid != null) {
                if (item?.result == null || item?.result != 0) {
                    // begun becomes a flag: 1 gives true and any other value gives false. For
                    // example, begun 0, sport_id 7 and result null calls onMatchResult(false, 7L,
                    // matchid).
                    matchResult.onMatchResult(
                        item?.begun == 1,
                        item!!.sport_id!!.toLong(),
                        item!!.matchid!!
                    )
                }
            }
        }
    }

    fun bind(item: History2Response.HistoryEvent) {
        this.item = item
        // An event with eventid 32381 shows only its event name, with the match line hidden. Any
        // other event shows champname and matchname above it, and a null in either prints as the
        // text null through the template.
        if (item.eventid != null && item.eventid == 32381) {
            text_view_match_name.visibility = View.GONE
            text_view_odd_name.text = "${item.eventname}"

        } else {
            text_view_match_name.visibility = View.VISIBLE
            text_view_match_name.text = "${item.champname} ${item.matchname}"
            text_view_odd_name.text = "${item.eventname}"
        }
        text_view_coefficient.text = item.value
        // Padding is cleared first because result 0 adds 5 pixels of padding. Without this, a
        // recycled row that last showed result 0 would keep that padding under another icon.
        image_view_result.setPadding(0, 0, 0, 0)
        when {
            item.result == 0 -> {
                image_view_result.setImageResource(R.drawable.ic_help_white_18dp)
                image_view_result.setPadding(5, 5, 5, 5)
            }
            item.result == 3 -> image_view_result.setImageResource(R.drawable.ic_rotate_left_white_24dp)
            item.result == 1 || item.result == 4 -> image_view_result.setImageResource(
                R.drawable.ic_done_white_24dp
            )
            item.result == 2 || item.result == 5 -> image_view_result.setImageResource(
                R.drawable.ic_clear_white_24dp
            )
            // No known result: no icon, rather than the one of the event bound before.
            else -> image_view_result.setImageDrawable(null)
        }
    }
}
