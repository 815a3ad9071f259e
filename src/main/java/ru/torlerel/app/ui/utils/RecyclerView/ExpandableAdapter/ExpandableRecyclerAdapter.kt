package ru.torlerel.app.ui.utils.RecyclerView.ExpandableAdapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

/**
 * A list of groups whose rows can be folded away. get_items() holds the visible rows: every group
 * header, followed by its items while the group is expanded. A tap on a header row toggles it.
 */
abstract class ExpandableRecyclerAdapter(val context: Context) :
    RecyclerView.Adapter<ExpandableRecyclerAdapter.ViewHolder>(), IExpandableAdapter {

    companion object {
        const val TYPE_HEADER = 0
    }

    interface ExpandableItem {
        val itemType: Int
    }

    open class Item(override val itemType: Int) : ExpandableItem

    /**
     * A header row. New groups start collapsed.
     */
    open class GroupItem : ExpandableItem {
        var collapsed = true
        val items: MutableList<Item> = ArrayList()
        override val itemType: Int
            get() = TYPE_HEADER
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Toggles its group on a tap and turns the arrow to show whether the group is open.
     */
    open class HeaderViewHolder(private val adapter: IExpandableAdapter, view: View) : ViewHolder(view) {
        private var arrow: ImageView? = null

        init {
            view.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) adapter.toggle(position)
            }
        }

        fun setArrow(arrow: ImageView) {
            this.arrow = arrow
        }

        open fun bind(position: Int) {
            val item = adapter.getItem(position)
            if (item is GroupItem) arrow?.rotation = if (item.collapsed) 0f else 180f
        }
    }

    private var visible: MutableList<ExpandableItem> = ArrayList()

    fun get_items(): MutableList<ExpandableItem> = visible

    /**
     * Takes the top-level items (groups, or plain items) and shows each group's items unless it is
     * collapsed.
     */
    fun set_items(items: MutableList<ExpandableItem>) {
        val rows = ArrayList<ExpandableItem>()
        for (item in items) {
            rows.add(item)
            if (item is GroupItem && !item.collapsed) rows.addAll(item.items)
        }
        visible = rows
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): ExpandableItem = visible[position]

    override fun toggle(position: Int) {
        val group = visible[position] as? GroupItem ?: return
        if (group.collapsed) {
            group.collapsed = false
            visible.addAll(position + 1, group.items)
            notifyItemRangeInserted(position + 1, group.items.size)
            onExpand(position)
        } else {
            group.collapsed = true
            visible.subList(position + 1, position + 1 + group.items.size).clear()
            notifyItemRangeRemoved(position + 1, group.items.size)
            onCollapse(position)
        }
        notifyItemChanged(position)
    }

    /**
     * Called after the user closed the group at this position.
     */
    open fun onCollapse(position: Int) {}

    /**
     * Called after the user opened the group at this position.
     */
    open fun onExpand(position: Int) {}

    override fun getItemViewType(position: Int): Int = visible[position].itemType

    override fun getItemCount(): Int = visible.size
}
