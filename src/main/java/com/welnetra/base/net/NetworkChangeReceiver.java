/*
 * On a connectivity change with an available active network, initialises the app context and asks
 * the network manager singleton to refresh SIM information.
 */
package com.welnetra.base.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.welnetra.base.component.AppContext;
import com.welnetra.base.debug.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action returns before equals is called, so an intent without an action
        // cannot throw here.
        if (TextUtils.isEmpty(action)) return;
        if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) return;
        Logger.info("NetworkReceiver", "Receiver network change available");
        // Initialises AppContext from the application context before the refresh call that follows
        // it.
        AppContext.init(context.getApplicationContext());
        NetworkManager.getInstance().refreshSimInfo();
    }
}
