/*
 * Sends and receives in-process broadcasts keyed by an action string: sendBroadcast posts an
 * Intent that carries only that action, and receiveBroadcast wraps a WFBroadcastReceiver so that
 * it gets each matching Intent.
 */
package com.dordavo.wyfi.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts by action name, through LocalBroadcastManager.
 */
public class WFBroadcastManager {

    private static WFBroadcastManager instance;

    private Context mContext;

    public interface WFBroadcastReceiver {
        void onReceive(Intent intent);
    }

    private WFBroadcastManager(Context context) {
        mContext = context;
    }

    public static WFBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new WFBroadcastManager(context);
        }
        // Each call replaces the stored context with the caller's; sendBroadcast uses whichever
        // came last.
        instance.mContext = context;
        return instance;
    }

    public void sendBroadcast(String action) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
    }

    /**
     * The receiver stays registered for the life of the process.
     */
    public void receiveBroadcast(Activity activity, String action, final WFBroadcastReceiver receiver) {
        // A new wrapper is made on each call, so registering the same action twice delivers each
        // broadcast twice.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(intent);
            }
        }, new IntentFilter(action));
    }
}
