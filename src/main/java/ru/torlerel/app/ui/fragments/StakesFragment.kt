/*
 * Shows one match's stakes list under a match header, with a pager that switches between an info
 * page and an embedded video web view, and a basket badge in the toolbar menu. onCreate builds the
 * view model from the fragment arguments, registers for basket and video updates and prepares the
 * adapter; onViewCreated binds the views and observes match data and refresh state. Video controls
 * depend on mVideoMenu, which exists only after onCreateOptionsMenu, so that method calls
 * onVideoUpdate again once the menu is built. Tapping a stake opens the view model's stake dialog
 * when logged in and the login screen otherwise.
 */
package ru.torlerel.app.ui.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import java.math.BigDecimal

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run
import kotlinx.coroutines.experimental.android.UI

import ru.torlerel.app.BuildConfig
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.Stakes2Response
import ru.torlerel.app.api.response.api2.common.Stake2
import ru.torlerel.app.api.video.IVideoApi
import ru.torlerel.app.controllers.account.data.BonusFreebet
import ru.torlerel.app.controllers.basket.BasketManager
import ru.torlerel.app.controllers.basket.UpdatableBasket
import ru.torlerel.app.helpers.ImageHelper
import ru.torlerel.app.ui.activities.BasketActivity
import ru.torlerel.app.ui.activities.LoginActivity
import ru.torlerel.app.ui.adapters.StakesAdapter
import ru.torlerel.app.ui.view.WebViewVideo
import ru.torlerel.app.viewmodels.BaseAddStakeViewModel
import ru.torlerel.app.viewmodels.Stake
import ru.torlerel.app.viewmodels.StakesViewModel
import ru.torlerel.app.viewmodels.observers.NotNullObserver

class StakesFragment : WebViewVideoFragment(), UpdatableBasket.IBasketUpdateListener<Int>, ViewPager.OnPageChangeListener, StakesAdapter.IStakeClickListener, IVideoApi.IVideoUpdateListener {

    companion object {
        val KEY_LIVE = "live"
        val KEY_SPORT_ID = "sport_id"
        val KEY_MATCH_ID = "match_id"
        val KEY_START_VIDEO = "start_video"

        /**
         * Each value is stored under a companion key and read back with the same key in onCreate;
         * start_video asks for a single jump to the video page once video turns out to be
         * available.
         */
        fun newInstance(live: Boolean, match_id: Long, sport_id: Long, start_video: Boolean): StakesFragment {
            return StakesFragment().also {
                it.arguments = Bundle().apply {
                    putBoolean(KEY_LIVE, live)
                    putBoolean(KEY_START_VIDEO, start_video)
                    putLong(KEY_SPORT_ID, sport_id)
                    putLong(KEY_MATCH_ID, match_id)
                }
            }
        }
    }

    private var mBasketManager: BasketManager? = null
    private var mAdapter: StakesAdapter? = null
    /**
     * Set in onCreateOptionsMenu; while it is null, onBasketUpdate changes nothing on screen.
     */
    private var mBasketCount: TextView? = null
    /**
     * Null until the menu is inflated, and showVideoMenu does nothing while it is null.
     */
    private var mVideoMenu: MenuItem? = null
    private var mInfoAdapter: InfoVideoAdapter? = null
    /**
     * Consumed by onVideoUpdate, which resets it to false after the first jump to the video page.
     */
    private var startVideo: Boolean = false

    /**
     * Declared as the base type, so every use of live, matchId or the extra LiveData casts it to
     * StakesViewModel.
     */
    override lateinit var model: BaseAddStakeViewModel<Stakes2Response>

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory passes the live flag, sport id and match id from the arguments;
        // ViewModelProviders returns the same instance for this fragment across configuration
        // changes.
        model = ViewModelProviders.of(
                this,
                StakesViewModel.StakesViewModelFactory(
                        activity!!.application,
                        arguments!!.getBoolean(KEY_LIVE),
                        arguments!!.getLong(KEY_SPORT_ID),
                        arguments!!.getLong(KEY_MATCH_ID)
                )
        )
                .get(StakesViewModel::class.java)
        // Injection also runs before super.onCreate, so api and torlerelAccountManager are set before
        // any observer or listener uses them.
        TorlerelApplication.getComponent().inject(this)
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // TextUtils.isEmpty treats a null login as empty, so missing user info counts as logged
        // out: the web view is hidden and the login prompt shown.
        torlerelAccountManager.userInfo.observe(this, Observer {
            if (TextUtils.isEmpty(it?.login)) {
                webView?.visibility = View.INVISIBLE
                getView()!!.findViewById<FrameLayout>(R.id.layout_login)?.visibility = View.VISIBLE

            } else {
                webView?.visibility = View.VISIBLE
                getView()!!.findViewById<FrameLayout>(R.id.layout_login)?.visibility = View.GONE
            }
        })
        mBasketManager = TorlerelApplication.getBasketManager(context!!.applicationContext)
        // Registered here and removed in onDestroy, so basket counts arrive for the fragment's
        // whole lifetime.
        mBasketManager?.addUpdateListener(this)
        api.addOnVideoUpdateListener(this)

