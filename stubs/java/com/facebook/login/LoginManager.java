// Stand-in for the Facebook Android SDK's LoginManager. Facebook sign-in is an outside service
// this host cannot reach, so this stand-in signs in the profile described by the JSON file named
// by the Java system property "wyfi.facebook.profile", e.g.
//   {"first_name": "Ann", "last_name": "Lee", "email": "ann@example.com", "picture": "<photo URL>"}
// Without the setting the sign-in is cancelled; an unreadable file is an error. It shows no login
// screen: the registered callback is answered on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.io.File;
import java.util.Collection;
import java.util.Scanner;

public class LoginManager {

    private static LoginManager instance;

    private CallbackManager mCallbackManager;
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        mCallback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (mCallbackManager == callbackManager) {
            mCallbackManager = null;
            mCallback = null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String path = System.getProperty("wyfi.facebook.profile");
                if (path == null) {
                    callback.onCancel();
                    return;
                }
                try {
                    Scanner scanner = new Scanner(new File(path), "UTF-8");
                    JSONObject profile = new JSONObject(scanner.useDelimiter("\\A").next());
                    scanner.close();
                    callback.onSuccess(new LoginResult(new AccessToken(profile)));
                } catch (Exception e) {
                    callback.onError(new FacebookException("Cannot sign in the profile in " + path, e));
                }
            }
        });
    }
}
