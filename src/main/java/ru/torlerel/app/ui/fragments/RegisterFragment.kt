/*
 * Registration screen: it shows three consent texts with tappable links, a country-code field, a
 * phone field with an input mask and a currency picked from a context menu. On submit it checks
 * the fields, builds a digits-only phone number and sends the register call on a background pool,
 * then either leaves for the login screen or shows an error snackbar. mSelectedCurrencyIndex is
 * the shared state. It picks the entry read from three parallel string arrays, and update() must
 * run after the view exists and after every currency change. Auth polling on the helper is started
 * in onResume and stopped in onPause.
 */
package ru.torlerel.app.ui.fragments

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatEditText
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import javax.inject.Inject

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run

import ru.torlerel.app.BuildConfig
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.api.response.api2.Registration2Response
import ru.torlerel.app.helpers.askHelper.AuthHelper
import ru.torlerel.app.livechat.ChatWindowActivity
import ru.torlerel.app.utils.Reports
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

/**
 * Handles clicks on both the register button and the currency label through a single onClick.
 */
class RegisterFragment : BaseTorlerelFragment(), View.OnClickListener {
    private lateinit var mAuthHelper: AuthHelper
    @Inject protected lateinit var reports: Reports
    /**
     * Index into listStringsCurrency, listStringsCurrencyValues and listStringsPrefixValues, all
     * read at this same position, so the three arrays must keep the same length and order; set
     * from a resource default in onViewCreated and replaced by a menu pick.
     */
    private var mSelectedCurrencyIndex: Int = 0
    /**
     * Built once in onViewCreated; update() installs it on the phone field or removes it,
     * depending on the currency.
     */
    private lateinit var formatWatcher: MaskFormatWatcher

    companion object {

        /**
         * The arguments bundle is attached but left empty; the fragment needs no parameters.
         */
        fun newInstance(): RegisterFragment {

            val fragment = RegisterFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    // support-fragment 28 has no requireView()
    private fun requireView() = view!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection fills the lateinit reports field, which register() reads only after a
        // successful answer.
        TorlerelApplication.getComponent().inject(this)
        // The helper is built from the application context, not the fragment's own context.
        mAuthHelper = TorlerelApplication.getAuthHelper(requireContext().getApplicationContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val confirmText1 = requireView().findViewById<TextView>(R.id.textView_confirm_text1)
        val str = "Настоящим я подтверждаю, что ознакомлен и полностью согласен с правилами организации деятельности ООО «БК «Пример» и " +
                "&nbsp;<a href=\"https://static.qiwi.com/ru/doc/oferta_lk.pdf\" target=\"_blank\" class=\"red\">офертой</a>&nbsp; центра учета переводов интерактивных ставок КИВИ Банк (АО).<br>"

        // Html.fromHtml turns the markup into styled text with URL spans; without
        // LinkMovementMethod below, those spans would show but not react to taps.
        confirmText1.text = Html.fromHtml(str)
        confirmText1.setLinksClickable(true)
        confirmText1.movementMethod = LinkMovementMethod.getInstance()

        val confirmText2 = requireView().findViewById<TextView>(R.id.textView_confirm_text2)

        confirmText2.text = Html.fromHtml("Даю свое согласие ООО «БК «Пример» на обработку, передачу и т.д. моих персональных данных (" +
                "&nbsp;<a href=\"https://bookmaker.example/assets/file/soglasie.docx\" target=\"_blank\" class=\"red\">Приложение №6 к Приказу №18 от 26.05.2017 г.</a>&nbsp;)." +
                "<br>")
        confirmText2.setLinksClickable(true)
        confirmText2.movementMethod = LinkMovementMethod.getInstance()
        val confirmText3 = requireView().findViewById<TextView>(R.id.textView_confirm_text3)

        confirmText3.text = Html.fromHtml("Я подтверждаю, что ознакомился и мне понятны &nbsp;<a href=\"https://bookmaker.example/assets/file/55248222537.pdf\" " +
                "target=\"_blank\" class=\"red\">Правила приема ставок и выплаты выигрышей</a>&nbsp; и &nbsp;<a href=\"https://bookmaker.example/assets/file/42811611325.pdf\" " +
                "target=\"_blank\" class=\"red\">Правила азартных игр</a>&nbsp;, установленные ООО «БК «Пример» (ОГРН 1127747004648), а также выражаю свое согласие с данными Правилами. Также я подтверждаю свое согласие стать участником <a href=\"https://bookmaker.example/assets/file/soglashenie.docx\" target=\"_blank\" class=\"red\">Соглашения</a> об участии в азартной игре.<br>")
        confirmText3.setLinksClickable(true)
        confirmText3.movementMethod = LinkMovementMethod.getInstance()

        // Registered for a context menu so the currency list opens on long press; the click
        // listener below also opens it on a plain tap.
        registerForContextMenu(requireView().findViewById<TextView>(R.id.textView_change))
        requireView().findViewById<Button>(R.id.button_register).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView_change).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.textView_help).setOnClickListener({
            val activity = requireActivity()
            val api = TorlerelApplication.getApi(activity.getApplicationContext())
            // The chat group from the API is turned into a string by concatenation before it is
            // passed on.
            ChatWindowActivity.start(activity, "LIVECHAT_LICENSE_ID", "" + api.getChatGroup(), "", "", "", false)
        })
        mSelectedCurrencyIndex = resources.getInteger(R.integer.currency_default_selected_index)
        // CUPIS builds use a mask that carries the "+7" prefix itself; other builds mask only the
        // local part, because the separate code field holds the prefix. A terminated mask takes no
        // input past its last slot.
        val mask = MaskImpl.createTerminated(if (BuildConfig.CUPIS) UnderscoreDigitSlotsParser().parseSlots("+7 (___) ___-__-__") else UnderscoreDigitSlotsParser().parseSlots("(___) ___-__-__"))
        formatWatcher = MaskFormatWatcher(mask)
        // Ticking a box clears the error that register() may have set on it.
        requireView().findViewById<CheckBox>(R.id.checkBox_confirm1).setOnCheckedChangeListener { buttonView, isChecked -> requireView().findViewById<CheckBox>(R.id.checkBox_confirm1).setError(null) }
        requireView().findViewById<CheckBox>(R.id.checkBox_confirm2).setOnCheckedChangeListener { buttonView, isChecked -> requireView().findViewById<CheckBox>(R.id.checkBox_confirm2).setError(null) }
        requireView().findViewById<CheckBox>(R.id.checkBox_confirm3).setOnCheckedChangeListener { buttonView, isChecked -> requireView().findViewById<CheckBox>(R.id.checkBox_confirm3).setError(null) }

        // Must come after formatWatcher is assigned, since update() uses it.
        update()
    }

