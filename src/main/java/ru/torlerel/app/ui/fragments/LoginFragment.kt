/*
 * Runs a sign-in screen where the user picks a login kind (account number, email or phone with a
 * country prefix), enters credentials and submits them. Saved LoginData prefills the form in
 * onViewCreated. The spinner and the country popup keep the chosen kind and prefix in mLoginType
 * and mPrefix, which login() packs into a LoginData. login() shows a blocking dialog and runs
 * loginInBackground on a background pool, where the API call happens and the entered data is saved
 * on success. Back on the UI thread it either stores the account and finishes LoginActivity with
 * an authenticator result, or shows the error; onResume and onPause call AuthHelper's startAskAuth
 * and stopAskAuth as a pair.
 */
package ru.torlerel.app.ui.fragments

import android.accounts.AccountManager
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar
import android.support.v7.view.menu.MenuPopupHelper
import android.support.v7.widget.PopupMenu
import android.text.InputType
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import com.crashlytics.android.Crashlytics

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_login_new.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.run

import ru.torlerel.app.BuildConfig
import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.accounts.AccountHelper
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.helpers.PhoneHelper
import ru.torlerel.app.helpers.askHelper.AuthHelper
import ru.torlerel.app.livechat.ChatWindowActivity
import ru.torlerel.app.services.FirebaseRegistrationIntentService
import ru.torlerel.app.ui.activities.LoginActivity
import ru.torlerel.app.ui.dialogs.RestorePasswordDialogFragment
import ru.torlerel.app.ui.fragments.annotations.Layout
import ru.torlerel.app.utils.Reports

