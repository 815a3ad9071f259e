/*
 * Turns a list of stake groups into expandable rows, where each group becomes a header holding its
 * stakes as child rows. setItems builds fresh headers and matches them by id against the rows
 * already shown. Matched headers keep their collapsed state, and matched stakes get the previous
 * value copied into old_v. Saved choices from CollapseSettings are then applied on top.
 * CollapseSettings keeps a header id to collapsed flag map in default shared preferences, and
 * onCollapse and onExpand write into it.
 */
package ru.torlerel.app.ui.adapters

import android.content.Context
import android.preference.PreferenceManager
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.Stakes2Response
import ru.torlerel.app.api.response.api2.common.Stake2
import ru.torlerel.app.ui.utils.RecyclerView.ExpandableAdapter.ExpandableRecyclerAdapter
import ru.torlerel.app.ui.utils.RecyclerView.ExpandableAdapter.IExpandableAdapter

class StakesAdapter(context: Context) : ExpandableRecyclerAdapter(context) {

    companion object {
        private var TAG = "StakesAdapter"

        /**
         * One above the base header type, so the two view types handled below never clash.
         */
        var TYPE_ITEM = ExpandableRecyclerAdapter.TYPE_HEADER + 1
            private set
    }

    /**
     * Equality by stake id lets indexOf in setItems find the matching stake in the old list even
     * though every row object is rebuilt.
     */
    class StakeListItem(var item: Stake2) : ExpandableRecyclerAdapter.Item(TYPE_ITEM) {
        override fun equals(other: Any?): Boolean {
            if (other is StakeListItem) {
                return other.item.id == item.id
            }
            return super.equals(other)
        }
    }

    /**
     * Headers match by group id for the same reason, so a rebuilt header finds its predecessor.
     */
    class StakeListHeader(var header: Stakes2Response.StakeList) :
        ExpandableRecyclerAdapter.GroupItem() {
        override fun equals(other: Any?): Boolean {
            return if (other is StakeListHeader) {
                header.id == other.header.id
            } else super.equals(other)

        }
    }

    interface IStakeClickListener {
        fun onClick(stake: Stake2)
    }

    /**
     * The map is read from preferences once, when the object is built. Each set rewrites the whole
     * map as JSON under "map", so set(5, true) on an empty map stores {"5":true}.
     */
    class CollapseSettings(val context: Context) {
        var map = HashMap<Long, Boolean>()
        val gson = Gson()
        val key = "map"
        var itemsMapType = object : TypeToken<HashMap<Long, Boolean?>?>() {}.type

        init {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val json = prefs.getString(key, "")
            // An empty string is the read default, so it means nothing was saved yet and the map
            // stays empty.
            if (json != "") {
                map = gson.fromJson(json, itemsMapType)
            }
        }

        operator fun set(id: Long, isCollapsed: Boolean) {
            map[id] = isCollapsed
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString(key, gson.toJson(map)).apply()
        }

        /**
         * Returns null for ids the user never toggled, which lets setItems keep the state it
         * already chose.
         */
        operator fun get(id: Long): Boolean? {
            return map[id]
        }
    }

    val collapse = CollapseSettings(context)
    protected var mItems: ArrayList<StakeListItem>? = null

    var listener: IStakeClickListener? = null

