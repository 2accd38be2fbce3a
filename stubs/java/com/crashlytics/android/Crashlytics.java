/*
 * STAND-IN for Crashlytics, which is not served here and whose service can't be had.
 * It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
