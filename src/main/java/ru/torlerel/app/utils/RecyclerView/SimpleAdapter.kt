package ru.torlerel.app.utils.RecyclerView

import android.support.v7.widget.RecyclerView

/**
 * An adapter over a plain list; setting items redraws the list. Subclasses create and bind holders.
 */
abstract class SimpleAdapter<T, VH : SimpleViewHolder<T>> : RecyclerView.Adapter<VH>() {
    var items: List<T>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items?.size ?: 0
}
