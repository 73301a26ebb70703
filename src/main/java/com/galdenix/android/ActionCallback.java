/*
 * Reports an action's outcome: success carries no result, failure carries the exception.
 */
package com.galdenix.android;

public interface ActionCallback {
    void onSucceed();
    void onFailed(Exception e);
}
