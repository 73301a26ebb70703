/*
 * Shows one browser tab inside the host web-view activity. The tab has a HybridView taken from a
 * shared pool, a toolbar with back, forward, close, refresh and tab count, a progress bar, a
 * loading view and an error overlay. The URL or Message given to create travels through the
 * fragment arguments to onCreate and is applied to the pooled view in onCreateView. onDestroyView
 * detaches the view and returns it to the pool. Page callbacks from the view drive the progress
 * bar, loading view and error overlay, and tabs close by asking the activity to remove this
 * fragment by its tag.
 */
package app.web.fragment;

import app.hybrid.HybridView;
import app.hybrid.HybridViewPool;
import app.hybrid.PageCallback;
import com.galdenix.android.statistic.ErrorReporter;
import app.support.ErrorViewHolder;
import app.sdk.web.support.fragment.FragmentHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdenix.android.R;
import com.galdenix.android.TDLog;
import com.galdenix.android.activity.TDWebViewActivity;
import com.galdenix.android.wediget.TDProgressBar;
import com.welnetra.base.util.NetworkUtils;

public class WebViewFragment extends BaseFragment implements PageCallback, View.OnClickListener {

    private static final String ARGS_URL = "args_url";

    private static final String ARGS_MESSAGE = "args_message";

    public static WebViewFragment newInstance(@Nullable String url) {
        return create(null, url);
    }

    public static WebViewFragment newInstanceWithMessage(@NonNull Message message) {
        return create(message, null);
    }

