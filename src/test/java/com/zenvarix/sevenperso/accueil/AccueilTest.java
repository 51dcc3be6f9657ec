/*
 * Robolectric tests of the launcher's home activity and the screens it opens. Each test first
 * calls TabletteInstallee.prepare, with or without the set-up prefs, then starts the manifest
 * launcher through demarreLanceur. It drives the activity by clicks, dialog buttons and
 * main-looper idling, and checks results through started intents, dialogs, prefs, files and static
 * fields of Constantes and GPSManager. Those static fields outlive a single start, so a test that
 * changes one resets it in a finally block. Two recursive helpers search a view tree, one for the
 * first EditText and one for the texts of visible buttons.
 */
package com.zenvarix.sevenperso.accueil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.webkit.WebView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.GPSManager;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.TabletteInstallee;
import com.zenvarix.sevenperso.live_support.webview.SmartWebViewActivity;
import com.zenvarix.sevenperso.parametre.ParametreCMIActivity;
import com.zenvarix.sevenperso.parametre.ParametreFragment;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which the screenshot in
 * the first test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccueilTest {

    /** The README's start: the home menu behind the installation check, with a screenshot. */
    @Test
    public void demarrage_afficheLeMenuAccueil() throws Exception {
        TabletteInstallee.prepare(true);
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        // The launcher activity is AccueilFragment despite its name, and with the set-up prefs the
        // installation check lets it stay open.
        assertTrue(lAccueil instanceof AccueilFragment);
        assertFalse(lAccueil.isFinishing());

        View lDecor = lAccueil.getWindow().getDecorView();
        List<String> lBoutons = new ArrayList<>();
        // Collects only buttons whose whole chain of ancestors is visible, so hidden menu entries
        // are not counted.
        boutonsVisibles(lDecor, lBoutons);
        System.out.println("Menu d'accueil : " + lBoutons);
        assertTrue(lBoutons.size() >= 6);
        assertEquals(View.VISIBLE, lAccueil.findViewById(R.id.suivi_chantier).getVisibility());
        // The update button stays hidden because this test publishes no update file, and the
        // update test deletes its own file afterwards.
        assertEquals(View.GONE, lAccueil.findViewById(R.id.mettre_a_jour).getVisibility());

        // The bitmap takes the decor's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap lImage = Bitmap.createBitmap(lDecor.getWidth(), lDecor.getHeight(), Bitmap.Config.ARGB_8888);
        lDecor.draw(new Canvas(lImage));
        // The path is relative to the working directory, so the screenshot lands in the build's
        // target folder.
        File lFichier = new File("target/accueil.png");
        try (FileOutputStream lSortie = new FileOutputStream(lFichier)) {
            lImage.compress(Bitmap.CompressFormat.PNG, 100, lSortie);
        }
        System.out.println("Capture : " + lFichier.getAbsolutePath());
    }

    /** On a tablet not set up, a wrong code and an empty code both close the app. */
    @Test
    public void codeInstallationFauxOuVide_fermeLApplication() throws Exception {
        // Both a wrong code and an empty code must end the same way; prepare(false) writes no
        // set-up prefs, so the code prompt appears.
        for (String lCode : new String[]{"12345", ""}) {
            TabletteInstallee.prepare(false);
            Activity lAccueil = TabletteInstallee.demarreLanceur().get();
            AlertDialog lDialogue = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(lDialogue.isShowing());
            // The code goes into the first EditText found in the dialog; a dialog without one
            // would make this throw a NullPointerException.
            trouveEditText(lDialogue.getWindow().getDecorView()).setText(lCode);
            lDialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the work posted by the click run before the finishing state is checked.
            ShadowLooper.idleMainLooper();
            assertTrue("code « " + lCode + " »", lAccueil.isFinishing());
        }
    }

    /** Permissions: missing ones are explained then requested; all granted restarts the launcher, a refusal closes it. */
    @Test
    public void permissionsManquantes_demandeesPuisAccordeesOuRefusees() throws Exception {
        // Four of the five permissions that prepare grants are revoked; READ_EXTERNAL_STORAGE
        // stays granted, which is why the expected message names four items.
        String[] lPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int lReponse : new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_DENIED}) {
            TabletteInstallee.prepare(true);
            // Denying after prepare overrides its grants for these four only.
            Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(lPermissions);
            Activity lAccueil = TabletteInstallee.demarreLanceur().get();
            AlertDialog lExplication = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Vous devez donner la permission à Seven de : Utiliser le GPS, Lire les contacts, Modifier les Contacts, "
                    + "Sauvegarder des données", Shadows.shadowOf(lExplication).getMessage().toString());
            lExplication.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The request must list exactly the four revoked permissions in this order.
            org.robolectric.shadows.ShadowActivity.PermissionsRequest lDemande = Shadows.shadowOf(lAccueil).getLastRequestedPermission();
            assertEquals(java.util.Arrays.asList(lPermissions), java.util.Arrays.asList(lDemande.requestedPermissions));
            // This drains the intent for the system permission screen, so the next read returns
            // only a relaunch, if there is one.
            Shadows.shadowOf(lAccueil).getNextStartedActivity(); // the system's permission screen
            int[] lReponses = {lReponse, lReponse, lReponse, lReponse};
            // Robolectric does not deliver a result by itself, so the callback is called directly
            // with the same answer for all four.
            lAccueil.onRequestPermissionsResult(lDemande.requestCode, lDemande.requestedPermissions, lReponses);
            assertTrue(lAccueil.isFinishing());
            Intent lRelance = Shadows.shadowOf(lAccueil).getNextStartedActivity();
            // Granted means the activity finishes and relaunches AccueilFragment. Denied means it
            // finishes and starts nothing, so the expected class name is null.
            assertEquals(lReponse == android.content.pm.PackageManager.PERMISSION_GRANTED ? AccueilFragment.class.getName() : null,
                    lRelance == null ? null : lRelance.getComponent().getClassName());
        }
    }

    /** Start-up setup and the NVER1 migration: the user's tree (SAV and statistics folders too), option flags, old rows rewritten. */
    @Test
    public void demarrage_creeArborescenceOptionsEtMigreLesPointsDeControle() throws Exception {
        SharedPreferences lPrefs = TabletteInstallee.prepare(true);
        // PC0 has four fields and PC1 five, the fifth being a document path; the migration must
        // prefix both and pad them to the same shape.
        lPrefs.edit().putBoolean(Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_CLE, true)
                .putString("PC0", "Fondations>!<Semelles coulées>!<true>!<false")
                .putString("PC1", "Fondations>!<Ferraillage>!<false>!<true>!</doc/pv.pdf").commit();
        // The user folder name is built from the user name with its space replaced by an
        // underscore.
        File lUtilisateur = new File(Environment.getExternalStorageDirectory(), "SevenPerso/SevenPerso-Jean_Test");
        File lPhotosAnciennes = new File(lUtilisateur, "Dossiers_Clients/D1/Fiches_Ecart/Fiche_Ecart_1/Photos");
        // The old Photos folder under a deviation sheet exists before the start, so its rename to
        // Photos_Ecart can be seen.
        assertTrue(lPhotosAnciennes.mkdirs());
        try {
            TabletteInstallee.demarreLanceur();
            // The static user directory path must end with a slash.
            assertEquals(lUtilisateur.getPath() + "/", Constantes.REPERTOIRE_UTILISATEUR);
            for (String lDossier : new String[]{"Dossiers_Clients", "Ressources/Modeles_De_Document", "Ressources/Preferences",
                    "Fiches_Ecart_Par_Sous_Traitant", "Planning_Par_Sous_Traitant", "CR_SAV_Par_Sous_Traitant", "Statistiques"})
                assertTrue(lDossier, new File(lUtilisateur, lDossier).isDirectory());
            assertFalse(lPhotosAnciennes.exists());
            assertTrue(new File(lPhotosAnciennes.getParentFile(), "Photos_Ecart").isDirectory());
            // The date-photo option set in the prefs is copied into a static flag; the polygon
            // option has no pref here and stays false.
            assertTrue(Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL);
            assertFalse(Constantes.POLYGONE_BOOL);
            // Trace: PC0 gains the NVER1 prefix, an empty document field and a trailing false. PC1
            // keeps its path and also gains the prefix and a trailing false.
            assertEquals("NVER1>!<Fondations>!<Semelles coulées>!<true>!<false>!<>!<false", lPrefs.getString("PC0", ""));
            assertEquals("NVER1>!<Fondations>!<Ferraillage>!<false>!<true>!</doc/pv.pdf>!<false", lPrefs.getString("PC1", ""));
        } finally {
            // The static flag set during the start is put back so it does not carry into other
            // tests.
            Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL = false;
        }
    }

    /** A GPS fix received after the start is kept for the sheets. */
    @Test
    public void demarrage_gardeLaPositionGPS() throws Exception {
        TabletteInstallee.prepare(true);
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        Location lFix = new Location(LocationManager.GPS_PROVIDER);
        lFix.setLatitude(48.5839);
        lFix.setLongitude(7.7455);
        lFix.setTime(System.currentTimeMillis());
        // The simulated fix reaches the app's location listener once the main looper is idled.
        Shadows.shadowOf((LocationManager) lAccueil.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(lFix);
        ShadowLooper.idleMainLooper();
        // GPSManager keeps the coordinates as strings, so the check compares text.
        assertEquals("48.5839", GPSManager.getmLatitude());
        assertEquals("7.7455", GPSManager.getmLongitude());
    }

    /** A published version above versionCode 1 shows the update button; its click opens the download address. */
    @Test
    public void miseAJourPubliee_afficheLeBoutonQuiOuvreLeTelechargement() throws Exception {
        // The file goes under the served folder at the path the app's update check requests;
        // version 2 is above the app's versionCode 1.
        File lJson = new File(TabletteInstallee.RACINE_SERVEUR_MAJ, "seven/update_sevenperso.json");
        lJson.getParentFile().mkdirs();
        Files.write(lJson.toPath(), "{\"mVersionActuelle\": 2, \"mUrlTelechargement\": \"https://telechargement.example/seven/SevenPerso-2.apk\"}"
                .getBytes(StandardCharsets.UTF_8));
        try {
            TabletteInstallee.prepare(true);
            Activity lAccueil = TabletteInstallee.demarreLanceur().get();
            View lBouton = lAccueil.findViewById(R.id.mettre_a_jour);
            // The check answers asynchronously over a real local connection. The loop sleeps 50 ms
            // and idles the main looper, up to 10 seconds, so the posted UI change can run.
            long lFin = System.currentTimeMillis() + 10000;
            while (lBouton.getVisibility() != View.VISIBLE && System.currentTimeMillis() < lFin) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(View.VISIBLE, lBouton.getVisibility());
            lBouton.performClick();
            Intent lVue = Shadows.shadowOf(lAccueil).getNextStartedActivity();
            // The click opens a view intent on the download address read from the published file.
            assertEquals(Intent.ACTION_VIEW, lVue.getAction());
            assertEquals("https://telechargement.example/seven/SevenPerso-2.apk", lVue.getDataString());
        } finally {
            // Removing the file keeps later starts from seeing a published update.
            lJson.delete();
        }
    }

    /** The mail button opens a mail chooser; Live Support loads the chat URL built from the prefs. */
    @Test
    public void boutonsMailEtLiveSupport() throws Exception {
        TabletteInstallee.prepare(true);
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        lAccueil.findViewById(R.id.mail).performClick();
        Intent lChoix = Shadows.shadowOf(lAccueil).getNextStartedActivity();
        // The mail button wraps its send intent in a chooser, so the send intent is read from the
        // chooser's extra.
        assertEquals(Intent.ACTION_CHOOSER, lChoix.getAction());
        Intent lMail = lChoix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, lMail.getAction());
        assertEquals("plain/text", lMail.getType());

        lAccueil.findViewById(R.id.live_support).performClick();
        Intent lSupport = Shadows.shadowOf(lAccueil).getNextStartedActivity();
        assertEquals(SmartWebViewActivity.class.getName(), lSupport.getComponent().getClassName());
        // The chat activity is built from the intent the home screen started, so it sees the same
        // extras.
        Activity lChat = Robolectric.buildActivity(SmartWebViewActivity.class, lSupport).setup().get();
        WebView lWebView = (WebView) ((ViewGroup) lChat.findViewById(android.R.id.content)).getChildAt(0);
        String lVersion = lAccueil.getPackageManager().getPackageInfo(lAccueil.getPackageName(), 0).versionName;
        // The expected URL carries the user name, user mail and firm name from the prefs,
        // percent-encoded (space as %20, @ as %40), followed by the app's versionName.
        assertEquals("https://support.example/chat.php?ptn=Jean%20Test&pte=jean%40maisons.test&ptc=Maisons%20Exemple"
                + "&area=SEVEN&pto=true&ptcf0=SevenPerso&ptcf1=" + lVersion, Shadows.shadowOf(lWebView).getLastLoadedUrl());
    }

    /**
     * The setup choice dialog, shown again on return home when the firm is not entered (here
     * after a prefs import without it) and the user left the firm screen by Back. "Importer" takes a
     * .bin through the file picker, "Quitter" closes the app.
     */
    @Test
    public void choixDeConfiguration_importerPuisQuitter() throws Exception {
        SharedPreferences lPrefs = TabletteInstallee.prepare(true);
        // The import file is a Java-serialized HashMap holding only the firm keys; the user keys
        // are absent from it.
        File lBin = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "prefs.bin");
        lBin.getParentFile().mkdirs();
        java.util.HashMap<String, Object> lContenu = new java.util.HashMap<>();
        lContenu.put("cmi_renseigne", true);
        lContenu.put("cmi_nom", "Maisons Importées");
        try (java.io.ObjectOutputStream lSortie = new java.io.ObjectOutputStream(new FileOutputStream(lBin))) {
            lSortie.writeObject(lContenu);
        }
        org.robolectric.android.controller.ActivityController<Activity> lLanceur = TabletteInstallee.demarreLanceur();
        Activity lAccueil = lLanceur.get();
        // Item 1 is the import and item 2 the quit, so the quit comes second and ends the test.
        for (int lChoix : new int[]{1, 2}) {
            // Removing the firm flag each round marks the firm as not entered, so the choice
            // dialog appears when home resumes.
            lPrefs.edit().remove("cmi_renseigne").commit();
            AlertDialog lChoixAffiche = quitteEcranCMIParRetour(lLanceur);
            Shadows.shadowOf(lChoixAffiche).clickOnItem(lChoix);
            ShadowLooper.idleMainLooper();
            if (lChoix == 1) {
                FilePickerDialog lPicker = (FilePickerDialog) ShadowDialog.getLatestDialog();
                // Files are marked through the picker's API and confirmed with its select button,
                // as a user would.
                lPicker.markFiles(java.util.Collections.singletonList(lBin.getAbsolutePath()));
                lPicker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals("Maisons Importées", lPrefs.getString("cmi_nom", ""));
                // The user name set by prepare survives, so the import adds the file's keys
                // without clearing the others.
                assertEquals(TabletteInstallee.UTILISATEUR, lPrefs.getString("utilisateur_nom", ""));
                // After an import the firm screen opens so its details can be completed.
                assertEquals(ParametreCMIActivity.class.getName(),
                        Shadows.shadowOf(lAccueil).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // The quit choice in the second round finishes the home activity.
        assertTrue(lAccueil.isFinishing());
    }

    /** Home → Paramètres → "CMI et Utilisateur" → Back, then home resumes; returns the dialog it shows. */
    private static AlertDialog quitteEcranCMIParRetour(org.robolectric.android.controller.ActivityController<Activity> pLanceur) {
        // Trace: home starts the settings screen, whose firm button starts the firm screen, and
        // that screen is left with Back.
        Activity lAccueil = pLanceur.get();
        lAccueil.findViewById(R.id.parametres).performClick();
        Activity lParametres = Robolectric.buildActivity(ParametreFragment.class, Shadows.shadowOf(lAccueil).getNextStartedActivity()).setup().get();
        lParametres.findViewById(R.id.btn_parametre_cmi).performClick();
        Intent lVersCMI = Shadows.shadowOf(lParametres).getNextStartedActivity();
        Robolectric.buildActivity(ParametreCMIActivity.class, lVersCMI).setup().get().onBackPressed();
        // Pausing and resuming the launcher replays the return home, which is where the choice
        // dialog is shown.
        pLanceur.pause().resume();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none.
     */
    private static EditText trouveEditText(View pVue) {
        if (pVue instanceof EditText) return (EditText) pVue;
        if (pVue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pVue).getChildCount(); i++) {
                EditText lTrouve = trouveEditText(((ViewGroup) pVue).getChildAt(i));
                if (lTrouve != null) return lTrouve;
            }
        }
        return null;
    }

    /**
     * A view that is not visible stops the descent, so buttons inside a gone or invisible
     * container are skipped.
     */
    private static void boutonsVisibles(View pVue, List<String> pTextes) {
        if (pVue.getVisibility() != View.VISIBLE) return;
        if (pVue instanceof Button) pTextes.add(((Button) pVue).getText().toString());
        if (pVue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pVue).getChildCount(); i++) boutonsVisibles(((ViewGroup) pVue).getChildAt(i), pTextes);
        }
    }
}
