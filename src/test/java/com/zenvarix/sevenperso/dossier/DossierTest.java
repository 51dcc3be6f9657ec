/*
 * Robolectric tests for the client-file creation form and the FAC's client summary, driven through
 * the Parcours helpers that open the home screen, click, fill fields and wait. Results are checked
 * by reading the written XML back with FichierXml, listing the created subfolders, reading the
 * latest dialog or toast, inspecting the contacts insert intent, and comparing the summary text.
 * The Polygone test turns an option on through the preferences; remetLesOptions puts the static
 * flag Constantes.POLYGONE_BOOL back to false after each test.
 */
package com.zenvarix.sevenperso.dossier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.TextView;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the same sandbox as the other tests
public class DossierTest {

    @After
    public void remetLesOptions() {
        // A static field is not reset when activities are rebuilt, so without this the Polygone
        // option would leak into later tests.
        Constantes.POLYGONE_BOOL = false;
    }

    /** A client file created from the form gives its XML and its subfolders; with a family that comes back, the form closes. */
    @Test
    public void creationDossier_xmlEtSousDossiers() throws Exception {
        // The form is filled and saved by Parcours.creeDossier, and the values are read back from
        // the "dossier" element of the returned XML.
        File lXml = Parcours.creeDossier(Parcours.accueil(), "Martin", "Paul");
        FichierXml lF = new FichierXml(lXml.getPath());
        assertEquals("Martin", lF.litFichier("client_nom", "dossier"));
        assertEquals("paul@client.test", lF.litFichier("client_mail", "dossier"));
        // No DROC date was entered, so the file holds "Indéfinie"; the contractual delay is stored
        // as "4".
        assertEquals("Indéfinie", lF.litFichier("client_date_DROC", "dossier"));
        assertEquals("4", lF.litFichier("client_delai_contractuel", "dossier"));
        // containsAll is used, so other entries in the client folder do not fail the test.
        assertTrue(Arrays.asList(lXml.getParentFile().list()).containsAll(Arrays.asList("Fiche_Auto_Controle",
                "Documents_A_Completer", "Documents_A_Visualiser", "CR_Visite", "CR_Avancement", "CR_SAV",
                "Fiches_Ecart", "Photos_AC")));

        // a family of key points that comes back after another: the form says so and closes
        Activity lAccueil = Parcours.accueil();
        // Adding the PC2 entry makes the form close as soon as it opens. It is finishing right
        // after start, with a toast about family names.
        PreferenceManager.getDefaultSharedPreferences(lAccueil).edit()
                .putString("PC2", "NVER1>!<Fondations>!<Dalle>!<false>!<false>!<>!<false").commit();
        Activity lForm = Parcours.clique(Parcours.clique(lAccueil, R.id.dossier), R.id.btn_creation_dossier);
        assertTrue(lForm.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Pour choisir le délai contractuel le nom des familles doit être unique !"));
    }

    /** Polygone option: assistant and design office picked from the contacts, the packed delay saved. */
    @Test
    public void creationDossierPolygone_contactsChoisis() throws Exception {
        // The Polygone key turns the option on, and the family's duration and transition keys
        // carry the suffix 123. The saved contractual delay is checked to be "123".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constantes.POLYGONE_CLE, true).putBoolean("F_Fondations_mCocherSiAfficher", true)
                .putInt("F_Fondations_mDuree_123", 30).putInt("F_Fondations_mTransition_123", 0).commit();
        Activity lAccueil = Parcours.accueil();
        // Organization data rows, so the picker resolves each id to its name.
        contact(lAccueil, 11, "Claire Assistante");
        contact(lAccueil, 12, "BET Structures");
        Activity lForm = Parcours.clique(Parcours.clique(lAccueil, R.id.dossier), R.id.btn_creation_dossier);
        choisitContact(lForm, R.id.dossier_creation_btn_assistante, 11);
        choisitContact(lForm, R.id.dossier_creation_btn_bureau_etude, 12);
        // The location-accession choice is what stores est_ccmi as "false".
        lForm.findViewById(R.id.dossier_creation_btn_rb_location_accession).performClick();
        for (int lId : new int[]{R.id.dossier_creation_client_nom, R.id.dossier_creation_client_prenom,
                R.id.dossier_creation_client_adr1, R.id.dossier_creation_client_cp, R.id.dossier_creation_client_ville,
                R.id.dossier_creation_client_tel}) {
            // The first-name field gets one value and every other field another, so the client
            // folder is named name_firstname, as read below.
            Parcours.remplit(lForm, lId, lId == R.id.dossier_creation_client_prenom ? "Luc" : "Bernard");
        }
        lForm.findViewById(R.id.valider_dossier).performClick();
        // Closing the form after validation is awaited rather than checked at once.
        Parcours.attends(lForm::isFinishing);
        FichierXml lF = new FichierXml(Parcours.xml("Bernard_Luc").getPath());
        assertEquals("Claire Assistante", lF.litFichier("assistante", "dossier"));
        assertEquals("BET Structures", lF.litFichier("bureau_etude", "dossier"));
        assertEquals("false", lF.litFichier("est_ccmi", "dossier"));
        assertEquals("123", lF.litFichier("client_delai_contractuel", "dossier"));
    }

    /** An empty mandatory field is refused: a warning, and no file written. */
    @Test
    public void champObligatoireVide_refuse() throws Exception {
        Activity lForm = Parcours.clique(Parcours.clique(Parcours.accueil(), R.id.dossier), R.id.btn_creation_dossier);
        Parcours.remplit(lForm, R.id.dossier_creation_client_nom, "Martin");
        Parcours.remplit(lForm, R.id.dossier_creation_client_prenom, "Paul");
        lForm.findViewById(R.id.valider_dossier).performClick();
        // The refusal dialog is only shown once the looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals("Tous les champs non facultatifs doivent être renseignés !",
                Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertFalse(lForm.isFinishing());
        // The refusal leaves the form open and writes no XML for that client.
        assertFalse(Parcours.xml("Martin_Paul").exists());
    }

    /** The export to the contacts sends an insert intent with the client's name, mails and phones. */
    @Test
    public void exportContact() throws Exception {
        Activity lForm = Parcours.clique(Parcours.clique(Parcours.accueil(), R.id.dossier), R.id.btn_creation_dossier);
        Parcours.remplit(lForm, R.id.dossier_creation_client_nom, "Martin");
        Parcours.remplit(lForm, R.id.dossier_creation_client_mail, "paul@client.test");
        Parcours.remplit(lForm, R.id.dossier_creation_client_mail1, "paul@travail.test");
        Parcours.remplit(lForm, R.id.dossier_creation_client_tel, "0240000000");
        Parcours.remplit(lForm, R.id.dossier_creation_client_tel1, "0611111111");
        Parcours.remplit(lForm, R.id.dossier_creation_client_tel2, "0622222222");
        lForm.findViewById(R.id.dossier_creation_btn_export_contact).performClick();
        // The export starts a plain activity, not one for result, so the next started intent is
        // read directly.
        Intent lInsert = Shadows.shadowOf(lForm).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, lInsert.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, lInsert.getType());
        assertEquals("Martin", lInsert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The mail and phone extras are CharSequence values, converted with toString before
        // comparing.
        assertEquals("paul@client.test", lInsert.getCharSequenceExtra(ContactsContract.Intents.Insert.EMAIL).toString());
        assertEquals("paul@travail.test", lInsert.getCharSequenceExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL).toString());
        assertEquals("0240000000", lInsert.getCharSequenceExtra(ContactsContract.Intents.Insert.PHONE).toString());
        assertEquals("0611111111", lInsert.getCharSequenceExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE).toString());
        assertEquals("0622222222", lInsert.getCharSequenceExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE).toString());
    }

    /** The FAC menu's "Info client" shows the client's summary. */
    @Test
    public void resumeClient() throws Exception {
        Activity lAccueil = Parcours.accueil();
        Parcours.creeDossier(lAccueil, "Martin", "Paul");
        // The client file is created first, then the FAC is opened and its info-client button
        // pressed.
        Activity lInfo = Parcours.clique(Parcours.ouvreFAC(lAccueil), R.id.btn_fac_info_client);
        assertEquals("VISUALISATION DES INFO CLIENT : Martin_Paul", ((TextView) lInfo.findViewById(R.id.info_client_vue_titre)).getText().toString());
        // The summary must match exactly, including the blank slots between slashes for the empty
        // second and third phones, the empty second mail and the missing price.
        assertEquals("Paul Martin\n3 rue des Lilas \n44000 Nantes\n0240000000 /  /  / \npaul@client.test / \n"
                + "DROC : 15/01/2026\nDélai Contrat : 4 mois\nPrix de la maison non renseigné.",
                ((TextView) lInfo.findViewById(R.id.info_client_resume)).getText().toString());
    }

    /**
     * Inserts an Organization data row whose data1 is the name, so picking contact pId gives that
     * name.
     */
    private static void contact(Activity pEcran, long pId, String pNom) {
        ContentValues lValeurs = new ContentValues();
        lValeurs.put("contact_id", pId);
        lValeurs.put("display_name", pNom);
        lValeurs.put("mimetype", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        lValeurs.put("data1", pNom);
        pEcran.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, lValeurs);
    }

    /** Clicks the button, then answers the contact picker with the contact pId, as the contacts app does. */
    private static void choisitContact(Activity pForm, int pIdBouton, long pId) {
        pForm.findViewById(pIdBouton).performClick();
        // The pick is read as a plain started activity, then answered with the Contacts content
        // URI plus pId.
        Intent lPick = Shadows.shadowOf(pForm).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, lPick.getAction());
        Shadows.shadowOf(pForm).receiveResult(lPick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(pId))));
        // A non-empty button label shows that the picked contact's name reached the button.
        assertTrue(((Button) pForm.findViewById(pIdBouton)).getText().length() > 0);
    }
}