    override fun onResume() {
        super.onResume()
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Paired with stopAskAuth in onPause, so polling runs only while the screen is in the
        // foreground.
        mAuthHelper.startAskAuth()
    }

    override fun onPause() {
        mAuthHelper.stopAskAuth()
        super.onPause()
    }

    override fun onClick(v: View) {

        when (v.getId()) {

            R.id.button_register -> register()
            R.id.textView_change -> requireView().findViewById<TextView>(R.id.textView_change).showContextMenu()
        }
    }

    private fun register() {

        // update() fills this field with "+" plus the prefix, so a lone "+" fails the check, while
        // "+7" passes.
        if (requireView().findViewById<AppCompatEditText>(R.id.editText_code).text.toString().length < 2) {

            requireView().findViewById<AppCompatEditText>(R.id.editText_code).error = getString(R.string.error_field_required)
            return
        }

        if (requireView().findViewById<AppCompatEditText>(R.id.editText_phone).text.toString().length < 2) {

            requireView().findViewById<AppCompatEditText>(R.id.editText_phone).error = getString(R.string.error_field_required)
            return
        }
        // The three consents are required only in CUPIS builds and are checked in order; the first
        // unticked box gets the error and the rest are not checked.
        if (BuildConfig.CUPIS && !requireView().findViewById<CheckBox>(R.id.checkBox_confirm1).isChecked()) {
            requireView().findViewById<CheckBox>(R.id.checkBox_confirm1).error = getString(R.string.error_field_required)
            return
        }
        if (BuildConfig.CUPIS && !requireView().findViewById<CheckBox>(R.id.checkBox_confirm2).isChecked()) {
            requireView().findViewById<CheckBox>(R.id.checkBox_confirm2).error = getString(R.string.error_field_required)
            return
        }

        if (BuildConfig.CUPIS && !requireView().findViewById<CheckBox>(R.id.checkBox_confirm3).isChecked()) {
            requireView().findViewById<CheckBox>(R.id.checkBox_confirm3).error = getString(R.string.error_field_required)
            return
        }

        // Without CUPIS, code "+7" and phone "(912) 345-67-89" give "+7(912) 345-67-89"; with
        // CUPIS, " " and "+7 (912) 345-67-89" are joined. After the loop below, both become
        // "79123456789".
        var phone = (if (!BuildConfig.CUPIS)
            requireView().findViewById<AppCompatEditText>(R.id.editText_code).text.toString()
        else
            " ") + requireView().findViewById<AppCompatEditText>(R.id.editText_phone).text.toString()
        // A blank promo code is sent as null rather than as an empty string.
        var promo: String? = requireView().findViewById<AppCompatEditText>(R.id.editText_promo).text.toString()
        if (TextUtils.isEmpty(promo))
            promo = null
        // strip mask formatting characters, leaving only digits
        val arraySymbols = arrayOf("+", " ", "(", ")", "-")
        for (symbol in arraySymbols) {

            phone = phone.replace(symbol, "")
        }
        // The coroutine starts on the main thread; run(CommonPool) suspends it while the network
        // call runs on a pool thread and then resumes it on the main thread with the result.
        launch(UI){
            val response: Registration2Response? = run(CommonPool) {
                getApi().call.register(phone, getCurrencyValue(), promo)
            }
            // The user may have left meanwhile: without the view, or after the state is saved,
            // the screen takes no answer.
            if (view == null || isStateSaved) return@launch

            // Success needs both err_code 0 and a data block; a null response fails this test and
            // goes to the error branch.
            if (response?.error?.err_code == 0 && response?.data != null) {

                val login = response!!.data!!.l
                // The login comes from the data field l and is reported with the name of the
                // selected currency.
                reports.onRegistration(login, getCurrencyName())

                val fragmentManager = requireFragmentManager()
                // With more than two back stack entries the screen just pops back; otherwise the
                // container is replaced with the login screen.
                if (fragmentManager.getBackStackEntryCount() > 2)
                    fragmentManager.popBackStack()
                else
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, LoginFragment.newInstance())
                            .commit()
            } else {

                // Error priority: a null response shows the network error, then server messages,
                // then the error description; if none of these is present, nothing is shown.
                if (response == null)
                    Snackbar.make(requireView().findViewById<AppCompatEditText>(R.id.editText_phone), R.string.error_network, Snackbar.LENGTH_LONG).show()
                else
                    if(response.data?.messages!=null)
                        Snackbar.make(requireView().findViewById<AppCompatEditText>(R.id.editText_phone), response.data!!.messages!!, Snackbar.LENGTH_LONG).show()
                    else
                        if(response.error!=null)
                        if(response.error!!.err_desc!=null)
                            Snackbar.make(requireView().findViewById<AppCompatEditText>(R.id.editText_phone), response.error!!.err_desc!!, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Identity comparison, so only the currency label gets the menu; its items are the
        // currency names, in array order.
        if (v === requireView().findViewById<TextView>(R.id.textView_change)) {
            val strings = resources.getStringArray(R.array.listStringsCurrency)
            strings.forEach { menu?.add(it) }
        }
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val menuItemName = item.title.toString()
        val listCurrency = resources.getStringArray(R.array.listStringsCurrency)
        // The pick is mapped back to an index by its title, so currency names must be unique;
        // indexOf returns the first match.
        mSelectedCurrencyIndex = listCurrency.asList().indexOf(menuItemName)
        update()
        return true
    }

    /**
     * Refreshes the three views that depend on the currency; the code field is overwritten, so
     * anything the user typed there is lost on each currency change.
     */
    protected fun update() {

        val view = requireView().findViewById<TextView>(R.id.textView_currency)
        view.text = getString(R.string.hint_currency, getCurrencyName())
        requireView().findViewById<AppCompatEditText>(R.id.editText_code).setText("+" + getPrefix())

        // Only currency indices 0 and 2 get the phone mask; for the others the phone field takes
        // free input.
        if (arrayOf(0, 2).contains(mSelectedCurrencyIndex))
            formatWatcher.installOn(requireView().findViewById<AppCompatEditText>(R.id.editText_phone))
        else
            formatWatcher.removeFromTextView()
    }

    private fun getCurrencyName(): String = resources.getStringArray(R.array.listStringsCurrency)[mSelectedCurrencyIndex]

    private fun getCurrencyValue(): Int {
        // The value string is parsed as a decimal Int, and toInt throws if the entry is not
        // numeric.
        val currency = resources.getStringArray(R.array.listStringsCurrencyValues)[mSelectedCurrencyIndex]
        return currency.toInt()
    }

    /**
     * Stored without the "+"; update() adds it when filling the code field.
     */
    private fun getPrefix(): String = resources.getStringArray(R.array.listStringsPrefixValues)[mSelectedCurrencyIndex]
}
