/*
 * Drives the client-file list screen and its site follow-up entry under Robolectric, and checks
 * what the list reads from each file's XML and what it writes back. Each scenario sets up a tablet
 * and its files with the shared Parcours steps. It then writes XML values straight through
 * FichierXml to put a file in a given state before the list opens. Dialogs are driven by taking
 * the latest one shown and pressing its buttons. The FAC that the list starts from a worker thread
 * is found by polling. The static date rules of DossierPourListeDossierBO are also checked on
 * their own with fixed dates.
 */
package com.zenvarix.sevenperso.dossier.liste_dossier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.dossier.DossierClientCharger;
import com.zenvarix.sevenperso.dossier.Parcours;
import com.zenvarix.sevenperso.fac.fac.FacFragment;
import com.zenvarix.sevenperso.objet_metier.ActionCorrective;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierPourListeDossierBO;
import com.zenvarix.sevenperso.pdf.ProducteursPdfTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the same sandbox as the other tests
public class ListeDossierTest {

    /**
     * Constantes.POLYGONE_BOOL is a static flag that one test turns on, so it is reset after each
     * test; otherwise later tests in the same JVM would run in that mode.
     */
    @After
    public void remetLesOptions() {
        Constantes.POLYGONE_BOOL = false;
    }

    /** Both files listed with their counts, progress and dates; one edited and saved, the late warning follows; its DROC date then cleared. */
    @Test
    public void listeEtModification() throws Exception {
        // Both files below are made through the creation form, so their XML is exactly what the
        // form writes, with no dates yet.
        Activity lAccueil = Parcours.accueil();
        File lXml = Parcours.creeDossier(lAccueil, "Martin", "Paul");
        Parcours.creeDossier(lAccueil, "Durand", "Anne");
        // as the site follow-up leaves it: DROC 15/01/2026 (+4 months), keys handed over on 20/09/2026
        FichierXml lF = new FichierXml(lXml.getPath());
        // Written straight into the XML with no estimated date, so the edit path has to compute
        // that date from the DROC, as the checks after the save show.
        lF.majDonnee(lF, "client_date_DROC", "15/01/2026");
        lF.majDonnee(lF, "date_reel", "20/09/2026");
        // Home, then "Dossier", then the loading button: the list opens with both files and asks
        // for no date, unlike the "Suivi de chantier" entry.
        Activity lListe = Parcours.clique(Parcours.clique(lAccueil, R.id.dossier), R.id.btn_chargement_dossier);
        ListView lVue = lListe.findViewById(R.id.liste_dossier);
        assertEquals(2, lVue.getAdapter().getCount());
        // ligne joins six fields, each followed by " | ", so an empty warning ends the text with
        // "|  | ". A file with no DROC shows "Indéfinie" as its delivery date.
        assertEquals("Durand_Anne | Ville : Nantes | Nombre de Fiche d'écart en cours : 0 | Etat d'avancement du chantier : "
                + "Chantier non démarré | Date de livraison : Indéfinie |  | ", ligne(lVue, 0));

        // Row 1 is the file given dates above. The list starts DossierClientCharger for it, and
        // Parcours.suit builds that screen.
        ouvre(lListe, 1);
        Activity lForm = Parcours.suit(lListe);
        assertTrue(lForm instanceof DossierClientCharger);
        Parcours.remplit(lForm, R.id.dossier_creation_client_ville, "Rezé");
        // Saving recomputes the dates. DROC 15/01/2026 plus four months gives 15/05/2026. That is
        // before the real date 20/09/2026, so the warning is stored as "true".
        lForm.findViewById(R.id.valider_dossier).performClick();
        Parcours.attends(lForm::isFinishing);
        assertEquals("Rezé", lF.litFichier("client_ville", "dossier"));
        assertEquals("15/05/2026", lF.litFichier("date_estimee", "dossier"));
        assertEquals("true", lF.litFichier("avertissement", "dossier"));

        ((ListeDossierActivity) lListe).init();
        // init() rebuilds the adapter from the files on disk, so this row now shows the new city,
        // the real date as delivery date and the warning text.
        assertEquals("Martin_Paul | Ville : Rezé | Nombre de Fiche d'écart en cours : 0 | Etat d'avancement du chantier : "
                + "Chantier non démarré | Date de livraison : 20/09/2026 | Attention. Votre Date de Livraison est "
                + "supérieure au délai contractuel ! | ", ligne(lVue, 1));

        // the DROC date cleared with "Date indéfinie" and saved
        ouvre(lListe, 1);
        lForm = Parcours.suit(lListe);
        // The "Date indéfinie" button replaces the DROC in the form, and the saved XML then holds
        // the literal "Indéfinie". That is the value the date rules pass through as no date.
        lForm.findViewById(R.id.dossier_creation_btn_date_indefinie).performClick();
        lForm.findViewById(R.id.valider_dossier).performClick();
        Parcours.attends(lForm::isFinishing);
        assertEquals("Indéfinie", lF.litFichier("client_date_DROC", "dossier"));
    }

