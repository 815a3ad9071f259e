/*
 * Opens a web page for depositing a sum through a chosen payment method. The start helper packs
 * the sum and method into intent extras. onCreate reads them back and configures the WebView. Each
 * onResume before a URL is loaded runs GetUrlTask on the thread pool. The task requests a deposit
 * from the API, repeats the request while the server asks for SMS confirmation, and on success
 * hands the redirect URL to setUrl, which loads it at most once.
 */
package ru.torlerel.app.ui.activities.cupis;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.data.Cupis.CupisPaymentMethod;
import ru.torlerel.app.api.response.api2.cps.CpsInMoneyResponse;
import ru.torlerel.app.ui.activities.BaseTorlerelActivity;

public class DepositCupisWebActivity extends BaseTorlerelActivity {

    public final static String KEY_SUM = "sum";
    public final static String KEY_PAYMENT_METHOD = "method";
    private WebView mWebView;
    private String mUrl;
    /**
     * Set once the first redirect URL is loaded: from then on onResume starts no more tasks and
     * setUrl ignores later URLs.
     */
    private boolean mUrlSetted = false;
    private int mSum;
    private CupisPaymentMethod mMethod;

    public static void start(Context context, CupisPaymentMethod method, int sum) {
        Intent starter = new Intent(context, DepositCupisWebActivity.class);
        starter.putExtra(KEY_SUM, sum);
        starter.putExtra(KEY_PAYMENT_METHOD, method);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_deposit);
        setContentView(R.layout.activity_web);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Without this extra, mSum keeps its default of 0, and 0 is the sum the deposit request
        // sends.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(KEY_SUM)) {
            mSum = intent.getExtras().getInt(KEY_SUM);
        }

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(KEY_PAYMENT_METHOD)) {
            mMethod = (CupisPaymentMethod) intent.getExtras().getSerializable(KEY_PAYMENT_METHOD);
        }

        mWebView = (WebView) findViewById(R.id.webview);
        // Scripts, DOM storage and script-opened windows are switched on for the loaded page;
        // setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // passing it to another app.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onResume() {
        // Runs on every resume until a URL is loaded, so leaving and returning before a request
        // ends can start another task; setUrl's flag lets only the first URL load.
        if (!mUrlSetted) new GetUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();
    }

    public void setUrl(String url) {
        if (!mUrlSetted) {
            mWebView.loadUrl(url);
            mUrlSetted = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Asks the account manager to refresh account state whenever the screen leaves the
        // foreground, including when it finishes.
        torlerelAccountManager.updateAccountState();
        super.onPause();
    }

    private class GetUrlTask extends AsyncTask<Void, Void, CpsInMoneyResponse> {

        @Override
        protected CpsInMoneyResponse doInBackground(Void... params) {
            TorlerelApi api = TorlerelApplication.getApi(getApplicationContext());
            CpsInMoneyResponse result = api.getCall().cpsDeposit(mSum, mMethod.provider);
            return checkSms(result, 2);
        }

        // Error 89 means SMS confirmation is required: ask for it and repeat the request
        private CpsInMoneyResponse checkSms(CpsInMoneyResponse result, int count) {
            // Trace with the budget of 2: each 89 answer asks for SMS, repeats the call and
            // decrements, recursing at 1 and at 0 and stopping at -1, so up to three repeats
            // follow the first call and the last answer, even another 89, goes to onPostExecute.
            if (result != null && result.err_code == 89) {
                    TorlerelApplication.getAuthHelper(getApplicationContext()).askSms();
                    TorlerelApi api = TorlerelApplication.getApi(getApplicationContext());
                    result = api.getCall().cpsDeposit(mSum, mMethod.provider);
                    count--;
                    if (count >= 0) return checkSms(result, count);
            }
            return result;
        }

        @Override
        protected void onPostExecute(CpsInMoneyResponse result) {
            if (result == null) {
                Toast.makeText(DepositCupisWebActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                return;
            }
            // 403 shows the server's code and description, then closes the screen.
            if (result.err_code == 403) {
                Toast.makeText(DepositCupisWebActivity.this, result.err_code+" "+result.err_desc, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // An 89 left after the retries asks for SMS once more and starts a fresh task, which
            // gets a new retry budget.
            if (result.err_code == 89) {
                TorlerelApplication.getAuthHelper(getApplicationContext()).askSms();
                new GetUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            // Success needs data with a redirect_url, otherwise a parser error is shown; any other
            // code is shown as code plus description and the screen stays open.
            if (result.err_code == 0) {
                if (result.data != null && result.data.redirect_url != null) setUrl(result.data.redirect_url);
                else Toast.makeText(DepositCupisWebActivity.this, R.string.error_parser, Toast.LENGTH_LONG).show();
            }
            else Toast.makeText(DepositCupisWebActivity.this, result.err_code+" "+ result.err_desc , Toast.LENGTH_LONG).show();
        }

    }
}
