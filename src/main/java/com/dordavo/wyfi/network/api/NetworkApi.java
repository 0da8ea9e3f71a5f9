/*
 * Wraps a generated NetworkApiService in a process-wide singleton that turns each network
 * operation into an asynchronous request. getInstance creates the instance on first use with the
 * given context and afterwards only swaps the context, so the service built in the constructor is
 * kept until updateAuthorization regenerates it. Each public operation builds any request body it
 * needs, asks the service for a Call and enqueues it with the caller's callback. Results therefore
 * arrive only through that callback, and the methods themselves return nothing.
 */
package com.dordavo.wyfi.network.api;

import android.content.Context;

import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.network.ServiceGenerator;
import com.dordavo.wyfi.network.request.BaseRequest;
import com.dordavo.wyfi.network.request.NetworkApiRequest;
import com.dordavo.wyfi.network.response.NetworkApiResponse;
import com.dordavo.wyfi.network.response.NetworkJsonApiResponse;
import com.dordavo.wyfi.network.response.NetworkRawApiResponse;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.network.service.NetworkApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class NetworkApi {

    /**
     * Shared instance, assigned once by getInstance and kept for the life of the class.
     */
    protected static NetworkApi instance;
    protected Context mContext;
    public static String TAG = "NetworkApi";
    /**
     * Service proxy that every operation calls; the public no-argument constructor leaves it and
     * mContext unset.
     */
    protected NetworkApiService mNetworkApiService;

    /**
     * Builds the service once, from the given context and the base URL constant.
     */
    protected NetworkApi(Context context) {
        this.mContext = context;
        this.mNetworkApiService = ServiceGenerator.createService(mContext,
                NetworkApiService.class, WFConstants.API_BASE_URL);
    }

    public NetworkApi() {
    }

    /**
     * The first call creates the instance with this context, even a null one. Later calls keep the
     * existing service and replace the stored context only when a non-null one is given;
     * updateAuthorization reads that stored context.
     */
    public static NetworkApi getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkApi(context);
        }
        if (context != null) {
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * Replaces the service with one regenerated from the current context; calls created after this
     * use the new proxy, while calls already enqueued keep the old one.
     */
    public void updateAuthorization() {
        mNetworkApiService = ServiceGenerator.createService(mContext,
                NetworkApiService.class, WFConstants.API_BASE_URL);
    }

    protected void setContext(Context context) {
        this.mContext = context;
    }

    public void getMyNetwork(Callback<NetworkApiResponse> newCallback) {
        Call<NetworkApiResponse> call = this.mNetworkApiService.getMyNetwork();
        call.enqueue(newCallback);

    }

    /**
     * Page size is fixed at 10 here, and skip is passed to the service as given; getNearByNetwork
     * uses the same fixed size.
     */
    public void getAllNetwork(double latitude, double longitude, Integer skip, Callback<NetworkApiResponse> newCallback) {
        Call<NetworkApiResponse> call = this.mNetworkApiService.getAllNetwork(latitude, longitude, 10, skip);
        call.enqueue(newCallback);
    }

    public void getNearByNetwork(double latitude, double longitude, Integer skip, Callback<NetworkApiResponse> newCallback) {
        Call<NetworkApiResponse> call = this.mNetworkApiService.getNearByNetwork(latitude, longitude, 10, skip);
        call.enqueue(newCallback);
    }

    /**
     * Packs the eleven network fields into a NetworkApiRequest in the same order they are
     * received, so the argument order must match that constructor.
     */
    public void addNewNetwork(String SSID, String BSSID, String name, String description,
                              int securityType, String defaultPassword, String shareType, Integer tagType, String macAddress,
                              double latitude, double longitude, Callback<WFBaseResponse> newCallback) {
        Call<WFBaseResponse> call = this.mNetworkApiService.addNewNetwork(
                new NetworkApiRequest(SSID, BSSID, name, description, securityType,
                        defaultPassword, shareType, tagType, macAddress, latitude, longitude));
        call.enqueue(newCallback);
    }


    /**
     * Unlike addNewNetwork, the caller supplies the finished request, so whatever fields it leaves
     * unset are sent as they are.
     */
    public void editNetwork(String networkId, NetworkApiRequest request, Callback<WFBaseResponse> newCallback) {
        Call<WFBaseResponse> call = this.mNetworkApiService.editNetwork(networkId, request);
        call.enqueue(newCallback);
    }

    public void deleteNetwork(String networkId, Callback<WFBaseResponse> newCallback) {
        Call<WFBaseResponse> call = this.mNetworkApiService.deleteNetwork(networkId);
        call.enqueue(newCallback);
    }

    public void downloadNetworkInfo(String networkId, Callback<NetworkRawApiResponse> networkCallback) {
        Call<NetworkRawApiResponse> call = this.mNetworkApiService.downloadNetworkInfo(networkId);
        call.enqueue(networkCallback);
    }

    /**
     * A single BSSID lookup is answered with NetworkJsonApiResponse, whereas
     * getNetworkTagByDevice, for the same BSSID, uses NetworkApiResponse.
     */
    public void getNetworkInfoByDevice(String BSSID, Callback<NetworkJsonApiResponse> newCallback) {
        Call<NetworkJsonApiResponse> call = this.mNetworkApiService.getNetworkInfoByDevice(BSSID);
        call.enqueue(newCallback);
    }

    public void getNetworkTagByDevice(String BSSID, Callback<NetworkApiResponse> newCallback) {
        Call<NetworkApiResponse> call = this.mNetworkApiService.getNetworkTagByDevice(BSSID);
        call.enqueue(newCallback);
    }

    public void denyNetwork(String networkId, Callback<WFBaseResponse> newCallback) {
        Call<WFBaseResponse> call = this.mNetworkApiService.denyNetwork(networkId);
        call.enqueue(newCallback);
    }

    /**
     * The whole list goes out in one request; it is not split or de-duplicated here.
     */
    public void getNetworkInfoByDeviceList(List<String> listBSSID, Callback<NetworkApiResponse> newCallback) {
        Call<NetworkApiResponse> call = this.mNetworkApiService.getNetworkInfoByDeviceList(listBSSID);
        call.enqueue(newCallback);
    }

    public void reportInvalidNetwork(String networkId, Callback<WFBaseResponse> newCallback) {
        // A fresh, empty BaseRequest is sent as the body alongside the network id.
        Call<WFBaseResponse> call = mNetworkApiService.reportInvalidNetwork(networkId, new BaseRequest());
        call.enqueue(newCallback);
    }

}
