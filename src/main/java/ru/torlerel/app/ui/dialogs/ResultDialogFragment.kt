/*
 * Shows the results of one match in a dialog, fetching them in the background each time the dialog
 * resumes. newInstance stores the sport and match ids in the arguments, onCreate reads them back
 * and gets the API client, and onCreateDialog builds the AlertDialog around the inflated layout.
 * onResume wires the neutral button and starts the fetch: the first result goes into the text view
 * and the rest are saved in more. onPause cancels a fetch that is still running.
 */
package ru.torlerel.app.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.response.api2.MatchResult2Response

class ResultDialogFragment : DialogFragment() {
    companion object {
        private val KEY_LIVE = "live"
        private val KEY_SPORT_ID = "sport_id"
        private val KEY_MATCH_ID = "match_id"

        /**
         * The values go into the arguments bundle so that onCreate can read them back when the
         * system recreates the fragment.
         */
        fun newInstance(live: Boolean, sportId: Long, matchId: Long): ResultDialogFragment {
            val fragment = ResultDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_LIVE, live)
            bundle.putLong(KEY_SPORT_ID, sportId)
            bundle.putLong(KEY_MATCH_ID, matchId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var live: Boolean = false
    private var sportId: Long = 0
    private var matchId: Long = 0

    private lateinit var api: TorlerelApi

    // Results after the first one, shown when the neutral button is pressed
    var more = ""

    private lateinit var textview_match_results: TextView
    private lateinit var layout_loading: LinearLayout
    // The request of the current resume, cancelled when the dialog pauses
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These lines throw if the fragment was created without arguments, so always create it
        // through newInstance.
        live = arguments!!.getBoolean(KEY_LIVE)
        sportId = arguments!!.getLong(KEY_SPORT_ID)
        matchId = arguments!!.getLong(KEY_MATCH_ID)
        api = TorlerelApplication.getApi(context!!.applicationContext)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val rootview = inflater.inflate(R.layout.dialog_match_result, null)
        textview_match_results = rootview.findViewById(R.id.textview_match_results)
        layout_loading = rootview.findViewById(R.id.layout_loading)

        // The null listeners are replaced in onResume, because getButton returns the buttons only
        // once the dialog is shown.
        val builder = AlertDialog.Builder(activity)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNeutralButton(R.string.dialog_more, null)
        builder.setView(rootview)
        builder.setCancelable(true)
        return builder.create()
    }

    override fun onResume() {
        super.onResume()
        val d = dialog as AlertDialog
        // Setting the listener on the button itself replaces the default handler, so pressing
        // "more" does not close the dialog.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {

            // Until a fetch completes, more is empty and a press does nothing.
            if (more.isNotEmpty()) {
                textview_match_results.text = more
                d.getButton(AlertDialog.BUTTON_NEUTRAL).visibility = View.GONE
            }
        }
        // Runs on every resume, so results are fetched again each time the dialog comes back to
        // the foreground; onPause cancels a request still running.
        job = launch(UI) {
            // The button stays hidden until the fetch returns more than one result.
            d.getButton(AlertDialog.BUTTON_NEUTRAL).visibility = View.GONE
            layout_loading.visibility = View.VISIBLE

            // run(CommonPool) makes the network call off the main thread, and the code below
            // continues on the UI thread with its result.
            val match_results: ArrayList<MatchResult2Response.MatchResultData>? = run(CommonPool) {
                api.getMatchResults(sportId, matchId)
            }

            layout_loading.visibility = View.GONE
            // On a null result only the loading view is hidden, and the text and more keep their
            // earlier values.
            if (match_results != null) {
                val sb = StringBuffer()

                if (match_results.size > 1) {
                    d.getButton(AlertDialog.BUTTON_NEUTRAL).visibility = View.VISIBLE
                }

                // For example, with three results the first is shown, the button appears, and more
                // becomes the second and third results, each followed by "\n".
                if (match_results.size > 0) {
                    textview_match_results.text = match_results[0].text
                }

                for ((i, match_result) in match_results.withIndex()) {
                    if (i == 0) continue
                    sb.append(match_result.text)
                    sb.append("\n")
                }
                more = sb.toString()
            }
        }
    }

    override fun onPause() {
        // Cancelling the job keeps a pending fetch from updating the views once the dialog has
        // paused.
        job?.cancel()
        super.onPause()
    }
}
