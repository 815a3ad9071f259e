package ru.torlerel.app.ui.fragments.promo

import android.content.Context
import android.support.v4.app.FragmentActivity

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.promo.PROMO16
import ru.torlerel.app.promo.Promo
import ru.torlerel.app.ui.fragments.promo.promo16.Promo16DetailFragment

/**
 * Opens the detail screen of a promotion over the current screen of the activity (its
 * R.id.container), so back returns to the list. Only promo 16 (the ladder) has one.
 */
object PromoHelper {
    fun startPromoDetailActivity(context: Context?, promo: Promo) {
        val activity = context as? FragmentActivity ?: return
        val login = TorlerelApplication.getApi(activity.applicationContext).login ?: return
        val fragment = when (promo.id) {
            PROMO16.id -> Promo16DetailFragment.newInstance(login, promo.id)
            else -> return
        }
        activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack("promo_detail")
                .commit()
    }
}
