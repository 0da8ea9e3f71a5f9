// Stand-in for the Facebook Android SDK's AccessToken. It carries the profile that the stand-in
// LoginManager signed in, which GraphRequest.newMeRequest answers.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    final JSONObject mProfile;

    public AccessToken(JSONObject profile) {
        mProfile = profile;
    }
}
