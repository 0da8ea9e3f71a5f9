/*
 * Singleton that sends device installation records to the server, creating or updating them
 * asynchronously through a generated service. Its constructor is private, and getInstance stores
 * whatever context is passed on every call, null included. updateAuthorization rebuilds the
 * service from that stored context.
 */
package com.dordavo.wyfi.network.api;

import android.content.Context;

import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.models.WFInstallation;
import com.dordavo.wyfi.network.BaseServiceGenerator;
import com.dordavo.wyfi.network.response.WFInstallationApiResponse;
import com.dordavo.wyfi.network.service.WFInstallationApiService;

import retrofit2.Call;
import retrofit2.Callback;

public class WFInstallationApi {
    private static WFInstallationApi instance;
    private Context mContext;
    private WFInstallationApiService installationApiService;
    public static String TAG = "WFInstallationApi";

    private WFInstallationApi(Context context) {
        this.mContext = context;
        installationApiService = BaseServiceGenerator.createService(mContext,WFInstallationApiService.class,WFConstants.API_BASE_URL);
    }

    /**
     * The first call builds the instance and its service from this context; each later call only
     * overwrites the stored context.
     */
    public static WFInstallationApi getInstance(Context context) {
        if (instance == null) {
            instance = new WFInstallationApi(context);
        }
        instance.setContext(context);
        return instance;
    }

    /**
     * Creates a fresh service from the stored context; calls enqueued earlier keep the old one.
     */
    public void updateAuthorization() {
        installationApiService = BaseServiceGenerator.createService(mContext,WFInstallationApiService.class,WFConstants.API_BASE_URL);
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    public void createInstallation(WFInstallation installation, Callback<WFInstallationApiResponse> newCallback) {
        Call<WFInstallationApiResponse> call = this.installationApiService.createInstallation(installation);
        call.enqueue(newCallback);
    }

    /**
     * The record's objectId is used as the path id and the whole record as the body, so objectId
     * must be set before this is called.
     */
    public void updateInstallation(WFInstallation installation, Callback<WFInstallationApiResponse> newCallback) {
        Call<WFInstallationApiResponse> call = this.installationApiService.updateInstallation(installation.objectId, installation);
        call.enqueue(newCallback);
    }

}