    /**
     * Either argument may be null. A null message is stored as a null parcelable, and a null or
     * empty URL is not loaded in onCreateView.
     */
    public static WebViewFragment create(@Nullable Message message,
                                         @Nullable String url) {
        Bundle bundle = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        bundle.putString(ARGS_URL, url);
        bundle.putParcelable(ARGS_MESSAGE, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ErrorViewHolder mErrorHandler;

    public TDProgressBar mProgressBar;

    /**
     * Last load error text, set in onError. canReload refuses a retry while it equals the
     * unresolved-host error.
     */
    public String mErrorMessage = "";

    @Nullable
    public Message mMessage;

    @Nullable
    public String mUrl;

    public FrameLayout mContainer;

    public HybridView mWebView;

    public View mLoadingView;

    public ImageView mBackButton;

    public ImageView mForwardButton;

    public ImageView mCloseButton;

    public FrameLayout mTabNumLayout;

    public TextView mTabNumText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers with the host, which getWebViewActivity casts, so the host must be that
        // activity type.
        getWebViewActivity().attachFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMessage = bundle.getParcelable(ARGS_MESSAGE);
            mUrl = bundle.getString(ARGS_URL);
        }
        mErrorHandler = new ErrorViewHolder(getActivity());
        mErrorHandler.setListener(new ErrorViewHolder.ErrorListener() {
            @Override
            public void onRetry(View view, String message, int errorCode) {

                // Retries only when canReload passes; otherwise the error overlay stays.
                if (!canReload()) {
                    return;
                }

                mWebView.goBack();
                mErrorHandler.removeError(mWebView);
                showView(mLoadingView);
            }

            @Override
            public void onClose(View view, String message, int errorCode) {
                getWebViewActivity().removeFragment(getTag());
            }
        });
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        TDLog.d("onFragmentVisible:" + FragmentHelper.describe(this));
        getWebViewActivity().attachFragment(this);
        mWebView.onResume();
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        TDLog.d("onFragmentInvisible:" + FragmentHelper.describe(this));
        // Pauses the web view and clears the progress and loading indicators while the tab is
        // hidden.
        mWebView.onPause();
        getWebViewActivity().notifyTopFragment(this);
        hideProgress();
        hideLoading();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.td_webview_fragment, container, false);
        mLoadingView = rootView.findViewById(R.id.pb_loading);
        mProgressBar = rootView.findViewById(R.id.pb_loading_bar);
        mContainer = rootView.findViewById(R.id.td_web_container);
        mBackButton = rootView.findViewById(R.id.td_iv_back);
        mForwardButton = rootView.findViewById(R.id.td_iv_forward);
        mCloseButton = rootView.findViewById(R.id.td_iv_close);
        mTabNumLayout = rootView.findViewById(R.id.td_fl_num);
        mTabNumText = rootView.findViewById(R.id.td_tv_tab_num);
        // The view comes from the shared pool and is handed back by recycle in onDestroyView.
        mWebView = HybridViewPool.getInstance().acquire(getActivity());
        mWebView.setWebViewMessage(mMessage);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadPage(mUrl);
        }
        // Index 0 keeps the web view beneath the container's other children. isError relies on the
        // container holding more than one child while the error overlay is shown.
        mContainer.addView(mWebView, 0);
        mBackButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mTabNumLayout.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        rootView.findViewById(R.id.td_iv_refresh).setOnClickListener(this);
        updateForwardButton();
        updateTabCount();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A loading view that is still visible means the page never finished, which is reported as
        // a cancelled load.
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            ErrorReporter.report(false, mWebView.getCurrentUrl(),
                    "0", "loadingCancel", "urlLoad");
        }
        if (mContainer != null) {
            // Detached before recycling so the pooled view has no parent when it is added to
            // another container.
            mContainer.removeView(mWebView);
        }
        recycle();
    }

    @Override
    public boolean handleBackPressed() {

        if (isError()) {
            mErrorHandler.removeError(mWebView);
        }

        // Consumes the press when the web view can move back past blank pages. Otherwise the base
        // class answer, false, lets the host handle it.
        if (mWebView.goBackSkipping("about:blank")) {
            return true;
        }

        return super.handleBackPressed();
    }

    public void recycle() {
        if (mWebView != null) {
            HybridViewPool.getInstance().recycleView(mWebView);
        }
    }

    public void hideProgress() {
        if (mProgressBar == null) {
            return;
        }

        mProgressBar.setNormalProgress(100);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        hideView(mLoadingView);
    }

    @Override
    public void onPageStarted(HybridView view) {
        if (mProgressBar == null) {
            return;

        }
        mProgressBar.setVisibility(View.VISIBLE);
        // Animates towards 100 over 6000 ms. hideProgress ends it early when the page finishes or
        // the tab is hidden.
        mProgressBar.animateProgress(100, 6000L, null);

        updateForwardButton();

        ErrorReporter.reportLoadStart(view.getCurrentUrl());
    }

    @Override
    public void onUrlLoaded(HybridView view, String newUrl) {
    }

    @Override
    public void onPageFinished(HybridView view) {
        // getVisibility() > 0 holds for INVISIBLE (4) and GONE (8), so completion is reported only
        // once the loading view is no longer visible.
        if (mLoadingView != null && mLoadingView.getVisibility() > 0) {
            ErrorReporter.report(false, view.getCurrentUrl(), "0", "loadingComplete", "urlLoadT3");
        }
        hideProgress();
    }

    @Override
    public void onError(HybridView view, int errorCode, String errorMessage, String failingUrl) {
        // Keeps the message for canReload and lays the error view over the web view.
        mErrorHandler.showError(mWebView, mErrorMessage = errorMessage, errorCode);
        hideLoading();
        TDLog.e("onLoadError errorMessage -> [%s], failingUrl -> [%s] , code -> [%d]", errorMessage, failingUrl, errorCode);
    }

    @Override
    public void onProgress(HybridView view, int progress) {
        // The loading view goes away once progress reaches 90, e.g. 89 keeps it and 90 hides it.
        // The progress bar itself waits for onPageFinished.
        if (progress >= 90) {
            hideLoading();
        }
    }

    @Override
    public synchronized void onSendMessage(HybridView view, boolean dialog,
                                           boolean userGesture, Message resultMsg) {
        getWebViewActivity().showMessage(resultMsg);
    }

    @Override
    public void onClose(HybridView view) {
        // Ignores close requests from any view other than this tab's own web view.
        if (view != mWebView) {
            return;
        }
        closeTab();
    }

    @Override
    public void onCancel() {
        closeTab();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.td_iv_back) {

            if (isError()) {
                mErrorHandler.removeError(mWebView);
            }

            updateForwardButton();
            // When goBackSkipping returns false, the back button closes the whole tab.
            if (!mWebView.goBackSkipping("about:blank")) {
                closeTab();
            }

        } else if (vId == R.id.td_iv_forward) {
            mWebView.goForwardSkipping("about:blank");
            updateForwardButton();
        } else if (vId == R.id.td_iv_close) {
            closeTab();
        } else if (vId == R.id.td_fl_num) {
        } else if (vId == R.id.td_iv_refresh) {

            // While an error is shown, refresh means retry. canReload can block it; otherwise the
            // tab steps back and drops the overlay without calling reload.
            if (isError()) {
                if (!canReload()) {
                    return;
                }
                mWebView.goBack();
                mErrorHandler.removeError(mWebView);
                return;
            }

            mWebView.reload();
        }
    }

    public final boolean canReload() {
        // True only with a connected network, a last error other than the unresolved-host one, and
        // a current URL that URLUtil accepts as http or https. For example, offline always gives
        // false.
        return NetworkUtils.isNetworkConnected(getActivity()) &&
                !"net::ERR_NAME_NOT_RESOLVED".equals(mErrorMessage) && URLUtil
                .isNetworkUrl(mWebView.getCurrentUrl());
    }

    public final void closeTab() {
        getWebViewActivity().removeFragment(getTag());
    }

    public final void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            // Adds the view to the container only if it has no parent yet, so repeated calls do
            // not add it twice.
            if (view.getParent() == null) {
                mContainer.addView(view);
            }
        }
    }

    public final void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public final void updateForwardButton() {
        mForwardButton.setEnabled(mWebView
                .canGoBackOrForward(mWebView.forwardStepsSkipping("about:blank")));
    }

    public final void updateTabCount() {
        // The tab count is the number of the host's back stack entries.
        mTabNumText.setText(String.valueOf(getWebViewActivity().getBackStackEntries().size()));
    }

    public final TDWebViewActivity getWebViewActivity() {
        return (TDWebViewActivity) getHostActivity();
    }

    public final boolean isError() {
        // True when the container holds more than the web view, e.g. two children, and the error
        // view exists and is attached to a parent.
        return mContainer.getChildCount() > 1 &&
                mErrorHandler.getErrorView() != null &&
                mErrorHandler.getErrorView().getParent() != null;
    }
}
