/*
 * Runs the app's main screen: a navigation drawer whose items either swap fragments into the
 * container view or start other activities, a toolbar with a search action and a basket badge, and
 * a drawer header that mirrors the account state. In onCreate the activity injects its
 * BasketManager and registers as its listener, builds the drawer, and observes the account
 * manager's user, bonus and balance live data to switch the header between its login and user
 * layouts. Basket counts reach the views through onBasketUpdate, which the basket manager,
 * onResume and onCreateOptionsMenu all call. Intent extras are routed to the history screen both
 * at creation and in onNewIntent, and onStart may show an update dialog that onStop dismisses.
 */
package ru.torlerel.app.ui.activities

import android.arch.lifecycle.Observer
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import javax.inject.Inject

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.json.JSONException
import org.json.JSONObject

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.controllers.account.data.BalanceInfo
import ru.torlerel.app.controllers.account.data.BonusPromo
import ru.torlerel.app.controllers.account.data.BonusesInfo
import ru.torlerel.app.controllers.account.data.UserInfo
import ru.torlerel.app.controllers.account.data.getFreebet
import ru.torlerel.app.controllers.basket.BasketManager
import ru.torlerel.app.controllers.basket.UpdatableBasket
import ru.torlerel.app.livechat.ChatWindowActivity
import ru.torlerel.app.ui.activities.cupis.IdentificationActivity
import ru.torlerel.app.ui.dialogs.FreebetDialog
import ru.torlerel.app.ui.fragments.SpecialOfferFragment
import ru.torlerel.app.ui.fragments.favorites.FavoritesFragment
import ru.torlerel.app.ui.fragments.histoty.HistoryFragment
import ru.torlerel.app.ui.fragments.line.LiveFragment
import ru.torlerel.app.ui.fragments.line.SearchFragment
import ru.torlerel.app.ui.fragments.line.SportsFragment
import ru.torlerel.app.ui.fragments.promo.PromoListFragment
import ru.torlerel.app.ui.utils.DrawerLayout.OpenDrawerListener
import ru.torlerel.app.update.UpdateUtils

/**
 * The activity implements the drawer, basket, query-text and action-expand listener interfaces
 * itself, so it passes this to each registration below.
 */
class MainActivity : ConfirmExitActivity(), NavigationView.OnNavigationItemSelectedListener, UpdatableBasket.IBasketUpdateListener<Int>, SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {
    /**
     * Filled by the application component inside onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var mBasketManager: BasketManager
    /**
     * Badge text in the toolbar, null until onCreateOptionsMenu runs, which is why onBasketUpdate
     * writes to it only through safe calls.
     */
    private var mBasketCount: TextView? = null
    private var mSearchView: SearchView? = null
    /**
     * These header views are lateinit and are assigned in setupHeader, so nothing may touch them
     * before setupHeader has run.
     */
    private lateinit var textUserName: TextView
    private lateinit var textUserMoney: TextView
    private lateinit var layoutUserBonus: View
    private lateinit var textUserBonus: TextView
    private lateinit var imageViewFreebet: ImageButton
    private lateinit var layoutLogin: View
    private lateinit var layoutUser: View
    /**
     * Holds the last update dialog shown by onStart so that onStop can dismiss it.
     */
    internal var mUpdateDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to come first, because the next line already reads the injected
        // mBasketManager.
        TorlerelApplication.getComponent().inject(this)
        // Paired with removeUpdateListener in onDestroy.
        mBasketManager.addUpdateListener(this)

        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { BasketActivity.start(this@MainActivity) }

        // The toggle links the toolbar's navigation icon to the drawer's open and closed state.
        val toggle = ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // On each drawer open the account state is refreshed, but only when a login is stored, so
        // a logged-out user triggers no refresh.
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(OpenDrawerListener {

            if (!TextUtils.isEmpty(api.login)) {
                torlerelAccountManager.updateAccountState()
            }

        })
        // Makes the toolbar icon match the drawer's current state once the listeners are attached.
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // This relies on menu order: index 1 is the start screen. The handler is called directly
        // because setting isChecked does not fire the listener. On a first start the back stack is
        // empty, so the first fragment is not added to it; a recreated activity keeps the screen
        // and back stack the fragment manager restored.
        if (savedInstanceState == null) {
            navigationView.menu.getItem(1).isChecked = true
            onNavigationItemSelected(navigationView.menu.getItem(1))
        }

        // Must run before the observers below, since they write to the lateinit header views that
        // setupHeader assigns.
        setupHeader(navigationView)

