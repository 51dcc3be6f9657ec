/*
 * Exercises the launcher's settings screens under Robolectric by driving real activities and then
 * reading back the shared preferences and the files they write. Each test first calls
 * ouvreParametres, which prepares an installed tablet, opens home and starts the settings menu
 * into mMenu. Most screens are then reached through garde, which clicks a menu button, answers the
 * password dialog and builds whatever activity the menu started. Helpers stand in for the outside
 * world: choisitContact inserts provider rows and feeds back a pick result, choisitFichier answers
 * the file picker dialog, and rendAuMenu hands a screen's result to the menu, after which the
 * preferences export file is checked.
 */
package com.zenvarix.sevenperso.parametre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.angads25.filepicker.view.FilePickerDialog;
import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.TabletteInstallee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The settings screens, reached from the launcher's home menu. Same graphics mode as
 * AccueilTest, so both share one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParametresTest {

    /**
     * Handle returned by TabletteInstallee.prepare; tests seed values through it and assert on it
     * after the screens save.
     */
    private SharedPreferences mPrefs;
    /**
     * Set by ouvreParametres; garde, rendAuMenu and every menu click depend on it, so
     * ouvreParametres must run first in each test.
     */
    private Activity mMenu;

    /** A set-up tablet (with pPwd a password "secret"), home → "Paramètres". */
    private void ouvreParametres(boolean pPwd) throws Exception {
        mPrefs = TabletteInstallee.prepare(true);
        // commit writes synchronously, so the password and flag are stored before the launcher is
        // started.
        if (pPwd) mPrefs.edit().putString("password", "secret").putBoolean("pwd_user", true).commit();
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        lAccueil.findViewById(R.id.parametres).performClick();
        // The home click only records an intent under Robolectric; demarre builds the activity it
        // names.
        mMenu = demarre(shadowOf(lAccueil).getNextStartedActivity());
    }

    /**
     * Robolectric does not launch started activities by itself. This resolves the class from the
     * intent's component name, runs it through setup with that intent, then drains the main looper
     * so posted work is done before the caller inspects the screen.
     */
    private static Activity demarre(Intent pIntent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> lClasse = (Class<Activity>) Class.forName(pIntent.getComponent().getClassName());
        Activity lActivite = Robolectric.buildActivity(lClasse, pIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return lActivite;
    }

    /** Clicks a gated menu button and types pPwd into the password dialog; returns the screen it starts, if any. */
    private Activity garde(int pBouton, String pPwd) throws Exception {
        mMenu.findViewById(pBouton).performClick();
        valideSaisie(pPwd);
        // getNextStartedActivity consumes the recorded intent. Null means no screen was started,
        // as when "faux" is typed against "secret".
        Intent lSuivante = shadowOf(mMenu).getNextStartedActivity();
        return lSuivante == null ? null : demarre(lSuivante);
    }

    private static void valideSaisie(String pTexte) {
        // Takes the latest dialog as an AlertDialog and fills the first EditText found in its
        // decor tree; the cast fails if another kind of dialog was shown last.
        AlertDialog lDialogue = (AlertDialog) ShadowDialog.getLatestDialog();
        champs(lDialogue.getWindow().getDecorView()).get(0).setText(pTexte);
        // Presses the positive button, then idles so the click handling and anything it posts has
        // finished.
        lDialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Returns the screen's result to the menu, as the system does when it finishes. */
    private void rendAuMenu(Activity pEcran) {
        // Checks the screen has actually ended, by finishing or by having set RESULT_OK, before
        // its result is delivered.
        assertTrue(pEcran.isFinishing() || shadowOf(pEcran).getResultCode() == Activity.RESULT_OK);
        Intent lDemande = pEcran.getIntent();
        // Delivers the screen's own launch intent with its result code and data to the menu, which
        // runs the menu's onActivityResult; the export checks after rendAuMenu rely on this step.
        shadowOf(mMenu).receiveResult(lDemande, shadowOf(pEcran).getResultCode(), shadowOf(pEcran).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The picker shows its file list; the user marks pFichier and presses "Select". */
    private static void choisitFichier(File pFichier) {
        // The cast assumes the picker is the last dialog shown; the screen under test opens it,
        // not this helper.
        FilePickerDialog lPicker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(lPicker.isShowing());
        // markFiles selects the path directly, so no folder navigation in the list is needed.
        lPicker.markFiles(Collections.singletonList(pFichier.getAbsolutePath()));
        // Presses the library's own select button, found by its R.id.select.
        lPicker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The contacts app answers the picker with contact pId (name, mail and phone in the provider). */
    private static void choisitContact(Activity pDemandeur, long pId, String pNom, String pMail, String pTel) {
        // Each kind of data is a separate Data row tied together by contact_id; the phone row is
        // added only when pTel is non-null.
        ajouteDonnee(pId, pNom, Email.CONTENT_ITEM_TYPE, pMail);
        if (pTel != null) ajouteDonnee(pId, pNom, Phone.CONTENT_ITEM_TYPE, pTel);
        // The screen must already have asked for a contact with startActivityForResult; the
        // recorded request must be ACTION_PICK.
        Intent lPick = shadowOf(pDemandeur).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, lPick.getAction());
        // The result carries the contact URI with the id appended, for example id 21 gives
        // Contacts.CONTENT_URI plus "/21". The screen resolves it against the rows inserted above.
        shadowOf(pDemandeur).receiveResult(lPick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(pId))));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Uses raw column names: data1 holds the address or number, and data2 the type, where 1 is
     * TYPE_HOME for both Email and Phone.
     */
    private static void ajouteDonnee(long pId, String pNom, String pType, String pValeur) {
        ContentValues lValeurs = new ContentValues();
        lValeurs.put("contact_id", pId);
        lValeurs.put("display_name", pNom);
        lValeurs.put("mimetype", pType);
        lValeurs.put("data1", pValeur);
        lValeurs.put("data2", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, lValeurs);
    }

    /**
     * Returns every EditText in depth-first tree order, which the tests rely on when they index
     * with get(0) and get(1).
     */
    private static List<EditText> champs(View pVue) {
        List<EditText> lChamps = new ArrayList<>();
        collecte(pVue, EditText.class, lChamps);
        return lChamps;
    }

    /**
     * Depth-first walk in which a view is checked before its children, and children are visited in
     * index order, so a matching container comes ahead of its contents.
     */
    private static <T extends View> void collecte(View pVue, Class<T> pType, List<T> pTrouves) {
        if (pType.isInstance(pVue)) pTrouves.add(pType.cast(pVue));
        if (pVue instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) pVue).getChildCount(); i++) collecte(((ViewGroup) pVue).getChildAt(i), pType, pTrouves);
    }

    private static File fichierTelecharge(String pNom) throws Exception {
        // Creates the folder if needed and writes "contenu de " plus the name, so copies of the
        // file can later be compared byte for byte.
        File lFichier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pNom);
        lFichier.getParentFile().mkdirs();
        Files.write(lFichier.toPath(), ("contenu de " + pNom).getBytes());
        return lFichier;
    }

    private static void clique(Activity pEcran, int pId) {
        pEcran.findViewById(pId).performClick();
        // Idling after the click lets handlers, dialogs and started intents settle before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    /** The password gate: no password only offers to set one, a wrong one is refused, the right one opens the screen. */
    @Test
    public void gardeDuMotDePasse_nonDefiniFauxJuste() throws Exception {
        ouvreParametres(false);
        // With no password saved, the gated button shows a proposal dialog instead of the password
        // prompt.
        mMenu.findViewById(R.id.btn_parametre_fac).performClick();
        AlertDialog lProposition = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Le CMI doit renseigner un MOT DE PASSE pour l'application. Voulez-vous le renseigner ?",
                shadowOf(lProposition).getMessage().toString());
        lProposition.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the proposal starts the password screen, not the gated one.
        assertEquals(ParametrePwdActivity.class.getName(), shadowOf(mMenu).getNextStartedActivity().getComponent().getClassName());

        // Stored directly, so the same button now shows the password prompt instead.
        mPrefs.edit().putString("password", "secret").putBoolean("pwd_user", true).commit();
        assertNull(garde(R.id.btn_parametre_fac, "faux"));
        assertEquals("MOT DE PASSE incorrect !", ShadowToast.getTextOfLatestToast());
        // " secret " with spaces is accepted, so the comparison ignores surrounding spaces.
        Activity lEcran = garde(R.id.btn_parametre_fac, " secret ");
        assertEquals("ParametrePointDeControleActivity", lEcran.getClass().getSimpleName());
    }

    /** Firm and user entered, the user picked from contacts, prefs.bin written on return. */
    @Test
    public void identiteCMIEtUtilisateur_enregistreeEtExportee() throws Exception {
        ouvreParametres(true);
        clique(mMenu, R.id.btn_parametre_cmi);
        // This screen is reached through clique and demarre without answering any password dialog,
        // even though a password is set.
        Activity lCMI = demarre(shadowOf(mMenu).getNextStartedActivity());
        ((EditText) lCMI.findViewById(R.id.parametre_cmi_edittext_adresse_entreprise)).setText("3 rue des Tuiles");
        ((EditText) lCMI.findViewById(R.id.parametre_cmi_edittext_cp_entreprise)).setText("67000");
        ((EditText) lCMI.findViewById(R.id.parametre_cmi_edittext_ville_entreprise)).setText("Strasbourg");
        ((EditText) lCMI.findViewById(R.id.parametre_cmi_edittext_tel_entreprise)).setText("0388000000");
        clique(lCMI, R.id.parametre_utilisateur_btn_contact);
        // Contact 21 supplies name, mail and phone; the name fills the user name field at once.
        choisitContact(lCMI, 21, "Paul Martin", "paul@martin.test", "0601020304");
        assertEquals("Paul Martin", ((EditText) lCMI.findViewById(R.id.parametre_utilisateur_edittext_nom)).getText().toString());
        clique(lCMI, R.id.parametre_cmi_enregistrer);
        // The back press makes the screen finish, which satisfies rendAuMenu's check.
        lCMI.onBackPressed();
        rendAuMenu(lCMI);

        assertEquals("Strasbourg", mPrefs.getString("cmi_ville", ""));
        assertEquals("paul@martin.test", mPrefs.getString("utilisateur_mail", ""));
        assertEquals("0601020304", mPrefs.getString("utilisateur_tel", ""));
        // The user's name, with its space turned into an underscore, ends the user folder path.
        assertTrue(Constantes.REPERTOIRE_UTILISATEUR.endsWith("/SevenPerso-Paul_Martin/"));
        assertTrue(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT).isDirectory());
        // The export file is checked only after rendAuMenu, since the return to the menu is what
        // writes it.
        File lExport = new File(Constantes.RESSOURCES_FILE_PREFERENCES);
        assertTrue(lExport.isFile());
        assertEquals("Paul Martin", mPrefs.getString("utilisateur_nom", ""));
    }

    /** The password set, then changed; a wrong old password is refused. */
    @Test
    public void motDePasse_definiPuisChange_ancienFauxRefuse() throws Exception {
        ouvreParametres(false);
        mMenu.findViewById(R.id.btn_parametre_pwd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Activity lPwd = demarre(shadowOf(mMenu).getNextStartedActivity());
        ((EditText) lPwd.findViewById(R.id.renseigner_pwd)).setText("secret");
        ((EditText) lPwd.findViewById(R.id.confirmer_pwd)).setText("secret");
        clique(lPwd, R.id.parametre_pwd_enregistrer);
        // Matching new and confirmation fields finish the screen and store both the password and
        // the pwd_user flag.
        assertTrue(lPwd.isFinishing());
        assertEquals("secret", mPrefs.getString("password", ""));
        assertTrue(mPrefs.getBoolean("pwd_user", false));

        // Once a password exists, the screen also asks for the old one. "faux" must leave the
        // screen open and "secret" must finish it; the old value serves as the assertion message.
        for (String lAncien : new String[]{"faux", "secret"}) {
            clique(mMenu, R.id.btn_parametre_pwd);
            lPwd = demarre(shadowOf(mMenu).getNextStartedActivity());
            ((EditText) lPwd.findViewById(R.id.ancien_pwd)).setText(lAncien);
            ((EditText) lPwd.findViewById(R.id.renseigner_pwd)).setText("nouveau");
            ((EditText) lPwd.findViewById(R.id.confirmer_pwd)).setText("nouveau");
            clique(lPwd, R.id.parametre_pwd_enregistrer);
            assertEquals(lAncien, lAncien.equals("secret"), lPwd.isFinishing());
        }
        // Only the round with the right old password changed it, so the stored value is "nouveau".
        assertEquals("nouveau", mPrefs.getString("password", ""));
    }

    /** A control point with its model document picked and copied to Modeles_De_Document. */
    @Test
    public void pointsDeControle_avecDocumentModele() throws Exception {
        ouvreParametres(true);
        File lPv = fichierTelecharge("pv_reception.pdf");
        Activity lPC = garde(R.id.btn_parametre_fac, "secret");
        // Fields and boxes are found by tree order: the test fills the first two EditTexts and
        // ticks the first CheckBox.
        List<EditText> lChamps = champs(lPC.getWindow().getDecorView());
        lChamps.get(0).setText("Gros oeuvre");
        lChamps.get(1).setText("Dalle coulée");
        List<CheckBox> lCases = new ArrayList<>();
        collecte(lPC.getWindow().getDecorView(), CheckBox.class, lCases);
        // Ticking that box leaves the file picker as the latest dialog, which choisitFichier then
        // answers.
        lCases.get(0).performClick();
        choisitFichier(lPv);
        clique(lPC, R.id.parametre_point_de_controle_enregistrer);

        File lCopie = new File(Constantes.REPERTOIRE_MODELES_DE_DOCUMENT, "pv_reception.pdf");
        assertEquals("contenu de pv_reception.pdf", new String(Files.readAllBytes(lCopie.toPath())));
        // Saved as one string under PC0: the NVER1 tag, then the two texts, true for the ticked
        // box, false, the copy's path and false, joined by ">!<".
        assertEquals("NVER1>!<Gros oeuvre>!<Dalle coulée>!<true>!<false>!<" + lCopie.getPath() + ">!<false", mPrefs.getString("PC0", ""));
        rendAuMenu(lPC);
        // The export is written only once the screen's result reaches the menu.
        assertTrue(new File(Constantes.RESSOURCES_FILE_PREFERENCES).isFile());
    }

    /** A progress stage and recipients picked from contacts (one without a name), saved as NVER1 rows and loaded back. */
    @Test
    public void stadesEtDestinataires_avecContact() throws Exception {
        ouvreParametres(true);
        Activity lSA = garde(R.id.btn_parametre_stade_avancement, "secret");
        List<EditText> lChamps = champs(lSA.getWindow().getDecorView());
        lChamps.get(0).setText("Hors d'eau");
        lChamps.get(1).setText("La toiture est posée.");
        List<Button> lBoutons = new ArrayList<>();
        // Buttons are collected only inside the recipients scroll view; the first one leads to the
        // contact pick.
        collecte(lSA.findViewById(R.id.destinataire_scrollview), Button.class, lBoutons);
        lBoutons.get(0).performClick();
        choisitContact(lSA, 31, "Claire Dubois", "claire@dubois.test", null);
        // a second contact with a mail and no name
        lBoutons.clear();
        collecte(lSA.findViewById(R.id.destinataire_scrollview), Button.class, lBoutons);
        lBoutons.get(2).performClick();
        // An empty display name, so the stored row keeps an empty name field.
        choisitContact(lSA, 32, "", "chantier@maisons.test", null);
        clique(lSA, R.id.parametre_stade_avancement_enregistrer);

        assertEquals("NVER1>!<Hors d'eau>!<La toiture est posée.>!<", mPrefs.getString("SA0", ""));
        // DSA0 holds a row this test never entered, ahead of the two picked contacts at DSA1 and
        // DSA2.
        assertEquals("NVER1>!<Les e-mail du client du dossier>!<Le nom du client du dossier>!<", mPrefs.getString("DSA0", ""));
        assertEquals("NVER1>!<claire@dubois.test>!<Claire Dubois>!<", mPrefs.getString("DSA1", ""));
        assertEquals("NVER1>!<chantier@maisons.test>!<>!<", mPrefs.getString("DSA2", ""));
        // the screen reopened shows the nameless recipient again
        Activity lSA2 = garde(R.id.btn_parametre_stade_avancement, "secret");
        // The scroll view's first child holds one row per recipient. Three rows means the nameless
        // recipient was loaded back, and each row's toString gives its stored string.
        ViewGroup lTable = (ViewGroup) ((ViewGroup) lSA2.findViewById(R.id.destinataire_scrollview)).getChildAt(0);
        assertEquals(3, lTable.getChildCount());
        assertEquals("NVER1>!<chantier@maisons.test>!<>!<", lTable.getChildAt(2).toString());
    }

    /** Gantt family parameters with a new 20-month column; its cells are saved under month 20. */
    @Test
    public void familleGantt_nouvelleColonne() throws Exception {
        ouvreParametres(true);
        // Two control points are seeded, giving the Gantt screen its two rows, one for
        // Terrassement and one for Maçonnerie.
        mPrefs.edit().putString("PC0", "NVER1>!<Terrassement>!<Fouilles>!<false>!<false>!<>!<false")
                .putString("PC1", "NVER1>!<Maçonnerie>!<Murs>!<false>!<false>!<>!<false").commit();
        Activity lGantt = garde(R.id.btn_parametre_planning_gantt, "secret");
        List<Button> lBoutons = new ArrayList<>();
        collecte(lGantt.getWindow().getDecorView(), Button.class, lBoutons);
        // The create-column button is found by its label; its prompt is then answered with the
        // month count "20".
        for (Button lB : lBoutons) if ("Créer colonne".contentEquals(lB.getText())) lB.performClick();
        valideSaisie("20");
        List<android.widget.TableRow> lLignes = new ArrayList<>();
        collecte(lGantt.findViewById(R.id.parametre_famille_gantt_scrollview), android.widget.TableRow.class, lLignes);
        assertEquals(2, lLignes.size());
        for (int i = 0; i < 2; i++) {
            List<EditText> lChamps = champs(lLignes.get(i));
            // The last two fields of each row belong to the new column: the duration is 3 + i,
            // giving 3 and 4, and the transition is 1.
            lChamps.get(lChamps.size() - 2).setText(String.valueOf(3 + i));
            lChamps.get(lChamps.size() - 1).setText("1");
        }
        clique(lGantt, R.id.parametre_famille_gantt_enregistrer);

        // Keys join F_, the family name, the field and the month; Terrassement gets 3, Maçonnerie
        // 3 + 1 = 4.
        assertEquals(3, mPrefs.getInt("F_Terrassement_mDuree_20", -1));
        assertEquals(1, mPrefs.getInt("F_Terrassement_mTransition_20", -1));
        assertEquals(4, mPrefs.getInt("F_Maçonnerie_mDuree_20", -1));
        // Month 18 reads 0 rather than the default -1, so that column is stored as 0 for
        // Maçonnerie.
        assertEquals(0, mPrefs.getInt("F_Maçonnerie_mDuree_18", -1));
    }

    /** Files: CR visite model picked and copied, then back to the default; PDF logo picked. */
    @Test
    public void modeleCRVisiteEtLogo_choisisParLeSelecteur() throws Exception {
        ouvreParametres(true);
        garde(R.id.btn_parametre_CR_visite_type, "secret");
        // Item 1 of the choice list leads to the file picker; item 0 is used below to go back to
        // the default.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        choisitFichier(fichierTelecharge("cr_type.docx"));
        // Only the file name is stored in the preference, while the file itself is copied into the
        // model folder.
        assertEquals("cr_type.docx", mPrefs.getString("CR_VISITE_TYPE", null));
        assertTrue(new File(Constantes.REPERTOIRE_MODELES_DE_DOCUMENT, "cr_type.docx").isFile());
        garde(R.id.btn_parametre_CR_visite_type, "secret");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Going back to the default removes the key rather than storing an empty value.
        assertFalse(mPrefs.contains("CR_VISITE_TYPE"));

        garde(R.id.btn_parametre_votre_logo, "secret");
        choisitFichier(fichierTelecharge("logo.png"));
        // The logo is copied under the fixed name prefs_logo.img whatever the source file is
        // called.
        File lLogo = new File(Constantes.RESSOURCES_DIRECTORY_PREFERENCES, "prefs_logo.img");
        assertEquals("contenu de logo.png", new String(Files.readAllBytes(lLogo.toPath())));
    }

    /** Texts: hello-client text saved; stop-delay contact picked from contacts with its mail texts. */
    @Test
    public void helloClientEtStopperDelai_enregistres() throws Exception {
        ouvreParametres(true);
        Activity lHello = garde(R.id.btn_parametre_hello_client, "secret");
        ((EditText) lHello.findViewById(R.id.texte)).setText("Bonjour, voici votre maison.");
        clique(lHello, R.id.parametre_hello_client_enregistrer);
        assertTrue(lHello.isFinishing());
        assertEquals("Bonjour, voici votre maison.", mPrefs.getString("hello_client", ""));

        Activity lDelai = garde(R.id.btn_parametre_stopper_delai, "secret");
        clique(lDelai, R.id.parametre_stopper_delai_btn_contact);
        // The picked contact's name and mail fill the stop-delay contact; the two body texts are
        // typed after the pick.
        choisitContact(lDelai, 41, "Luc Bureau", "luc@maisons.test", null);
        ((EditText) lDelai.findViewById(R.id.parametre_stopper_delai_edittext_corps_contact_stopper)).setText("Merci de stopper le délai.");
        ((EditText) lDelai.findViewById(R.id.parametre_stopper_delai_edittext_corps_contact_reprendre)).setText("Merci de reprendre le délai.");
        clique(lDelai, R.id.parametre_stopper_delai_enregistrer);
        assertEquals("Luc Bureau", mPrefs.getString("stopper_delai_nom_contact", ""));
        assertEquals("luc@maisons.test", mPrefs.getString("stopper_delai_mail_contact", ""));
        assertEquals("Merci de stopper le délai.", mPrefs.getString("stopper_delai_corps_stopper", ""));
        assertEquals("Merci de reprendre le délai.", mPrefs.getString("stopper_delai_corps_reprendre", ""));
    }

    /** Options: a wrong code refused, a right code enables its option, its removal disables it; the two toggles. */
    @Test
    public void fonctionnaliteParCodeEtBascules() throws Exception {
        ouvreParametres(true);
        // The finally block resets a static flag in Constantes. Static state outlives this test in
        // the shared sandbox and would otherwise leak into other tests.
        try {
            // Two rounds of item 0: a wrong code first, then the real key. Only the second must
            // toast success and set DatePhotos.
            for (String lCode : new String[]{"CodeFaux", Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_CLE}) {
                garde(R.id.btn_parametre_ajouter_supprimer_fonctionnalites, "secret");
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
                valideSaisie(lCode);
            }
            assertEquals("Fonctionnalité ajoutée !", ShadowToast.getTextOfLatestToast());
            assertTrue(mPrefs.getBoolean("DatePhotos", false));
            assertTrue(Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL);
            // A refused code leaves no key of its own in the preferences.
            assertFalse(mPrefs.contains("CodeFaux"));

            garde(R.id.btn_parametre_ajouter_supprimer_fonctionnalites, "secret");
            ShadowAlertDialog lChoix = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
            // While the option is on, item 1 offers its removal, labelled with the option's name.
            assertEquals("Supprimer la fonctionnalité : Nommage des Photo en commençant par la date", lChoix.getItems()[1].toString());
            lChoix.clickOnItem(1);
            assertFalse(mPrefs.contains("DatePhotos"));
            assertFalse(Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL);
        } finally {
            Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL = false;
        }

        garde(R.id.btn_parametre_remise_des_clefs, "secret");
        // Item 0 in each dialog sets DATE_REMISE_CLEFS_ACTIVE to false and
        // PREF_REPORT_SOUS_TRAITANT_ACTIVE to true, as checked below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        garde(R.id.btn_parametre_report_sous_traitant, "secret");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertFalse(mPrefs.getBoolean("DATE_REMISE_CLEFS_ACTIVE", true));
        assertTrue(mPrefs.getBoolean("PREF_REPORT_SOUS_TRAITANT_ACTIVE", false));
    }

    /** The file prefs.bin exported on return from a screen (user fields left out), then imported back over a later change. */
    @Test
    public void preferences_exporteesPuisImportees() throws Exception {
        ouvreParametres(true);
        Activity lHello = garde(R.id.btn_parametre_hello_client, "secret");
        ((EditText) lHello.findViewById(R.id.texte)).setText("Texte exporté");
        clique(lHello, R.id.parametre_hello_client_enregistrer);
        rendAuMenu(lHello);
        File lExport = new File(Constantes.RESSOURCES_FILE_PREFERENCES);
        Map<?, ?> lContenu;
        // The export is a Java-serialised Map, read back with ObjectInputStream.
        try (ObjectInputStream lEntree = new ObjectInputStream(new FileInputStream(lExport))) {
            lContenu = (Map<?, ?>) lEntree.readObject();
        }
        assertEquals("Texte exporté", lContenu.get("hello_client"));
        assertEquals("Maisons Exemple", lContenu.get("cmi_nom"));
        // User fields are left out of the export, so an import does not carry another tablet's
        // user.
        assertFalse(lContenu.containsKey("utilisateur_nom"));
        // A copy under a new name in Downloads is the file the picker offers for import.
        File lCopie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tablette1.bin");
        lCopie.getParentFile().mkdirs();
        Files.copy(lExport.toPath(), lCopie.toPath());

        // Both values are changed after the export so that the import visibly restores them.
        mPrefs.edit().putString("hello_client", "Texte changé").putString("cmi_nom", "Autre").commit();
        clique(mMenu, R.id.btn_parametre_preferences);
        Activity lGestion = demarre(shadowOf(mMenu).getNextStartedActivity());
        clique(lGestion, R.id.btn_importer);
        choisitFichier(lCopie);
        assertEquals("Importation des données réussie.", ShadowToast.getTextOfLatestToast());
        assertEquals("Texte exporté", mPrefs.getString("hello_client", ""));
        assertEquals("Maisons Exemple", mPrefs.getString("cmi_nom", ""));
        // The user name is still the tablet's own user after the import, because the export held
        // no user fields.
        assertEquals(TabletteInstallee.UTILISATEUR, mPrefs.getString("utilisateur_nom", ""));
        assertTrue(mPrefs.getBoolean("utilisateur_renseigne", false));
    }
}
