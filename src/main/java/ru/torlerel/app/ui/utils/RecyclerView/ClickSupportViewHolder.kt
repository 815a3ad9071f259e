package ru.torlerel.app.ui.utils.RecyclerView

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Holder of a ClickSupportAdapter row; the adapter sets the click handler on its itemView.
 */
open class ClickSupportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
