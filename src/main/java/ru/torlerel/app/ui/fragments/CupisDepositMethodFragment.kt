/*
 * Lists payment methods for depositing or withdrawing money, chosen by a type argument, and starts
 * the matching flow when the user taps one. For deposits the list is fixed. For withdrawals a
 * coroutine on the UI thread first shows two fixed methods, then appends methods from card and
 * Yandex listing calls that run in parallel. Tapping a row opens a dialog that asks for a
 * whole-number amount: a deposit opens a web screen, and a withdrawal runs OutMoneyTask, which
 * retries while the server answers code 89. On code 0 with an id and uid, OutMoneyTask opens the
 * SMS check screen, whose result always ends the host activity.
 */
package ru.torlerel.app.ui.fragments

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.util.Pair
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.utils.StorageUtils

import java.util.ArrayList
import java.util.Collections

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.data.Cupis.CardPaymentMethod
import ru.torlerel.app.api.data.Cupis.CommonCardPaymentMethod
import ru.torlerel.app.api.data.Cupis.CommonYandexPaymentMethod
import ru.torlerel.app.api.data.Cupis.CupisPaymentMethod
import ru.torlerel.app.api.data.Cupis.MobilePaymentMethod
import ru.torlerel.app.api.data.Cupis.QiwiPaymentMethod
import ru.torlerel.app.api.data.Cupis.YandexPaymentMethod
import ru.torlerel.app.api.response.api2.cps.CpsOutMoneyResponse
import ru.torlerel.app.ui.activities.PayoutSmsActivity
import ru.torlerel.app.ui.activities.cupis.DepositCupisWebActivity

class CupisDepositMethodFragment : Fragment() {

    private var mRecyclerView: RecyclerView? = null
    var mAdapter: MethodsAdapter? = null
    var mType: Int = 0

    /**
     * Holds the withdrawal-list job, which is cancelled before each reload so that two quick
     * resumes do not both append rows to the adapter.
     */
    private var coroutin: Job? = null


    /**
     * Reads mType before handing the bundle to the base class; args must not be null, and
     * newInstance always passes a bundle holding KEY_TYPE.
     */
    override fun setArguments(args: Bundle?) {
        mType = args!!.getInt(KEY_TYPE)
        super.setArguments(args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets up the shared ImageLoader with a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes
        // and at most 100 files, named by hash code.
        val cacheDir = StorageUtils.getCacheDirectory(context)
        val config = ImageLoaderConfiguration.Builder(context)
                .diskCache(LruDiskCache(cacheDir, null, HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100)).build()
        ImageLoader.getInstance().init(config)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_recycler, container, false)
        mRecyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView!!.layoutManager = LinearLayoutManager(context)
        mAdapter = MethodsAdapter()
        mRecyclerView!!.adapter = mAdapter
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        // Pull-to-refresh stays off, so the list reloads only through onResume.
        refresh.isEnabled = false
        return root
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is rebuilt when the user returns from another
        // screen.
        updatePaymentMethods()
    }


    private fun updatePaymentMethods() {
        if (mType == TYPE_DEPOSIT) {
            // Deposit mode replaces the adapter's list with four fixed methods; no network call is
            // made.
            val methods = Collections.synchronizedList(ArrayList<CupisPaymentMethod>())
            methods.add(CommonCardPaymentMethod("Банковские карты"))
            methods.add(QiwiPaymentMethod())
            methods.add(CommonYandexPaymentMethod("Яндекс деньги"))
            methods.add(MobilePaymentMethod())
            mAdapter!!.setMethods(methods)
        } else if (mType == TYPE_WITHDRAW) {
            val api = TorlerelApplication.getApi(activity!!.applicationContext)
            coroutin?.cancel()
            // The coroutine runs on the UI thread, so every adapter change happens on the main
            // thread, while both listing calls run on CommonPool inside async.
            coroutin = launch(UI) {
                val cardMethods = async(CommonPool) {
                    val cards = api.call.cpsListCard()
                    // A null response, null data or empty data gives an empty list, so no card
                    // rows are added.
                    if (cards?.data != null && cards.data!!.size > 0) {
                        cards.data!!.map { CardPaymentMethod(it.card_masked, it.ref_id) }
                    } else {
                        emptyList<CupisPaymentMethod>()
                    }
                }
                val yandexMethods = async(CommonPool) {
                    val yandex = api.call.cpsListYandex()
                    if (yandex?.data != null && yandex.data!!.size > 0) {
                        // Each Yandex entry is passed as both constructor arguments.
                        yandex.data!!.map { YandexPaymentMethod(it, it) }
                    } else {
                        emptyList<CupisPaymentMethod>()
                    }
                }
                // The two fixed methods appear at once, before either listing call has finished.
                val list = ArrayList<CupisPaymentMethod>()
                list.addAll(listOf(QiwiPaymentMethod(), MobilePaymentMethod()))
                mAdapter!!.setMethods(list)
                // Awaits Yandex before cards, so Yandex rows always come before card rows, even
                // when the card call finishes first.
                listOf(yandexMethods, cardMethods).forEach {
                    it.await().forEach { mAdapter!!.addMethod(it) }
                }
            }

        }
    }

