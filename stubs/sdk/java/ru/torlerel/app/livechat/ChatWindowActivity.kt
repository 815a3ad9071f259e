package ru.torlerel.app.livechat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.TextView

import ru.torlerel.app.R

/**
 * STAND-IN for the live chat window. The chat itself is an outside service (a LiveChat licence
 * and its chat window SDK), which cannot be had here; this plain screen shows what the app hands
 * to it: the chat group of the app's country and flavour, and the visitor.
 */
class ChatWindowActivity : AppCompatActivity() {

    companion object {
        const val KEY_LICENCE = "licence"
        const val KEY_GROUP = "group"
        const val KEY_VISITOR_NAME = "visitor_name"
        const val KEY_EMAIL = "email"
        const val KEY_LOGIN = "login"
        const val KEY_VIP = "vip"

        @JvmStatic
        fun start(context: Context?, licence: String, group: String, visitorName: String, email: String?, login: String?, vip: Boolean) {
            context ?: return
            context.startActivity(Intent(context, ChatWindowActivity::class.java)
                    .putExtra(KEY_LICENCE, licence)
                    .putExtra(KEY_GROUP, group)
                    .putExtra(KEY_VISITOR_NAME, visitorName)
                    .putExtra(KEY_EMAIL, email)
                    .putExtra(KEY_LOGIN, login)
                    .putExtra(KEY_VIP, vip))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.nav_live_chat)
        val text = TextView(this)
        val padding = (16 * resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.text = getString(R.string.chat_stand_in_text,
                intent.getStringExtra(KEY_GROUP),
                intent.getStringExtra(KEY_VISITOR_NAME),
                intent.getStringExtra(KEY_LOGIN) ?: "",
                if (intent.getBooleanExtra(KEY_VIP, false)) "VIP" else "")
        setContentView(text)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
