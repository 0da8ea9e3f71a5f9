package com.dordavo.wyfi.manager;

import android.content.Context;
import android.util.Log;

import com.dordavo.wyfi.models.NetworkObject;

import org.json.JSONException;
import org.json.JSONObject;

import io.branch.referral.BranchShortLinkBuilder;

/**
 * Builds the Branch links that invitations carry.
 */
public class WFDeepLinkManager {

    private static final String TAG = "WFDeepLinkManager";

    private static WFDeepLinkManager instance;

    private Context mContext;

    private WFDeepLinkManager(Context context) {
        mContext = context;
    }

    public static WFDeepLinkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WFDeepLinkManager(context);
        }
        instance.mContext = context;
        return instance;
    }

    /**
     * Blocks until Branch answers, so call it off the UI thread. The link data holds "inviter"
     * (the logged user) and "network" (id, displayName, desc, lat, lng) as JSON objects, the keys
     * WFMainActivity reads back. Returns null when no link could be made.
     */
    public String generateInvitationLink(NetworkObject network) {
        try {
            JSONObject inviter = new JSONObject(WFBaseUserManager.getInstance(mContext).getLoggedUser().toJson());
            JSONObject jNetwork = new JSONObject();
            jNetwork.put("id", network.networkId);
            jNetwork.put("displayName", network.displayName);
            jNetwork.put("desc", network.desc);
            jNetwork.put("lat", network.lat);
            jNetwork.put("lng", network.lng);

            return new BranchShortLinkBuilder(mContext)
                    .setChannel("sms")
                    .setFeature("invite")
                    .addParameters("inviter", inviter)
                    .addParameters("network", jNetwork)
                    .getShortUrl();
        } catch (JSONException e) {
            Log.e(TAG, "invitation link data", e);
            return null;
        }
    }
}
