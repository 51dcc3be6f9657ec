/*
 * Stand-in for android.support.v4.app.ActivityCompat (Android support library, not served here):
 * only the members AccueilFragment calls, handed on to the platform API (min SDK 23).
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context pContext, String pPermission) {
        return pContext.checkSelfPermission(pPermission);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity pActivity, String pPermission) {
        return pActivity.shouldShowRequestPermissionRationale(pPermission);
    }

    public static void requestPermissions(Activity pActivity, String[] pPermissions, int pRequestCode) {
        pActivity.requestPermissions(pPermissions, pRequestCode);
    }
}
