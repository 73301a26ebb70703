/*
 * Reports an action's outcome, delivering a T value on success or the exception on failure.
 */
package com.galdenix.android;

public interface DataActionCallback<T> {

    void onSucceed(T data);

    void onFailed(Exception e);
}
