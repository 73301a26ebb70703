package app.support.lazy;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Implementors must be Fragments. The delegate casts both its host and the parent fragment to this
 * type.
 */
public interface VisibilityHost {
    /**
     * 当Fragment 可见时
     */
    void onVisible();

    /**
     * 当Fragment 不可见时
     */
    void onInvisible();

    /**
     * 返回当前Fragment的可见状态
     */
    boolean isHostVisible();

    /**
     * 执行懒加载初始化
     *
     * @param savedState {@link Fragment#onCreate(Bundle)}
     */
    void onLazyInit(@Nullable Bundle savedState);

    LazyVisibilityDelegate getVisibilityDelegate();
}
