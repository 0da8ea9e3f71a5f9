// Stand-in for the Facebook Android SDK's FacebookCallback, the answer to a sign-in (see LoginManager).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
