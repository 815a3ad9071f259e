/*
 * Shows the current toto draw. A loader fetches the draw's events from the API, and the result
 * fills a RecyclerView adapter plus a header with the draw number, earliest event time, pool,
 * jackpot and prize fund. Swipe-to-refresh and every resume force the loader to reload. The user
 * picks outcomes in the adapter, or has a menu item pick them at random. The bet button sends
 * those picks to a check request on a background task, and on success opens a dialog carrying the
 * draw number, the picks, and the hash and minimum bet the server returned.
 */
package ru.torlerel.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.ArrayList;

import ru.torlerel.app.BuildConfig;
import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.Base2Response;
import ru.torlerel.app.api.response.api2.TotoCheck2Response;
import ru.torlerel.app.api.response.api2.TotoShow2Response;
import ru.torlerel.app.helpers.DateHelper;
import ru.torlerel.app.loaders.ApiLoader;
import ru.torlerel.app.loaders.LoaderConsts;
import ru.torlerel.app.ui.adapters.TotoAdapter;
import ru.torlerel.app.ui.adapters.decorators.SliceHeaderDecoration;
import ru.torlerel.app.ui.dialogs.TotoDialogFragment;

public class TotoActivity extends BaseTorlerelActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Base2Response> {

    private final static String TAG = TotoActivity.class.getSimpleName();

    private View mLayoutInfo;
    private TextView mTextViewTotoNumber, mTextViewTotoUntil, mTextViewTotoPool, mTextViewJackpot, mTextViewPrizeFund;
    private Button mButtonMakeBet;
    private SwipeRefreshLayout mSwipeRefresh;
    public RecyclerView mRecyclerView;
    private TotoAdapter mAdapter;

    /**
     * Draw number from the last successful non-empty load; it is passed on to the bet dialog.
     */
    private long mCirculation;
    /**
     * The pending bet-check task, kept so a repeated tap can cancel it before starting another.
     */
    private Toto2Task mToto2Task;

    public static void start(final Context context){
        Intent starter = new Intent(context, TotoActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toto);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLayoutInfo = findViewById(R.id.layout_info);
        // The header and the bet button stay hidden until a load returns at least one event.
        mLayoutInfo.setVisibility(View.GONE);
        mTextViewTotoNumber = (TextView) findViewById(R.id.textView_toto_number);
        mTextViewTotoUntil = (TextView) findViewById(R.id.textView_toto_until);
        mTextViewTotoPool = (TextView) findViewById(R.id.textView_toto_pool);
        mTextViewJackpot = (TextView) findViewById(R.id.textView_toto_jackpot);
        mTextViewPrizeFund = (TextView) findViewById(R.id.textView_prize_fund);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_toto);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TotoAdapter();
        SliceHeaderDecoration decor = new SliceHeaderDecoration(mAdapter);
        mRecyclerView.addItemDecoration(decor);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setOnRefreshListener(this);

        mButtonMakeBet = (Button) findViewById(R.id.button_make_toto);
        mButtonMakeBet.setOnClickListener(this);
        mButtonMakeBet.setVisibility(View.GONE);

