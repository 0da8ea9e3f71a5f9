/*
 * Scans nearby Wi-Fi networks and checks each one against a server, one at a time. Each start
 * request goes to a background HandlerThread. There it fills mData with scan results keyed by
 * SSID, leaving out the network in use, and starts recursiveCheckingData. That method takes one
 * entry, removes it and asks NetworkApi about its BSSID. Every outcome ends by calling
 * recursiveCheckingData again, either directly, after reportInvalidNetwork, or after a connection
 * test. checkNetwork runs that test, and its result arrives as a "MonitoringSupplicantWifiStatus"
 * local broadcast. currentNetworkId and canReportNetwork carry a failed test's result until the
 * original network is restored.
 */
package com.dordavo.monitor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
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
import com.dordavo.wyfi.network.api.NetworkApi;
import com.dordavo.wyfi.network.response.NetworkJsonApiResponse;
import com.dordavo.wyfi.network.response.NetworkRawApiResponse;
import com.dordavo.wyfi.network.response.WFBaseResponse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * WFPruneService class can retrieve nearby WiFi hot spots and test them to remove invalid networks.
 *
 */
public class WFPruneService extends Service {
    private static final String TAG = "WFPruneService";

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private WFWifiReceiver receiverWifi;

    private Handler mHandler;

    /**
     * Holds one scan result per SSID, and an entry leaves the table once it has been checked.
     * Hashtable synchronizes each call, and the table is read and changed both by the handler
     * thread and by the code that advances the pass.
     */
    Hashtable<String, ScanResult> mData = new Hashtable<>();

    /**
     * Set in downloadNetworkAndVerify just before a connection test. This is the id reported if
     * that test fails.
     */
    private String currentNetworkId = null;
    /**
     * Set true by status 201 (test failed). Set false by status 200 or when a new test starts.
     * Read once status 202 arrives, to choose between reporting and moving on.
     */
    private Boolean canReportNetwork = false;
    /**
     * True from the start of a pass until recursiveCheckingData finds the table empty; a start
     * request that arrives meanwhile leaves the running pass alone.
     */
    private volatile boolean isChecking = false;
    /**
     * Handles the outcome of a connection test. A missing "status" extra counts as 200. A test is
     * expected to send 200 or 201 and then 202 once the original network is back. For example, 201
     * sets canReportNetwork, then 202 waits 7000 ms and reports currentNetworkId, and that report
     * then resumes the pass.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 200);

            if (mHandler != null) {
                // Any status cancels the 11000 ms timeout and its 7000 ms follow-up that
                // checkNetwork posted. Otherwise the timeout could later advance the pass a second
                // time.
                mHandler.removeCallbacksAndMessages(null);
            }

            if (status == 202) {
                Log.v(TAG, "recovered network");

                stopWifiReceiver();

                // A fresh Handler is used here, not mHandler, so a later
                // removeCallbacksAndMessages does not cancel this delayed step. It runs on the
                // thread that called onReceive, which is the main thread for LocalBroadcastManager
                // deliveries.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canReportNetwork) {
                            canReportNetwork = false;
                            reportInvalidNetwork(currentNetworkId);
                        } else {
                            recursiveCheckingData();
                        }
                    }
                }, 7000);

            } else if (status == 201) {

                Log.v(TAG, "failed test WIFI");
                WFNetworkManager.getInstance(null).removeTemporaryNetwork();
                WFNetworkManager.getInstance(null).recoveringOriginalNetwork();
                canReportNetwork = true;

            } else if (status == 200) {
                Log.v(TAG, "success test Wi-Fi");
                canReportNetwork = false;
                WFNetworkManager.getInstance(null).removeTemporaryNetwork();
                WFNetworkManager.getInstance(null).recoveringOriginalNetwork();
            }
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();
        Log.v(TAG, "WFPruneService onCreate");

        // reset the table of nearby networks to check
        mData = new Hashtable<>();

        // Start requests are handled one at a time on this thread, apart from the main thread.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start becomes one message, and arg1 carries the startId so handleMessage can pass
        // it to stopSelf.
        Message message = mServiceHandler.obtainMessage();
        message.arg1 = startId;

        mServiceHandler.sendMessage(message);

        // The intent is never read, so a restart by the system with a null intent is handled like
        // any other start.
        return START_STICKY;
    }

    /**
     * Checks the collected networks one by one against the server (synchronized mode)
     */
    private void recursiveCheckingData() {

        // An empty table ends the pass. Clearing isChecking lets the next start message build a
        // new table.
        if (mData == null || mData.size() < 1) {
            isChecking = false;
            return;
        }

        Log.v(TAG, "recursiveCheckingData device count - " + mData.size());

        // Only the first key is taken each time. Hashtable enumeration order is not specified, so
        // networks are checked in no fixed order.
        Enumeration<String> enumKey = mData.keys();
        if (enumKey.hasMoreElements()) {
            String key = enumKey.nextElement();
            final ScanResult result = mData.get(key);
            // Worked out before the request so the callback can compare it with the encType the
            // server returns.
            final int encType = WFNetworkManager.getSecurityModeByIndex(result);
            NetworkApi.getInstance(null).getNetworkInfoByDevice(result.BSSID, new Callback<NetworkJsonApiResponse>() {
                @Override
                public void onResponse(Call<NetworkJsonApiResponse> call, Response<NetworkJsonApiResponse> responseParam) {

                    if (responseParam.isSuccessful()) {
                        NetworkJsonApiResponse response = responseParam.body();
                        if (response.success) {
                            Log.v(TAG, "recursiveCheckingData - already registered in server");

                            String networkId = response.network.networkId;
                            // The network must have a non-empty id and be marked valid on the
                            // server; otherwise it is skipped.
                            if (networkId != null && networkId.length() > 0 && response.network.isValid) {
                                // Matching PSK is tested by connecting. A type mismatch is
                                // reported. Any other match is skipped.
                                if (encType == response.network.encType && encType == WFNetworkManager.EncMgmt.PSK) {
                                    downloadNetworkAndVerify(networkId);
                                } else if (encType != response.network.encType) {
                                    reportInvalidNetwork(networkId);
                                } else {
                                    recursiveCheckingData();
                                }
                            } else {
                                recursiveCheckingData();
                            }

                        } else {
                            recursiveCheckingData();
                        }
                    } else {
                        recursiveCheckingData();
                    }

                }

                @Override
                public void onFailure(Call<NetworkJsonApiResponse> call, Throwable t) {
                    recursiveCheckingData();
                }
            });
            // The checked entry leaves the table here, after the request is handed to NetworkApi.
            // The pass moves on only when one of the callbacks calls recursiveCheckingData again.
            mData.remove(key);
        }

    }