    /** DROC and key-handover dates asked and written, the FAC opens; its RESULT_OK rebuilds the PDFs, one SAV PDF per company among them. */
    @Test
    public void suiviChantier_datesFACEtPDF() throws Exception {
        Activity lAccueil = Parcours.accueil();
        File lXml = Parcours.creeDossier(lAccueil, "Martin", "Paul");
        FichierXml lF = new FichierXml(lXml.getPath());
        // Reset to a fixed time so the check below can tell that the follow-up wrote a fresh
        // modification time.
        lF.majDonnee(lF, "heure_modif", "00:00:00");
        Activity lListe = Parcours.clique(lAccueil, R.id.suivi_chantier);
        ouvre(lListe, 0);
        // The key-handover date is left active here, so the list shows two pickers in turn. Months
        // are zero-based: 0 is January, and the 8 below is September.
        choisitDate(2026, 0, 15);
        choisitDate(2026, 8, 20);
        // The FAC is started for a result from a worker thread, so it is polled for rather than
        // read at once.
        ShadowActivity.IntentForResult lFac = attendsEcran(lListe);
        assertEquals(FacFragment.class.getName(), lFac.intent.getComponent().getClassName());
        assertEquals("Martin_Paul", lFac.intent.getStringExtra("nom_dossier"));
        assertEquals("15/01/2026", lF.litFichier("client_date_DROC", "dossier"));
        // 15/01/2026 plus four months gives 15/05/2026, written as soon as the DROC is picked.
        assertEquals("15/05/2026", lF.litFichier("date_estimee", "dossier"));
        assertEquals("20/09/2026", lF.litFichier("date_reel", "dossier"));
        assertEquals("true", lF.litFichier("avertissement", "dossier"));
        assertTrue(!"00:00:00".equals(lF.litFichier("heure_modif", "dossier")));

        // a CR SAV "En cours" left by the FAC, as CrSavActivity writes it, with two companies' actions
        ProducteursPdfTest.ecritFiche("Martin_Paul", Constantes.NOM_REPERTOIRE_CR_SAV, Constantes.RACINE_NOM_REPERTOIRE_CR_SAV + "1", "1", "Garage et cuisine",
                new ActionCorrective("Tirer la ligne du garage", "Elec Bodin", "20/03/2026", "false", "", ""),
                new ActionCorrective("Changer le siphon", "Plomberie Rhône", "22/03/2026", "false", "", ""));

        // RESULT_OK is delivered as if the FAC had closed. The list then rebuilds the planning,
        // deviation-sheet and SAV summary PDFs in the background, and the wait ends once all three
        // files are non-empty.
        Shadows.shadowOf(lListe).receiveResult(lFac.intent, Activity.RESULT_OK, null);
        Parcours.attends(() -> new File(Constantes.CHEMIN_COMPLET_FICHIER_PDF_PLANNING_LIVRAISON).length() > 0
                && new File(Constantes.CHEMIN_COMPLET_FICHIER_PDF_TOUTES_FICHES_ECART).length() > 0
                && new File(Constantes.CHEMIN_COMPLET_FICHIER_PDF_TOUS_SAV).length() > 0);
        // and one SAV PDF per company, holding its own actions only
        ProducteursPdfTest.attendTaches();
        // Each company gets its own SAV PDF named after it. This one must hold the file name and
        // its own action, and the next assertion prints its text if the other company's action
        // leaked in.
        String lElec = ProducteursPdfTest.contient(Constantes.REPERTOIRE_SAV_PAR_SOUS_TRAITANT + "SAV_Elec Bodin.pdf", "Martin_Paul", "Tirer la ligne du garage");
        assertFalse(lElec, lElec.contains("Changer le siphon"));
        ProducteursPdfTest.contient(Constantes.REPERTOIRE_SAV_PAR_SOUS_TRAITANT + "SAV_Plomberie Rhône.pdf", "Changer le siphon");
    }

