package com.zenvarix.sevenperso;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider2;
import com.zenvarix.stubs.ServeurFichiers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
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
     * Grants the permissions the launcher asks for, mounts the external storage, registers the
     * stand-ins of the contacts and media providers and points the update check at its stand-in
     * server; with pPrefs, the firm and the user as set up.
     */
    public static SharedPreferences prepare(boolean pPrefs) {
        Application lApp = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ScannerMedia.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    /**
     * The media provider's part in a camera intent with a file:// output (targetSdk 23): Android
     * asks it to scan the file and hand back its URI; this one hands back the file:// URI itself.
     */
    public static class ScannerMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String pMethode, String pArg, Bundle pExtras) {
            Bundle lB = new Bundle();
            lB.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(pArg)));
            return lB;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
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
