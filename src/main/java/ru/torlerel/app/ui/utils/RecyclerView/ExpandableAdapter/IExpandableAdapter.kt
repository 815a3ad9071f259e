package ru.torlerel.app.ui.utils.RecyclerView.ExpandableAdapter

/**
 * What a group header row needs from its adapter: the row's item and a way to open or close it.
 */
interface IExpandableAdapter {
    fun getItem(position: Int): ExpandableRecyclerAdapter.ExpandableItem

    fun toggle(position: Int)
}
