package com.zenvarix.sevenperso.dossier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.EditText;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.TabletteInstallee;
import com.zenvarix.sevenperso.fac.fac.FacFragment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Steps shared by the tests of the client files, memo and pre-reception: a user's path from the launcher. */
public final class Parcours {

    private Parcours() {
    }

    /** A set-up tablet with two families of key points, started from the launcher. */
    public static Activity accueil() throws Exception {
        SharedPreferences lPrefs = TabletteInstallee.prepare(true);
        lPrefs.edit().putString("PC0", "NVER1>!<Fondations>!<Implantation>!<false>!<false>!<>!<false")
                .putString("PC1", "NVER1>!<Toiture>!<Charpente posée>!<false>!<true>!<>!<false").commit();
        return TabletteInstallee.demarreLanceur().get();
    }

    /** Clicks pIdBouton on pEcran and starts the activity it asked for, as the system does. */
    public static Activity clique(Activity pEcran, int pIdBouton) throws Exception {
        pEcran.findViewById(pIdBouton).performClick();
        ShadowLooper.idleMainLooper();
        return suit(pEcran);
    }

    /** Starts the next activity pEcran asked for (waiting a little for those started from a worker thread). */
    @SuppressWarnings("unchecked")
    public static Activity suit(Activity pEcran) throws Exception {
        Intent lIntent = null;
        for (int i = 0; i < 100 && lIntent == null; i++) {
            lIntent = Shadows.shadowOf(pEcran).getNextStartedActivity();
            if (lIntent == null) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        }
        assertNotNull("aucun écran lancé depuis " + pEcran.getClass().getSimpleName(), lIntent);
        Class<Activity> lClasse = (Class<Activity>) Class.forName(lIntent.getComponent().getClassName());
        Activity lEcran = Robolectric.buildActivity(lClasse, lIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return lEcran;
    }

    /** Home → "Dossier" → "Création", fills the form and saves it; returns the dossier XML. */
    public static File creeDossier(Activity pAccueil, String pNom, String pPrenom) throws Exception {
        Activity lForm = clique(clique(pAccueil, R.id.dossier), R.id.btn_creation_dossier);
        remplit(lForm, R.id.dossier_creation_client_nom, pNom);
        remplit(lForm, R.id.dossier_creation_client_prenom, pPrenom);
        remplit(lForm, R.id.dossier_creation_client_adr1, "3 rue des Lilas");
        remplit(lForm, R.id.dossier_creation_client_cp, "44000");
        remplit(lForm, R.id.dossier_creation_client_ville, "Nantes");
        remplit(lForm, R.id.dossier_creation_client_tel, "0240000000");
        remplit(lForm, R.id.dossier_creation_client_mail, pPrenom.toLowerCase() + "@client.test");
        lForm.findViewById(R.id.valider_dossier).performClick();
        File lXml = xml(pNom + "_" + pPrenom);
        attends(lForm::isFinishing);
        return lXml;
    }

    /**
     * Home → "Suivi de chantier" → the first file of the list, its DROC date picked (key-handover date off):
     * the FAC screen the list opens.
     */
    public static Activity ouvreFAC(Activity pAccueil) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(pAccueil).edit().putBoolean("DATE_REMISE_CLEFS_ACTIVE", false).commit();
        Activity lListe = clique(pAccueil, R.id.suivi_chantier);
        ((ListView) lListe.findViewById(R.id.liste_dossier)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        DatePickerDialog lDroc = (DatePickerDialog) ShadowDialog.getLatestDialog();
        lDroc.getDatePicker().updateDate(2026, 0, 15);
        lDroc.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] lLance = new ShadowActivity.IntentForResult[1];
        attends(() -> (lLance[0] = Shadows.shadowOf(lListe).getNextStartedActivityForResult()) != null
                && lLance[0].requestCode >= 0);
        while (Shadows.shadowOf(lListe).getNextStartedActivity() != null) ; // the screens already followed
        Activity lFac = Robolectric.buildActivity(FacFragment.class, lLance[0].intent).setup().get();
        ShadowLooper.idleMainLooper();
        while (Shadows.shadowOf(lFac).getNextStartedActivity() != null) ; // the quick marking offered on a new FAC
        return lFac;
    }

    public static File xml(String pNomDossier) {
        return new File(com.zenvarix.sevenperso.Constantes.REPERTOIRE_DOSSIER_CLIENT + pNomDossier
                + "/.Caracteristiques_Dossier_" + pNomDossier + ".xml");
    }

    public static void remplit(Activity pEcran, int pId, String pTexte) {
        ((EditText) pEcran.findViewById(pId)).setText(pTexte);
    }

    public interface Condition { boolean vraie() throws Exception; }

    /** Idles the main looper until pCondition holds (background threads and tasks), 10 s at most. */
    public static void attends(Condition pCondition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (pCondition.vraie()) return;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("attente dépassée");
    }
}
