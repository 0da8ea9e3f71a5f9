/*
 * Holds the session. The constructor loads the logged user and the token from WFPreference, and
 * each setter writes to both the field and the preferences, so the two match as long as changes go
 * through the setters. Other code reads the token through getAccessTokenString, as the request
 * interceptor does on each call. logout clears the user, the token and every saved Wi-Fi password
 * row together with its cache entry, and refreshUserProfile replaces the user with the server's
 * copy. The invitation id and the state name live only in the preferences.
 */
package com.dordavo.wyfi.manager;

import android.content.Context;
import android.util.Log;

import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.helper.WFPreference;
import com.dordavo.wyfi.manager.cache.WFCacheManager;
import com.dordavo.wyfi.manager.sqlite.WFPassword;
import com.dordavo.wyfi.manager.sqlite.WFPwdOperations;
import com.dordavo.wyfi.models.WFToken;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.network.api.WFBaseUserApi;
import com.dordavo.wyfi.network.response.WFBaseResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the logged user and access token (in memory and in WFPreference) and the user's
 * invitation id and state name.
 */
public class WFBaseUserManager {

    private static final String TAG = "WFBaseUserManager";

    private static final String PREF_LOGGED_USER = "WFLoggedUser";
    private static final String PREF_ACCESS_TOKEN = "WFAccessToken";
    private static final String PREF_INVITATION_ID = "WFInvitationId";
    private static final String PREF_STATE_FULL_NAME = "WFStateFullName";

    /**
     * Created on the first getInstance call; later calls reuse it.
     */
    public static WFBaseUserManager instance;

    /**
     * Replaced by each non-null context passed to getInstance; the setters, the API calls and the
     * preference reads use whichever context came last.
     */
    private Context mContext;
    /**
     * Loaded once from the preferences; callers edit the returned user in place.
     */
    private WFUser mLoggedUser;
    /**
     * Null when nothing is stored or after logout; getAccessTokenString then returns null and
     * requests go out without the header.
     */
    private WFToken mAccessToken;

    private WFBaseUserManager(Context context) {
        mContext = context;
        // Read only when the instance is built; a later change made to these preference keys by
        // other code is not seen in the fields.
        mLoggedUser = (WFUser) WFPreference.getInstance(context).getObject(PREF_LOGGED_USER, WFUser.class);
        mAccessToken = (WFToken) WFPreference.getInstance(context).getObject(PREF_ACCESS_TOKEN, WFToken.class);
    }

    public static WFBaseUserManager getInstance(Context context) {
        if (instance == null) {
            instance = new WFBaseUserManager(context);
        }
        // A null context keeps the previous one, so callers without a context still reach a
        // working instance once it exists; on the very first call a null context goes into the
        // constructor as is.
        if (context != null) {
            instance.mContext = context;
        }
        return instance;
    }

    public WFUser getLoggedUser() {
        return mLoggedUser;
    }

    /**
     * Null clears the stored user.
     */
    public void setCurrentUser(WFUser user) {
        mLoggedUser = user;
        // Writes through on every call, so after a set the stored copy matches mLoggedUser.
        WFPreference.getInstance(mContext).putObject(PREF_LOGGED_USER, user);
    }

    /**
     * Null clears the stored token.
     */
    public void setAccessToken(WFToken token) {
        mAccessToken = token;
        WFPreference.getInstance(mContext).putObject(PREF_ACCESS_TOKEN, token);
    }

    public String getAccessTokenString() {
        return mAccessToken == null ? null : mAccessToken.token;
    }

    /**
     * Clears the user, the token and the saved Wi-Fi passwords; tells the server first when
     * notifyServer is true.
     */
    public void logout(boolean notifyServer) {
        if (notifyServer) {
            // The token argument is read here, before setCurrentUser and setAccessToken below
            // clear it, because the request is only queued and the clearing runs right after.
            WFBaseUserApi.getInstance(mContext).logout(getAccessTokenString(), new Callback<WFBaseResponse>() {
                @Override
                public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> response) {
                    // The answer is only logged; local state is cleared whatever the server says.
                    Log.v(TAG, "logout answered " + response.code());
                }

                @Override
                public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                    Log.e(TAG, "logout failed", t);
                }
            });
        }
        // Clearing does not wait for the server, so the user is logged out locally even when the
        // request fails.
        setCurrentUser(null);
        setAccessToken(null);
        // Row by row: WFCacheManager.clearCache drops the table itself, which nothing creates again.
        WFPwdOperations passwords = new WFPwdOperations(mContext);
        // Opened before the loop and closed after it; each SSID is also removed from the cache so
        // no cached entry is left without its password row.
        passwords.open();
        for (WFPassword password : passwords.getAllPassword()) {
            WFCacheManager.getInstance(mContext).removeData(password.getSsid());
            passwords.deletePassword(password);
        }
        passwords.close();
    }

    /**
     * Stores the server's copy of the user and broadcasts "me_refreshed".
     */
    public void refreshUserProfile() {
        WFBaseUserApi.getInstance(mContext).getMe(new Callback<WFUser>() {
            @Override
            public void onResponse(Call<WFUser> call, Response<WFUser> response) {
                if (response.isSuccessful()) {
                    // Swaps in a new user object, so a reference taken earlier from getLoggedUser
                    // no longer sees the current user; the broadcast comes after the swap so
                    // receivers read the new one.
                    setCurrentUser(response.body());
                    WFBroadcastManager.getInstance(mContext).sendBroadcast("me_refreshed");
                } else {
                    // A non-success answer goes to the shared error handler, and the stored user
                    // stays as it was.
                    WFErrorUtils.getInstance(mContext).onFail(response);
                }
            }

            @Override
            public void onFailure(Call<WFUser> call, Throwable t) {
                Log.e(TAG, "refreshUserProfile failed", t);
            }
        });
    }

    public void invitesSent(String networkId, ArrayList<String> usersIncl, ArrayList<String> phoneNumbersIncl, Callback<WFBaseResponse> callback) {
        WFBaseUserApi.getInstance(mContext).invitesSent(networkId, usersIncl, phoneNumbersIncl, callback);
    }

    public String getInvitationId() {
        // Read from the preferences on each call rather than kept in a field.
        return WFPreference.getInstance(mContext).getString(PREF_INVITATION_ID);
    }

    public void setInvitationId(String invitationId) {
        WFPreference.getInstance(mContext).putString(PREF_INVITATION_ID, invitationId);
    }

    public void setStateFullName(String stateFullName) {
        WFPreference.getInstance(mContext).putString(PREF_STATE_FULL_NAME, stateFullName);
    }
}