    /**
     * Connects to a network temporarily and watches the supplicant state (asynchronous mode)
     */
    private void checkNetwork(int encType, String ssid, String password) {
        // Registered before verification starts so that no status from this attempt is missed; the
        // registration of an earlier attempt is dropped first, so each status is handled once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("MonitoringSupplicantWifiStatus"));
        // If this returns false, no receiver or timeout is set up and the pass moves on.
        boolean canVerify = WFNetworkManager.getInstance(null).verifyNewNetwork(encType, ssid, password);

        if (canVerify) {
            // Stops a failure flag from an earlier test from causing this network to be reported.
            canReportNetwork = false;

            // Removes a watcher left over from an earlier test, using the same local and system
            // unregistering that stopWifiReceiver does.
            if (receiverWifi != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverWifi);
                unregisterReceiver(receiverWifi);
                receiverWifi = null;
            }

            receiverWifi = new WFWifiReceiver();
            receiverWifi.restartCheckingStatus();

            IntentFilter intentFilter = new IntentFilter();
            // This action string is the system's supplicant state-change broadcast
            // (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).
            intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");

            registerReceiver(receiverWifi, intentFilter);

            // Created once, on the looper of the thread that first runs checkNetwork, and reused
            // so that the status receiver can cancel everything posted on it.
            if (mHandler == null) {
                mHandler = new Handler();
            }

            // If no status arrives within 11000 ms, the watch is torn down, the original network
            // restored and, 7000 ms later, the pass moves on; an incoming status cancels this.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (receiverWifi != null) {
                        stopWifiReceiver();
                    }

                    WFNetworkManager.getInstance(null).removeTemporaryNetwork();
                    WFNetworkManager.getInstance(null).recoveringOriginalNetwork();