    /** A stopped site is resumed: mail intent, delivery date pushed back by the days stopped; then again with no estimated date. */
    @Test
    public void repriseChantierStoppe() throws Exception {
        Activity lAccueil = Parcours.accueil();
        // The recipient and body of the resumption mail. The mail intent checked below carries
        // exactly these values.
        PreferenceManager.getDefaultSharedPreferences(lAccueil).edit()
                .putString("stopper_delai_mail_contact", "conducteur@maisons.test")
                .putString("stopper_delai_corps_reprendre", "Le chantier reprend.").commit();
        File lXml = Parcours.creeDossier(lAccueil, "Martin", "Paul");
        FichierXml lF = new FichierXml(lXml.getPath());
        lF.majDonnee(lF, "client_date_DROC", "15/01/2026");
        lF.majDonnee(lF, "date_estimee", "15/05/2026");
        // With a stop date in the file, opening it from the list first asks what to do with the
        // stopped site, before any date picker appears.
        lF.majDonnee(lF, "client_date_stoppe_delai", "01/03/2026");
        lF.majDonnee(lF, "client_decompte_delai", "5");
        Activity lListe = Parcours.clique(lAccueil, R.id.suivi_chantier);
        ouvre(lListe, 0);
        // Item 1 of that choice dialog is the resumption, which then asks for the resumption date.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // Resumed on 11/03/2026, ten days after the stop on 01/03/2026. The estimated date moves
        // from 15/05/2026 to 25/05/2026 and the stopped-days counter from 5 to 15.
        choisitDate(2026, 2, 11);
        Intent lMail = Shadows.shadowOf(lListe).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, lMail.getAction());
        assertEquals("Le chantier reprend.", lMail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("conducteur@maisons.test", lMail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("25/05/2026", lF.litFichier("date_estimee", "dossier"));
        // "N" marks the site as no longer stopped.
        assertEquals("N", lF.litFichier("client_date_stoppe_delai", "dossier"));
        assertEquals("15", lF.litFichier("client_decompte_delai", "dossier"));
        // After the resumption, the usual DROC picker follows.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        // stopped again, with an empty estimated date (stored as its tag name, read back as ""): it stays empty, flag and counter are written
        lF.majDonnee(lF, "date_estimee", "date_estimee");
        // Stopped from 01/04/2026 and resumed on 06/04/2026 below, so five more days take the
        // counter from 15 to 20. The empty estimated date is not shifted.
        lF.majDonnee(lF, "client_date_stoppe_delai", "01/04/2026");
        ouvre(lListe, 0);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        choisitDate(2026, 3, 6);
        assertEquals("", lF.litFichier("date_estimee", "dossier"));
        assertEquals("N", lF.litFichier("client_date_stoppe_delai", "dossier"));
        assertEquals("20", lF.litFichier("client_decompte_delai", "dossier"));
    }

    /**
     * DROC asked without the key-handover date, in Polygone mode: the packed delay 43 counts as 4 months,
     * the warning compares estimated with real, the modification time is written, then the FAC opens.
     */
    @Test
    public void drocSansRemiseDesClefs_delaiPolygoneEtAvertissement() throws Exception {
        Activity lAccueil = Parcours.accueil();
        // With the key-handover date off, only the DROC is asked, and the real date is derived
        // from it.
        PreferenceManager.getDefaultSharedPreferences(lAccueil).edit().putBoolean("DATE_REMISE_CLEFS_ACTIVE", false).commit();
        File lXml = Parcours.creeDossier(lAccueil, "Martin", "Paul");
        FichierXml lF = new FichierXml(lXml.getPath());
        lF.majDonnee(lF, "client_delai_contractuel", "43");
        lF.majDonnee(lF, "heure_modif", "00:00:00");
        // Set after the file is made and before the list opens; the @After method resets it.
        Constantes.POLYGONE_BOOL = true;
        Activity lListe = Parcours.clique(lAccueil, R.id.suivi_chantier);
        ouvre(lListe, 0);
        choisitDate(2026, 0, 15);
        assertEquals(FacFragment.class.getName(), attendsEcran(lListe).intent.getComponent().getClassName());
        // 15/01/2026 plus four months gives 15/05/2026, and the real date is the 1st of that
        // month, 01/05/2026. The estimated date is not before the real one, so the warning is
        // "false".
        assertEquals("15/05/2026", lF.litFichier("date_estimee", "dossier"));
        assertEquals("01/05/2026", lF.litFichier("date_reel", "dossier"));
        assertEquals("false", lF.litFichier("avertissement", "dossier"));
        assertTrue(!"00:00:00".equals(lF.litFichier("heure_modif", "dossier")));
    }

    /** The date rules: estimated = DROC + n months (day clamped), real = 1st of that month, late when estimated < real. */
    @Test
    public void reglesDesDates() {
        // February 2026 has no 31st, so 31/01/2026 plus one month falls back to the 28th.
        assertEquals("28/02/2026", DossierPourListeDossierBO.calculDateEstimee("31/01/2026", 1));
        // March 2026 plus 18 months is September 2027, and the real date takes day 1 instead of
        // the DROC's 15th.
        assertEquals("01/09/2027", DossierPourListeDossierBO.calculDateReelle("15/03/2026", 18));
        // "Indéfinie" comes back unchanged instead of being parsed as a date.
        assertEquals("Indéfinie", DossierPourListeDossierBO.calculDateEstimee("Indéfinie", 4));
        assertEquals("true", DossierPourListeDossierBO.dateEstimeeAvantDateReelle("15/05/2026", "20/09/2026"));
        assertEquals("false", DossierPourListeDossierBO.dateEstimeeAvantDateReelle("20/09/2026", "15/05/2026"));
        // Equal dates are not late, because the comparison is strict.
        assertEquals("false", DossierPourListeDossierBO.dateEstimeeAvantDateReelle("15/05/2026", "15/05/2026"));
        // An undefined or empty date on either side gives "false", so a file without dates shows
        // no warning.
        assertEquals("false", DossierPourListeDossierBO.dateEstimeeAvantDateReelle("Indéfinie", "20/09/2026"));
        assertEquals("false", DossierPourListeDossierBO.dateEstimeeAvantDateReelle("15/05/2026", ""));
    }

    /** The folder check, with a file holding empty values listed: a folder without its XML and stray files (one named after the file, without extension) each raise a dialog, as does a stray file in a lower-case signatures folder of a CR Visite; a missing Photos_AC is made. */
    @Test
    public void verificationDesDossiers() throws Exception {
        Activity lAccueil = Parcours.accueil();
        File lXml = Parcours.creeDossier(lAccueil, "Martin", "Paul");
        File lPhotos = new File(lXml.getParentFile(), "Photos_AC");
        // The check run when the list opens must recreate this folder; the assertion after opening
        // proves it.
        assertTrue(lPhotos.delete());
        assertTrue(new File(lXml.getParentFile(), "notes.txt").createNewFile());
        // This file is named like the client file but has no extension, and it is still reported
        // as stray.
        assertTrue(new File(lXml.getParentFile(), "Martin_Paul_plan").createNewFile());
        File lSignatures = new File(lXml.getParentFile(), "CR_Visite/CR_Visite_1/signatures");
        assertTrue(lSignatures.mkdirs());
        assertTrue(new File(lSignatures, "note.txt").createNewFile());
        // A folder with no characteristics XML. It raises a dialog and is not counted among the
        // listed files.
        assertTrue(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + "Vide_Dossier").mkdirs());
        // a file saved with DossierBO's defaults: its estimated date, names and address are empty elements
        DossierBO lParDefaut = new DossierBO();
        // Only the name and price are set, so the other values are written as empty elements, and
        // the list must still show this file.
        lParDefaut.mNomDossier = "Durand_Anne";
        lParDefaut.mPrixDeLaMaison = "150000";
        Constantes.creeDossierEtSousDossiers(Constantes.REPERTOIRE_DOSSIER_CLIENT + "Durand_Anne/");
        lParDefaut.ecritXml(lAccueil);
        Activity lListe = Parcours.clique(Parcours.clique(lAccueil, R.id.dossier), R.id.btn_chargement_dossier);
        // Two rows: the form-made file and the default one. The folder without XML is left out.
        assertEquals(2, ((ListView) lListe.findViewById(R.id.liste_dossier)).getAdapter().getCount());
        assertTrue(lPhotos.isDirectory());
        StringBuilder lMessages = new StringBuilder();
        // Every AlertDialog shown since the test began is gathered, because each check opens its
        // own dialog and only the last one would be the latest.
        for (android.app.Dialog lD : ShadowDialog.getShownDialogs()) {
            if (lD instanceof AlertDialog) lMessages.append(Shadows.shadowOf((AlertDialog) lD).getMessage()).append('\n');
        }
        assertTrue(lMessages.toString().contains(".Caracteristiques_Dossier_Vide_Dossier.xml n'est pas présent"));
        assertTrue(lMessages.toString().contains("Le fichier notes.txt ne devrait pas se trouver"));
        assertTrue(lMessages.toString().contains("Le fichier Martin_Paul_plan ne devrait pas se trouver"));
        // The message puts the folder path right after "répertoire" and ends with "/.", so the
        // expected text is built the same way.
        assertTrue(lMessages.toString().contains("note.txt ne devrait pas se trouver dans le répertoire" + lSignatures + "/."));
    }

