/*
 * Two-phase module lifecycle: init with a Context, then start.
 */
package app.control;

import android.content.Context;

public interface SdkModule {

    /**
     * 模块初始化
     */
    void init(Context context);

    /**
     * 模块启动
     */
    void start();
}
