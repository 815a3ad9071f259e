/*
 * Shows bet history entries in a RecyclerView, keeping whatever list setResponse last stored and
 * binding each entry to a HistoryItemViewHolder. The three callback interfaces, sign and decimals
 * are passed unchanged to every view holder when it is created, together with a config read from
 * the application context, so row actions reach whoever built the adapter.
 */
package ru.torlerel.app.ui.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.api.response.api2.History2Response
import ru.torlerel.app.ui.adapters.viewholders.HistoryItemViewHolder

class HistoryAdapter(
        val act16Action: IAct16Action,
        val cashout: ICashoutAction,
        val matchResult: IMatchResultAction,
        val sign: String,
        val decimals: Int) : RecyclerView.Adapter<HistoryItemViewHolder>() {

    interface ICashoutAction {
        fun onCashout(id: Int, amount: String)
    }

    interface IMatchResultAction {
        fun onMatchResult(live: Boolean, sportId: Long, matchId: Long)
    }

    interface IAct16Action {
        fun onAct16Add(cid: Long)

        fun onAct16Join(cid: Long)
    }

    private var items: ArrayList<History2Response.HistoryBetItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryItemViewHolder {
        val config = TorlerelApplication.getAct16Config(parent.context.applicationContext)
        return HistoryItemViewHolder.createViewHolder(parent, act16Action, cashout, matchResult, sign, decimals, config)
    }

    override fun onBindViewHolder(holder: HistoryItemViewHolder, position: Int) {
        // Indexing relies on getItemCount returning 0 while items is null, so this runs only after
        // setResponse stored a non-null list; passing null there empties the view again.
        val item = items!![position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun setResponse(new_items: ArrayList<History2Response.HistoryBetItem>?) {
        items = new_items
        notifyDataSetChanged()
    }

}
