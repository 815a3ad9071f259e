/*
 * Base fragment that configures itself from class annotations. onCreate resolves an optional Title
 * string and Layout id and fetches the API. onResume pushes the title to the activity, and
 * onCreateView inflates the annotated layout when there is one. Error and result messages are
 * posted as toasts through one Handler, and errorObserver turns ApiError values from LiveData into
 * toasts.
 */
package ru.torlerel.app.ui.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.Base2Response;
import ru.torlerel.app.ui.fragments.annotations.Layout;
import ru.torlerel.app.ui.fragments.annotations.Title;
import ru.torlerel.app.viewmodels.livedata.ApiError;

public class BaseTorlerelFragment extends Fragment {
    private TorlerelApi mApi;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it.
     */
    private Handler mErrorHandler = new Handler();
    private String mTitle = null;
    @LayoutRes
    private Integer mLayout = null;


    /**
     * Toasts an ApiError, preferring its string resource over its text message; a null error, or
     * one with neither, shows nothing.
     */
    protected Observer<ApiError> errorObserver = new Observer<ApiError>() {
        @Override
        public void onChanged(@Nullable ApiError it) {
            if (it != null) {
                if (it.getResource() != null) {
                    Toast.makeText(getActivity(), it.getResource(), Toast.LENGTH_LONG).show();
                } else if (it.getMessage() != null) {
                    Toast.makeText(getActivity(), it.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the runtime class, so each subclass carries its own annotation; getString
        // needs the fragment attached, which holds in onCreate.
        if (this.getClass().isAnnotationPresent(Title.class)) {
            mTitle = getString(this.getClass().getAnnotation(Title.class).value());
            // A title that resolves to empty text becomes null, so onResume leaves the activity's
            // title unchanged.
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = null;
            }
        }

        if (this.getClass().isAnnotationPresent(Layout.class)) {
            mLayout = this.getClass().getAnnotation(Layout.class).value();
        } else {
            mLayout = null;
        }

        // The application context keeps the API lookup independent of this fragment's activity.
        mApi = TorlerelApplication.getApi(getContext().getApplicationContext());
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The title is applied on each resume, so a value set with setupTitle takes effect on
            // the next resume.
            if (mTitle != null) {
                setTitle(mTitle);
            }
        }
        super.onResume();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a Layout annotation, the default Fragment view creation is used instead.
        return mLayout != null ? inflater.inflate(mLayout, container, false) : super.onCreateView(inflater, container, savedInstanceState);
    }


    protected void setupTitle(String title) {
        mTitle = title;
    }


    /**
     * Resolved now, so the fragment must be attached when this is called.
     */
    protected void setupTitle(@StringRes int titleID) {
        mTitle = getString(titleID);
    }


    private void setTitle(String title) {
        getActivity().setTitle(title);
    }


    private void setTitle(@StringRes int titleID) {
        getActivity().setTitle(titleID);
    }


    public TorlerelApi getApi() {
        return mApi;
    }


    public void showError(final Base2Response response) {
        showError(response, false);
    }


    public void showError(final Base2Response response, final boolean isStake) {
        // Only failures post a toast: a reply with error code 0 shows nothing, while a null reply
        // or one missing its error block counts as a failure.
        if (response == null || response.error == null || response.error.err_code != 0) {
            mErrorHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A fragment the user has left meanwhile has no context to show it with.
                    if (getContext() == null) return;
                    // The server's description wins. Without it, stake calls show
                    // error_network_stake and other calls show error_network; for example, a null
                    // reply with isStake true shows the stake message.
                    if (response != null && response.error != null && response.error.err_desc != null) {
                        Toast.makeText(getContext(), response.error.err_desc, Toast.LENGTH_LONG).show();
                    } else if (!isStake) {
                        Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), R.string.error_network_stake, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }


    public void showResult(final String result) {
        // Posted rather than shown at once, so the toast comes from the handler's thread even when
        // this is called elsewhere.
        mErrorHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) return;
                Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Skipped when the fragment is detached, as it is posted or shown. The String overload checks
     * only as it is shown.
     */
    public void showResult(@StringRes final int resource) {
        if (isAdded()) {
            mErrorHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) return;
                    Toast.makeText(getContext(), resource, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
