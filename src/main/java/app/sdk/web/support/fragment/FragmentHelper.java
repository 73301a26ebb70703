/*
 * Static helpers for logging and listing a FragmentManager's fragments, plus the Callback contract
 * that a FragmentPresenter reports to its fragment.
 */
package app.sdk.web.support.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentHelper {

    /**
     * Gives a one-line state for logs, for example WebViewFragment{tag=null, hidden=false,
     * added=true}.
     */
    public static String describe(Fragment fragment) {
        return fragment.getClass().getSimpleName() + "{tag=" + fragment.getTag()
                + ", hidden=" + fragment.isHidden() + ", added=" + fragment.isAdded() + "}";
    }

    public static List<Fragment> getFragments(FragmentManager fm) {
        return fm.getFragments();
    }

    /**
     * What a FragmentPresenter reports to its fragment.
     */
    public interface Callback {
        /**
         * 当Fragment 可见时
         */
        void onFragmentVisible();

        /**
         * 当Fragment 不可见时
         */
        void onFragmentInvisible();

        /**
         * 执行懒加载初始化
         *
         * @param savedState {@link Fragment#onCreate(Bundle)}
         */
        void onPresenterCreated(@Nullable Bundle savedState);

        boolean canGoBack();

        boolean handleBackPressed();
    }
}
