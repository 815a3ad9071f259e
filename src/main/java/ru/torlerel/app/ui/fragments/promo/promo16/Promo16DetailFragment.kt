/*
 * Shows a list of ladder items for one login and id, fetched through the base api loader fragment.
 * newInstance packs login and id into the arguments, setArguments copies them into fields, and
 * createRequest uses them to build the act16Detail call. Both onResume and pull-to-refresh call
 * restart. onResponse stops the refresh spinner and fills the shared adapter, sorted by kef, only
 * when the error code is 0; otherwise it clears the list. Each row is coloured by status and shows
 * kef rounded to two decimals.
 */
package ru.torlerel.app.ui.fragments.promo.promo16

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import retrofit2.Call

import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.act16.Act16DetailResponse
import ru.torlerel.app.api.response.api2.act16.Act16DetailResponse.LadderItem
import ru.torlerel.app.loaders.LoaderConsts
import ru.torlerel.app.loaders.annotations.LoaderID
import ru.torlerel.app.ui.fragments.BaseApiLoaderFragment
import ru.torlerel.app.ui.fragments.annotations.Title

@LoaderID(LoaderConsts.PROMO16LOGINSHOWLOADER)
@Title(R.string.promo16_title)
class Promo16DetailFragment : BaseApiLoaderFragment<Act16DetailResponse>() {
    companion object {
        const val KEY_LOGIN = "login"
        const val KEY_ID = "id"

        fun newInstance(login: String, id: Long): Promo16DetailFragment {
            val fragment = Promo16DetailFragment()
            val bundle = Bundle()
            bundle.putString(KEY_LOGIN, login)
            bundle.putLong(KEY_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created once with the fragment and attached to the list in onViewCreated, so onResponse can
     * fill it whether or not the view is shown.
     */
    var adapter: PromoLadderAdapter = PromoLadderAdapter()

    lateinit var login: String
    var id: Long = 0

    /**
     * Args must not be null, because the !! throws otherwise. Login and id are read here, so they
     * are already set when createRequest runs.
     */
    override fun setArguments(args: Bundle?) {
        login = args!!.getString(KEY_LOGIN)
        id = args.getLong(KEY_ID)
        super.setArguments(args)
    }

    /**
     * Hides the badge and search items on this screen. The safe calls skip any item the menu
     * lacks.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        menu?.apply {
            findItem(R.id.badge)?.isVisible = false
            findItem(R.id.action_search)?.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater!!.inflate(R.layout.fragment_recycler, container, false)

    /**
     * Wires refresh to reload and gives the list a vertical layout and the adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        restart()
                    }
                })
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun getLoaderView(): View? {
        return view!!.findViewById<RecyclerView>(R.id.recyclerView)
    }

    /**
     * Reloads on every resume, so returning to the screen fetches fresh data.
     */
    override fun onResume() {
        super.onResume()
        restart()
    }

    override fun createRequest(loaderid: Int): Call<Act16DetailResponse> {
        return api.call.act16Detail(login, id)
    }

    override fun onResponse(response: Base2Response?, loaderid: Int) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.setRefreshing(false)
        // A null response, a null error or a nonzero code all fall to the else branch. On success
        // the cast assumes an Act16DetailResponse. Sorting is ascending by kef, so kefs 2.5, 1.3,
        // 1.8 show as 1.3, 1.8, 2.5, and compareBy puts null kefs first.
        if (response?.error?.err_code == 0) {
            adapter.items = (response as Act16DetailResponse).data?.sortedWith(compareBy { it.kef })
        } else {
            adapter.items = null
        }
        adapter.notifyDataSetChanged()
    }

    inner class PromoLadderAdapter : RecyclerView.Adapter<PromoLadderAdapter.PromoLadderItemViewHolder>() {
        /**
         * Null means no data. getItemCount then returns 0, so the !! in onBindViewHolder is not
         * reached.
         */
        var items: List<LadderItem>? = null

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        override fun onBindViewHolder(holder: PromoLadderItemViewHolder, position: Int) {
            holder.bind(items!![position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoLadderItemViewHolder {
            return PromoLadderItemViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_promo_ladder, parent, false))
        }

        inner class PromoLadderItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val background: View = itemView.findViewById(R.id.layout_act16_item)
            val textView_name: TextView = itemView.findViewById(R.id.textView_act16_name)
            val textView_kef: TextView = itemView.findViewById(R.id.textView_act16_kef)

            fun bind(item: LadderItem) {
                // A null status becomes an empty string and takes the light default. "L" and "R"
                // share the lose colour.
                when (item.status ?: "") {
                    "W" -> background.setBackgroundResource(R.color.item_win)
                    "L" -> background.setBackgroundResource(R.color.item_lose)
                    "R" -> background.setBackgroundResource(R.color.item_lose)
                    "X" -> background.setBackgroundResource(R.drawable.line_background)
                    else -> background.setBackgroundResource(R.color.item_light)
                }

                textView_name.text = item.name

                // Rounds to two decimals. For example, 1.456 times 100 is 145.6, which rounds to
                // 146, and 146 / 100.0 gives 1.46. A null kef throws here.
                textView_kef.text = (Math.round(item.kef!! * 100) / 100.0).toString()
            }
        }
    }
}
