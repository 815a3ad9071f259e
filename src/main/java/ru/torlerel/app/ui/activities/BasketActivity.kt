/*
 * Opens a screen that holds the basket fragment in a plain container layout; the up arrow simply
 * closes it.
 */
package ru.torlerel.app.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ru.torlerel.app.R
import ru.torlerel.app.ui.fragments.basket.BasketFragment

/**
 * Hosts the basket; the fragment sets its own toolbar.
 */
class BasketActivity : BaseTorlerelActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // After recreation the fragment manager restores the old fragment, so a new one is put in
        // only on first creation; replacing it would lose the restored state.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, BasketFragment.newInstance()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, BasketActivity::class.java))
        }
    }
}
