/*
 * Retrofit endpoints for sending invitations, for searching the users to invite, and for reading
 * or accepting a single invitation by its id.
 */
package com.dordavo.wyfi.network.service;

import com.dordavo.wyfi.models.WFInvitation;
import com.dordavo.wyfi.network.request.WFInviteUsersApiRequest;
import com.dordavo.wyfi.network.request.WFSearchUserApiRequest;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.network.response.WFInviteUsersApiResponse;
import com.dordavo.wyfi.network.response.WFSearchUserApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WFInvitationApiService {
    @POST("invitations")
    Call<WFInviteUsersApiResponse> inviteUsers(@Body WFInviteUsersApiRequest inviteUsersApiRequest);

    @POST("users/search")
    Call<WFSearchUserApiResponse> searchUsers(@Body WFSearchUserApiRequest userApiRequest);

    /**
     * The body is decoded directly into WFInvitation. acceptInvitation uses the same invitation_id
     * path segment but sends no body.
     */
    @GET("invitations/{invitation_id}")
    Call<WFInvitation> fetchInvitation(@Path("invitation_id") String invitation_id);

    @POST("invitations/{invitation_id}/accept")
    Call<WFBaseResponse> acceptInvitation(@Path("invitation_id") String invitation_id);
}
