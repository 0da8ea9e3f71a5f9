/*
 * Runs the Facebook login flow for one activity. The constructor registers a login callback on the
 * shared LoginManager, importFacebookProfile starts the login, and a successful login leads to a
 * Graph "me" request whose fields go to the FBFetchCallback. A cancel, a login error and an empty
 * Graph answer each end in failure. setOnFBFetchCallback must be called before the login finishes,
 * since each of these branches calls the callback.
 */
package com.dordavo.wyfi.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Signs in with Facebook and reads the profile: successUserInfo gets a Bundle with "first_name",
 * "last_name" and "email", then successProfilePhoto the picture URL (null when there is none).
 * The activity passes its results to finishedCallbackManager and calls onDestroy.
 */
public class WFFacebookManager {

    private static final String TAG = "WFFacebookManager";

    private Activity mActivity;
    /**
     * Gets the activity results passed in through finishedCallbackManager and routes them to the
     * login callback registered in the constructor.
     */
    private CallbackManager mCallbackManager;
    private FBFetchCallback mFetchCallback;

    public interface FBFetchCallback {
        void successUserInfo(Bundle data);

        void successProfilePhoto(String url);

        void failure();
    }

    public WFFacebookManager(Activity activity) {
        mActivity = activity;
        mCallbackManager = CallbackManager.Factory.create();
        // Registered on the process-wide LoginManager, which is why onDestroy has to unregister
        // it.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fetchProfile(loginResult);
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported the same way as an error.
                mFetchCallback.failure();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook login failed", error);
                mFetchCallback.failure();
            }
        });
    }

    public void setOnFBFetchCallback(FBFetchCallback callback) {
        mFetchCallback = callback;
    }

    public void importFacebookProfile() {
        // Asks only for public_profile and email; the outcome comes back through the activity's
        // result into finishedCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    private void fetchProfile(LoginResult loginResult) {
        // Uses the token from this login; the callback runs when the asynchronous request
        // completes.
        GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means no profile came back, so no fields are read.
                if (object == null) {
                    mFetchCallback.failure();
                    return;
                }
                Bundle data = new Bundle();
                // optString gives "" for a missing field, so the three Bundle values are never
                // null.
                data.putString("first_name", object.optString("first_name"));
                data.putString("last_name", object.optString("last_name"));
                data.putString("email", object.optString("email"));
                mFetchCallback.successUserInfo(data);
                // Called right after successUserInfo on the same answer; the null fallback makes a
                // missing "picture" give null rather than "".
                mFetchCallback.successProfilePhoto(object.optString("picture", null));
            }
        }).executeAsync();
    }

    public void finishedCallbackManager(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // Keeps the shared LoginManager from calling back into this instance after the activity is
        // gone.
        LoginManager.getInstance().unregisterCallback(mCallbackManager);
    }
}
