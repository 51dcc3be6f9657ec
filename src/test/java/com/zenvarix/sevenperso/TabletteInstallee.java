package com.zenvarix.sevenperso;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider2;
import com.zenvarix.stubs.ServeurFichiers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Helpers shared by the tests: a tablet that is already set up (installation passed, firm and user
 * entered, permissions granted) and the start of the launcher activity read from the manifest.
 */
public final class TabletteInstallee {

    public static final String UTILISATEUR = "Jean Test";

    /** Folder served by the update server's stand-in: seven/update_sevenperso.json goes there. */
    public static final File RACINE_SERVEUR_MAJ = new File("target/serveur-maj");
    private static final String HOTE_MAJ = "telechargement.example";
    private static final String PROPRIETE_SERVEUR_MAJ = "sevenperso.serveur.maj";

    private TabletteInstallee() {
    }

    /**
     * Grants the permissions the launcher asks for, registers the contacts provider's stand-in and
     * points the update check at its stand-in server; with pPrefs, the firm and the user as set up.
     */
    public static SharedPreferences prepare(boolean pPrefs) {
        Application lApp = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        redirigeServeurMaj();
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

    /**
     * The app's address stays https://telechargement.example/...: its requests go to the stand-in
     * server on this machine. No other https host is reached from the tests.
     */
    private static synchronized void redirigeServeurMaj() {
        // One handler for the whole JVM, whatever Robolectric sandbox the test class runs in.
        if (System.getProperty(PROPRIETE_SERVEUR_MAJ) != null) return;
        final String lAdresse;
        try {
            lAdresse = new ServeurFichiers(RACINE_SERVEUR_MAJ).getAdresse();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(PROPRIETE_SERVEUR_MAJ, lAdresse);
        URL.setURLStreamHandlerFactory(pProtocole -> !"https".equals(pProtocole) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL pUrl) throws IOException {
                if (!HOTE_MAJ.equals(pUrl.getHost())) throw new IOException("Pas de réseau : " + pUrl);
                return new URL(lAdresse + pUrl.getFile()).openConnection();
            }
        });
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
