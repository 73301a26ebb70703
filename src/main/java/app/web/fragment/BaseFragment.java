/*
 * Base fragment that forwards its lifecycle, visibility and back-navigation queries to a
 * FragmentPresenter created in the constructor. It keeps the host activity from onAttach until
 * onDetach. Subclasses override the empty hooks (init, onArgumentsReady, visibility callbacks,
 * onClick) and handleBackPressed, which by default does not consume the press.
 */
package app.web.fragment;

import app.sdk.web.support.fragment.FragmentHelper;
import app.sdk.web.support.fragment.FragmentPresenter;
import app.sdk.web.support.fragment.PresenterHost;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements FragmentHelper.Callback, PresenterHost, View.OnClickListener {

    public FragmentPresenter mPresenter;

    public Activity mActivity;

    public BaseFragment() {
        mPresenter = new FragmentPresenter(this);
        // Runs from the constructor, before any subclass field initializers, so overrides must not
        // rely on subclass fields.
        init();
    }

    public void init() {

    }

    @Override
    public FragmentPresenter getPresenter() {
        return mPresenter;
    }

    public void onArgumentsReady(@NonNull Bundle arguments) {
    }

    public Activity getHostActivity() {
        // Null before onAttach and after onDetach.
        return mActivity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        getPresenter().onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getPresenter().setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter sees onCreate before the arguments are handed on. onArgumentsReady is
        // skipped entirely when no arguments were set.
        getPresenter().onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            onArgumentsReady(arguments);
        }
    }

    @Override
    public void onPresenterCreated(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getPresenter().onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        getPresenter().onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getPresenter().onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment no longer holds a reference to the activity.
        mActivity = null;
    }

    @Override
    public void onFragmentVisible() {
    }

    @Override
    public void onFragmentInvisible() {
    }

    @Override
    public boolean canGoBack() {
        // Answered by the presenter, while handleBackPressed is left to subclasses.
        return getPresenter().canGoBack();
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
