// Stand-in for the Facebook Android SDK's CallbackManager. The real SDK routes the result of its
// login screen through it; this stand-in has no login screen (LoginManager answers directly), so
// no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * Returns whether the result belonged to a Facebook screen.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
