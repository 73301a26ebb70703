/*
 * Runtime exception that carries an integer code next to its message, with shared constants for
 * common codes and messages. Wrapping another GaldeNixException keeps that exception's code.
 */
package com.galdenix.android;

public class GaldeNixException extends RuntimeException {

    /**
     * 0xFFFFFFFF is -1 as an int.
     */
    public static int COMMOM_EXCEPTION_CODE = 0xFFFFFFFF;
    public static int COMMOM_SUCCESS_CODE = 0;
    public static String COMMOM_SUCCESS_MSG = "Success";
    public static String COMMOM_RESPONSE_ERROR_MSG = "Response data is Empty";
    public static String COMMOM_SERVISE_ERROR_MSG = "Unknow service error!";

    private int code;

    /**
     * The code is stored as given, with no check against the constants.
     */
    public GaldeNixException(String message, int code) {
        super(message);
        this.code = code;
    }

    public GaldeNixException(Throwable cause) {
        super(cause);
        if (cause instanceof GaldeNixException) {
            // Keeps the code of a wrapped GaldeNixException.
            this.code = ((GaldeNixException) cause).getCode();
        } else {
            // Code 1 marks a wrapped cause that is not a GaldeNixException.
            this.code = 1;
        }
    }

    public int getCode() {
        return code;
    }
}
