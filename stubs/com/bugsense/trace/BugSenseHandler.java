/*
 * Stand-in for com.bugsense.trace.BugSenseHandler (the closed BugSense crash-reporting service):
 * the two members the app calls, doing nothing.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    public static void initAndStartSession(Context pContext, String pApiKey) {
    }

    public static void setLogging(String pNiveau) {
    }
}