        // The header state here comes from api.login rather than from the userInfo value: a
        // non-empty login shows the user layout with the login as the name. The balance observer
        // below also writes these layouts, so whichever fires last decides what is shown.
        torlerelAccountManager.userInfo.observe(this, Observer<UserInfo> { userInfo ->
            val login = api.login
            if (!TextUtils.isEmpty(login)) {
                layoutUser.visibility = View.VISIBLE
                layoutLogin.visibility = View.GONE

                textUserName.text = login

            } else {
                layoutUser.visibility = View.GONE
                layoutLogin.visibility = View.VISIBLE
            }
        })

        // The freebet icon is shown whenever getFreebet finds a bonus in the list, and the promo
        // line is shown only when at least one BonusPromo is present.
        torlerelAccountManager.bonusesInfo.observe(this, Observer<BonusesInfo> { bonusesInfo ->
            val bonus = bonusesInfo?.bonuses?.getFreebet()

            if (bonus != null) {
                imageViewFreebet.visibility = View.VISIBLE
            } else {
                imageViewFreebet.visibility = View.GONE
            }

            // For example, with two BonusPromo entries in the list the second one's sum ends up in
            // promoSum. The currency is read from the balance value at the moment this observer
            // runs and is empty if no balance has arrived; a later balance update does not rewrite
            // this text.
            if (bonusesInfo?.bonuses != null && bonusesInfo.bonuses!!.size > 0) {
                // The sum of the last promo bonus in the list is shown
                var promoSum: Int? = null
                bonusesInfo.bonuses!!.forEach {
                    if (it is BonusPromo) {
                        promoSum = it.sum.toInt()
                    }
                }
                promoSum?.let {
                    layoutUserBonus.visibility = View.VISIBLE
                    textUserBonus.text = "${getString(R.string.promo_bonus_text)} $it ${torlerelAccountManager.balanceInfo.value?.currency ?: ""}"
                } ?: layoutUserBonus.setVisibility(View.GONE)
            } else {
                layoutUserBonus.setVisibility(View.GONE)
            }
        })


