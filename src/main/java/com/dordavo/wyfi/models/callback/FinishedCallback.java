/*
 * Completion listener: success carries nothing, failure carries an untyped cause.
 */
package com.dordavo.wyfi.models.callback;

public interface FinishedCallback {
    public void success();
    public void failure(Object cause);
}
