/*
 * Contract for objects that can report whether their own state is valid.
 */
package com.welnetra.base.util;

/**
 * 有效性校验
 */
public interface Verifiable {

    boolean isValid();

}
