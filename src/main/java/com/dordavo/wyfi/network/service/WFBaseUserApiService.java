/*
 * Declares the account and session endpoints as a Retrofit interface. Each method only builds a
 * Call, and nothing is sent until the caller executes or enqueues it. The relative paths resolve
 * against the base URL of the Retrofit instance that creates the service.
 */
package com.dordavo.wyfi.network.service;

import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.network.request.UserApiRequest;
import com.dordavo.wyfi.network.request.WFAuthenticateApiRequest;
import com.dordavo.wyfi.network.request.WFInvitesSentApiRequest;
import com.dordavo.wyfi.network.request.WFLogoutApiRequest;
import com.dordavo.wyfi.network.request.WFTwilioVerifyApiRequest;
import com.dordavo.wyfi.network.request.WFUpdateMeApiRequest;
import com.dordavo.wyfi.network.response.WFAuthApiResponse;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.network.response.WFRefreshTokenApiResponse;
import com.dordavo.wyfi.network.response.WFTwilioVerifyApiResponse;
import com.dordavo.wyfi.network.response.WFUserApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WFBaseUserApiService {
    @POST("login")
    Call<WFUserApiResponse> login(@Body UserApiRequest request);

    @POST("register")
    Call<WFUserApiResponse> register(@Body UserApiRequest request);

    @POST("phone/register")
    Call<WFUserApiResponse> phoneRegister(@Body UserApiRequest request);

    @POST("auth")
    Call<WFAuthApiResponse> authenticate(@Body WFAuthenticateApiRequest authenticateApiRequest);

    /**
     * The response body is decoded straight into WFUser rather than into a response wrapper like
     * the other calls use.
     */
    @GET("me")
    Call<WFUser> getMe();

    /**
     * The body is typed as Object, so Retrofit's converter serialises whatever the caller passes;
     * the caller decides the request's shape.
     */
    @POST("auth/refresh-token")
    Call<WFRefreshTokenApiResponse> refreshToken(@Body Object body);

    /**
     * This sits under the network path: id is substituted into network/{id}/tag, and the invite
     * details go in the body.
     */
    @POST("network/{id}/tag")
    Call<WFBaseResponse> invitesSent(@Path("id") String id, @Body WFInvitesSentApiRequest invitesSentApiRequest);

    /**
     * Uses PATCH on the same me path that getMe reads with GET.
     */
    @PATCH("me")
    Call<WFBaseResponse> updateMe(@Body WFUpdateMeApiRequest updateMeApiRequest);

    @POST("auth/verify")
    Call<WFTwilioVerifyApiResponse> verify_newAuth(@Body WFTwilioVerifyApiRequest twilioVerifyApiRequest);

    @POST("auth/logout")
    Call<WFBaseResponse> logout(@Body WFLogoutApiRequest logoutApiRequest);
}
