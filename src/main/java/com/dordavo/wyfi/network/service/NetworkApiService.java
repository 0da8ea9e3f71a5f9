package com.dordavo.wyfi.network.service;

import com.dordavo.wyfi.network.request.BaseRequest;
import com.dordavo.wyfi.network.request.NetworkApiRequest;
import com.dordavo.wyfi.network.response.NetworkApiResponse;
import com.dordavo.wyfi.network.response.NetworkJsonApiResponse;
import com.dordavo.wyfi.network.response.NetworkRawApiResponse;
import com.dordavo.wyfi.network.response.WFBaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for networks. Paths have no leading slash, so they resolve against the
 * client's base URL rather than its host root. Nothing is sent until the returned Call is executed
 * or enqueued.
 */
public interface NetworkApiService {
    /**
     * Add a new network
     * Method: POST
     *
     * @param newNetworkRequest
     * @return Call <WFBaseResponse>
     */
    @POST("network")
    Call<WFBaseResponse> addNewNetwork(@Body NetworkApiRequest newNetworkRequest);

    /**
     * Returns the networks of the current user
     * Method: GET
     */
    @GET("network/mine")
    Call<NetworkApiResponse> getMyNetwork();

    /**
     * Networks tied to the current user around a point. lat and lng are primitives, so they are
     * always sent; Retrofit leaves a null limit or skip out of the query string.
     */
    @GET("me/network")
    Call<NetworkApiResponse> getAllNetwork(
            @Query("lat") double lat,
            @Query("lng") double lng,
            @Query("limit") Integer limit,
            @Query("skip") Integer skip
    );

    /**
     * Get networks near by location
     */
    @GET("network/nearby")
    Call<NetworkApiResponse> getNearByNetwork(
            @Query("lat") double lat,
            @Query("lng") double lng,
            @Query("limit") Integer limit,
            @Query("skip") Integer skip
    );

    /**
     * Get information about an access point by its BSSID
     * Method: GET
     */

    @GET("network/bssid/{bssid}")
    Call<NetworkJsonApiResponse> getNetworkInfoByDevice(@Path("bssid") String bssid);

    /**
     * Looks up several access points in one request. Each BSSID in the list is sent as its own
     * repeated "bssids" form field, so two items give bssids=a&bssids=b.
     */
    @FormUrlEncoded
    @POST("network/bssid/array")
    Call<NetworkApiResponse> getNetworkInfoByDeviceList(
            @Field("bssids") List<String> bssids);

    /**
     * Get the tag of a network by its BSSID
     * Method: GET
     *
     * @param bssid : BSSID of the access point
     * @return Call <NetworkApiResponse>
     */
    @GET("network/bssid/{bssid}/tag")
    Call<NetworkApiResponse> getNetworkTagByDevice(@Path("bssid") String bssid);

    /**
     * Download the raw information of a network.
     *
     * @param networkId The internal id of a network/conference network.
     * @return Call<NetworkRawApiResponse>
     */
    @GET("network/{id}/raw")
    Call<NetworkRawApiResponse> downloadNetworkInfo(@Path("id") String networkId);


    /**
     * Report a network as invalid
     * Method: POST
     *
     * @param id      : id of network
     * @param request : network report status
     * @return Call <WFBaseResponse>
     */
    @POST("network/{id}/report-invalid")
    Call<WFBaseResponse> reportInvalidNetwork(
            @Path("id") String id,
            @Body BaseRequest request
    );

    /**
     * Flag a network as "deny"
     * Method: POST
     *
     * @param id : id of network
     * @return Call <WFBaseResponse>
     */
    @POST("network/{id}/deny")
    Call<WFBaseResponse> denyNetwork(@Path("id") String id);

    /**
     * Edit a network
     * Method: PUT
     *
     * @param id  : id of network
     * @param networkEditRequest: information to update for network
     * @return Call <WFBaseResponse>
     */

    @PUT("network/{id}")
    Call<WFBaseResponse> editNetwork(@Path("id") String id, @Body NetworkApiRequest networkEditRequest);

    /**
     * Delete a network
     * Method: DELETE
     *
     * @param id  : id of network
     * @return Call <WFBaseResponse>
     */
    @DELETE("network/{id}")
    Call<WFBaseResponse> deleteNetwork(@Path("id") String id);

}
