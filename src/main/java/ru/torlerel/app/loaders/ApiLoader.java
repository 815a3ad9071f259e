package ru.torlerel.app.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.Base2Response;

/**
 * Runs one API call in the background each time it loads. A Call runs only once, so every load
 * runs a clone of it. Delivers the response body, or null when the call fails. A logged-in user
 * whose session was rejected is asked to log in again and the call is repeated once.
 */
public class ApiLoader extends AsyncTaskLoader<Base2Response> {
    private static final String TAG = ApiLoader.class.getSimpleName();

    private final TorlerelApi mApi;
    private final Call<? extends Base2Response> mCall;
    private Base2Response mData;
    private WeakReference<View> mView;

    public ApiLoader(Context context, TorlerelApi api, Call<? extends Base2Response> call) {
        super(context);
        mApi = api;
        mCall = call;
    }

    public static ApiLoader fromLoader(Loader loader) {
        return (ApiLoader) loader;
    }

    /**
     * The view that shows the loaded data: it is hidden while a load has failed and shown again
     * once one succeeds.
     */
    public void setView(View view) {
        mView = new WeakReference<>(view);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    public Base2Response loadInBackground() {
        try {
            Response<? extends Base2Response> response = mCall.clone().execute();
            // Session rejected: let the user log in again, then retry once
            if (response.code() == 401 && mApi.getLogin() != null) {
                mApi.invalidateAuth();
                response = mCall.clone().execute();
            }
            if (response.code() == 200) {
                return response.body();
            }
            Log.d(TAG, "HTTP " + response.code() + " for " + mCall.request().url());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void deliverResult(Base2Response data) {
        mData = data;
        View view = mView == null ? null : mView.get();
        if (view != null) {
            view.setVisibility(data == null ? View.GONE : View.VISIBLE);
        }
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        mData = null;
    }
}
