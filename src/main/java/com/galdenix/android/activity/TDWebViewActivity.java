/*
 * Keeps a stack of WebViewFragment tabs, each tagged "td_web_" plus a random UUID, and tracks
 * which one is on top. The top tab is also the HybridManager client: attachFragment sets both,
 * notifyTopFragment moves both to the newest other tab, and a back press goes to the top tab
 * before that tab is removed. Tabs are committed with commitNow, so getBackStackEntries sees each
 * change at once.
 */
package com.galdenix.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.hybrid.HybridManager;
import app.support.SdkBootstrap;
import app.web.fragment.WebViewFragment;

/**
 * The SDK browser: each page is a WebViewFragment tab in android.R.id.content; only the top tab
 * shows and receives the page callbacks.
 */
public class TDWebViewActivity extends FragmentActivity {

    @Nullable
    private WebViewFragment top;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkBootstrap.restoreState(this, savedInstanceState);
        // After recreation the FragmentManager restores the tabs itself, so the first tab is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            addTab(WebViewFragment.newInstance(getIntent().getStringExtra("key_url")));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkBootstrap.onSaveInstanceState(outState);
    }

    public void attachFragment(WebViewFragment fragment) {
        top = fragment;
        HybridManager.getInstance().setClient(fragment);
    }

    /**
     * Acts only when the given fragment is the top. The loop keeps the last other WebViewFragment
     * in the manager's list, which is the newest tab; with none left, both top and the client
     * become null.
     */
    public void notifyTopFragment(WebViewFragment fragment) {
        if (fragment != top) {
            return;
        }
        top = null;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != fragment && f instanceof WebViewFragment) {
                top = (WebViewFragment) f;
            }
        }
        HybridManager.getInstance().setClient(top);
    }

    public void removeFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        List<String> tabs = getBackStackEntries();
        if (tabs.isEmpty()) {
            // Closing the last tab closes the browser.
            finish();
        } else {
            // Otherwise the newest remaining tab is made visible again.
            fm.beginTransaction().show(fm.findFragmentByTag(tabs.get(tabs.size() - 1))).commitNowAllowingStateLoss();
        }
    }

    public void showMessage(Message message) {
        if (top != null) {
            // The current tab is hidden, not removed, so back can return to it; the message opens
            // in a new tab.
            getSupportFragmentManager().beginTransaction().hide(top).commitNowAllowingStateLoss();
        }
        addTab(WebViewFragment.newInstanceWithMessage(message));
    }

    /** Tags of the open tabs, oldest first. */
    public List<String> getBackStackEntries() {
        List<String> tags = new ArrayList<>();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) {
                tags.add(f.getTag());
            }
        }
        return tags;
    }

    @Override
    public void onBackPressed() {
        if (top == null) {
            super.onBackPressed();
        } else if (!top.handleBackPressed()) {
            // The tab's own back handling comes first; if it declines, the tab is closed.
            removeFragment(top.getTag());
        }
    }

    private void addTab(WebViewFragment fragment) {
        // The random tag keeps each tab findable by removeFragment, even when two tabs show the
        // same URL.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "td_web_" + UUID.randomUUID())
                .commitNowAllowingStateLoss();
    }
}
