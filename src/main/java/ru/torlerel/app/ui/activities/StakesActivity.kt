/*
 * Shows a StakesFragment in a container screen locked to portrait. The companion startActivity
 * puts a live flag, match and sport ids and an optional video flag into the intent. onCreate reads
 * these back only when the container has no fragment yet.
 */
package ru.torlerel.app.ui.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.Fragment

import ru.torlerel.app.R
import ru.torlerel.app.ui.fragments.StakesFragment

class StakesActivity : BaseTorlerelActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_container)
        val manager = supportFragmentManager
        // After the screen is recreated, the fragment manager has already restored the fragment,
        // so a new one is built only when none is found. This prevents a duplicate.
        var fragment: Fragment? = manager.findFragmentById(R.id.container)
        if (fragment == null) {
            // Missing extras default to false or 0. The fragment receives the match id before the
            // sport id.
            fragment = StakesFragment.newInstance(intent.getBooleanExtra(KEY_LIVE, false),
                    intent.getLongExtra(KEY_MATCH_ID, 0),
                    intent.getLongExtra(KEY_SPORT_ID, 0),
                        intent.getBooleanExtra(KEY_START_VIDEO, false)
                    )
            manager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
        }
    }

    companion object {
        val KEY_SPORT_ID = "sport_id"
        val KEY_MATCH_ID = "match_id"
        val KEY_LIVE = "is_live"
        val KEY_START_VIDEO = "start_video"

        /**
         * Generates a Java overload without start_video, which then defaults to false.
         */
        @JvmOverloads
        fun startActivity(context: Context, live: Boolean, sport_id: Long, match_id: Long, start_video: Boolean = false) {
            val intent = Intent(context, StakesActivity::class.java)
            intent.putExtra(KEY_LIVE, live)
            intent.putExtra(KEY_MATCH_ID, match_id)
            intent.putExtra(KEY_SPORT_ID, sport_id)
            // Only a true flag is stored. The reader's default of false gives the same result when
            // the flag is absent.
            if(start_video) intent.putExtra(KEY_START_VIDEO, start_video)
            context.startActivity(intent)
        }
    }
}