    /**
     * Opens the SMS confirmation screen for the withdrawal's id and uid; its result comes back to
     * onActivityResult under CODE_SMSCHECK.
     */
    private fun checkSms(id: String, uid: String) {
        startActivityForResult(PayoutSmsActivity.start(context, id, uid), CODE_SMSCHECK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both RESULT_OK and any other result finish the host activity.
        if (requestCode == CODE_SMSCHECK) {
            if (resultCode == Activity.RESULT_OK) {
                activity!!.finish()
            } else {
                activity!!.finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    inner class MethodsAdapter : RecyclerView.Adapter<MethodsAdapter.MethodViewHolder>() {

        /**
         * After setMethods the adapter keeps the caller's list itself, and addMethod appends to
         * that same list.
         */
        private var mMethods: MutableList<CupisPaymentMethod> = ArrayList<CupisPaymentMethod>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MethodsAdapter.MethodViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_cupis_payment_method, parent, false)
            return MethodViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MethodsAdapter.MethodViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        override fun getItemCount() = mMethods.size

        fun getItem(position: Int) = mMethods[position]

        /**
         * Swaps in a new empty synchronized list instead of clearing the old one, so a list passed
         * in earlier through setMethods keeps its contents.
         */
        fun clearMethods() {
            mMethods = Collections.synchronizedList(ArrayList<CupisPaymentMethod>())
            notifyDataSetChanged()
        }

        fun setMethods(methods: MutableList<CupisPaymentMethod>) {
            mMethods = methods
            notifyDataSetChanged()
        }

        fun addMethod(method: CupisPaymentMethod) {
            mMethods.add(method)
            notifyDataSetChanged()
        }

        inner class MethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            var mMethod: CupisPaymentMethod? = null
            private val mImageViewIcon: ImageView = itemView.findViewById<ImageView>(R.id.imageVIew_payment_icon);
            private val mTextViewTitle: TextView = itemView.findViewById<TextView>(R.id.textView_payment_title);

            init {
                itemView.setOnClickListener(this)
            }

            fun bind(method: CupisPaymentMethod) {
                mMethod = method
                val image = mMethod!!.image
                // The icon is set only for resource images; the title is always set.
                if (image.isResource) {
                    mImageViewIcon.setImageResource(mMethod!!.image.ResId)
                }
                mTextViewTitle.setText(method.title);
            }

            /**
             * Builds an amount dialog whose title matches the mode; the OK handler reads the
             * amount and starts the deposit or withdrawal.
             */
            override fun onClick(view: View) {
                if (mMethod != null) {
                    val builder = AlertDialog.Builder(activity!!)
                    if (mType == TYPE_DEPOSIT) {
                        builder.setTitle(R.string.title_deposit)
                    } else if (mType == TYPE_WITHDRAW) {
                        builder.setTitle(R.string.title_withdraw)
                    }
                    val viewInflated = LayoutInflater.from(context).inflate(R.layout.dialog_input_sum, (this@CupisDepositMethodFragment.view as ViewGroup?), false)
                    val input = viewInflated.findViewById<EditText>(R.id.input)
                    builder.setView(viewInflated)

                    builder.setPositiveButton(android.R.string.ok, { dialog, which ->
                        val sumText = input.text.toString()
                        // isDigitsOnly rejects "-5" and "10.5". "3000000000" passes the check but
                        // is beyond Int range, so toInt throws NumberFormatException, and the
                        // catch below shows the same error.
                        if (sumText.isNotEmpty() && TextUtils.isDigitsOnly(sumText)) {
                            try {

                                val sum = sumText.toInt()
                                if (mType == TYPE_DEPOSIT) {
                                    DepositCupisWebActivity.start(activity, mMethod, sum)
                                } else if (mType == CupisDepositMethodFragment.TYPE_WITHDRAW) {
                                    // The amount and the tapped method travel to the task together
                                    // as one Pair.
                                    OutMoneyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Pair<Int, CupisPaymentMethod>(sum, mMethod))
                                }
                            } catch (e: NumberFormatException) {
                                Toast.makeText(context, R.string.error_amount_not_valid, Toast.LENGTH_SHORT).show()
                            }

                        } else {
                            Toast.makeText(context, R.string.error_amount_not_valid, Toast.LENGTH_SHORT).show()
                        }
                    })
                    builder.create().show()
                }
            }
        }
    }

    /**
     * repeat is true for a task started from the dialog and false for the one restarted in
     * onPostExecute, which limits restarts to one.
     */
    inner class OutMoneyTask(private val repeat: Boolean = true) : AsyncTask<Pair<Int, CupisPaymentMethod>, Void, CpsOutMoneyResponse?>() {

        // Taken while the fragment is attached: the user may leave while the task runs.
        private val context = this@CupisDepositMethodFragment.context!!.applicationContext
        /**
         * Saved in doInBackground so that checkWithdraw and onPostExecute can resend the same
         * amount and method.
         */
        private var mParameter: Pair<Int, CupisPaymentMethod>? = null
        override fun doInBackground(vararg params: Pair<Int, CupisPaymentMethod>): CpsOutMoneyResponse? {
            mParameter=params[0]
            val api = TorlerelApplication.getApi(context.applicationContext)
            val result = api.call.cpsWithdraw(mParameter!!.first!!, mParameter!!.second!!.provider, mParameter!!.second!!.ref_id)
            // Starts the retry chain with a count of 2.
            return checkWithdraw(result, 2)
        }

        // While the server answers 89, request an SMS code and retry the withdrawal
        private fun checkWithdraw(result: CpsOutMoneyResponse?, count: Int): CpsOutMoneyResponse? {
            var response = result
            if (response != null && response.err_code != null && response.err_code!!.toInt() == 89) {
                TorlerelApplication.getAuthHelper(context.applicationContext).askSms()
                val api = TorlerelApplication.getApi(context.applicationContext)
                response = api.call.cpsWithdraw(mParameter!!.first!!, mParameter!!.second!!.provider, mParameter!!.second!!.ref_id)
                // Example: if the server answers 89 every time, a count of 2 gives the first call
                // plus three retries, each after askSms. At a count of 0 the retry's answer is
                // returned whatever its code.
                if (count > 0) {
                    return checkWithdraw(response, count - 1)
                }
            }
            return response
        }

        override fun onPostExecute(result: CpsOutMoneyResponse?) {
            // A null result means no response object came back, which is reported as a network
            // error.
            if (result == null) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show()
            } else {
                // Code 89 can still arrive after the repeats in checkWithdraw. In that case one new
                // task starts with the same amount and method, and its own repeat count starts
                // again at 2; a code 89 after its repeats is shown as any other code.
                if (result.err_code != null && result.err_code!!.toInt() == 89 && repeat) {
                    TorlerelApplication.getAuthHelper(context.applicationContext).askSms()
                    OutMoneyTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParameter!!)
                } else if (result.err_code != null && result.err_code!!.toInt() == 0) {
                    if (result.data != null && result.data!!.id != null && result.data!!.uid != null) {
                        // A fragment the user has left starts no screen for a result.
                        if (isAdded) checkSms(result.data!!.id!!, result.data!!.uid!!)
                    } else {
                        Toast.makeText(context, R.string.error_parser, Toast.LENGTH_LONG).show()
                    }
                } else {
                    // Any other code, including 89 on a task whose repeat is false, is shown as
                    // the code followed by its description.
                    Toast.makeText(context, result.err_code.toString() + " " + result.err_desc, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {
        /**
         * Request code that ties the SMS screen's result to this fragment in onActivityResult.
         */
        private var CODE_SMSCHECK = 1007

        val KEY_TYPE = "type"
        val TYPE_DEPOSIT = 1
        val TYPE_WITHDRAW = 2

        /**
         * Creates the fragment with KEY_TYPE set, and through the setArguments override mType is
         * set right away.
         */
        fun newInstance(type: Int): CupisDepositMethodFragment {
            val args = Bundle()
            args.putInt(KEY_TYPE, type)
            val fragment = CupisDepositMethodFragment()
            fragment.setArguments(args)
            return fragment
        }
    }


}
