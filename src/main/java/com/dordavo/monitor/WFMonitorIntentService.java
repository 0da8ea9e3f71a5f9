/*
 * Watches the screen turning on and off and starts the two monitoring services. When it is
 * created, it registers ScreenReceiver for screen-on and screen-off broadcasts and starts
 * WFTimestampService. The receiver starts WFPruneService on each screen-off and removes itself in
 * onDestroy. Each intent handled in onHandleIntent shows a toast, waits 7000 ms on the worker
 * thread, then shows a second toast.
 */
package com.dordavo.monitor;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class WFMonitorIntentService extends IntentService {
    private static final String TAG = "WFMonitorIntentService";
    private Boolean isScreenOff = false;

    private ScreenReceiver mScreenReceiver;

    public WFMonitorIntentService() {
        super("WFMonitorIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mScreenReceiver = new ScreenReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Screen-on and screen-off broadcasts reach only receivers registered in code, so this
        // registration lasts only as long as this service instance.
        registerReceiver(mScreenReceiver, filter);

        Log.v(TAG, "onCreate, started screen monitoring");

        // Calling startService on a running WFTimestampService delivers one more onStartCommand to
        // it; a new instance is not created.
        startService(new Intent(this, WFTimestampService.class));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "onHandleIntent, started handling a monitor event");
        showToast("Starting IntentService");
        try {
            // Sleeping here keeps the worker busy, and so keeps the service and its screen
            // receiver alive, for about 7000 ms per intent. On interrupt, the flag is set again so
            // the thread's owner can still see it.
            Thread.sleep(7000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        Log.v(TAG, "onHandleIntent, Finishing IntentService");
        showToast("Finishing IntentService");
    }

    protected void showToast(final String msg) {
        // onHandleIntent runs on a worker thread, so the toast is posted to a handler on the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inner, not static, so it can set the service's isScreenOff field and call the service's
     * startService.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        protected ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every screen-off starts a new prune pass, unless one is still running.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOff = true;
                Log.v(TAG, "screen off");
                showToast("Screen Off");

                startService(new Intent(context, WFPruneService.class));

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.v(TAG, "screen on");
                isScreenOff = false;
            }
        }
    }
}
