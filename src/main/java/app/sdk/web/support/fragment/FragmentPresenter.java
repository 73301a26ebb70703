package app.sdk.web.support.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Delegate to manager the Fragment visibility and lazy load.
 */
public class FragmentPresenter {
    /**
     * Shared by all delegates and bound to the main looper, so posted dispatches run on the UI
     * thread.
     */
    public static Handler mHandler = null;
    public FragmentHelper.Callback host;
    /**
     * The same object as host, cast in the constructor.
     */
    public Fragment fragment;
    /**
     * Host visibility state
     */
    public boolean visible;
    /**
     * When false, the next dispatch to child fragments is skipped once.
     */
    public boolean dispatchPending = true;
    /**
     * Recording fragment visible state at onPause. true indicates that there is no need
     * to deliver visible state at a temporary {@link Fragment#onResume()}------>{@link Fragment#onPause()} pass.
     */
    public boolean invisibleWhenLeave;

    /**
     * Whether the lazy initialization still has to run.
     */
    public boolean needsLazyInit = true;
    /**
     * Kept from onCreate and passed to every onPresenterCreated; it is null after a fresh start.
     */
    public Bundle savedState;

    /**
     * Set until the first onActivityCreated; afterwards fragments tagged by a ViewPager are skipped there.
     */
    public boolean compatReplace = true;