        // initLoader creates the loader, or reattaches an existing one after re-creation, so that
        // update() can find it by id. The loader is then fetched straight back to attach the list
        // view to it.
        getSupportLoaderManager().initLoader(LoaderConsts.TOTOLOADER, null, this);
        ApiLoader.fromLoader(getSupportLoaderManager().getLoader(LoaderConsts.TOTOLOADER))
                .setView(mRecyclerView);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragment_main_toto, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pops a framework fragment back-stack entry if there is one; only with an empty
                // stack does Up close the activity.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    finish();
                }
                break;
            case R.id.action_random:
                // Random choice only runs once the adapter holds items.
                if (mAdapter.getItems() != null && mAdapter.getItems().size() > 0) {
                    mAdapter.randomChoice();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_make_toto:
                // A tap with no loaded items does nothing. Otherwise any running check is
                // cancelled, and a new one gets the adapter's current item list.
                if (mAdapter.getItems() != null && mAdapter.getItems().size() > 0) {
                    if (mToto2Task != null)
                        mToto2Task.cancel(true);
                    mToto2Task = new Toto2Task();
                    // Runs on the thread-pool executor, so it is not queued behind other
                    // AsyncTasks on the default serial executor.
                    mToto2Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAdapter.getItems());
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        mSwipeRefresh.setRefreshing(true);
        update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.title_toto);
        // Reloads on every resume, so coming back from another screen shows fresh data.
        update();
        // The content-view analytics event is sent only in non-DEV builds.
        if (!BuildConfig.DEV) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentId("toto")
                    .putContentName("Toto View")
                    .putContentType("view"));
        }
    }

    /**
     * forceLoad makes the loader fetch again even if it already delivered a result. The null check
     * covers a call made before initLoader has run.
     */
    protected void update() {
        Loader loader = getSupportLoaderManager().getLoader(LoaderConsts.TOTOLOADER);
        if (loader != null) {
            Log.d(TAG, "UPDATE TASK CALL");
            mSwipeRefresh.setRefreshing(true);
            loader.forceLoad();
        }
    }

    @Override
    public Loader<Base2Response> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LoaderConsts.TOTOLOADER:
                // The request is built once here with a null argument; every later forceLoad
                // reuses this loader.
                return new ApiLoader(this, getApi(), getApi().getCall().getToto(null));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Base2Response> loader, Base2Response data) {
        switch (loader.getId()) {
            case LoaderConsts.TOTOLOADER:
                // The toto loader delivers a TotoShow2Response, and err_code 0 marks success.
                TotoShow2Response res = (TotoShow2Response) data;
                if (res != null) {
                    // On success the adapter takes the list even when it is empty; the header and
                    // the bet button appear only if there is at least one event.
                    if (res.error.err_code == 0) {
                        mAdapter.setResponse(res.data.data);
                        if (res.data.data != null && res.data.data.size() > 0) {
                            // The deadline shown is the earliest event timestamp: for timestamps
                            // 300, 120 and 200 the loop keeps 120.
                            long mindate = res.data.data.get(0).timestamp;
                            for (TotoShow2Response.TotoListItem item : res.data.data) {
                                long tstmp = item.timestamp;
                                if (mindate > tstmp)
                                    mindate = tstmp;
                            }
                            mLayoutInfo.setVisibility(View.VISIBLE);
                            mButtonMakeBet.setVisibility(View.VISIBLE);
                            mCirculation = res.data.toto_num;
                            mTextViewTotoNumber.setText(mCirculation + "");
                            mTextViewTotoUntil.setText(DateHelper.timestampToString(mindate));
                            // The pool uses two decimals in the default locale, e.g. 1234.5
                            // becomes 1234.50, or 1234,50 where the comma is the separator.
                            mTextViewTotoPool.setText(String.format("%.2f", res.data.toto_pool));
                            mTextViewJackpot.setText(res.data.toto_jack + "");
                            mTextViewPrizeFund.setText(res.data.toto_fund + "");
                        } else {
                            mLayoutInfo.setVisibility(View.GONE);
                            mButtonMakeBet.setVisibility(View.GONE);
                        }
                    } else {
                        // A server error hides the header and button but leaves the adapter's
                        // previous items in place.
                        mLayoutInfo.setVisibility(View.GONE);
                        mButtonMakeBet.setVisibility(View.GONE);
                    }
                } else {
                    // A null result empties the list as well as hiding the header and button.
                    mAdapter.setResponse(null);
                    mLayoutInfo.setVisibility(View.GONE);
                    mButtonMakeBet.setVisibility(View.GONE);
                }
                // Every branch ends the refresh spinner, whether a swipe or update() started it.
                mSwipeRefresh.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Base2Response> loader) {
        switch (loader.getId()) {
            case LoaderConsts.TOTOLOADER:
                mAdapter.setResponse(null);
                mLayoutInfo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the chosen items to the check endpoint off the main thread; the result decides between
     * the bet dialog and an error toast.
     */
    class Toto2Task extends AsyncTask<ArrayList<TotoShow2Response.TotoListItem>, Void, Base2Response> {

        @Override
        protected Base2Response doInBackground(ArrayList<TotoShow2Response.TotoListItem>... params) {
            // Only the first varargs element is used; the API helper turns the item list into
            // request parameters.
            return getApi().getCall().checkToto(getApi().createTotoParameters(params[0]));
        }

        @Override
        protected void onPostExecute(Base2Response base2Response) {
            // A cancelled task shows nothing, so only the latest tap's result reaches the user.
            if (!isCancelled()) {
                if (base2Response != null && base2Response.error.err_code == 0) {
                    TotoCheck2Response data = (TotoCheck2Response) base2Response;
                    // Parameters are rebuilt from the adapter's items at this moment and passed
                    // together with the hash and minimum bet from the check response.
                    TotoDialogFragment dialog = TotoDialogFragment.newInstance(mCirculation,
                            getApi().createTotoParameters(mAdapter.getItems()),
                            data.data.hash,
                            data.data.minbet);
                    dialog.show(getSupportFragmentManager(), "TAG");
                } else {
                    // A response carrying an error shows the server's description; no response at
                    // all shows the generic network error.
                    if (base2Response != null) {
                        Toast.makeText(TotoActivity.this, base2Response.error.err_desc, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(TotoActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

}