    fun setItems(items: List<Stakes2Response.StakeList>?) {
        if (items == null) {
            set_items(ArrayList())
            return
        }

        val new_items = ArrayList<StakeListHeader>()

        for (header_item in items) {
            val header = StakeListHeader(header_item)
            new_items.add(header)
            for (item in header_item.i) {
                header.items.add(StakeListItem(item))
            }
        }

        // Only headers already present carry over their collapsed flag. Only stakes present under
        // the old matching header get old_v from the old row's v.
        for (item in new_items) {
            val index = get_items().indexOf(item)
            if (index != -1) {
                val old_item = get_items()[index] as ExpandableRecyclerAdapter.GroupItem
                item.collapsed = old_item.collapsed
                for (stake in item.items) {
                    val stake_index = old_item.items.indexOf(stake)
                    if (stake_index != -1) {
                        (stake as StakeListItem).item.old_v = (old_item.items[stake_index] as StakeListItem).item.v
                    }
                }
            }
        }

        // Сворачиваем по настройкам пользователя
        for (it in new_items) {
            // A saved choice overrides the carried-over state. With no saved choice, the header
            // keeps what the previous loop or its constructor gave it.
            it.collapsed = collapse[it.header.id] ?: it.collapsed
        }

        // Первоначальный запуск, раскрываем первую категорию
        if (get_items().size == 0 && new_items.size > 0) {
            new_items[0].collapsed = false
            collapse[new_items[0].header.id] = false
        }

        // The header list is passed as the base item list type, so the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        set_items(new_items as MutableList<ExpandableRecyclerAdapter.ExpandableItem>)
    }

    // Запоминание пользовательских настроек - что свернуто, а что нет
    override fun onCollapse(position: Int) {
        // Assumes position points at a header row, since the cast to StakeListHeader is
        // unconditional.
        collapse[(get_items()[position] as StakeListHeader).header.id] = true
    }

    override fun onExpand(position: Int) {
        collapse[(get_items()[position] as StakeListHeader).header.id] = false
    }

    /**
     * Header rows get the adapter passed in, so the base holder can reach back to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpandableRecyclerAdapter.ViewHolder = when (viewType) {
        ExpandableRecyclerAdapter.TYPE_HEADER -> {
            val itemViewHeader = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_stake_header, parent, false)
            HeaderViewHolder(this, itemViewHeader)
        }
        TYPE_ITEM -> {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_stake, parent, false)
            ItemViewHolder(itemView)
        }
        else -> TODO("ERROR UNEXPECTED TYPE")
    }

    override fun onBindViewHolder(holder: ExpandableRecyclerAdapter.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ExpandableRecyclerAdapter.TYPE_HEADER -> (holder as HeaderViewHolder).bind(position)
            TYPE_ITEM -> (holder as ItemViewHolder).bind(position)
            else -> TODO("ERROR UNEXPECTED TYPE")
        }
    }

    inner class HeaderViewHolder(
        adapter: IExpandableAdapter,
        view: View
    ) : ExpandableRecyclerAdapter.HeaderViewHolder(adapter, view) {
        private val mTextViewHeader: AppCompatTextView = view.findViewById(R.id.textView_stakeheader)
        /**
         * The base bind runs first, then the header text is set from the group's n.
         */
        override fun bind(position: Int) {
            super.bind(position)
            val item = getItem(position) as StakeListHeader
            mTextViewHeader.text = item.header.n
        }

        init {
            setArrow(view.findViewById<ImageView>(R.id.header_arrow))
        }
    }

    inner class ItemViewHolder(private val mRootView: View) : ExpandableRecyclerAdapter.ViewHolder(mRootView) {
        private val mTextViewName: AppCompatTextView
        private val mTextViewRate: AppCompatTextView
        fun bind(position: Int) {
            val item = getItem(position) as StakeListItem
            // Клик передаём дальше, только если значение ставки - Double
            itemView.setOnClickListener {
                if(item.item.v is Double)
                    listener?.onClick(item.item)
            }
            mTextViewName.text = item.item.n

            // Two decimals with a minimum width of 2, so 1.5 shows as "1.50".
            mTextViewRate.text = String.format("%2.2f", item.item.v)

            mTextViewRate.setTextColor(
                context.resources.getColor(
                    when (item.item.change) {
                        Stake2.ChangeType.RISE -> R.color.rise
                        Stake2.ChangeType.FALL -> R.color.fall
                        Stake2.ChangeType.NONE -> R.color.black
                    }
                )
            )
        }

        /**
         * Both text views are looked up once per holder and reused on every bind.
         */
        init {
            mTextViewName = mRootView.findViewById(R.id.textView_stakename)
            mTextViewRate = mRootView.findViewById(R.id.textView_stakerate)
        }
    }
}
