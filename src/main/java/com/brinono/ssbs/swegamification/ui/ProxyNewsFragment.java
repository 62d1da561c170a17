/*
 * Hosts the news list inside a pager page behind a login step. Each onStart either shows the list
 * at once or starts authorization. This fragment then acts as the status listener: it shows a
 * blocking progress dialog while login runs, the list on success, or a Snackbar with a retry
 * action on error. The listener is detached in onStop and onDestroyView. The nested list fragment
 * is created only once and receives an optional post id from this fragment's arguments.
 */
package com.brinono.ssbs.swegamification.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.swe.swegamification.logging.Log;
import com.solroren.swe.swegamification.logging.activity.Action;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.news.NewsEvent;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.auth.LoginManager;
import com.brinono.ssbs.swegamification.news.auth.LoginStatus;
import com.brinono.ssbs.swegamification.news.auth.LoginStatusListener;
import com.brinono.ssbs.swegamification.news.ui.post.list.NewsListFragment;
import com.brinono.ssbs.swegamification.ui.pager.PagerPageFragment;

public class ProxyNewsFragment extends PagerPageFragment implements LoginStatusListener {
    private final static String TAG = "ProxyNewsFragment";
    public final static String PAGE_TAG = "news";
    //Post ID argument, passed on to the news list.
    public static final String POST_ID = "post_id";
    private LoginManager mLoginManager;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityLogger.log(NewsEvent.Open.getEventName(), Action.Open);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        return inflater.inflate(R.layout.frg_proxy_news, container, false);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The login manager is fetched on every start rather than once, so later calls use
        // whatever NewsModule currently returns.
        mLoginManager = NewsModule.getLoginManager();
        if (!isAuthorized()) {
            authorize();
        } else {
            // Closes a progress dialog that may still be showing when the user is already
            // authorized.
            hideProgressDialog();
            showNewsList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mLoginManager.removeStatusListener(this);
    }

    private boolean isAuthorized() {
        return  mLoginManager.isAuthorized();
    }

    private void authorize() {
        // Removing before adding keeps this fragment registered only once, even when the retry
        // action calls authorize again.
        mLoginManager.removeStatusListener(this);
        mLoginManager.addStatusListener(this);

        // If an attempt is already in progress, the fragment only listens for it instead of
        // starting a second one.
        if (mLoginManager.getStatus() != LoginStatus.STATUS_IN_PROGRESS)
            mLoginManager.authorize();
    }

    @Override
    public void onLoginStatusChange(int status) {
        // Status callbacks can arrive after the fragment is detached, when getString and the child
        // fragment manager cannot be used.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        switch (status) {
            case LoginStatus.STATUS_IDLE:
                hideProgressDialog();
                showNewsList();
                break;
            case LoginStatus.STATUS_IN_PROGRESS:
                showProgressDialog();
                break;
            case LoginStatus.STATUS_ERROR:
                hideProgressDialog();

                showError(getString(R.string.error_message_login_failed));
                break;
            default:
                Log.d(TAG, "Code default status = " + status);
                break;
        }
    }
    /**
     * Show news page
     */
    private void showNewsList() {

        FragmentManager fragmentManager = getChildFragmentManager();
        // The list is looked up by tag so that repeated idle statuses or restarts reuse the
        // existing list instead of replacing it.
        NewsListFragment newsListFragment = (NewsListFragment) fragmentManager.findFragmentByTag("NewsListFragment");

        if (newsListFragment == null) {
            newsListFragment = new NewsListFragment();
            // The post id is copied into a new bundle only when present; otherwise the list gets
            // no arguments.
            if(getArguments().containsKey(POST_ID)) {
                Bundle bundle = new Bundle();
                bundle.putString(POST_ID, getArguments().getString(POST_ID));
                newsListFragment.setArguments(bundle);
            }
            fragmentManager.beginTransaction().replace(R.id.frg_proxy_news_container,
                    newsListFragment, "NewsListFragment").commit();
        }
    }

    private void showError(String message) {
        // Without a view, for example after onDestroyView, the error is dropped without notice.
        if (null != getView()) {
            // The retry action reruns authorize, which registers the listener again.
            Snackbar.make(getView().findViewById(R.id.frg_proxy_news_container), message,
                    Snackbar.LENGTH_LONG)
                    .setAction(R.string.snackbar_msg_retry, view -> authorize()).show();
        }
    }


    public void showProgressDialog() {
        // The dialog is created once and reused; the user cannot cancel it, so it closes only
        // through hideProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.frg_news_authorization));
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ActivityLogger.log(NewsEvent.Close.getEventName(), Action.Close);

        hideProgressDialog();
        // mLoginManager is null when the view is destroyed without onStart ever having run.
        if (mLoginManager != null)
            mLoginManager.removeStatusListener(this);
    }
}
