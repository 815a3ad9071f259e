package ru.torlerel.app.controllers.account.data

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ru.torlerel.app.controllers.account.data.common.PreferenceSavableImpl
import ru.torlerel.app.controllers.account.data.common.putJsonNotNull

data class BonusesInfo(
        var bonuses: ArrayList<Bonus>? = null
): PreferenceSavableImpl() {

    override fun save(editor: SharedPreferences.Editor) {
        editor.putJsonNotNull(KEY_NEW_BONUSES, bonuses)
    }

    override fun load(preferences: SharedPreferences) {
        if (preferences.contains(KEY_NEW_BONUSES)) {
            val json = preferences.getString(KEY_NEW_BONUSES, "")
            // TypeToken keeps the element type for Gson, and items come back as plain Bonus, not
            // subclasses.
            val box = object : TypeToken<ArrayList<Bonus>>() {}.type
            bonuses = Gson().fromJson(json, box)
        }
    }

    override fun clear(editor: SharedPreferences.Editor) {
        editor.remove(KEY_NEW_BONUSES)
        // Also removes keys that save and load never use, so values stored under them do not
        // linger.
        editor.remove(KEY_BONUSES)
        editor.remove(KEY_FREEBET_AVAILABLE)
        editor.remove(KEY_FREEBET_MATCH)
        editor.remove(KEY_FREEBET_MIN_COEF)
        editor.remove(KEY_FREEBET_SUM)

        bonuses = null
    }

    fun from(info: BonusesInfo): BonusesInfo {
        // A null list in info keeps the current one, but an empty list replaces it.
        bonuses = info.bonuses ?: bonuses
        return this
    }

    companion object {
        private val KEY_NEW_BONUSES = "new_bonuses"

        private val KEY_BONUSES = "bonuses"
        private val KEY_FREEBET_AVAILABLE = "freebet_available"
        private val KEY_FREEBET_SUM = "freebet_sum"
        private val KEY_FREEBET_MIN_COEF = "freebet_min_coef"
        private val KEY_FREEBET_MATCH = "freebet_match"
    }
}
