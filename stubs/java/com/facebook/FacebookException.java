// Stand-in for the Facebook Android SDK's FacebookException (sign-in failures; see LoginManager).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
