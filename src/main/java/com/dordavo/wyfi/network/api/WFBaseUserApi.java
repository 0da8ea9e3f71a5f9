/*
 * Singleton front for account operations: login, registration by name or by phone, phone
 * authentication and code verification, token refresh and logout, fetching and updating the
 * current user, and sending invites. getInstance creates the instance once with the first context
 * and afterwards swaps in only non-null contexts; updateAuthorization regenerates
 * mBaseUserApiService from the stored context. Each operation builds a request object where one is
 * needed, gets a Call from the service and enqueues it, so its outcome reaches the caller only
 * through the passed Callback. The updateMe overloads also read the access token from
 * WFBaseUserManager and assert that it is present before sending.
 */
package com.dordavo.wyfi.network.api;

import android.content.Context;

import com.dordavo.wyfi.WFConstants;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.network.ServiceGenerator;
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
import com.dordavo.wyfi.network.service.WFBaseUserApiService;

import java.util.ArrayList;
import java.util.Map;

import junit.framework.Assert;

import retrofit2.Call;
import retrofit2.Callback;

public class WFBaseUserApi {
    /**
     * Protected, like the constructor, so a subclass can reach and assign the shared instance.
     */
    protected static WFBaseUserApi instance;
    protected Context mContext;
    public static String TAG = "WFBaseUserApi3";
    /**
     * Proxy used by every operation; it stays unset when the object is built through the public
     * no-argument constructor.
     */
    protected WFBaseUserApiService mBaseUserApiService;

    protected WFBaseUserApi(Context context) {
        this.mContext = context;
        mBaseUserApiService = ServiceGenerator.createService(mContext, WFBaseUserApiService.class, WFConstants.API_BASE_URL);
    }

    public WFBaseUserApi() {
    }

