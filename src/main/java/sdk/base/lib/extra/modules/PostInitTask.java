package sdk.base.lib.extra.modules;

import android.content.Context;

/**
 * Hook run after CoreSdk is initialized, for extra modules; none is part of this SDK.
 */
public final class PostInitTask {

    /**
     * Has no effect; the context is not read.
     */
    public static void run(Context context) {
    }
}
