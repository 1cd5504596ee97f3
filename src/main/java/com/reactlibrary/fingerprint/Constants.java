/*
 * String keys kept as constants; the class cannot be instantiated.
 */
package com.reactlibrary.fingerprint;

public final class Constants {
    public  static final String FINGERPRINT = "fp";
    public  static final String CN = "cn";
    public static final String SUCCESSFUL_VERIFY = "successful_verify";
    public  static final String REASONS = "reasons";

    private Constants(){}
}
