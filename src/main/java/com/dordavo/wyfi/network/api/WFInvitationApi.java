/*
 * Singleton for the invitation flow: requesting invitations by count, looking up users by phone
 * number, fetching one invitation, and accepting the invitation whose id WFBaseUserManager holds.
 * Like the other API classes, it builds requests and enqueues them asynchronously, and getInstance
 * stores every context it is passed. acceptInvitation is the one method that wraps the caller's
 * callback. It reports through WFErrorUtils and, on success, clears the stored invitation id, so a
 * later call finds no id and sends nothing.
 */
package com.dordavo.wyfi.network.api;

import android.content.Context;

import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.helper.WFErrorUtils;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.models.WFInvitation;
import com.dordavo.wyfi.network.BaseServiceGenerator;
import com.dordavo.wyfi.network.request.WFInviteUsersApiRequest;
import com.dordavo.wyfi.network.request.WFSearchUserApiRequest;
import com.dordavo.wyfi.network.response.WFBaseResponse;
import com.dordavo.wyfi.network.response.WFInviteUsersApiResponse;
import com.dordavo.wyfi.network.response.WFSearchUserApiResponse;
import com.dordavo.wyfi.network.service.WFInvitationApiService;
import com.dordavo.wyfi.utils.WFUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * BUSINESS LOGIC APIs
 * <p/>
 * Create Invitation
 * Search Users
 * Fetch Invitation
 * Accept Invitation
 */
public class WFInvitationApi {
    private static WFInvitationApi instance;
    private Context mContext;
    private WFInvitationApiService mInvitationApiService;
    public static String TAG = "WFInvitationApi";

    private WFInvitationApi(Context context) {
        this.mContext = context;
        mInvitationApiService = BaseServiceGenerator.createService(mContext, WFInvitationApiService.class, WFConstants.API_BASE_URL);
    }

    /**
     * The first call builds the instance and its service from this context; each later call only
     * replaces the stored context, even with null.
     */
    public static WFInvitationApi getInstance(Context context) {
        if (instance == null) {
            instance = new WFInvitationApi(context);
        }
        instance.setContext(context);
        return instance;
    }

    public void updateAuthorization() {
        mInvitationApiService = BaseServiceGenerator.createService(mContext, WFInvitationApiService.class, WFConstants.API_BASE_URL);
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * count is wrapped in WFInviteUsersApiRequest unchanged, with no range check here.
     */
    public void inviteUsers(int count, Callback<WFInviteUsersApiResponse> newCallback) {
        WFInviteUsersApiRequest request = new WFInviteUsersApiRequest(count);
        Call<WFInviteUsersApiResponse> call = this.mInvitationApiService.inviteUsers(request);
        call.enqueue(newCallback);
    }

    /**
     * Turns each number into its own single-entry map keyed phoneNumber, so [n1, n2] becomes
     * [{phoneNumber: n1}, {phoneNumber: n2}]; an empty list sends an empty queries list.
     */
    public void searchUsers(ArrayList<String> queryNumbers, Callback<WFSearchUserApiResponse> newCallback) {
        WFSearchUserApiRequest request = new WFSearchUserApiRequest();
        request.queries = new ArrayList<>();
        for (String number : queryNumbers) {
            HashMap<String, String> query = new HashMap<>();
            query.put("phoneNumber", number);
            request.queries.add(query);
        }
        Call<WFSearchUserApiResponse> call = this.mInvitationApiService.searchUsers(request);
        call.enqueue(newCallback);
    }

    public void fetchInvitation(String invitationId, Callback<WFInvitation> newCallback) {
        Call<WFInvitation> call = this.mInvitationApiService.fetchInvitation(invitationId);
        call.enqueue(newCallback);
    }


    /**
     * Takes its id from WFBaseUserManager rather than from a parameter.
     */
    public void acceptInvitation(final WFErrorUtils callback) {
        String invitationId = WFBaseUserManager.getInstance(mContext).getInvitationId();
        // When the stored id is null, empty or whitespace, as judged by
        // WFUtils.isEmptyOrWhiteString, nothing is sent and the callback is never invoked.
        if (!WFUtils.isEmptyOrWhiteString(invitationId)) {
            Call<WFBaseResponse> call = this.mInvitationApiService.acceptInvitation(invitationId);
            call.enqueue(new Callback<WFBaseResponse>() {
                @Override
                public void onResponse(Call<WFBaseResponse> call, Response<WFBaseResponse> response) {
                    // Only a 2xx response clears the stored id; an error status keeps it, so a
                    // later call tries the same invitation again.
                    if (response.isSuccessful()) {
                        WFBaseUserManager.getInstance(mContext).setInvitationId(null);
                        // A null callback is allowed; the id is still cleared on success.
                        if(callback!=null) {
                            callback.onSuccess(response.body());
                        }
                    } else {
                        if(callback!=null) {
                            // onFail gets the raw Response here, but a Throwable from onFailure,
                            // so the handler must accept both.
                            callback.onFail(response);
                        }
                    }
                }

                @Override
                public void onFailure(Call<WFBaseResponse> call, Throwable t) {
                    if( callback!=null ) {
                        callback.onFail(t);
                    }
                }
            });

        }
    }

}
