/*
 * Keeps optional user profile fields in SharedPreferences. save and clear stage writes and
 * removals on an editor that the caller commits, load restores only the keys present, and from
 * overlays the non-null fields of another instance.
 */
package ru.torlerel.app.controllers.account.data

import android.content.SharedPreferences

import ru.torlerel.app.controllers.account.data.common.PreferenceSavableImpl
import ru.torlerel.app.controllers.account.data.common.putBooleanNotNull
import ru.torlerel.app.controllers.account.data.common.putStringNotNull

/**
 * This is not a data class, so equals compares identity and no copy or field-based toString is
 * generated.
 */
class UserInfo(
        var login: String? = null,
        var vip: Boolean? = null,
        var firstName: String? = null,
        var lastName: String? = null): PreferenceSavableImpl() {

    companion object {
        private val KEY_LOGIN = "login"
        private val KEY_VIP = "vip"
        private val KEY_FIRSTNAME = "first_name"
        private val KEY_LASTNAME = "last_name"
    }

    override fun save(editor: SharedPreferences.Editor) {
        editor.putStringNotNull(KEY_LOGIN, login)
        editor.putStringNotNull(KEY_FIRSTNAME, firstName)
        editor.putStringNotNull(KEY_LASTNAME, lastName)
        editor.putBooleanNotNull(KEY_VIP, vip)
    }
    override fun load(preferences: SharedPreferences) {
        // Each field is assigned only when its key exists, so values already set survive keys that
        // were never saved.
        if(preferences.contains(KEY_LOGIN))     login = preferences.getString(KEY_LOGIN, "")
        if(preferences.contains(KEY_FIRSTNAME)) firstName = preferences.getString(KEY_FIRSTNAME, "")
        if(preferences.contains(KEY_LASTNAME))  lastName = preferences.getString(KEY_LASTNAME, "")
        if(preferences.contains(KEY_VIP))       vip = preferences.getBoolean(KEY_VIP, false)
    }
    /**
     * The keys are removed and the fields set to null together, so a later save writes none of
     * them back.
     */
    override fun clear(editor: SharedPreferences.Editor) {
        editor.remove(KEY_LOGIN)
        editor.remove(KEY_FIRSTNAME)
        editor.remove(KEY_LASTNAME)
        editor.remove(KEY_VIP)
        login = null
        firstName = null
        lastName = null
        vip = null
    }

    /**
     * Merges into this instance and returns it. For example, vip true merged with info.vip null
     * stays true, while info.login "x" replaces the login.
     */
    fun from(info: UserInfo): UserInfo {
        login = info.login ?: login
        vip = info.vip              ?: vip
        firstName = info.firstName ?: firstName
        lastName  = info.lastName  ?: lastName

        return this
    }
}