    /**
     * host must be a Fragment; to follow its parent's visibility it must also implement
     * PresenterHost.
     */
    public FragmentPresenter(FragmentHelper.Callback host) {
        this.host = host;
        // Throws ClassCastException unless the host is a Fragment.
        this.fragment = (Fragment) host;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
            // A missing key reads as false, so a restored presenter no longer treats its next
            // onActivityCreated as the first.
            invisibleWhenLeave = savedInstanceState.getBoolean("visible_delegate_invisible_when_leave");
            compatReplace = savedInstanceState.getBoolean("visible_delegate_compat_replace");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("visible_delegate_invisible_when_leave", invisibleWhenLeave);
        outState.putBoolean("visible_delegate_compat_replace", compatReplace);
    }


    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // After the first call, fragments tagged by a ViewPager get visibility only through
        // setUserVisibleHint.
        if (!compatReplace && fragment.getTag() != null && fragment.getTag().startsWith("android:switcher:")) {
            /*fragment self invisible does not callback setUserVisibleHint method,but fragment with viewPager
             * will be called*/
            return;
        }
        if (compatReplace) {
            compatReplace = false;
        }
        // Shown only when not hidden and hinted visible, and either at top level or inside a
        // visible parent.
        if (!invisibleWhenLeave && !fragment.isHidden() && fragment.getUserVisibleHint()
                && (fragment.getParentFragment() != null && isFragmentVisible(fragment.getParentFragment())
                || fragment.getParentFragment() == null)) {
            // Skips the child dispatch of this one call.
            dispatchPending = false;
            // Before lazy init this is posted, so onFragmentVisible and onPresenterCreated run
            // after this callback returns.
            dispatchVisibleHint(true);
        }
    }

    public void onResume() {
        /*onResume to dispatch setUserVisibleHint(true) if delivered visible state at a
         temporary onResume()-->onPause() pass and onPause do not deliver invisible state*/
        if (!needsLazyInit && !visible && !invisibleWhenLeave && isFragmentVisible(fragment)) {
            // Children get their own onResume, so the parent skips dispatching to them this once.
            dispatchPending = false;
            setVisible(true);
        }
    }

    public void onPause() {
        // Paused while already invisible: the flag keeps onResume and onActivityCreated from
        // showing the fragment.
        if (visible && isFragmentVisible(fragment)) {
            // Children get their own onPause, so the parent skips dispatching to them this once.
            dispatchPending = false;
            invisibleWhenLeave = false;
            setVisible(false);
        } else {
            invisibleWhenLeave = true;
        }
    }

    public void onHiddenChanged(boolean hidden) {
        // The fragment is not resumed yet, so onResume delivers visibility later.
        if (!hidden && !fragment.isResumed()) {
            // not resumed yet, so only clear the leave flag and wait
            invisibleWhenLeave = false;
            return;
        }
        if (hidden) {
            // Unlike a pause, hiding is passed on to the children.
            dispatchVisibleHint(false);
        } else {
            postDispatchVisible();
        }
    }

    public void onDestroyView() {
        // A recreated view runs onPresenterCreated again.
        needsLazyInit = true;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Also accepts a visible hint that arrives before the fragment is added.
        if (fragment.isResumed() || (!fragment.isAdded() && isVisibleToUser)) {
            // prevent call onVisible-->onInvisible-->onVisible-->onInvisible and maintain execution order
            if (!visible && isVisibleToUser) {
                // Before lazy init this posts, as it does in onActivityCreated.
                dispatchVisibleHint(true);
            } else if (visible && !isVisibleToUser) {
                setVisible(false);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean canGoBack() {
        return fragment.getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    public final void dispatchVisibleHint(boolean visible) {
        // Before lazy init, hide requests are dropped. Show requests are posted, so they run after
        // the current lifecycle callback.
        if (needsLazyInit) {
            if (!visible) {
                return;
            }
            postDispatchVisible();
        } else {
            setVisible(visible);
        }
    }

    public final void postDispatchVisible() {
        // The posted task does not recheck state; the checks in setVisible apply when it runs.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setVisible(true);
            }
        });
    }

    public final void setVisible(boolean visible) {
        // A child never becomes visible while its parent host reports invisible.
        if (visible && isParentHidden()) {
            return;
        }
        // No change means no callbacks. The skip flag is re-armed so a pending skip is discarded.
        if (this.visible == visible) {
            // Example: onActivityCreated clears dispatchPending and then finds the presenter
            // already visible. Without this reset, the skip would swallow the children's next real
            // change.
            dispatchPending = true;
            return;
        }
        // Stored before the callbacks run; isNotAttached may flip it back.
        this.visible = visible;

        if (visible) {
            // If detached, isNotAttached reverts the state just set and nothing is called.
            if (isNotAttached()) {
                return;
            }

            host.onFragmentVisible();

            // On first showing, onFragmentVisible runs before onPresenterCreated, which receives the state saved
            // in onCreate.
            if (needsLazyInit) {
                needsLazyInit = false;
                // After onDestroyView, the same bundle from onCreate is handed over again.
                host.onPresenterCreated(savedState);
            }

            // When the parent Fragment's Visible state changes, You still need to iterate over invoke methods of this fragment's child fragment.
            dispatchToChildren(true);
        } else {
            // Order mirrors showing: children are hidden before the host, and shown after it.
            dispatchToChildren(false);
            host.onFragmentInvisible();
        }
    }

    public final void dispatchToChildren(boolean visible) {
        // The one-shot skip is used up here and re-armed for the next dispatch.
        if (!dispatchPending) {
            dispatchPending = true;
            return;
        }
        if (isNotAttached()) {
            return;
        }
        List<Fragment> fragments = FragmentHelper.getFragments(fragment.getChildFragmentManager());
        if (fragments == null) {
            return;
        }
        for (Fragment child : fragments) {
            // Only children that implement PresenterHost and are themselves shown follow the
            // parent.
            if (child instanceof PresenterHost
                    && !child.isHidden() && child.getUserVisibleHint()) {
                ((PresenterHost) child).getPresenter().setVisible(visible);
            }
        }
    }


    public final boolean isParentHidden() {
        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment instanceof PresenterHost) {
            // Only a PresenterHost parent can block showing; any other parent never does.
            if (!((PresenterHost) parentFragment).getPresenter().isVisible()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isNotAttached() {
        if (!fragment.isAdded()) {
            // Toggles back the value setVisible assigned just before, so the recorded state stays
            // unchanged.
            visible = !visible;
            return true;
        }

        return false;
    }


    public final boolean isFragmentVisible(Fragment fragment) {
        // Looks at this fragment only, not at its ancestors.
        return !fragment.isHidden() && fragment.getUserVisibleHint();
    }

    public final Handler getHandler() {
        // Created on first use, then shared by every presenter.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        return mHandler;
    }

}
