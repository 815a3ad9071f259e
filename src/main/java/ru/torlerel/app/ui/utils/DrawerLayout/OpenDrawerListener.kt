package ru.torlerel.app.ui.utils.DrawerLayout

import android.support.v4.widget.DrawerLayout
import android.view.View

/**
 * Runs block each time the drawer has finished opening.
 */
class OpenDrawerListener(private val block: () -> Unit) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerOpened(drawerView: View) {
        block()
    }
}
