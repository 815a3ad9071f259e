/*
 * Keeps account data in the private preferences file named "account". Each public method opens
 * that file and passes an editor or the preferences to the subclass's protected hook. For save and
 * clear, the editor is committed only after the hook returns, so subclasses just choose which keys
 * to write, read or remove.
 */
package ru.torlerel.app.controllers.account.data.common

import android.content.Context
import android.content.SharedPreferences

abstract class PreferenceSavableImpl : Saveable {
    companion object {
        private val PREF_ACCOUNT = "account"
    }

    override fun save(context: Context) {
        val preferences = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // The hook only stages changes on the editor, and nothing is stored until the commit
        // below.
        save(editor)
        // commit writes synchronously and blocks until the file is written.
        editor.commit()
    }

    override fun load(context: Context) {
        val prefs = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE)
        load(prefs)
    }

    override fun clear(context: Context) {
        val prefs = context.getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        clear(editor)
        editor.commit()
    }


    protected abstract fun save(editor: SharedPreferences.Editor)
    protected abstract fun load(preferences: SharedPreferences)
    protected abstract fun clear(editor: SharedPreferences.Editor)

}
