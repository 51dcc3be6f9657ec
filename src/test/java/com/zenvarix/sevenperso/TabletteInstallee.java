package com.zenvarix.sevenperso;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers shared by the tests: a tablet that is already set up (installation passed, firm and user
 * entered, permissions granted) and the start of the launcher activity read from the manifest.
 */
public final class TabletteInstallee {

    public static final String UTILISATEUR = "Jean Test";

    private TabletteInstallee() {
    }

    /** Grants the permissions the launcher asks for; with pPrefs, the firm and the user as set up. */
    public static SharedPreferences prepare(boolean pPrefs) {
        Application lApp = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(lApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(lApp);
        if (pPrefs) {
            lPrefs.edit().putBoolean("cmi_renseigne", true).putString("cmi_nom", "Maisons Exemple")
                    .putString("cmi_mail", "contact@maisons.test")
                    .putBoolean("utilisateur_renseigne", true).putString("utilisateur_nom", UTILISATEUR)
                    .putString("utilisateur_mail", "jean@maisons.test").commit();
        }
        return lPrefs;
    }

    /** Starts the activity that the manifest declares MAIN/LAUNCHER, as the home screen does. */
    public static ActivityController<Activity> demarreLanceur() throws ClassNotFoundException {
        Application lApp = RuntimeEnvironment.getApplication();
        Intent lIntent = lApp.getPackageManager().getLaunchIntentForPackage(lApp.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> lClasse = (Class<Activity>) Class.forName(lIntent.getComponent().getClassName());
        ActivityController<Activity> lControleur = Robolectric.buildActivity(lClasse, lIntent).setup();
        ShadowLooper.idleMainLooper();
        return lControleur;
    }
}
