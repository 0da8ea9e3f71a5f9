/*
 * Runs the home screen, where a map fragment sits above a resizable list of Wi-Fi networks. The
 * list merges four sources by SSID: networks the server marks as shared, networks the server
 * reports near the GPS position, the device's own Wi-Fi scan, and the network the device is
 * connected to. A handler re-runs the scan every 7000 ms and rebuilds the list through
 * loadAdapterData on each pass; onPause and onStop cancel the loop and onResume restarts it.
 * loadNearByNetwork refreshes the two server lists, which reach the list on the next scan pass,
 * and it feeds the map directly. Invitations from a notification extra or deep-link data open an
 * info screen for a result, and a confirmed result downloads that network.
 */
package com.dordavo.wyfi.activities.home;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dordavo.monitor.WFPruneService;
import com.dordavo.monitor.WFWifiReceiver;
import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.sdk.WFNetworkUtils;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFNavigationDrawerBaseActivity;
import com.dordavo.wyfi.activities.invitation.WFInvitationInfoActivity;
import com.dordavo.wyfi.activities.invitation.WFInviteActivity;
import com.dordavo.wyfi.activities.onboarding.WFSplashActivity;
import com.dordavo.wyfi.activities.secure.WFCreateNetworkActivity;
import com.dordavo.wyfi.fragements.WFMapsFragment;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.manager.WFGPSTracker;
import com.dordavo.wyfi.manager.cache.WFCacheManager;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.models.WFWifiObject;
import com.dordavo.wyfi.network.api.NetworkApi;
import com.dordavo.wyfi.network.response.NetworkApiResponse;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.views.adapters.WFNetworkAdapter;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WFMainActivity extends WFNavigationDrawerBaseActivity {
    
    /**
     * Request code for the invitation info screen; onActivityResult matches on it to offer the
     * network download.
     */
    public final int            CODE_INVITATION_INFO_SCREEN = 4;
    private int                 mapHeight = 222;
    /**
     * Set only when onCreate sends the user back to the splash screen; shouldRestartFromSplash
     * reports it.
     */
    private boolean             mShouldStartFromSplash = false;
    public WFTextView           mTitleTextView;
    protected ImageView         mNavBtnClose;
    protected ImageView         mNavBtnRefresh;
    
    @BindView(R.id.layout_map)
    LinearLayout layoutMap;
    @BindView(R.id.layoutSplitter)
    LinearLayout layoutSplitter;
    @BindView(R.id.btnResize)
    ImageView mBtnResize;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.layoutNetworks)
    LinearLayout layoutNetworks;
    @BindView(R.id.lvNetwork)
    StickyListHeadersListView mListView;
    private WFNetworkAdapter          mAdapter;

    /**
     * True for 2000 ms after a first BACK press; a second press in that window lets the activity
     * close.
     */
    boolean mDoubleBackToExitPressedOnce = false;
    private WFWifiReceiver            receiverWifi;
    private ScreenReceiver            mScreenReceiver;
    private WFMapsFragment            mMapsFragment;
    /**
     * Server nearby entries (type 101), cleared and refilled on every successful loadNearByNetwork
     * response.
     */
    private ArrayList<WFWifiObject>   listNearbyNetwork;
    /**
     * Server shared entries (type 101), excluding any whose SSID matched the connected network
     * when the request was sent.
     */
    private ArrayList<WFWifiObject>   listSharedNetwork;
    /**
     * The connected network's list entry (type 100), reused across merge passes; it is set to null
     * when there is no SSID or after a pending join completes, so the next pass builds a fresh
     * one.
     */
    private WFWifiObject              activeNetwork;

    private GoogleApiClient client;

    /**
     * Created once by startAvailableWifiScan; the runnable re-posts itself on this handler every
     * 7000 ms, and removeCallbacks in onPause and onStop ends the loop.
     */
    private Handler scanHandler;
    private Runnable scanRunnable;
    /**
     * True between ACTION_DOWN and ACTION_UP on the resize button when no ACTION_MOVE came in
     * between, which marks the gesture as a tap rather than a drag.
     */
    boolean splitterTapped;

    /**
     * Listens for the local "ChangedWiFiStatus" broadcast, which carries a WifiInfo under
     * "wireless", to finish a join the app had queued.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiInfo netInfo = intent.getParcelableExtra("wireless");
            if (netInfo != null && netInfo.getSSID() != null) {
                String ssid = WFNetworkUtils.removedQuoteString(netInfo.getSSID());
                // A non-null value means a temporary entry exists for this SSID, keyed by the SSID
                // without quotes; only then does the rest of the handler run.
                String pendingPassword = WFCacheManager.getInstance(null).getTemporaryData(ssid);
                if (pendingPassword != null) {
                    WFCacheManager.getInstance(null).saveTemporaryData(ssid);
                    // Clearing the cached entry makes the next loadAdapterData build a new type
                    // 100 entry for the network just joined.
                    activeNetwork = null;
                    WFNetworkManager.getInstance(WFMainActivity.this).synchronizeActiveNetwork();
                    syncCurrentLocation();
                    // The captive portal check runs only when the stored value is an empty string.
                    if (pendingPassword.isEmpty()) {
                        // Open the web view when the joined network asks for a portal login
                        WFNetworkManager.getInstance(WFMainActivity.this).isCaptivePortalNetwork(new WFNetworkManager.NetworkManagerCallback() {
                            @Override
                            public void onFinished(boolean captive) {
                                if (captive) {
                                    Intent webIntent = new Intent(WFMainActivity.this, WFWebViewActivity.class);
                                    webIntent.putExtra("url", "http://portal.example/");
                                    webIntent.putExtra("captive", true);
                                    startActivity(webIntent);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * With no splash launch flag set, the activity starts the splash screen in a cleared new task
     * and finishes without building any UI. Otherwise it creates the list storage, layout, action
     * bar and indexing client, and 2000 ms later handles any invitation, the notification extra
     * first and then the deep-link data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        if(!WFSplashActivity.mIsStartedFromSplash) {
            mShouldStartFromSplash = true;
            Intent intent = new Intent(WFMainActivity.this, WFSplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else {
            
            // Both lists exist before any scan pass or server response can read or fill them.
            listNearbyNetwork = new ArrayList<>();
            listSharedNetwork = new ArrayList<>();
            activeNetwork = null;
            
            setContentView(R.layout.activity_main, R.layout.activity_navigation_drawer);
    
            initActionBar(R.layout.view_actionbar_home);
    
            // App Indexing client; onStart connects it and onStop disconnects it.
            client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
            
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run ()
                {
                    proceedInviteNotification();
                    proceedInviteDeepLink();
                }
            }, 2000);
        }
    }
    
    /**
     * Reads the "inviteNotification" extra as JSON with "inviter" and "network" objects; a parse
     * error or a missing key is printed and no screen opens.
     */
    private void proceedInviteNotification()
    {
        if(getIntent().hasExtra("inviteNotification")) {
            try {
                JSONObject inviteData = new JSONObject(getIntent().getStringExtra("inviteNotification"));
                JSONObject inviter = inviteData.getJSONObject("inviter");
                JSONObject network = inviteData.getJSONObject("network");
                
                showInvitationInfoScreen(inviter, network);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A null jDeepLinkData makes getJSONObject throw, which the catch absorbs, so no screen opens.
     * The static data is cleared afterwards either way, so a deep link is handled only once.
     */
    private void proceedInviteDeepLink()
    {
        try {
            JSONObject inviter = WFSplashActivity.jDeepLinkData.getJSONObject("inviter");
            JSONObject network = WFSplashActivity.jDeepLinkData.getJSONObject("network");
            
            showInvitationInfoScreen(inviter, network);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        WFSplashActivity.jDeepLinkData = null;
    }
    
    /**
     * Both objects travel as JSON strings; the screen's result comes back to onActivityResult
     * under CODE_INVITATION_INFO_SCREEN.
     */
    private void showInvitationInfoScreen(JSONObject inviter, JSONObject network)
    {
        Intent intent = new Intent(WFMainActivity.this, WFInvitationInfoActivity.class);
        intent.putExtra("inviter", inviter.toString());
        intent.putExtra("network", network.toString());
        startActivityForResult(intent, CODE_INVITATION_INFO_SCREEN);
    }

    @Override
    protected void initUI() {
        super.initUI();
        
        // Binding must come before any use of the @BindView fields below, which stay null until
        // then.
        ButterKnife.bind(this);
        
        // Dragging the splitter resizes the list live, and lifting the finger snaps it to a preset
        // height. Returning true consumes the touch stream so the MOVE and UP events keep
        // arriving.
        layoutSplitter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_MOVE:
                        moveSplitter((int) event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        setSplitterPosition((int)event.getRawY());
                        break;
                }
                return true;
            }
        });

        // A drag behaves like the splitter. A tap passes the list's current height as the y value,
        // which toggles it: on a 1920 px screen, a 576 px list (below 960) grows to 1152, and a
        // 1152 px list shrinks to 576.
        mBtnResize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        splitterTapped = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if(splitterTapped == true) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layoutNetworks.getLayoutParams();
                            setSplitterPosition(lp.height);
                        }
                        else {
                            setSplitterPosition((int) event.getRawY());
                        }
                        splitterTapped = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveSplitter((int)event.getRawY());
                        splitterTapped = false;
                        break;
                }
                return true;
            }
        });
        
        WFNetworkManager.getInstance(WFMainActivity.this).synchronizeActiveNetwork();
        
        /**
         * when using SupportMapFragment inside of your Fragment -> Activity, you have to call via getSupportFragmentManager() 
         * when using MapFragment inside of your Activity, you have to call via getFragmentManager().
         */
        mMapsFragment = (WFMapsFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // Enables map resizing for this screen's fragment.
        mMapsFragment.setAvailableMapResize(true);
        
        mAdapter = new WFNetworkAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                // Clicks do nothing until fine location permission is granted.
                if (hasPermission(WFMainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == false)
                    return;

                WFWifiObject obj = (WFWifiObject) mAdapter.getItem(position);
                // 100: currently connected network, 101: network from the server
                if(obj != null && obj.type == 100) {
                    // The connected entry centers the map on the GPS fix, and only when one is
                    // available; server entries center on their own network object; scan-only
                    // entries (102) do nothing.
                    if (WFGPSTracker.getInstance().canGetLocation()) {
                        mMapsFragment.moveCameraToAnyLocation(WFGPSTracker.getInstance().getLatitude(), WFGPSTracker.getInstance().getLongitude());
                    }
                }
                else if(obj != null && obj.type == 101) {
                    mMapsFragment.moveCameraPosition(obj.network);
                }
            }
        });

        

        // Pull-to-refresh reloads the server lists; fetchTimelineAsync only clears the refresh
        // indicator.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNearByNetwork();
                fetchTimelineAsync(0);
            }
        });
        
        // The first scan pass runs synchronously here, so the list is filled before the receivers
        // are registered.
        startAvailableWifiScan();
        startWifiStatusMonitor();

        // The location sync waits 1500 ms after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run ()
            {
                syncCurrentLocation();
            }
        }, 1500);


        // Permissions are requested last; a location grant triggers another location sync.
        checkPermission();
    }

    /**
     * Returns the default display's height in pixels, the reference for both splitter methods.
     */
    private int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Sets a fixed list height so the splitter's center follows the finger: with a 1920 px screen,
     * raw y 1000 and a 40 px splitter, the list becomes 1920 − 1000 − 20 = 900 px. Weight 0 makes
     * LinearLayout honor the fixed height instead of sharing space by weight.
     */
    private void moveSplitter(int y) {
        int screenHeight = getScreenHeight();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layoutNetworks.getLayoutParams();
        lp.height = screenHeight - y - layoutSplitter.getHeight()/2;
        lp.weight = 0;
        layoutNetworks.setLayoutParams(lp);
        layoutNetworks.requestLayout();
    }

    /**
     * Snaps the list to one of two heights: a release in the top half gives 60 % of the screen,
     * otherwise 30 %. With 1920 px, y 700 gives 1152 px and y 1200 gives 576 px. The change is
     * animated from the current height over 300 ms.
     */
    private void setSplitterPosition(int y) {
        int height;
        int screenHeight = getScreenHeight();
        if(y < screenHeight/2) {
            height = (int) (screenHeight*0.6);
        }
        else {
            height = (int) (screenHeight*0.3);
        }

        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layoutNetworks.getLayoutParams();

        ValueAnimator va = ValueAnimator.ofInt(lp.height, height);
        va.setDuration(300); //in millis
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {

                Integer value = (Integer) animation.getAnimatedValue();

                // Each frame writes the animated height into the same params object and keeps
                // weight 0 so the fixed height stays in effect.
                lp.height = value.intValue();
                lp.weight = 0;
                layoutNetworks.setLayoutParams(lp);
                layoutNetworks.requestLayout();
            }
        });
        va.start();
    }

    /**
     * Requests five permissions one after another. Only a location grant leads to further work (a
     * location sync); for the others a denial shows a toast and a grant does nothing.
     */
    private void checkPermission() {


        super.getRuntimePermission(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 12, new WFRuntimePermissionCallback(){
            @Override
            public void onFinished(boolean granted)
            {
                if(granted) {
                    syncCurrentLocation();
                }
                else {
                    String error = "Current Location permission is denied";
                    Toast.makeText(WFMainActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        super.getRuntimePermission(new String[]{android.Manifest.permission.ACCESS_WIFI_STATE}, 13, new WFRuntimePermissionCallback(){
            @Override
            public void onFinished(boolean granted)
            {
                if(granted) {}
                else Toast.makeText(WFMainActivity.this, "Wi-Fi permission is denied", Toast.LENGTH_SHORT).show();
            }
        });

        super.getRuntimePermission(new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE}, 14, new WFRuntimePermissionCallback(){
            @Override
            public void onFinished(boolean granted)
            {
                if(granted) {}
                else Toast.makeText(WFMainActivity.this, "Network State permission is denied", Toast.LENGTH_SHORT).show();
            }
        });

        super.getRuntimePermission(new String[]{android.Manifest.permission.CHANGE_WIFI_STATE}, 15, new WFRuntimePermissionCallback(){
            @Override
            public void onFinished(boolean granted)
            {
                if(granted) {}
                else Toast.makeText(WFMainActivity.this, "Change Wi-Fi State permission is denied", Toast.LENGTH_SHORT).show();
            }
        });

        super.getRuntimePermission(new String[]{android.Manifest.permission.CHANGE_NETWORK_STATE}, 15, new WFRuntimePermissionCallback(){
            @Override
            public void onFinished(boolean granted)
            {
                if(granted) {}
                else Toast.makeText(WFMainActivity.this, "Change Network State permission is denied", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Refreshes the tracker's location first. Only when the map fragment is visible does it show
     * the user's position, center the camera if a fix exists, and reload the server lists;
     * otherwise nothing else happens.
     */
    private void syncCurrentLocation() {

        // Get GPS location
        WFGPSTracker.getInstance().getLocation();
        if(mMapsFragment.isVisible()) {
            mMapsFragment.showCurrentLocation();
            if (WFGPSTracker.getInstance().canGetLocation()) {
                mMapsFragment.moveCameraToAnyLocation(WFGPSTracker.getInstance().getLatitude(), WFGPSTracker.getInstance().getLongitude());
            }
            loadNearByNetwork();
        }

    }

    /**
     * Creates the handler and runnable only on the first call and then runs one pass at once;
     * onResume reuses the same runnable.
     */
    private void startAvailableWifiScan() {
        if(scanHandler == null) scanHandler = new Handler();
        if(scanRunnable == null) {
            scanRunnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<WFWifiObject> data = new ArrayList<>();
                    // The scan result is read after the active network is synchronized, so the
                    // BSSID comparison below uses the current connection.
                    List<ScanResult> networkList = WFNetworkManager.getInstance(WFMainActivity.this).getNearbyWireless();
                    WFNetworkManager.getInstance(WFMainActivity.this).synchronizeActiveNetwork();
                    String activeBssid = WFNetworkManager.getInstance(WFMainActivity.this).getBssid();
                    // With no scan result, the pass leaves the list unchanged and retries in 7000
                    // ms.
                    if (networkList == null) {
                        scanHandler.postDelayed(this, 7000);
                    } else {
                        WFWifiObject obj;
                        for (ScanResult result : networkList) {
                            // The connected access point is skipped so it appears only through the
                            // type 100 entry that loadAdapterData builds.
                            if(activeBssid != null && activeBssid.equals(result.BSSID)) continue;
                            obj = new WFWifiObject();
                            // 102: network found by the Wi-Fi scan
                            obj.type = 102;
                            obj.deviceName = result.SSID;
                            // Maps the RSSI in dBm onto 5 signal levels, 0 to 4.
                            obj.level = WifiManager.calculateSignalLevel(result.level, 5);
                            obj.addBSSIDToList(result.BSSID);
                            obj.securityType = WFNetworkManager.getSecurityModeByIndex(result);
                            data.add(obj);
                        }

                        // Every successful pass rebuilds the whole list, merging this scan with
                        // the latest server lists.
                        loadAdapterData(data);
                        scanHandler.postDelayed(this, 7000);
                    }
                }
            };
        }
        scanRunnable.run();
    }
    
    /**
     * The cache is initialized before the receivers are registered because the local receiver
     * reads its temporary data. Three receivers are registered: the system Wi-Fi receiver for
     * network and supplicant state changes, the local status receiver, and the screen on/off
     * receiver; onDestroy unregisters them.
     */
    private void startWifiStatusMonitor() {

        WFCacheManager.getInstance(this).initialize();
        
        receiverWifi = new WFWifiReceiver();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(receiverWifi, wifiFilter);
        
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ChangedWiFiStatus"));

        mScreenReceiver = new ScreenReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, screenFilter);

    }

    /**
     * Builds the list in a fixed order keyed by SSID: shared entries first (counted), then the
     * connected network, then server nearby entries, then scan entries. A later entry with an SSID
     * already in the table merges into the earlier one instead of adding a row, and an unseen
     * entry with a null or empty SSID is dropped. Example: shared "Cafe", connected "Home", nearby
     * "Cafe" and "Library", scan "Cafe" and "Park" give Cafe, Home, Library, Park, with a shared
     * count of 1.
     */
    private void loadAdapterData(ArrayList<WFWifiObject> list) {

        ArrayList<WFWifiObject> data = new ArrayList<>();
        Hashtable<String, WFWifiObject> hashtable = new Hashtable<>();
        WFWifiObject existing;
        int numSharedNetworks = 0;

        if(listSharedNetwork != null && listSharedNetwork.size() > 0) {
            for (WFWifiObject obj : listSharedNetwork) {
                // A repeated shared SSID merges its BSSIDs into the first entry and replaces that
                // entry's network object.
                existing = hashtable.get(obj.deviceName);
                if (existing == null) {
                    if (obj.deviceName != null && obj.deviceName.length() > 0) {
                        hashtable.put(obj.deviceName, obj);
                        data.add(obj);
                        numSharedNetworks++;
                    }
                }
                else {
                    existing.network = obj.network;
                    existing.addAllBSSIDToList(obj.bssidList);
                }

                if(activeNetwork != null) {
                    if(activeNetwork.deviceName.equals(obj.deviceName)) {
                        activeNetwork.network = obj.network;
                    }
                }
            }
            
        }

        String ssid;
        ssid = WFNetworkManager.getInstance(this).getSsidByRemovedQuote();
        // The connected entry is always appended and then takes over its SSID key, so nearby and
        // scan entries with the same name merge into it.
        if(ssid != null) {
            if(activeNetwork == null) {
                activeNetwork = new WFWifiObject();
            }
            activeNetwork.type = 100;
            activeNetwork.deviceName = WFNetworkManager.getInstance(this).getSsidByRemovedQuote();
            activeNetwork.addBSSIDToList(WFNetworkManager.getInstance(this).getBssid());
            activeNetwork.network = null;
            data.add(activeNetwork);
            if (activeNetwork.deviceName != null && activeNetwork.deviceName.length() > 0) {
                hashtable.put(activeNetwork.deviceName, activeNetwork);
            }
        }
        else {
            activeNetwork = null;
        }

        if(listNearbyNetwork != null && listNearbyNetwork.size() > 0) {
            for (WFWifiObject obj : listNearbyNetwork) {
                existing = hashtable.get(obj.deviceName);
                if (existing == null) {
                    if (obj.deviceName != null && obj.deviceName.length() > 0) {
                        hashtable.put(obj.deviceName, obj);
                        data.add(obj);
                    }
                }
                else {
                    // A nearby entry replaces the network object only when the existing one has no
                    // inviter, so invitation data from a shared entry survives the merge.
                    if((existing.network != null ? existing.network.inviter : null) == null) {
                        existing.network = obj.network;
                    }
                    existing.addAllBSSIDToList(obj.bssidList);
                }

                // This gives the connected entry the server network object of a nearby entry with
                // the same SSID.
                if(activeNetwork != null) {
                    if(activeNetwork.deviceName.equals(obj.deviceName)) {
                        activeNetwork.network = obj.network;
                    }
                }
            }
        }

        if(list != null && list.size() > 0) {
            for (WFWifiObject obj : list) {
                existing = hashtable.get(obj.deviceName);
                if (existing == null) {
                    if (obj.deviceName != null && obj.deviceName.length() > 0) {
                        hashtable.put(obj.deviceName, obj);
                        data.add(obj);
                    }
                }
                else { // override available network and merge bssidList
                    // A scan merge keeps the stronger signal level, takes the scan's security
                    // type, and adds its BSSIDs; it never sets a network object.
                    if (obj.level > existing.level)
                        existing.level = obj.level;
                    existing.securityType = obj.securityType;
                    existing.addAllBSSIDToList(obj.bssidList);
                }
            }
        }

        // Shared entries were appended first, so the count marks the leading numSharedNetworks
        // items of the list.
        mAdapter.setData(data, numSharedNetworks);
    }

    /**
     * Shows a progress dialog while the server denies the shared network. The dialog is dismissed
     * on every outcome, and only success reloads the server lists.
     */
    public void deleteSharedNetwork(String networkId) {
        final WFDialog dialog = WFDialog.showProgress(WFMainActivity.this, "");
        NetworkApi.getInstance(WFMainActivity.this).denyNetwork(networkId, new Callback<WFBaseResponse>() {
            @Override
            public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> responseParam) {
                dialog.dismiss();
                if (responseParam.isSuccessful()) {
                    loadNearByNetwork();
                } else {
                    WFErrorUtils.getInstance(WFMainActivity.this).onFail(responseParam);
                }
            }

            @Override
            public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                dialog.dismiss();

                WFErrorUtils.getInstance(WFMainActivity.this).onFail(t);
            }
        });
    }

    /**
     * Same flow as deleteSharedNetwork, but it calls the server's delete for a nearby network.
     */
    public void deleteNearbyNetwork(String networkId) {
        final WFDialog dialog = WFDialog.showProgress(WFMainActivity.this, "");
        NetworkApi.getInstance(WFMainActivity.this).deleteNetwork(networkId, new Callback<WFBaseResponse>() {
            @Override
            public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> responseParam) {
                dialog.dismiss();
                if (responseParam.isSuccessful()) {
                    loadNearByNetwork();
                } else {
                    WFErrorUtils.getInstance(WFMainActivity.this).onFail(responseParam);
                }
            }

            @Override
            public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                dialog.dismiss();

                WFErrorUtils.getInstance(WFMainActivity.this).onFail(t);
            }
        });
    }

    /**
     * Opens the invite screen with both the network id and the full network object.
     */
    public void shareNetwork(NetworkObject network) {

        Intent intent = new Intent(WFMainActivity.this, WFInviteActivity.class);
        intent.putExtra("networkId", network.networkId);
        intent.putExtra("network", network);
        startActivity(intent);

    }

    /**
     * Does nothing, and shows no spinner, when the tracker has no location. On a successful HTTP
     * response both server lists are cleared first, so a response with success false leaves them
     * empty. An HTTP error or a failure leaves the lists unchanged. The new lists reach the
     * network list on the next scan pass, while the map is updated right away.
     */
    private void loadNearByNetwork (){

        // Get GPS location
        if(WFGPSTracker.getInstance().canGetLocation()) {

            double lat = WFGPSTracker.getInstance().getLatitude();
            double lon = WFGPSTracker.getInstance().getLongitude();

            swipeContainer.setRefreshing(true);
            
            // The SSID is captured when the request is sent; the shared filter uses this value,
            // not the connection at response time.
            final String ssidOfActiveNetwork = WFNetworkManager.getInstance(this).getSsidByRemovedQuote();

            NetworkApi.getInstance(WFMainActivity.this).getAllNetwork(lat, lon, 0, new Callback<NetworkApiResponse>() {
                @Override
                public void onResponse(Call<NetworkApiResponse> call, Response<NetworkApiResponse> responseParam) {
                    swipeContainer.setRefreshing(false);
                    if (responseParam.isSuccessful()) {
                        NetworkApiResponse response = responseParam.body();

                        listNearbyNetwork.clear();
                        listSharedNetwork.clear();

                        if (response.success) {

                            if (response.nearby.size() > 0) {
                                WFWifiObject item;
                                for (NetworkObject obj : response.nearby) {
                                    item = new WFWifiObject();
                                    item.type = 101;
                                    item.network = obj;
                                    item.deviceName = obj.ssid;
                                    item.addBSSIDToList(obj.bssid);
                                    listNearbyNetwork.add(item);
                                }
                            }

                            if (response.shared.size() > 0) {
                                WFWifiObject item;
                                for (NetworkObject obj : response.shared) {
                                    // A shared network with the connected SSID is left out of the
                                    // list.
                                    if(ssidOfActiveNetwork != null && obj.ssid.equals(ssidOfActiveNetwork)) continue;
                                    item = new WFWifiObject();
                                    item.type = 101;
                                    item.network = obj;
                                    item.deviceName = obj.ssid;
                                    item.addBSSIDToList(obj.bssid);
                                    listSharedNetwork.add(item);
                                }
                            }

                            // The map receives every server network, including shared entries left
                            // out of the list.
                            ArrayList<NetworkObject> allNetworks = new ArrayList<NetworkObject>();
                            allNetworks.addAll(response.nearby);
                            allNetworks.addAll(response.shared);

                            mMapsFragment.setMapData(allNetworks);
                            // The adapter's cache is cleared after each successful load.
                            mAdapter.clearCacheData();
                        }
                    } else {
                        WFErrorUtils.getInstance(WFMainActivity.this).onFail(responseParam);
                        Log.e(TAG, responseParam.message());
                    }
                }

                @Override
                public void onFailure(Call<NetworkApiResponse> call, Throwable t) {

                    WFErrorUtils.getInstance(WFMainActivity.this).onFail(t);
                    swipeContainer.setRefreshing(false);
                    Log.e(TAG, t.getLocalizedMessage());
                }
            });    
        }        
    }

    /**
     * Ignores its page argument and only stops the refresh indicator.
     */
    private void fetchTimelineAsync(int page) {
        swipeContainer.setRefreshing(false);
    }

    private void startShareNetwork () {
        Intent i = new Intent(WFMainActivity.this, WFCreateNetworkActivity.class);
        startActivity(i);
    }

    /**
     * Centers the map on the GPS fix only when the fragment exists, is visible and a location is
     * available.
     */
    private void followUserTracking() {
        if ((mMapsFragment != null && mMapsFragment.isVisible()) && WFGPSTracker.getInstance().canGetLocation()) {
            mMapsFragment.moveCameraToAnyLocation(WFGPSTracker.getInstance().getLatitude(), WFGPSTracker.getInstance().getLongitude());
        }
    }

    /**
     * Replacing the stored intent means later getIntent calls see the newest launch data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Re-syncs the location when the map is visible and restarts the scan loop with an immediate
     * pass.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mMapsFragment != null && mMapsFragment.isVisible()) {
            syncCurrentLocation();
        }

        if(scanRunnable != null) scanRunnable.run();
    }

    /**
     * Pending scan passes are removed so no scan runs while the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(scanHandler != null) scanHandler.removeCallbacks(scanRunnable);
    }

    /**
     * Builds the App Indexing view action named "WYFI"; the same action starts indexing in onStart
     * and ends it in onStop.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("WYFI")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the indexing call that uses it.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The scan loop is cancelled here as well as in onPause.
        if(scanHandler != null) scanHandler.removeCallbacks(scanRunnable);

        // Indexing ends before the client disconnects, the reverse of onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * On screen off, starts WFPruneService; on screen on, it only logs.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        protected ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.v(TAG, "screen off");
                Intent i = new Intent(context, WFPruneService.class);
                startService(i);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.v(TAG, "screen on");
            }

        }

    }
    
    /**
     * The null checks skip receivers that were never registered. The connection receiver is also
     * removed from the local broadcast manager, together with the status receiver, before its
     * system registration is removed.
     */
    @Override
    public void onDestroy() {
        
        if(receiverWifi != null) {
            receiverWifi.stopBroadcastMessage(this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverWifi);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            unregisterReceiver(receiverWifi);
            receiverWifi = null;
        }
        
        if(mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        
        super.onDestroy();
    }

    // Exit only when BACK is pressed twice within two seconds.
    @Override
    public void onBackPressed() {
        
        // A press while the flag is set goes to the default back handling and closes the screen.
        if(mDoubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.mDoubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so the second press must come within that window.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mDoubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
    
    /**
     * Only an OK result from the invitation screen acts: it reads the NetworkObject from the
     * "network" extra and asks before downloading. Cancel and other results do nothing, and other
     * request codes go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            
            case CODE_INVITATION_INFO_SCREEN:
                if(resultCode == RESULT_OK) {
                    final NetworkObject network = data.getParcelableExtra("network");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(WFMainActivity.this);
                    alertDialog.setTitle("WYFI");
                    alertDialog.setMessage("Download and install network?");
                    alertDialog.setPositiveButton("Sure",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The fully qualified name selects the app's WFNetworkUtils singleton,
                            // not the imported SDK class of the same name.
                            com.dordavo.wyfi.utils.WFNetworkUtils.getInstance(WFMainActivity.this).downloadNetworkInformation(network.networkId);
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                }
                break;
            
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * True only when onCreate redirected to the splash screen.
     */
    protected boolean shouldRestartFromSplash() {
        return mShouldStartFromSplash;
    }

    /**
     * Initialize custom action bar
     * @param resource
     */
    public void initActionBar (int resource) {

        // The custom view replaces the title; the refresh button is shown and the close button
        // hidden, which also enables the home button.
        getSupportActionBar().setCustomView(resource);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        mTitleTextView = (WFTextView)getSupportActionBar().getCustomView().findViewById(R.id.vwTitle);
        mTitleTextView.setOnClickListener (new View.OnClickListener(){

            @Override
            public void onClick (View v)
            {

            }
        });

        mNavBtnRefresh = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.btn_nav_refresh);
        mNavBtnRefresh.setOnClickListener(mRefreshClickListener);

        mNavBtnClose = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.btn_nav_close);
        
        WFMainActivity.this.showNavigationItem(R.id.btn_nav_close, false);
        WFMainActivity.this.showNavigationItem(R.id.btn_nav_refresh, true);
    }

    /**
     * The refresh button only recenters the map on the user; it does not reload networks.
     */
    private View.OnClickListener mRefreshClickListener = new View.OnClickListener(){

        @Override
        public void onClick (View v)
        {
            followUserTracking();
        }
    };

    /**
     * Show and Hide navigation item in Action bar
     * @param itemId
     * @param status
     */
    public void showNavigationItem(int itemId, boolean status) {

        // For the close button, the home button is enabled exactly when close is hidden: status
        // true makes close visible and disables home, and status false re-enables it. The refresh
        // button only toggles visibility, and other ids are ignored.
        if(itemId == R.id.btn_nav_close) {
            mNavBtnClose.setVisibility(status ? View.VISIBLE : View.GONE);
            setHomeButtonEnable(
                    status == true ? (mNavBtnClose.getVisibility() == View.VISIBLE ? false : true) : true
            );
        }
        else if(itemId == R.id.btn_nav_refresh) {
            mNavBtnRefresh.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }
}