    /**
     * First call creates the instance with this context, null included; later calls only replace
     * the stored context, and only with a non-null one.
     */
    public static WFBaseUserApi getInstance(Context context) {
        if (instance == null) {
            instance = new WFBaseUserApi(context);
        }
        if (context != null) {
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * Regenerates the service from the stored context; calls created afterwards use the new proxy,
     * while calls already enqueued keep the old one.
     */
    public void updateAuthorization() {
        mBaseUserApiService = ServiceGenerator.createService(mContext, WFBaseUserApiService.class, WFConstants.API_BASE_URL);
    }

    /**
     * The response body maps straight onto WFUser, with no wrapping response type.
     */
    public void getMe(Callback<WFUser> newCallback) {
        Call<WFUser> mMeCall = mBaseUserApiService.getMe();
        mMeCall.enqueue(newCallback);
    }

    protected void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Uses the two-argument UserApiRequest, built from the name and password.
     */
    public void login(String userName, String password, Callback<WFUserApiResponse> newCallback) {
        UserApiRequest loginRequest = new UserApiRequest(userName, password);
        Call<WFUserApiResponse> loginCall = mBaseUserApiService.login(loginRequest);
        loginCall.enqueue(newCallback);
    }

    /**
     * The access token is wrapped in the same request type that authenticate uses for the
     * phone number.
     */
    public void refreshToken(String accessToken, Callback<WFRefreshTokenApiResponse> newCallback) {
        WFAuthenticateApiRequest refreshTokenRequest = new WFAuthenticateApiRequest(accessToken);
        Call<WFRefreshTokenApiResponse> refreshTokenCall = mBaseUserApiService.refreshToken(refreshTokenRequest);
        refreshTokenCall.enqueue(newCallback);
    }

    /**
     * Same request shape as login; only the service endpoint differs.
     */
    public void register(String userName, String password, Callback<WFUserApiResponse> newCallback) {
        UserApiRequest registerRequest = new UserApiRequest(userName, password);
        Call<WFUserApiResponse> registerCall = mBaseUserApiService.register(registerRequest);
        registerCall.enqueue(newCallback);
    }

    /**
     * Relies on UserApiRequest's three-argument constructor, taking countryCode, deviceType and
     * phoneNumber in that order.
     */
    public void phoneRegister(String countryCode, String deviceType, String phoneNumber, Callback<WFUserApiResponse> newCallback) {
        UserApiRequest phoneRegisterRequest = new UserApiRequest(countryCode, deviceType, phoneNumber);
        Call<WFUserApiResponse> phoneRegisterCall = mBaseUserApiService.phoneRegister(phoneRegisterRequest);
        phoneRegisterCall.enqueue(newCallback);
    }

    /**
     * Only the phone number is wrapped, in WFAuthenticateApiRequest; the reply is parsed as
     * WFAuthApiResponse.
     */
    public void authenticate(String phoneNumber, Callback<WFAuthApiResponse> newCallback) {
        WFAuthenticateApiRequest mAuthenticateRequest = new WFAuthenticateApiRequest(phoneNumber);
        Call<WFAuthApiResponse> mAuthenticateCall = mBaseUserApiService.authenticate(mAuthenticateRequest);
        mAuthenticateCall.enqueue(newCallback);
    }

    /**
     * The token comes from the caller, unlike updateMe, which reads it from WFBaseUserManager.
     */
    public void logout(String mToken, Callback<WFBaseResponse> newCallback) {
        WFLogoutApiRequest mLogoutRequest = new WFLogoutApiRequest(mToken);
        Call<WFBaseResponse> mLogoutCall = mBaseUserApiService.logout(mLogoutRequest);
        mLogoutCall.enqueue(newCallback);
    }

    /**
     * Sends the phone number together with the code the user received; the reply has its own
     * verification response type.
     */
    public void verify_newAuth(String phoneNumber, String verificationCode, Callback<WFTwilioVerifyApiResponse> newCallback) {
        WFTwilioVerifyApiRequest mTwilioVerifyRequest = new WFTwilioVerifyApiRequest(phoneNumber, verificationCode);
        Call<WFTwilioVerifyApiResponse> mTwilioVerifyCall = mBaseUserApiService.verify_newAuth(mTwilioVerifyRequest);
        mTwilioVerifyCall.enqueue(newCallback);
    }

    /**
     * Passing false still sends a request, but with no field set by this method.
     */
    public void updateMe(boolean deleteProfileImage, Callback<WFBaseResponse> newCallback) {
        String mToken = WFBaseUserManager.getInstance(mContext).getAccessTokenString();
        // junit's Assert throws AssertionFailedError when no token is stored, before any request
        // is built, so this case fails synchronously instead of through the callback; each
        // updateMe overload makes the same check.
        Assert.assertTrue(mToken != null);
        WFUpdateMeApiRequest request = new WFUpdateMeApiRequest();
        // When the image is deleted, an empty string, not null, is sent for profilePhotoUrl; every
        // other field stays at its default.
        if (deleteProfileImage)
            request.profilePhotoUrl = "";
        Call<WFBaseResponse> mUpdateMeProfileCall = mBaseUserApiService.updateMe(request);
        mUpdateMeProfileCall.enqueue(newCallback);
    }

    /**
     * All four profile fields are copied as given, nulls included.
     */
    public void updateMe(String firstName, String lastName, String email, String profilePhotoUrl, Callback<WFBaseResponse> newCallback) {
        String mToken = WFBaseUserManager.getInstance(mContext).getAccessTokenString();
        Assert.assertTrue(mToken != null);
        WFUpdateMeApiRequest request = new WFUpdateMeApiRequest();
        request.firstName = firstName;
        request.lastName = lastName;
        request.email = email;
        request.profilePhotoUrl = profilePhotoUrl;
        Call<WFBaseResponse> mUpdateMeProfileCall = mBaseUserApiService.updateMe(request);
        mUpdateMeProfileCall.enqueue(newCallback);
    }

    /**
     * Sets the first street line, city, state, zip code and date of birth; unlike the map
     * overload, it leaves street2 unset.
     */
    public void updateMe(String street, String city, String state, String zipCode, String dob, Callback<WFBaseResponse> newCallback) {
        String mToken = WFBaseUserManager.getInstance(mContext).getAccessTokenString();
        Assert.assertTrue(mToken != null);
        WFUpdateMeApiRequest request = new WFUpdateMeApiRequest();
        request.street1 = street;
        request.city = city;
        request.state = state;
        request.zipCode = zipCode;
        request.dateOfBirth = dob;
        Call<WFBaseResponse> mUpdateMeMailAddrCall = mBaseUserApiService.updateMe(request);
        mUpdateMeMailAddrCall.enqueue(newCallback);
    }

    /**
     * Reads only the fixed keys street1, street2, city, state and zipCode. A missing key gives
     * null from Map.get, other keys in the map are ignored, and no date of birth is taken.
     */
    public void updateMe(Map<String, String> mapMailingAddress, Callback<WFBaseResponse> newCallback) {
        String mToken = WFBaseUserManager.getInstance(mContext).getAccessTokenString();
        Assert.assertTrue(mToken != null);
        WFUpdateMeApiRequest request = new WFUpdateMeApiRequest();
        request.street1 = mapMailingAddress.get("street1");
        request.street2 = mapMailingAddress.get("street2");
        request.city = mapMailingAddress.get("city");
        request.state = mapMailingAddress.get("state");
        request.zipCode = mapMailingAddress.get("zipCode");
        Call<WFBaseResponse> mUpdateMeMailAddrCall = mBaseUserApiService.updateMe(request);
        mUpdateMeMailAddrCall.enqueue(newCallback);
    }

    /**
     * The network id goes to the service separately from the body, which carries the user ids and
     * phone numbers to invite.
     */
    public void invitesSent(String networkId, ArrayList<String> usersIncl, ArrayList<String> phoneNumbersIncl, Callback<WFBaseResponse> newCallback) {
        Call<WFBaseResponse> mInvitesSentCall = this.mBaseUserApiService.invitesSent(networkId, new WFInvitesSentApiRequest(usersIncl, phoneNumbersIncl));
        mInvitesSentCall.enqueue(newCallback);
    }

}
