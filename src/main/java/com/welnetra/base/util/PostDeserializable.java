package com.welnetra.base.util;

/**
 * Implemented by models that need work done right after Gson fills them in.
 */
public interface PostDeserializable {

    /**
     * called after Gson deserialize
     */
    void doAfterDeserialize();
}