        mAdapter = StakesAdapter(context!!)
        mAdapter?.listener = this@StakesFragment

        startVideo = arguments!!.getBoolean(KEY_START_VIDEO)

        // This stream drives only error display; the stake lists come from getRealData, and each
        // emission replaces the adapter's items.
        model.data.observe(this, Observer { showError(it) })

        (model as StakesViewModel).getRealData().observe(this, Observer<List<Stakes2Response.StakeList>> { mAdapter?.setItems(it) })
    }


    override fun onDestroy() {
        mBasketManager?.removeUpdateListener(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stakes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(getView()!!.findViewById<Toolbar>(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The spinner started here is stopped by the model.update observer registered at the end
        // of onViewCreated.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener {
            model.update()
        }

        // The pager starts with one page; showVideoMenu raises the count to 2 when video is
        // available.
        mInfoAdapter = InfoVideoAdapter(1, view)
        getView()!!.findViewById<ViewPager>(R.id.pager).adapter = mInfoAdapter
        getView()!!.findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(this)

        customViewContainer = getView()!!.findViewById<FrameLayout>(R.id.customViewContainer)

        getView()!!.findViewById<WebViewVideo>(R.id.webview_video).settings.apply {
            setBuiltInZoomControls(false)
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            pluginState = WebSettings.PluginState.ON
            // Remote debugging is enabled only in DEV builds, and only from KitKat (API 19), where
            // setWebContentsDebuggingEnabled first exists.
            if (BuildConfig.DEV) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }
            }
        }
        webView = getView()!!.findViewById(R.id.webview_video)


        getView()!!.findViewById<Button>(R.id.button_login).setOnClickListener(View.OnClickListener {
            LoginActivity.startLogin(context)
        })
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = mAdapter
        }
        getView()!!.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(View.OnClickListener {
            BasketActivity.start(context)
        })
        // Usually runs before the options menu exists, in which case it changes nothing; the call
        // in onCreateOptionsMenu repeats it.
        onVideoUpdate()

        (model as StakesViewModel).getMatchLiveData().observe(this, Observer {
            // Every emission first hides the header, both serve icons and the header text, then
            // shows only what the new data supports.
            getView()!!.findViewById<RelativeLayout>(R.id.relativeLayout_header)?.visibility = View.GONE
            getView()!!.findViewById<ImageView>(R.id.imageView_serve_1).visibility = View.INVISIBLE
            getView()!!.findViewById<ImageView>(R.id.imageView_serve_2).visibility = View.INVISIBLE


            getView()!!.findViewById<TextView>(R.id.textView_header)?.visibility = View.GONE
            if (it != null) {


                setupTitle(it.sportName)

                getView()!!.findViewById<TextView>(R.id.textView_header)?.let {tv ->
                    tv.text = it.header
                }

                getView()!!.findViewById<TextView>(R.id.textView_header)?.visibility = View.VISIBLE

                getView()!!.findViewById<ImageView>(R.id.imageView_sportbackground).setImageResource(ImageHelper.getBackground(it.sportId))

                getView()!!.findViewById<TextView>(R.id.textView_score).setText(it.score)
                getView()!!.findViewById<TextView>(R.id.textView_championat).setText(it.champName)
                getView()!!.findViewById<TextView>(R.id.textView_time_start).setText(it.startDate)

                // "L" shows the first serve icon and "R" the second; any other value leaves both
                // invisible.
                when (it.serve) {
                    "L" -> {
                        getView()!!.findViewById<ImageView>(R.id.imageView_serve_1).visibility = View.VISIBLE
                    }
                    "R" -> {
                        getView()!!.findViewById<ImageView>(R.id.imageView_serve_2).visibility = View.VISIBLE
                    }
                }
                // The stake list is shown only when mState is null or 2; any other value, or a
                // null match, shows the on-hold layout instead.
                if (it.mState != null && it.mState != 2) {
                    getView()!!.findViewById<LinearLayout>(R.id.layout_on_hold).visibility = View.VISIBLE
                    getView()!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                } else {
                    getView()!!.findViewById<LinearLayout>(R.id.layout_on_hold).visibility = View.GONE
                    getView()!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                }
            } else {
                getView()!!.findViewById<LinearLayout>(R.id.layout_on_hold).visibility = View.VISIBLE
                getView()!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            }
        })

        (model as StakesViewModel).getFreebetLiveData().observe(this, StakesFreebetObserver)
        // NotNullObserver receives only non-null values, so the spinner flag is never set from a
        // missing value.
        model.update.observe(this, NotNullObserver {
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = it
        })
    }


    override fun onResume() {
        super.onResume()
        // Refreshes the badge in case the basket changed while the fragment was paused.
        onBasketUpdate(mBasketManager!!.getCount())
    }

    /**
     * Posts to the UI thread through launch(UI), so it can be called from any thread; a count of 0
     * hides the badge, and a count of 3 shows "3".
     */
    override fun onBasketUpdate(count: Int) {
        launch(UI) {
            when {
                count == 0 -> mBasketCount?.visibility = View.INVISIBLE
                else -> {
                    mBasketCount?.visibility = View.VISIBLE
                    mBasketCount?.text = count.toString()
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Page 0 is the info page: the menu item offers video, and the collapsing toolbar scrolls and
     * collapses with content; on the video page it offers info, and scroll flags of 0 keep the
     * toolbar from scrolling.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                mVideoMenu?.setIcon(R.drawable.ic_ondemand_video_white_24dp)
                mVideoMenu?.setTitle(R.string.menu_action_video)
                getView()!!.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).apply {
                    layoutParams = (getView()!!.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).layoutParams as AppBarLayout.LayoutParams).apply {
                        scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    }
                }

            }
            else -> {
                mVideoMenu?.setIcon(R.drawable.ic_info_outline_white_24dp)
                mVideoMenu?.setTitle(R.string.menu_action_info)
                getView()!!.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).apply {
                    layoutParams = (getView()!!.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).layoutParams as AppBarLayout.LayoutParams).apply {
                        scrollFlags = 0
                    }
                }
            }
        }
    }

    /**
     * Returns without action when no match data has arrived; a missing freebet falls back to
     * unavailable with zero sums, which removes every freebet bonus.
     */
    override fun onClick(stake: Stake2) {
        val match: StakesViewModel.MatchData? = (model as StakesViewModel).getMatchLiveData().value

        val freebet = (model as StakesViewModel).getFreebetLiveData().value?:StakesViewModel.Freebet(false, BigDecimal.ZERO, BigDecimal.ZERO)

        if (match == null) {
            return
        }

        // Mutates the tapped stake with the match header and live flag before its fields are
        // copied into the Stake.
        stake.mh = match.header
        stake.live = (model as StakesViewModel).live

        if (api.isLoggedIn) {
            // Zeroed so that BigDecimal(stake.max) below is always zero.
            stake.max = 0

            // toInt truncates, so a freebet sum of 0.5 becomes 0 and counts as no freebet.
            val freebetsum = freebet.sum.toInt()

            val bonusesInfo = torlerelAccountManager.bonusesInfo.value

            val bonuses = bonusesInfo?.bonuses?.let {
                // Freebet bonuses stay only when the freebet is available, its truncated sum is
                // positive and the coefficient reaches minRate, e.g. v 1.8 with minRate 1.5 keeps
                // them, while v 1.4 drops every BonusFreebet; a null bonuses list stays null.
                if (freebet.avaliable && freebetsum > 0 && stake.v.compareTo(freebet.minRate.toFloat()) >= 0) {
                    it
                } else {
                    it.filter {
                        it !is BonusFreebet
                    }
                }
            }

            model.stakeDialog(
                    Stake(
                            stake.sport_id,
                            stake.live,
                            stake.mh,
                            BigDecimal(stake.max),
                            stake.n,
                            BigDecimal(stake.v),
                            stake.apid,
                            stake.market_data,
                            bonuses,
                            false
                    )
            )

        } else {
            LoginActivity.startLogin(context)
        }
    }

    override fun loadVideo(width: Int, height: Int) {
        launch(UI) {
            // Video loads only once: a web view that already has a URL is not reloaded.
            if (webView?.url == null) {
                // The URL is fetched on CommonPool and the result handled back on the UI thread; a
                // null result skips loading.
                run(CommonPool) {
                    api.getVideoUrl((model as StakesViewModel).matchId)
                }?.let {
                    var url = it.url

                    val userId = torlerelAccountManager.userInfo.value?.login


                    val widthTarget = 640

                    // For a 320px view, factor = 640 / 320 = 2.0, a height of 180 gives
                    // heightTarget 360, and the initial scale below is 100 / 2.0 = 50.
                    val factor = widthTarget.toDouble() / width
                    val heightTarget = (height * factor).toInt()

                    // Size, user and mobile parameters are appended only for providers 2 and 3;
                    // other providers load the URL unchanged.
                    url = when (it.provider) {
                        2, 3 -> url + "?width=" + widthTarget + "&height=" + heightTarget + "&userId=" + userId + "&mobile=true"
                        else -> url
                    }

                    webView!!.loadUrl(url)

                    // Scale the 640px-wide player page down to the view width
                    webView!!.setInitialScale((100 / factor).toInt())
                }
            }
        }

    }

    override fun onVideoUpdate() {
        launch(UI) {
            // The video list is refreshed on a worker thread; the menu and pager change on the UI thread.
            if (api.isVideoAvaliable((model as StakesViewModel).matchId)) {
                // Without the menu, available video changes nothing yet; onCreateOptionsMenu calls
                // this method again once mVideoMenu is set.
                if (mVideoMenu != null) {
                    showVideoMenu(true)
                    // Opened with start_video (the slice's video icon): the video page, once.
                    if (startVideo) {
                        startVideo = false
                        view?.findViewById<ViewPager>(R.id.pager)?.setCurrentItem(1, true)
                    }
                }
            } else {
                showVideoMenu(false)
            }
        }
    }

    /**
     * Keeps the menu item and the pager's page count in step: 2 pages with video, 1 without.
     */
    fun showVideoMenu(show: Boolean) {

        mVideoMenu?.let {
            it.isVisible = show
            mInfoAdapter?.viewCount = if (show) 2 else 1
            mInfoAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Creates no pages itself: instantiateItem returns page_1 or page_2, which already exist in
     * the fragment layout, and isViewFromObject matches them by identity; viewCount is only ever 1
     * or 2 here, so only positions 0 and 1 are asked for.
     */
    inner class InfoVideoAdapter(var viewCount: Int, var view: View?) : PagerAdapter() {

        override fun instantiateItem(collection: View, position: Int): Any {
            var resId = 0
            when (position) {
                0 -> resId = R.id.page_1
                1 -> resId = R.id.page_2
            }
            return view?.findViewById<View>(resId)!!
        }

        override fun getCount(): Int {
            return viewCount
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }

    /**
     * The video item starts hidden until onVideoUpdate finds video; the basket badge is a custom
     * action view, so its click is wired by hand and its count filled at once.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.stakes, menu)
        mVideoMenu = menu!!.findItem(R.id.action_video)
        mVideoMenu?.isVisible = false
        // Extract the action-view from the menu item
        val basketItem = menu.findItem(R.id.badge)
        val badge = basketItem.actionView
        mBasketCount = badge.findViewById<TextView>(R.id.textView_badge)
        badge.findViewById<ImageView>(R.id.badge_icon_button).setOnClickListener(View.OnClickListener {
            BasketActivity.start(context)
        })
        onBasketUpdate(mBasketManager!!.getCount())
        onVideoUpdate()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            item == null -> super.onOptionsItemSelected(item)
            item.itemId == R.id.action_video -> {
                // Toggles between the info page (0) and the video page (1).
                val position = getView()!!.findViewById<ViewPager>(R.id.pager).currentItem
                if (position == 0) {
                    getView()!!.findViewById<ViewPager>(R.id.pager).setCurrentItem(1, true)
                } else {
                    getView()!!.findViewById<ViewPager>(R.id.pager).setCurrentItem(0, true)
                }
                true
            }
            // The toolbar's up arrow closes the whole activity.
            item.itemId == android.R.id.home -> {
                activity!!.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
