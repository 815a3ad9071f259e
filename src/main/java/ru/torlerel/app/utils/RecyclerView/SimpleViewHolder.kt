/*
 * A row holder that shows one item of type T through bind.
 */
package ru.torlerel.app.utils.RecyclerView

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class SimpleViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
