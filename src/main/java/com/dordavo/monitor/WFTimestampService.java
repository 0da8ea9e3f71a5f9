/*
 * Records, for each network by SSID, when it was connected and for how long, in a local database
 * through WFDurationOperations. Each start request, on a background HandlerThread, refreshes the
 * active network and stamps its connect time. The first start also registers a system receiver for
 * network state changes and a local receiver for "ChangedWiFiStatus". The local receiver stamps
 * the connect time when a broadcast carries a "wireless" WifiInfo. When it carries none, it closes
 * the record named by lastSsid with a disconnect time and duration.
 */
package com.dordavo.monitor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.sdk.WFNetworkUtils;
import com.dordavo.wyfi.manager.sqlite.WFDuration;
import com.dordavo.wyfi.manager.sqlite.WFDurationOperations;

/**
 * WFTimestampService collects timestamp while Wi-Fi connectivity
 * <p>
 */

public class WFTimestampService extends Service {
    private static final String TAG = "WFTimestampService";

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private WFWifiReceiver receiverWifi;

    /**
     * Network whose record receives the disconnect time when a broadcast carries no "wireless"
     * extra; cleared once that time is recorded, so later disconnect broadcasts leave it alone.
     */
    private String lastSsid;

    /**
     * Each branch opens its own WFDurationOperations and closes it before returning.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiInfo wifiInfo = intent.getParcelableExtra("wireless");

            if (wifiInfo != null) {
                if (wifiInfo.getSSID() != null) {
                    String ssid = WFNetworkUtils.removedQuoteString(wifiInfo.getSSID());
                    lastSsid = ssid;

                    // save
                    WFDurationOperations dbOperation = new WFDurationOperations(WFTimestampService.this);
                    dbOperation.open();

                    WFDuration record = dbOperation.getRecord(ssid);
                    if (record != null) {
                        // Times are seconds since the epoch, stored as int. Each connect
                        // overwrites connectAt, so a later duration covers only the latest
                        // connection.
                        record.setConnectAt((int) (System.currentTimeMillis() / 1000));
                        dbOperation.updateRecord(record);
                    } else {
                        dbOperation.addRecord(ssid);
                    }

                    dbOperation.close();
                }
            } else {
                if (lastSsid != null) {
                    WFDurationOperations dbOperation = new WFDurationOperations(WFTimestampService.this);
                    dbOperation.open();

                    WFDuration record = dbOperation.getRecord(lastSsid);
                    if (record != null) {
                        int currentTimestamp = (int) (System.currentTimeMillis() / 1000);
                        // For example, connectAt 1000 and a disconnect broadcast at 1600 give a
                        // duration of 600.
                        int duration = currentTimestamp - record.getConnectAt();

                        // A duration of zero or less, such as a disconnect in the same second as
                        // the connect, changes nothing and keeps lastSsid. A later disconnect
                        // broadcast then tries again.
                        if (duration > 0) {
                            record.setDisconnectAt(currentTimestamp);
                            record.setDuration(duration);
                            dbOperation.updateRecord(record);
                            lastSsid = null;
                        }
                    }

                    dbOperation.close();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "WFTimestampService onCreate");

        // Start requests are handled in order on this thread, apart from the main thread.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message message = mServiceHandler.obtainMessage();
        // The startId travels with the message, though handleMessage does not read it.
        message.arg1 = startId;

        mServiceHandler.sendMessage(message);

        // When the system restarts the service, handleMessage runs again, stamps the active
        // network and registers the receivers for the new instance.
        return START_STICKY;
    }

    /**
     * Does nothing when no receiver is registered, so onDestroy may call it in any case.
     */
    private void stopWifiReceiver() {
        if (receiverWifi != null) {
            receiverWifi.stopBroadcastMessage(WFTimestampService.this);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverWifi);
            unregisterReceiver(receiverWifi);
            receiverWifi = null;
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        stopWifiReceiver();
        // Ends the handler thread, and any start messages not yet handled are dropped.
        mServiceLooper.quit();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The active network is refreshed first, so the SSID read next reflects the current
            // connection.
            WFNetworkManager.getInstance(WFTimestampService.this).synchronizeActiveNetwork();
            String activeSsid = WFNetworkManager.getInstance(WFTimestampService.this).getSsidByRemovedQuote();

            // When a network is in use at start, it gets a fresh connect time and becomes
            // lastSsid, so the next disconnect broadcast closes its record.
            if (activeSsid != null) {
                lastSsid = activeSsid;

                WFDurationOperations dbOperation = new WFDurationOperations(WFTimestampService.this);
                dbOperation.open();

                WFDuration record = dbOperation.getRecord(lastSsid);
                if (record != null) {
                    record.setConnectAt((int) (System.currentTimeMillis() / 1000));
                    dbOperation.updateRecord(record);
                } else {
                    dbOperation.addRecord(lastSsid);
                }

                dbOperation.close();
            }


            // A later start keeps the receivers that the first one registered.
            if (receiverWifi != null) {
                return;
            }

            // receiverWifi is both the registered system receiver and the marker checked above, so
            // each instance registers these receivers only once.
            receiverWifi = new WFWifiReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            registerReceiver(receiverWifi, intentFilter);

            // The local receiver is registered together with receiverWifi and removed in
            // onDestroy.
            LocalBroadcastManager.getInstance(WFTimestampService.this).registerReceiver(receiver, new IntentFilter("ChangedWiFiStatus"));

        }
    }
}
