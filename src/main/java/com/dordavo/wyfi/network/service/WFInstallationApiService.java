/*
 * Creates the installation record with a POST and later patches it through Retrofit, using its
 * installation_id in the path to pick the record to change.
 */
package com.dordavo.wyfi.network.service;

import com.dordavo.wyfi.models.WFInstallation;
import com.dordavo.wyfi.network.response.WFInstallationApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WFInstallationApiService {
    @POST("installations")
    Call<WFInstallationApiResponse> createInstallation(@Body WFInstallation installation);

    @PATCH("installations/{installation_id}")
    Call<WFInstallationApiResponse> updateInstallation(@Path("installation_id") String installationId, @Body WFInstallation installation);

}
