/*
 * Mutable static user identity fields; CUSTOM_DATA defaults to JSON holding an empty
 * elva-custom-metadata object.
 */
package net.zallanor.common;

public class UserProfile {

    // user info
    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static String SERVER_ID = "";
    public static String USER_TAG = "";
    public static String CUSTOM_DATA = "{\"elva-custom-metadata\":{}}";
}