@Layout(R.layout.fragment_login_new)
class LoginFragment : BaseTorlerelFragment(), View.OnClickListener, TextView.OnEditorActionListener, AdapterView
.OnItemSelectedListener {

    // Both injected fields are filled by the component inject call in onCreate, so they may not be
    // touched before onCreate runs.
    @Inject protected lateinit var torlerelAccountManager: TorlerelAccountManager
    @Inject protected lateinit var reports: Reports

    // Set from the application in onCreate and dereferenced with !! in login, onResume and
    // onPause, which all run after onCreate.
    private var mAuthHelper: AuthHelper? = null
    // Current login kind; starts as LOGIN to match spinner position 0 and changes through
    // onItemSelected or saved data.
    private var mLoginType: LoginType = LoginType.LOGIN
    // Country calling code without the plus sign, used only when the type is PHONE; it stays "7"
    // until saved data or the country popup replaces it.
    private var mPrefix = "7"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TorlerelApplication.getComponent().inject(this)
        mAuthHelper = TorlerelApplication.getAuthHelper(context!!.applicationContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The array order fixes the positions that setSelection below and onItemSelected rely on:
        // 0 account, 1 email, 2 phone; reordering it means changing both.
        spinner_login_type.adapter = ArrayAdapter(context, R.layout.item_login_type, arrayOf(getString(R.string
                .login_type_account), getString(R.string.login_type_email), getString(R.string
                .login_type_phone_number)))
        spinner_login_type.onItemSelectedListener = this@LoginFragment
        button_phone.setOnClickListener(this)
        editText_password.setOnEditorActionListener(this)
        button_login.setOnClickListener(this)
        textView_recovery.setOnClickListener(this)
        textView_register.setOnClickListener(this)
        textView_help.setOnClickListener(this)

        // Runs only when all saved keys exist; the password comes from the stored account, so it
        // may be empty even when the login is restored.
        LoginData.load(activity!!)?.let {
            mLoginType = it.loginType
            editText_login.setText(it.login)
            editText_password.setText(it.password)
            mPrefix = it.prefix
            if (mLoginType == LoginType.PHONE) {
                button_phone.visibility = View.VISIBLE
                button_phone.text = "+${it.prefix}"
            } else {
                button_phone.visibility = View.GONE
            }
            // Selecting the spinner position also reaches onItemSelected, which applies the hint
            // and input type for that kind.
            when (mLoginType) {
                LoginType.LOGIN -> spinner_login_type.setSelection(0)
                LoginType.EMAIL -> spinner_login_type.setSelection(1)
                LoginType.PHONE -> spinner_login_type.setSelection(2)
            }
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // login is also reachable from the keyboard's done action in onEditorAction.
            button_login -> login()
            textView_register -> {
                // Added to the back stack so Back returns to this form.
                fragmentManager!!.beginTransaction()
                        .replace(R.id.container, RegisterFragment.newInstance())
                        .addToBackStack("registration")
                        .commit()
            }
            textView_recovery -> RestorePasswordDialogFragment.newInstance().show(fragmentManager, "")
            button_phone -> {
                val menu = PopupMenu(context!!, button_phone)
                // Menu item ids start at 1 so that id n maps to country index n - 1; for example
                // the third country gets id 3 and is read back as mCountries[2].
                var counter = 1
                (PhoneHelper.mCountries)
                        .forEach { menu.menu.add(0, counter++, 0, it.name).setIcon(it.flag) }
                // PopupMenu hides icons by default; force them on through its internal helper
                try {
                    val field = menu.javaClass.getDeclaredField("mPopup")
                    field.isAccessible = true
                    (field.get(menu) as MenuPopupHelper).setForceShowIcon(true)
                } catch (ignored: Exception) {
                }

                menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        val itemId = item.itemId
                        // Only the prefix and the button label change; the typed number is left as
                        // it is and joined with the prefix later in loginInBackground.
                        mPrefix = (PhoneHelper.mCountries).get(itemId - 1).code
                        button_phone.text = "+$mPrefix"
                        return true
                    }
                })
                menu.show()
            }
            textView_help -> {
                // Opens the chat screen with the chat group taken from the API object; the
                // remaining arguments are empty strings and false.
                TorlerelApplication.getApi(activity!!.applicationContext).let {
                    ChatWindowActivity.start(activity, "YOUR_LIVECHAT_LICENSE", "${it.getChatGroup()}", "", "", "",
                            false)
                }
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the done action is handled; other editor actions return false and keep their
        // default behavior.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            login()
            return true
        }
        return false
    }

    private fun login() {
        // The coroutine starts on the UI thread, so the text fields are read and the dialog is
        // shown before any work moves to the background.
        launch(UI) {
            val loginText: String = editText_login.text.toString()
            val passwordText: String = editText_password.text.toString()
            // Not cancelable by Back or by touch, so the user cannot start a second login while
            // the first is running.
            val waitingDialog = ProgressDialog(context).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage(this@LoginFragment.context!!.getString(R.string.dialog_wait))
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                show()
            }


            // Suspends the UI coroutine until the network call finishes on CommonPool, then
            // resumes on the UI thread; the LoginData holds the values read at the moment of the
            // tap.
            val authResult = run(CommonPool) { loginInBackground(LoginData(mPrefix, loginText, passwordText, mLoginType)) }
            waitingDialog.dismiss()

            val bundle = Bundle()
            // On success the login is assumed non-null; a null currency is reported as the text
            // "null".
            if (authResult.ok) {
                if (BuildConfig.DEV == false) {
                    Crashlytics.setUserIdentifier(authResult.login!!)
                }
                reports.onLogin(authResult.login!!, authResult.currency ?: "null")

                // The account is stored, and the same login, session and password go into the
                // authenticator bundle, so LoginActivity's result carries the new credentials.
                AccountHelper.saveAccount(context, authResult.login, authResult.password, authResult.session)
                bundle.putString(AccountManager.KEY_ACCOUNT_NAME, authResult.login)
                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "ru.torlerel.app")
                bundle.putString(AccountManager.KEY_AUTHTOKEN, authResult.session)
                bundle.putString(AccountManager.KEY_PASSWORD, authResult.password)
                (activity as LoginActivity).run {
                    setAccountAuthenticatorResult(bundle)
                    setResult(Activity.RESULT_OK)
                    (mAuthHelper!!).setAuth(true)
                    FirebaseRegistrationIntentService.startRegistration(context)
                    // Both branches finish the activity; the CUPIS build first asks the account
                    // manager to refresh the account state.
                    if (BuildConfig.CUPIS) {
                        (torlerelAccountManager).updateAccountState()
                        finish()
                    } else {
                        finish()
                    }
                }
            } else {
                // Error code -1 puts the message on the password field; any other failure appears
                // in a snackbar, which requires a non-null error text.
                if (authResult.code != null && authResult.code == -1) {
                    editText_password.error = authResult.error
                } else {
                    Snackbar.make(editText_login, authResult.error!!, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Runs off the main thread inside login's background block. For PHONE the prefix is put in
    // front of the typed number, so prefix "7" and login "9001234567" are sent as "79001234567";
    // other kinds send the login unchanged. The entered data is written to preferences only when
    // the server accepts it, so a failed attempt never replaces the last good form.
    internal fun loginInBackground(data: LoginData): TorlerelApi.AuthResult {
        val login = if (data.loginType == LoginType.PHONE) data.prefix + data.login else data.login
        val loginResult = api.auth(context!!, login, data.password)
        if (loginResult.ok) {
            data.save(context!!)
        }
        return loginResult
    }

    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Positions follow the adapter order in onViewCreated; each branch sets the kind, shows
        // the prefix button only for phone, and switches the hint and keyboard, with account
        // logins getting a numeric keyboard.
        when (position) {
            0 -> {
                mLoginType = LoginType.LOGIN
                button_phone.visibility = View.GONE
                editText_login.setHint(R.string.hint_login_login)
                editText_login.inputType = InputType.TYPE_CLASS_NUMBER
            }
            1 -> {
                mLoginType = LoginType.EMAIL
                button_phone.visibility = View.GONE
                editText_login.setHint(R.string.hint_login_email)
                editText_login.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            2 -> {
                mLoginType = LoginType.PHONE
                button_phone.visibility = View.VISIBLE
                editText_login.setHint(R.string.hint_login_phone)
                editText_login.inputType = InputType.TYPE_CLASS_PHONE
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {}

    override fun onResume() {
        super.onResume()
        // Resize mode lets the form shift above the soft keyboard while this screen is shown.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Paired with stopAskAuth in onPause, so the helper works only while the screen is in the
        // foreground.
        mAuthHelper!!.startAskAuth()
    }

    override fun onPause() {
        mAuthHelper!!.stopAskAuth()
        super.onPause()
    }

    // Stored by name in preferences, so renaming a constant makes older saved data fail in
    // LoginData.load.
    enum class LoginType {
        LOGIN,
        EMAIL,
        PHONE
    }

    data class LoginData(val prefix: String, val login: String, val password: String, val loginType:
    LoginType) {

        companion object {

            private const val KEY_LOGIN = "login_data_login"
            private const val KEY_PASSWORD = "login_data_password"
            private const val KEY_TYPE = "login_data_type"
            private const val KEY_PREFIX = "login_data_prefix"

            /** The password is not kept here: it is the saved account's (AccountHelper), or empty. */
            fun load(context: Context): LoginData? {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                // All three keys must be present, otherwise null is returned and the form keeps
                // its defaults.
                if (prefs.contains(KEY_PREFIX) &&
                        prefs.contains(KEY_LOGIN) &&
                        prefs.contains(KEY_TYPE)) {
                    val prefix = prefs.getString(KEY_PREFIX, null)
                    val login = prefs.getString(KEY_LOGIN, null)
                    val account = TorlerelApplication.getApi(context).account
                    // Read through the system AccountManager for the account the API currently
                    // holds, and empty when there is no account.
                    val password = account?.let { AccountManager.get(context).getPassword(it) } ?: ""
                    // The stored text must match a LoginType constant name; valueOf throws for any
                    // other text.
                    val loginType = LoginType.valueOf(prefs.getString(KEY_TYPE, null))
                    return LoginData(prefix, login, password, loginType)
                }
                return null
            }
        }

        /**
         * Writes prefix, login and type, and removes any value under the password key so that no
         * password stays in preferences. commit writes synchronously, which suits the call from
         * the background thread in loginInBackground.
         */
        fun save(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(KEY_PREFIX, prefix)
                    .putString(KEY_LOGIN, login)
                    .remove(KEY_PASSWORD)
                    .putString(KEY_TYPE, loginType.toString())
                    .commit()
        }
    }

    companion object {
        val KEY_REGISTER = "register"

        /**
         * Both factories set an arguments bundle; the second also stores the register flag under
         * KEY_REGISTER.
         */
        fun newInstance() = LoginFragment().apply { arguments = Bundle() }
        fun newInstance(register: Boolean) = LoginFragment().apply {
            val bundle = Bundle().apply { putBoolean(KEY_REGISTER, register) }
            arguments = bundle
        }
    }
}
