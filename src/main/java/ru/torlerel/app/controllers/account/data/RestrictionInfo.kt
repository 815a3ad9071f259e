/*
 * Keeps three optional restriction values in SharedPreferences. save and clear only stage changes
 * on an editor that the caller must commit, load reads the stored values back, and from merges in
 * another instance.
 */
package ru.torlerel.app.controllers.account.data

import android.content.SharedPreferences

import ru.torlerel.app.controllers.account.data.common.PreferenceSavableImpl
import ru.torlerel.app.controllers.account.data.common.putBooleanNotNull
import ru.torlerel.app.controllers.account.data.common.putStringNotNull

data class RestrictionInfo(
        var approve: Boolean? = null,
        var cps: String? = null,
        var country: String? = null): PreferenceSavableImpl() {

    companion object {
        private val KEY_APPROVE   = "is_approve"
        private val KEY_CPS       = "cps"
        private val KEY_COUNTRY   = "country"
    }

    override fun save(editor: SharedPreferences.Editor) {
        editor.putBooleanNotNull(KEY_APPROVE, approve)
        editor.putStringNotNull(KEY_CPS, cps)
        editor.putStringNotNull(KEY_COUNTRY, country)
    }

    override fun load(preferences: SharedPreferences) {
        // A field is read only when its key exists, so a missing key leaves the current value,
        // even null, unchanged.
        if(preferences.contains(KEY_APPROVE))  approve = preferences.getBoolean(KEY_APPROVE, false)
        if(preferences.contains(KEY_CPS))      cps = preferences.getString(KEY_CPS, "")
        if(preferences.contains(KEY_COUNTRY))  country = preferences.getString(KEY_COUNTRY, "")
    }

    override fun clear(editor: SharedPreferences.Editor) {
        editor.remove(KEY_APPROVE)
        editor.remove(KEY_CPS)
        editor.remove(KEY_COUNTRY)
        // The fields are cleared as well as the keys, so the object matches the storage once the
        // caller commits.
        approve = null
        cps = null
        country = null
    }

    /**
     * Changes this instance in place and returns it. Non-null fields of info win and null ones
     * keep the current value, so cps "a" merged with cps null stays "a".
     */
    fun from(info: RestrictionInfo): RestrictionInfo {
        approve = info.approve     ?: approve
        cps = info.cps             ?: cps
        country = info.country     ?: country

        return this
    }
}
