/*
 * Shows a three-column grid of payment methods for either deposit or withdrawal, chosen by an
 * integer type passed in the fragment arguments. The type is read when the arguments are set. Each
 * onResume fetches the matching method map off the main thread and, on success, flattens it into a
 * list handed to the inner adapter. Assigning that list makes the adapter redraw, and each cell
 * loads its icon through the shared image loader that onCreate configures. Tapping a cell opens
 * the web deposit screen with the stored type and that cell's key.
 */
package ru.torlerel.app.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.utils.StorageUtils

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.PayList2Response
import ru.torlerel.app.ui.activities.DepositWebActivity

class DepositMethodFragment : Fragment() {
    private var mType: Int = 0

    private var mAdapter: MethodsAdapter? = null

    /**
     * A null bundle throws here. The type is read before the super call, so mType is set whenever
     * arguments are assigned, as newInstance does. A missing key gives 0, which matches neither
     * type.
     */
    override fun setArguments(args: Bundle?) {
        mType = args!!.getInt(KEY_TYPE)
        super.setArguments(args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Icon disk cache holds at most 50 * 1024 * 1024 = 52,428,800 bytes or 100 files, named by
        // URL hash code. The init call runs on every onCreate of this fragment.
        val cacheDir = StorageUtils.getCacheDirectory(context)
        val config = ImageLoaderConfiguration.Builder(context)
                .diskCache(LruDiskCache(cacheDir, null, HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100))
                .build()
        ImageLoader.getInstance().init(config)

        // The adapter starts with an empty list and is filled later by updatePaymentMethods.
        mAdapter = MethodsAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.adapter = mAdapter

        val swipeRefreshLayout = this.view!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        // The pull gesture is turned off, so the list reloads only from onResume.
        swipeRefreshLayout.isEnabled = false

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        updatePaymentMethods()
    }

    /**
     * The API call runs on CommonPool and its result resumes on the UI context, so the adapter is
     * only touched on the main thread. The result is null when mType is neither constant, when the
     * response is null, or when err_code is not 0.
     */
    private fun updatePaymentMethods() {
        val api = TorlerelApplication.getApi(activity!!.applicationContext)
        launch(UI) {
            val methods = run(CommonPool) {
                val response = if (mType == TYPE_DEPOSIT)
                    api.call.getDepositMethod()
                else if (mType == TYPE_WITHDRAW) api.call.getWithdrawMethod() else null
                // A missing error object makes err_code null, which is not equal to 0, so it
                // counts as a failure.
                if (response != null && response.error?.err_code == 0) {
                    response.data
                } else {
                    null
                }
            }
            // On any failure the block is skipped, and the previously shown list stays in place.
            methods?.let {
                val methodList = ArrayList<PayList2Response.PayItem>(it.size)
                // List order follows the map's iteration order. For example, an entry keyed "card"
                // with an empty url keeps "card" as its key.
                for ((key, value) in it) {
                    value.key = key
                    // A non-empty url takes the place of the map key
                    if (!TextUtils.isEmpty(value.url)) value.key = value.url
                    methodList += value
                }
                mAdapter!!.methods = methodList
            }
        }
    }

    inner class MethodsAdapter : RecyclerView.Adapter<MethodsAdapter.MethodViewHolder>() {
        /**
         * Every assignment replaces the whole list and redraws all cells.
         */
        var methods: List<PayList2Response.PayItem> = ArrayList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MethodViewHolder {
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_payment_method, parent, false)
            return MethodViewHolder(view)
        }

        override fun onBindViewHolder(holder: MethodViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        override fun getItemCount(): Int {
            return methods.size
        }

        fun getItem(position: Int): PayList2Response.PayItem {
            return methods[position]
        }

        inner class MethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            private val mImageViewIcon: ImageView
            private val mTextViewTitle: TextView
            private val mTextViewMin: TextView
            private val mTextViewMax: TextView
            private val mTextViewTax: TextView
            private val mTextViewTime: TextView
            private var mMethod: PayList2Response.PayItem? = null

            init {
                mImageViewIcon = itemView.findViewById(R.id.imageVIew_payment_icon) as ImageView
                mTextViewTitle = itemView.findViewById(R.id.textView_payment_title) as TextView
                mTextViewMin = itemView.findViewById(R.id.textView_payment_min) as TextView
                mTextViewMax = itemView.findViewById(R.id.textView_payment_max) as TextView
                mTextViewTax = itemView.findViewById(R.id.textView_payment_tax) as TextView
                mTextViewTime = itemView.findViewById(R.id.textView_payment_time) as TextView
                itemView.setOnClickListener(this)
            }

            /**
             * The method is kept for onClick. The icon URL is baseUrl and img joined directly,
             * with no separator added.
             */
            fun bind(method: PayList2Response.PayItem) {
                mMethod = method

                val imageLoader = ImageLoader.getInstance()
                val api = TorlerelApplication.getApi(activity!!.applicationContext)
                imageLoader.displayImage(api.baseUrl + method.img, mImageViewIcon)
                mTextViewTitle.text = method.name
                // Each label is the string resource, one space, then the raw value.
                mTextViewMax.text = getString(R.string.deposit_max) + " " + method.max
                mTextViewMin.text = getString(R.string.deposit_min) + " " + method.min
                mTextViewTax.text = method.tax
                mTextViewTime.text = method.time
            }

            /**
             * mMethod is null only before the first bind. The key passed is either the map key or
             * the url that replaced it.
             */
            override fun onClick(view: View) {
                if (mMethod != null) {
                    DepositWebActivity.start(activity!!, mType, mMethod!!.key)
                }
            }
        }
    }

    companion object {
        val KEY_TYPE = "type"
        val TYPE_DEPOSIT = 1
        val TYPE_WITHDRAW = 2

        /**
         * Creates the fragment with its type already stored in the arguments, so setArguments
         * fills mType before the fragment is shown.
         */
        fun newInstance(type: Int): DepositMethodFragment {
            val args = Bundle()
            args.putInt(KEY_TYPE, type)

            val fragment = DepositMethodFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
