/*
 * Callbacks that MessageRouter invokes for valid hybrid messages according to their target.
 * shouldOverrideUrl is asked about URLs that do not form a valid message.
 */
package app.web.dispatch;

import app.hybrid.HybridMessage;
import app.hybrid.HybridView;

public interface MessageObserver {
    /**
     * 显示界面
     */
    void onUi(HybridView view, HybridMessage message);

    /**
     * 获取资源
     */
    void onResource(HybridView view, HybridMessage message);

    /**
     * 路由
     */
    void onRoute(HybridView view, HybridMessage message);

    /**
     * 不被拦截的 url
     */
    boolean shouldOverrideUrl(HybridView view, String url);
}