    /**
     * Builds the row with the adapter's getView and no recycled view, then reads its six text
     * fields in display order.
     */
    static String ligne(ListView pListe, int pPosition) {
        android.view.View lLigne = pListe.getAdapter().getView(pPosition, null, pListe);
        StringBuilder lTexte = new StringBuilder();
        for (int lId : new int[]{R.id.nom_client, R.id.ville, R.id.ecart, R.id.avancement, R.id.date, R.id.avertissement}) {
            lTexte.append(((TextView) lLigne.findViewById(lId)).getText()).append(" | ");
        }
        return lTexte.toString();
    }

    static void ouvre(Activity pListe, int pPosition) {
        ListView lVue = pListe.findViewById(R.id.liste_dossier);
        // No row view is passed; both position and id are pPosition.
        lVue.performItemClick(null, pPosition, pPosition);
        // Idling the main looper lets the dialogs and activity starts posted by the click happen
        // before the caller looks for them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The latest dialog must be a DatePickerDialog, or the cast fails. pMois is zero-based as in
     * DatePicker, so (2026, 0, 15) means 15 January 2026.
     */
    static void choisitDate(int pAnnee, int pMois, int pJour) {
        DatePickerDialog lDialogue = (DatePickerDialog) ShadowDialog.getLatestDialog();
        lDialogue.getDatePicker().updateDate(pAnnee, pMois, pJour);
        lDialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next activity pEcran starts for a result (the list starts the FAC from a worker thread). */
    static ShadowActivity.IntentForResult attendsEcran(Activity pEcran) throws Exception {
        // A one-element array, because the lambda cannot assign a local; it stores the entry it
        // finds here for the return.
        ShadowActivity.IntentForResult[] lLance = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next entry off the shadow's list. Entries with a negative request
        // code were started without asking for a result, so they are passed over.
        Parcours.attends(() -> (lLance[0] = Shadows.shadowOf(pEcran).getNextStartedActivityForResult()) != null
                && lLance[0].requestCode >= 0);
        return lLance[0];
    }
}
