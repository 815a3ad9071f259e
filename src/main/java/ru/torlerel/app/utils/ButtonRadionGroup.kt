/*
 * Makes plain buttons act as a radio group. A click finds the button's position in the list, the
 * select lambda styles that button and the unselect lambda styles every other one, and then
 * onSelected gets the index.
 */
package ru.torlerel.app.utils

import android.view.View
import android.widget.Button

class ButtonRadionGroup(val select: (Button) -> Unit,
                        val unselect: (Button) -> Unit,
                        val onSelected: (Int) -> Unit) : View.OnClickListener {

    private val buttons = ArrayList<Button>()

    fun addButton(button: Button) {
        buttons.add(button)
        button.setOnClickListener(this)
    }

    /**
     * An index outside the list unselects every button, and onSelected runs only when callback is
     * true.
     */
    fun select(index: Int, callback: Boolean = false) {
        buttons.forEachIndexed { i, button -> if (i == index) select(button) else unselect(button)}
        if (callback)
            onSelected(index)
    }

    override fun onClick(button: View) {
        val index = buttons.indexOf(button)
        if (index == -1) throw RuntimeException("Out of index")
        select(index, true)
    }
}
