/*
 * Keeps one installation record for the process in the static instance, stores it in preferences,
 * and creates or updates it on the server. getInstance must run first. It loads the saved record
 * or builds a fresh one, refreshes the details, and attaches the Context that saveInstallation and
 * the API calls read through instance. sendInstallation updates the record when objectId is set
 * and creates it otherwise. On success the server's copy replaces instance and is saved; on a 404
 * the server identity is cleared and the send is retried as a create.
 */
package com.dordavo.wyfi.models;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.helper.WFPreference;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.network.api.WFInstallationApi;
import com.dordavo.wyfi.network.response.WFInstallationApiResponse;

import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WFInstallation extends WFBaseObject {

    /**
     * Shared static record read by every static method. It stays null until getInstance or
     * setInstance assigns it.
     */
    @JsonIgnore
    public static WFInstallation instance;

    /**
     * Sets no Context. The success callback therefore reattaches the old Context after calling
     * this, because the server's copy arrives without one.
     */
    public static void setInstance(WFInstallation installation) {
        instance = installation;
    }

    /**
     * Not persisted, so it is false on any newly built or loaded record.
     */
    @JsonIgnore
    boolean launchInstallationSent;

    /**
     * JsonIgnore keeps the Context out of the JSON sent to the server and stored in preferences.
     */
    @JsonIgnore
    private Context mContext;

    @JsonProperty("_id")
    public String objectId;

    /**
     * Initialized so updateInstallationWithDetails can write into a freshly constructed record.
     */
    @JsonProperty("details")
    public WFInstallation.Details details = new WFInstallation.Details();

    @JsonIgnore
    private static final String PREF_SAVED_INSTALLATION = "WFInstallation";

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Details {

        /**
         * Jackson builds Details through this constructor and maps the "timeZone" key to
         * timeZoneStr. A missing "active" key gives false.
         */
        @JsonCreator
        public Details(@JsonProperty("appVersion") String appVersion, @JsonProperty("deviceToken") String deviceToken, @JsonProperty("osVersion") String osVersion, @JsonProperty("timeZone") String timeZoneStr, @JsonProperty("active") boolean active, @JsonProperty("source") String source, @JsonProperty("user") String user) {
            this.appVersion = appVersion;
            this.deviceToken = deviceToken;
            this.osVersion = osVersion;
            this.timeZoneStr = timeZoneStr;
            this.active = active;
            this.source = source;
            this.user = user;
        }

        public Details(WFInstallation.Details anotherObj) {
            this.appVersion = anotherObj.appVersion;
            this.deviceToken = anotherObj.deviceToken;
            this.osVersion = anotherObj.osVersion;
            this.timeZoneStr = anotherObj.timeZoneStr;
            this.active = anotherObj.active;
            this.source = anotherObj.source;
            this.user = anotherObj.user;
        }

        public Details() {

        }

        @JsonProperty("appVersion")
        public String appVersion;

        @JsonProperty("deviceToken")
        public String deviceToken;

        @JsonProperty("osVersion")
        public String osVersion;

        @JsonProperty("timeZone")
        public String timeZoneStr;

        @JsonProperty("active")
        public boolean active;

        @JsonProperty("source")
        public String source;

        @JsonProperty("user")
        public String user;
    }

    private static void updateInstallationWithDetails(WFInstallation installation) {
        // With versionName "1.0" and versionCode 34 this gives "1.0 (34)".
        installation.details.appVersion = String.format("%s (%d)", WFBuildInfo.versionName(), WFBuildInfo.versionCode());
        // For example, release "13" with SDK_INT 33 gives "13 (API 33)".
        installation.details.osVersion = String.format("%s (API %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        installation.details.active = true;
        installation.details.timeZoneStr = TimeZone.getDefault().getID();
        installation.details.source = WFBuildInfo.source();
    }

    private static WFInstallation getInitialInstallation(Context context) {
        WFInstallation installation = new WFInstallation();
        updateInstallationWithDetails(installation);

        // No logged-in user yet: the installation is sent without one
        try {
            // Any exception here leaves user null.
            installation.details.user = WFBaseUserManager.instance.getLoggedUser().userId;
        } catch (Exception ex) {

        }


        return installation;
    }

    private static WFInstallation loadInstallation(Context context) {
        // Returns null when nothing was saved. A loaded copy has no Context until getInstance sets
        // one.
        WFInstallation installation = (WFInstallation) WFPreference.getInstance(context).getObject(PREF_SAVED_INSTALLATION, WFInstallation.class);

        if (installation != null) {
            // Refreshes the app, OS, time zone and source details on every load, so upgrades show
            // up in the next send. The token, user and objectId keep their saved values.
            updateInstallationWithDetails(installation);
        }

        return installation;

    }

    private static void saveInstallation(WFInstallation installation) {
        // Takes the Context from instance rather than from the argument, so instance must already
        // hold a Context.
        WFPreference.getInstance(instance.mContext).putObject(PREF_SAVED_INSTALLATION, installation);
    }

    public static void sendInstallation() {
        // Does nothing when no record exists yet.
        if (instance != null) {
            Callback<WFInstallationApiResponse> callback = new Callback<WFInstallationApiResponse>() {
                @Override
                public void onResponse(Call<WFInstallationApiResponse> call, Response<WFInstallationApiResponse> response) {
                    if (response.isSuccessful()) {
                        WFInstallationApiResponse apiResponse = response.body();
                        // The old Context is captured before setInstance swaps in the server copy.
                        // It is then reattached so the save below can reach preferences.
                        Context context = instance.mContext;
                        WFInstallation.setInstance(apiResponse.data.installation);
                        instance.setContext(context);
                        WFInstallation.saveInstallation(instance);

                    } else {
                        if (response.code() == 404) {
                            // The server no longer knows this installation: create it anew
                            instance.createdAt = null;
                            instance.updatedAt = null;
                            // With the identity cleared, the create sends a new record. Passing
                            // this callback sends the created record back through the same success
                            // path.
                            instance.objectId = null;

                            WFInstallationApi.getInstance(instance.mContext).createInstallation(instance, this);

                        } else {
                            Log.d("WYFI", "Failed to send installation");
                            WFErrorUtils.getInstance(instance.mContext).onFail(response);
                        }
                    }
                }

                @Override
                public void onFailure(Call<WFInstallationApiResponse> call, Throwable t) {
                    Log.d("WYFI", "Failed to send installation");
                    WFErrorUtils.getInstance(instance.mContext).onFail(t);
                }
            };


            try {
                // Refreshes the user before each send. A failure keeps the previous value.
                instance.details.user = WFBaseUserManager.getInstance(instance.mContext).getLoggedUser().userId;
            } catch (Exception ex) {

            }

            // A non-null objectId means the server already knows this record, so it is updated
            // rather than created.
            if (instance.objectId != null) {

                WFInstallationApi.getInstance(instance.mContext).updateInstallation(instance, callback);

            } else {
                WFInstallationApi.getInstance(instance.mContext).createInstallation(instance, callback);
            }
        }

    }

    public static void registerToken(String tokenString) {
        // Throws NullPointerException if getInstance has not run. The token is saved locally
        // before sending, so it survives a failed request.
        instance.details.deviceToken = tokenString;
        saveInstallation(instance);

        sendInstallation();
    }

    public static WFInstallation getInstance(Context context) {
        if (instance == null) {
            instance = loadInstallation(context);

            if (instance == null) {
                instance = getInitialInstallation(context);
            }
        }

        // The Context is replaced on every call, so the most recent caller's Context is the one
        // later saves and API calls use.
        instance.setContext(context);

        return instance;
    }


    /**
     * Reports and sets the flag in one step: the first call on a record returns false and marks
     * it, and every later call returns true.
     */
    public boolean isLaunchInstallationSent() {
        if (!launchInstallationSent) {
            launchInstallationSent = true;
            return false;
        } else {
            return true;
        }
    }

    @JsonIgnore
    public Context getContext() {
        return mContext;
    }

    @JsonIgnore
    public void setContext(Context context) {
        mContext = context;
    }
}