        // Both currency and sum must be present; otherwise the login layout is shown. A whole
        // number is printed without decimals and any other value with one decimal, so 1500 becomes
        // "1500" and 12.34 becomes "12.3", each followed by the currency sign. String.format uses
        // the default locale, so the decimal separator follows it.
        torlerelAccountManager.balanceInfo.observe(this, Observer<BalanceInfo> { balanceInfo ->
            if (balanceInfo?.currency != null && balanceInfo?.sum != null) {
                layoutUser.visibility = View.VISIBLE
                layoutLogin.visibility = View.GONE
                with(balanceInfo.sum!!){
                    textUserMoney.text = when(this) {
                            toLong().toFloat() -> String.format("%d %s", toLong(), balanceInfo.currencySign)
                            else -> String.format("%.1f %s", this, balanceInfo.currencySign)
                        }
                    }
            } else {
                layoutUser.visibility = View.GONE
                layoutLogin.visibility = View.VISIBLE
            }
        })
        // Handles the launch intent's extras after the UI and observers are ready.
        checkIntent(intent)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer and only otherwise falls through to the inherited
        // handling.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An already running instance that receives a new intent routes its extras the same way as
        // a fresh start.
        checkIntent(intent)
    }

    /**
     * The two extras are checked independently, so an intent with both goto=history and a "cash"
     * action in data pushes the history screen twice.
     */
    fun checkIntent(intent: Intent?) {
        intent?.getStringExtra("goto")?.let {
            when (it) {
                "history" -> {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, HistoryFragment.newInstance())
                            .addToBackStack("history")
                            .commit()
                }
                else -> {}
            }
        }

        // Invalid JSON in data, or a missing "action" key, makes the JSONObject calls throw
        // JSONException, which is logged and otherwise ignored.
        try {
            intent?.getStringExtra("data")?.let {
                val json = JSONObject(it)
                if (json.getString("action") == "cash") {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, HistoryFragment.newInstance())
                            .addToBackStack("history")
                            .commit()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_main_basket, menu)

        val search = menu.findItem(R.id.action_search)
        // Expanding and collapsing the search item drive onMenuItemActionExpand and
        // onMenuItemActionCollapse, which add and remove the search fragment.
        MenuItemCompat.setOnActionExpandListener(search, this)
        val searchView = MenuItemCompat.getActionView(search) as SearchView
        mSearchView = searchView
        searchView.setOnQueryTextListener(this)

        val menuItem = menu.findItem(R.id.badge)

        val badge = MenuItemCompat.getActionView(menuItem)
        badge.setOnClickListener { BasketActivity.start(this@MainActivity) }

        mBasketCount = badge.findViewById<TextView>(R.id.textView_badge)

        // Basket updates that arrived before the menu existed could not reach the toolbar badge,
        // so the current count is applied as soon as mBasketCount is set.
        onBasketUpdate(mBasketManager.count)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The badge item opens the basket, as does the click listener set on its action view.
            R.id.badge -> {
                BasketActivity.start(this@MainActivity)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.nav_line -> {
                val transaction = supportFragmentManager.beginTransaction()
                        .replace(R.id.container, SportsFragment.newInstance(false))
                // A line or live screen chosen while other screens are stacked is added to the
                // back stack, so back returns to them; on an empty stack it becomes the root
                // screen.
                if (supportFragmentManager.backStackEntryCount != 0) {
                    transaction.addToBackStack("line")
                }

                transaction.commit()
            }
            item.itemId == R.id.nav_live -> {
                val transaction = supportFragmentManager.beginTransaction()
                        .replace(R.id.container, LiveFragment.newInstance())
                if (supportFragmentManager.backStackEntryCount != 0) {
                    transaction.addToBackStack("live")
                }
                transaction.commit()
            }


            item.itemId == R.id.nav_toto -> TotoActivity.start(this@MainActivity)
            item.itemId == R.id.nav_history -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, HistoryFragment.newInstance())
                        .addToBackStack("history")
                        .commit()
            }
            item.itemId == R.id.nav_favorites -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, FavoritesFragment.newInstance())
                        .addToBackStack("favorites")
                        .commit()
            }

            item.itemId == R.id.nav_basket -> BasketActivity.start(this@MainActivity)
            item.itemId == R.id.nav_actions -> {
                // The promo list needs a logged-in user according to the current userInfo value;
                // otherwise a dialog offers to open login, and its negative button only closes it.
                if(torlerelAccountManager.userInfo.value?.login != null) {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, PromoListFragment.newInstance())
                            .addToBackStack("promo")
                            .commit()
                } else {
                    AlertDialog.Builder(this)
                            .setMessage(R.string.actions_not_auth)
                            .setNegativeButton(R.string.dialog_cancel, { dialog, which ->  }).setPositiveButton(R.string.action_login){ dialog, which ->
                        LoginActivity.startLogin(this)

                    }.show()

                }
            }
            item.itemId == R.id.nav_live_chat -> {
                // The chat group is passed as a string, the first name falls back to an empty
                // string and the vip flag falls back to false when no user info is loaded.
                ChatWindowActivity.start(
                        this@MainActivity,
                        "YOUR_LIVECHAT_LICENCE_ID",
                        "" + api.getChatGroup(),
                        torlerelAccountManager.userInfo.value?.firstName ?: "",
                        null,
                        api.login,
                        torlerelAccountManager.userInfo.value?.vip ?: false
                )
            }
            item.itemId == R.id.nav_promo -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, SpecialOfferFragment.newInstance())
                        .addToBackStack("promo")
                        .commit()
            }
            item.itemId == R.id.nav_bet_games -> BetGamesActivity.start(this@MainActivity)
            item.itemId == R.id.nav_identification -> IdentificationActivity.start(this@MainActivity)
            item.itemId == R.id.nav_help -> {
                // ACTION_SENDTO with a mailto URI targets only apps that handle email.
                val sendIntent = Intent(Intent.ACTION_SENDTO)
                sendIntent.data = Uri.parse("mailto:help@bookmaker.example")
                startActivity(sendIntent)
            }
        }

        // The drawer closes after every item, including those that start other activities;
        // returning true marks the item as selected.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        return true
    }

    override fun onResume() {
        super.onResume()
        // The count may have changed while another activity, such as the basket, was in front.
        onBasketUpdate(mBasketManager.count)
    }

    /**
     * Called by the basket manager as well as from this activity, and the work is posted to the UI
     * dispatcher so the views are updated on the main thread. A count of 0 hides the toolbar badge
     * with INVISIBLE and clears the drawer counter, and any other count shows the number in both
     * places.
     */
    override fun onBasketUpdate(count: Int) {
        launch(UI) {
            val sideBasketView = this@MainActivity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_basket).actionView as TextView

            if (count == 0) {
                mBasketCount?.visibility = View.INVISIBLE
                sideBasketView.text = null
            } else {
                mBasketCount?.visibility = View.VISIBLE
                mBasketCount?.text = count.toString() + ""

                sideBasketView.text = count.toString() + ""
            }
        }
    }

    protected override fun onStart() {
        super.onStart()

        // Each start checks again for an update. When one is needed, the dialog can be dismissed
        // unless UpdateUtils reports a forced update, and its only button opens UpdateActivity.
        launch(UI) {
            val needToUpdate = UpdateUtils.checkForUpdate(this@MainActivity.applicationContext)
            if (needToUpdate) {
                val updateDialog = AlertDialog.Builder(this@MainActivity)
                        .setTitle(R.string.title_update)
                        .setCancelable(!UpdateUtils.needForceUpdate(applicationContext))
                        .setPositiveButton(R.string.action_update
                        ) { dialog, which -> UpdateActivity.start(this@MainActivity) }.create()
                updateDialog.show()
                mUpdateDialog = updateDialog
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here stops the basket manager from calling into a destroyed activity.
        mBasketManager.removeUpdateListener(this)
        super.onDestroy()
    }

    protected override fun onStop() {
        super.onStop()

        // Dismissing on stop keeps the dialog from outliving the visible activity; the next
        // onStart shows a new one if an update is still needed.
        if (mUpdateDialog != null) {
            mUpdateDialog!!.dismiss()
        }
    }

    /**
     * Binds the lateinit fields to views in the first header view and wires the header buttons.
     * Withdraw and deposit open login instead while api.isLoggedIn is false.
     */
    private fun setupHeader(navigationView:NavigationView){
        val header = navigationView.getHeaderView(0)

        textUserName = header.findViewById(R.id.textView_header_user_name)
        textUserMoney = header.findViewById(R.id.textView_header_user_money)
        layoutUserBonus = header.findViewById(R.id.linearLayout_header_user_bonus)
        // A tap on the promo bonus line shows a fixed message in a dialog with no buttons.
        layoutUserBonus.setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage("Использовать промокод можно только целиком, " +
                            "только на одиночную ставку ( ординар) с коэффициентом не менее 1,8. " +
                            "В случае выигрыша, денежные средства зачисляются на Ваш счет " +
                            "за вычетом суммы промокода.")
                    .create().show()
        }
        imageViewFreebet = header.findViewById(R.id.imageView_freebet)
        textUserBonus = header.findViewById(R.id.textView_header_user_bonus)
        layoutLogin = header.findViewById(R.id.layout_enter)
        layoutUser = header.findViewById(R.id.layout_user)

        val buttonLogin = header.findViewById<Button>(R.id.button_login)
        buttonLogin.setOnClickListener { LoginActivity.startLogin(this) }

        val buttonRegister = header.findViewById<Button>(R.id.button_registration)
        buttonRegister.setOnClickListener { LoginActivity.startRegistration(this) }

        val buttonWithdraw = header.findViewById<View>(R.id.button_withdraw)
        buttonWithdraw.setOnClickListener {
            if (api.isLoggedIn) {
                DepositActivity.startWithdraw(this@MainActivity, torlerelAccountManager)
            } else {
                LoginActivity.startLogin(this@MainActivity)
            }
        }

        val buttonDeposit = header.findViewById<View>(R.id.button_deposit)
        buttonDeposit.setOnClickListener {
            if (api.isLoggedIn) {
                DepositActivity.startDeposit(this@MainActivity)
            } else {
                LoginActivity.startLogin(this@MainActivity)
            }
        }

        val buttonRules = header.findViewById<View>(R.id.button_rules)
        buttonRules.setOnClickListener { RulesActivity.start(this@MainActivity) }

        val buttonInfo = header.findViewById<View>(R.id.button_info)
        buttonInfo.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.bookmaker.example/mobile-docs/"))
            startActivity(intent)
        }

        val buttonSettings = header.findViewById<View>(R.id.button_settings)
        buttonSettings.setOnClickListener {
            SettingsActivity.start(this@MainActivity)
        }

        // The freebet dialog opens only when the current bonuses contain a freebet with a non-null
        // match_id; otherwise the tap does nothing.
        imageViewFreebet.setOnClickListener {
            torlerelAccountManager.bonusesInfo.value?.let {
                it.bonuses?.getFreebet()?.match_id?.let {
                    FreebetDialog.newInstance().show(fragmentManager, "")
                }

            }
        }
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        // The search fragment is added on top of the current screen rather than replacing it,
        // under the tag "search" that the query handlers look up, and with a back stack entry so
        // that collapsing can pop it.
        supportFragmentManager.beginTransaction()
                .add(R.id.container, SearchFragment.newInstance(""), "search")
                .addToBackStack("search")
                .commit()
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        // Pops the top back stack entry, which is expected to be the search fragment added on
        // expand.
        supportFragmentManager.popBackStack()
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("search")
        // When no search fragment is found, false lets the SearchView handle the submit itself;
        // otherwise the query is applied and focus leaves the search field.
        if (fragment != null && fragment is SearchFragment) {
            fragment.setQuery(query)
            mSearchView!!.clearFocus()
            return true
        }

        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("search")
        if (fragment != null && fragment is SearchFragment) {
            // Typing is passed on through the fragment's debounced setter, while a submit applies
            // the query directly.
            fragment.setQueryDebounced(newText)
            return true
        }
        return false
    }
}