                    // Posted on mHandler as well, so a status that arrives during these 7000 ms
                    // also cancels the move to the next network.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recursiveCheckingData();
                        }
                    }, 7000);
                }
            }, 11000);
        } else {
            // The test could not start, so this network is skipped and the pass moves on.
            recursiveCheckingData();
        }
    }

    /**
     * Fetches the stored SSID, encryption type and password for a network id and starts a
     * connection test with them. Any unsuccessful response or failure skips to the next network
     * instead.
     */
    private void downloadNetworkAndVerify(final String networkId) {
        NetworkApi.getInstance(null).downloadNetworkInfo(networkId, new Callback<NetworkRawApiResponse>() {
            @Override
            public void onResponse(Call<NetworkRawApiResponse> call, Response<NetworkRawApiResponse> responseParam) {
                if (responseParam.isSuccessful()) {

                    NetworkRawApiResponse response = responseParam.body();
                    if (response.success) {
                        Log.v(TAG, "downloaded and check validation - " + response.network.SSID_STR);

                        int encType = response.network.EncryptionType;
                        String ssid = response.network.SSID_STR;
                        String password = response.network.Password;

                        // Must be set before checkNetwork so that a failed test reports this id.
                        currentNetworkId = networkId;

                        checkNetwork(encType, ssid, password);

                    } else {
                        recursiveCheckingData();
                    }

                } else {
                    Log.v(TAG, responseParam.message());
                    recursiveCheckingData();
                }
            }

            @Override
            public void onFailure(Call<NetworkRawApiResponse> call, Throwable t) {
                Log.v(TAG, t.getLocalizedMessage());
                recursiveCheckingData();
            }
        });
    }

    /**
     * Reports a network id to the server, then moves on whatever the reply; success only changes
     * what is logged. An empty or null id skips the request.
     */
    private void reportInvalidNetwork(final String networkId) {

        if (networkId == null || networkId.length() < 1) {
            recursiveCheckingData();
            return;
        }

        Log.v(TAG, "reporting invalid network - " + networkId);

        NetworkApi.getInstance(null).reportInvalidNetwork(networkId, new Callback<WFBaseResponse>() {
            @Override
            public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> responseParam) {
                if (responseParam.isSuccessful()) {

                    WFBaseResponse response = responseParam.body();
                    if (response.success) {
                        Log.v(TAG, "reported invalid network - " + networkId);
                    }

                    recursiveCheckingData();

                } else {
                    Log.v(TAG, responseParam.message());
                    recursiveCheckingData();
                }
            }

            @Override
            public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                Log.v(TAG, t.getLocalizedMessage());
                recursiveCheckingData();
            }
        });

    }

    /**
     * Does nothing when no watcher is active, so the status receiver, the timeout and onDestroy
     * can all call it.
     */
    private void stopWifiReceiver() {
        if (receiverWifi != null) {
            receiverWifi.stopBroadcastMessage(WFPruneService.this);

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

    /**
     * Runs each start request on the service's own thread. A request that arrives while a pass is
     * running is ignored.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (isChecking) {
                // An ignored start never reaches stopSelf, so its startId is not used.
                return;
            }

            List<ScanResult> networkList = WFNetworkManager.getInstance(WFPruneService.this).getNearbyWireless();

            // If the scan list is null, nothing happens and stopSelf is not called.
            if (networkList != null) {

                // The network in use is left out of the table, compared by SSID.
                String activeSsid = WFNetworkManager.getInstance(null).getSsidByRemovedQuote();

                if (mData == null) {
                    mData = new Hashtable<>();
                }
                // Cleared before filling, so a pass starts only from this scan.
                mData.clear();

                for (ScanResult scanResult : networkList) {
                    Log.v(TAG, "onStartCommand - scanResult : " + scanResult.SSID);

                    if (activeSsid != null && activeSsid.equals(scanResult.SSID)) {
                        continue;
                    }

                    // Only the first access point seen for an SSID is kept, and null or empty
                    // SSIDs are left out. For example, three scan results named "Cafe" give one
                    // entry, which is the first one.
                    if (mData.get(scanResult.SSID) == null && scanResult.SSID != null && scanResult.SSID.length() > 0) {
                        mData.put(scanResult.SSID, scanResult);
                    }
                }

                /* process data recursively in synchronized mode */
                if (mData != null && mData.size() > 0) {
                    // Set before the chain starts, so that a start message queued meanwhile
                    // returns early.
                    isChecking = true;
                    recursiveCheckingData();
                } else {
                    Log.v(TAG, "recursiveCheckingData finished!");
                    // stopSelf(startId) stops the service only if no later start has arrived since
                    // this one.
                    stopSelf(msg.arg1);
                }
            }
        }
    }
}
