/*
 * End-to-end Robolectric tests that drive each report screen (visit, subcontractor visit, SAV,
 * progress) from the client file's FAC screen through its list, its form, saving and the mail
 * question. Each test then checks the files written under the client folder, the mail intent's
 * recipients and attachment, and the text pulled from the generated PDF. Every test starts with
 * ouvreFac, which writes the client XML and a two-family FAC, then walks launcher, file list and
 * FAC. clique presses a view and drains the main looper; suivante builds, through demarre, the
 * activity whose intent the current one just started. The contacts, camera and gallery pickers are
 * answered by sending results back through the shadow activity. The helpers rely on Robolectric's
 * queue of started intents and on its latest dialog, so each action's intent or dialog must be
 * consumed before the next action.
 */
package com.zenvarix.sevenperso.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.TabletteInstallee;
import com.zenvarix.sevenperso.cr.cr_avancement.CRAvancementActivity;
import com.zenvarix.sevenperso.cr.cr_visite.CRVisiteActivity;
import com.zenvarix.sevenperso.cr.cr_visite_sous_traitant.CRVisiteSousTraitantActivity;
import com.zenvarix.sevenperso.cr.cr_visite_sous_traitant.TableRowSousTraitant;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Date;

// Same sandbox as the other test classes (NATIVE graphics).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompteRenduTest {

    /**
     * Folder name of the client file: ouvreFac stores it as mNomDossier, and every expected path
     * is REPERTOIRE_DOSSIER_CLIENT + DOSSIER + a report subfolder.
     */
    static final String DOSSIER = "Durand_Paul";

    /** Two CR visite, a new version, the grid lists them, opens a PDF, mails one. */
    @Test
    public void crVisite_creeListeOuvreEnvoieEtVersion() throws Exception {
        Activity lFac = ouvreFac();
        // Contact ids 1 and 2 must match the ids passed to choisitContact below, because the
        // picker result URI is built from the id.
        contact(1, "Marie Archi", "marie@archi.test");
        contact(2, "Luc Bureau", "luc@be.test");
        clique(lFac, R.id.btn_fac_cr_visite);
        Activity lListe = suivante(lFac);
        clique(lListe, R.id.btn_cr_visite_menu_nouveau_CR);
        Activity lCr = suivante(lListe);
        ((EditText) lCr.findViewById(R.id.cr_visite_avancement)).setText("Hors d'eau");
        ((CheckBox) lCr.findViewById(R.id.cr_visite_cb_mail_client)).setChecked(true);
        // Row 0 of the other-mail container gets contact 1. Only after the add-mail click does row
        // 1 exist, and it then gets contact 2, so the order of these three calls matters.
        choisitContact(lCr, R.id.cr_visite_layout_mail_autre, 0, 1);
        clique(lCr, R.id.cr_visite_btn_ajoute_mail);
        choisitContact(lCr, R.id.cr_visite_layout_mail_autre, 1, 2);
        // photographie keeps exactly one camera shot, which is why the Photos folder is expected
        // to hold one file.
        photographie(lCr, R.id.cr_visite_btn_photo);
        clique(lCr, R.id.cr_visite_enregistrer);
        // The positive answer sends the mail. The expected order is the client's mail (the ticked
        // client box) followed by the two chosen contacts in row order.
        Intent lMail = repond(lCr, DialogInterface.BUTTON_POSITIVE);
        // No report of this kind exists yet, so the first one takes number 1 and the folder
        // CR_Visite_1.
        File lRep = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/CR_Visite/CR_Visite_1/");
        assertEquals(1, new File(lRep, "Photos").list().length);
        // The description XML is a hidden file, with a leading dot, named after the folder and the
        // report number.
        assertTrue(new File(lRep, "." + DOSSIER + "_CR_Visite_1.xml").exists());
        assertEquals(Arrays.asList("paul@client.test", "marie@archi.test", "luc@be.test"), Arrays.asList(lMail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        String lPdf = ((Uri) lMail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        // The attachment must lie inside the report's folder and exist on disk; the path is passed
        // as the failure message.
        assertTrue(lPdf, lPdf.startsWith(lRep.getPath()) && new File(lPdf).exists());
        // texte extracts the text of every page, so the progress text typed into the form must
        // show up in the PDF.
        assertTrue(texte(lPdf).contains("Hors"));

        // A second report from the same list, saved with the negative answer so nothing is mailed;
        // the grid will then hold two entries.
        clique(lListe, R.id.btn_cr_visite_menu_nouveau_CR);
        Activity lCr2 = suivante(lListe);
        clique(lCr2, R.id.cr_visite_enregistrer);
        repond(lCr2, DialogInterface.BUTTON_NEGATIVE);

        // Starting the list again from its own intent rebuilds the grid from the folders now on
        // disk.
        Activity lGrille = demarre(lListe.getIntent());
        GridView lGrid = lGrille.findViewById(R.id.grid_cr_visite);
        assertEquals(2, lGrid.getAdapter().getCount());
        // The suffix " - 1" picks report 1's cell rather than report 2's.
        int lPos = position(lGrid, " - 1");
        // Choice 1 of the cell's dialog views the PDF: a VIEW intent on the same file as the first
        // mail's attachment.
        ouvreItem(lGrid, lPos, 1);
        Intent lVue = shadowOf(lGrille).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lVue.getAction());
        assertEquals(lPdf, lVue.getData().getPath());
        // Choice 0 opens a list of the saved recipients. Three entries are expected, matching the
        // three recipients of the first save.
        ouvreItem(lGrid, lPos, 0);
        AlertDialog lChoix = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, lChoix.getListView().getCount());
        // Ticking items 0 and 2 keeps the client and the second contact, so the new mail goes to
        // two of the three.
        lChoix.getListView().performItemClick(null, 0, 0);
        lChoix.getListView().performItemClick(null, 2, 2);
        lChoix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent lMail2 = shadowOf(lGrille).getNextStartedActivity();
        assertEquals(Arrays.asList("paul@client.test", "luc@be.test"), Arrays.asList(lMail2.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(lPdf, ((Uri) lMail2.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Choice 2 starts a new version of report 1, prefilled from its XML. Saving it creates the
        // CR_Visite_1.1 folder next to CR_Visite_1.
        ouvreItem(lGrid, lPos, 2);
        Activity lVersion = suivante(lGrille);
        assertEquals("Hors d'eau", ((EditText) lVersion.findViewById(R.id.cr_visite_avancement)).getText().toString());
        clique(lVersion, R.id.cr_visite_enregistrer);
        repond(lVersion, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(lRep.getParent(), "CR_Visite_1.1/." + DOSSIER + "_CR_Visite_1.1.xml").exists());
    }

    /** A CR sous-traitant from the FAC's families with a photo, mailed to the ticked row, a new version, mailed from its grid. */
    @Test
    public void crSousTraitant_creeEnvoieVersionEtEnvoieDepuisLaGrille() throws Exception {
        Activity lFac = ouvreFac();
        contact(3, "Maçons Réunis", "macons@st.test");
        contact(4, "Bois Frères", "bois@st.test");
        clique(lFac, R.id.btn_fac_cr_visite);
        Activity lListe = suivante(lFac);
        clique(lListe, R.id.btn_cr_visite_menu_nouveau_CR_sous_traitant);
        Activity lCr = suivante(lListe);
        // The rows sit in the first child of the scroll view. With this two-family FAC the table
        // has three rows, and unticking the mail box of row 1 leaves the masonry subcontractor as
        // the only recipient.
        ViewGroup lTable = (ViewGroup) ((ViewGroup) lCr.findViewById(R.id.cr_visite_sous_traitant_scrollview)).getChildAt(0);
        assertEquals(3, lTable.getChildCount());
        ((TableRowSousTraitant) lTable.getChildAt(1)).mCBEnvoyerMail.setChecked(false);
        photographie(lCr, R.id.cr_visite_sous_traitant_btn_photo);
        clique(lCr, R.id.cr_visite_sous_traitant_enregistrer);
        // Saving posts the mail question from another thread, so the test waits for a new dialog
        // before repond presses its button.
        attendsDialogue();
        Intent lMail = repond(lCr, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("macons@st.test"), Arrays.asList(lMail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        String lPdf = ((Uri) lMail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        File lRep = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/CR_Visite/CR_Visite_Sous_Traitant_1/");
        assertTrue(lPdf, lPdf.startsWith(lRep.getPath()));
        assertEquals(1, new File(lRep, "Photos").list().length);
        String lTexte = texte(lPdf);
        // The PDF must name the family and contain the fragment "1 sur "; the whole text is the
        // failure message.
        assertTrue(lTexte, lTexte.contains("Maçonnerie") && lTexte.contains("1 sur "));

        Activity lGrille = demarre(lListe.getIntent());
        GridView lGrid = lGrille.findViewById(R.id.grid_cr_visite_sous_traitant);
        // Only report 1 exists, so the grid has a single cell at position 0.
        assertEquals(1, lGrid.getAdapter().getCount());
        // Choice 2 on that cell starts a new version. Its save also shows the dialog from a
        // thread, hence the second wait.
        ouvreItem(lGrid, 0, 2);
        Activity lVersion = suivante(lGrille);
        clique(lVersion, R.id.cr_visite_sous_traitant_enregistrer);
        attendsDialogue();
        repond(lVersion, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(lRep.getParent(), "CR_Visite_Sous_Traitant_1.1/." + DOSSIER + "_CR_Visite_Sous_Traitant_1.1.xml").exists());

        // The grid is rebuilt so that it lists version 1.1 beside report 1.
        lGrille = demarre(lListe.getIntent());
        lGrid = lGrille.findViewById(R.id.grid_cr_visite_sous_traitant);
        // Mailing from version 1.1 offers one recipient, the single row left ticked when the
        // report was first saved.
        ouvreItem(lGrid, position(lGrid, "1.1"), 0);
        AlertDialog lChoix = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, lChoix.getListView().getCount());
        lChoix.getListView().performItemClick(null, 0, 0);
        lChoix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent lMail2 = shadowOf(lGrille).getNextStartedActivity();
        assertEquals(Arrays.asList("macons@st.test"), Arrays.asList(lMail2.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    /**
     * A CR SAV with two corrective actions, a camera photo and
     * two photos picked from Photos_AC, saved and mailed; a second new CR takes the next number;
     * modified from its grid, where completing the blank row adds a new one; a PDF that cannot
     * be written is reported on saving.
     */
    @Test
    public void crSav_creeAvecPhotosEnvoieNumeroSuivantEtModifie() throws Exception {
        Activity lFac = ouvreFac();
        contact(5, "Plomberie Dupont", "plomberie@st.test");
        contact(6, "Joints Martin", "joints@st.test");
        // Three images are placed in the client's Photos_AC folder before the SAV screen opens, so
        // the gallery has something to offer.
        File lPhotosAC = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Photos_AC/");
        ecritImage(new File(lPhotosAC, "a.jpg"));
        ecritImage(new File(lPhotosAC, "b.jpg"));
        ecritImage(new File(lPhotosAC, "c.jpg"));
        clique(lFac, R.id.btn_fac_cr_sav);
        Activity lListe = suivante(lFac);
        clique(lListe, R.id.btn_cr_sav_menu_nouveau_CR);
        Activity lSav = suivante(lListe);
        ((EditText) lSav.findViewById(R.id.cr_sav_description)).setText("Fuite sous l'évier");
        // Filling a corrective-action row appends a blank row, so two filled rows leave three
        // children in the layout.
        remplitAction(lSav, 0, "Changer le siphon", 5);
        remplitAction(lSav, 1, "Reprendre le joint", 6);
        assertEquals(3, ((ViewGroup) lSav.findViewById(R.id.cr_sav_layout_action)).getChildCount());
        photographie(lSav, R.id.cr_sav_btn_prendre_photo);
        // Joining photos starts a gallery activity for result. It is built from that intent, and
        // its thumbnail grid is found by a depth-first search.
        clique(lSav, R.id.cr_sav_btn_joindre_photo);
        ShadowActivity.IntentForResult lVersGalerie = shadowOf(lSav).getNextStartedActivityForResult();
        Activity lGalerie = demarre(lVersGalerie.intent);
        GridView lMiniatures = trouve(lGalerie.getWindow().getDecorView(), GridView.class);
        // Picking thumbnails 0 and 2 selects two of the three images. With the camera shot, this
        // gives the three files expected in Photos_CR_SAV.
        lMiniatures.performItemClick(null, 0, 0);
        lMiniatures.performItemClick(null, 2, 2);
        ((ViewGroup) lMiniatures.getParent()).getChildAt(1).performClick(); // "Valider"
        assertTrue(lGalerie.isFinishing());
        // The gallery's result code and intent are passed back to the SAV screen, as the system
        // would do on return.
        shadowOf(lSav).receiveResult(lVersGalerie.intent, shadowOf(lGalerie).getResultCode(), shadowOf(lGalerie).getResultIntent());
        ShadowLooper.idleMainLooper();
        clique(lSav, R.id.cr_sav_enregistrer);
        Intent lMail = repond(lSav, DialogInterface.BUTTON_POSITIVE);
        // Only the set of recipients is checked, so both sides are sorted first; the two addresses
        // are the owners chosen for the two actions.
        String[] lA = lMail.getStringArrayExtra(Intent.EXTRA_EMAIL);
        Arrays.sort(lA);
        assertEquals(Arrays.asList("joints@st.test", "plomberie@st.test"), Arrays.asList(lA));
        File lRep = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/CR_SAV/CR_SAV_1/");
        assertEquals(3, new File(lRep, "Photos_CR_SAV").list().length);
        String lPdf = ((Uri) lMail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        // Unlike the visit report's path, which is only checked as a prefix, the SAV PDF has an
        // exact expected name: folder name, then _CR_SAV_1.pdf inside CR_SAV_1.
        assertEquals(new File(lRep, DOSSIER + "_CR_SAV_1.pdf").getPath(), lPdf);
        String lTexte = texte(lPdf);
        assertTrue(lTexte, lTexte.contains("Changer le siphon") && lTexte.contains("Reprendre le joint"));

        // A second new report is opened and never saved. Its title shows number 2 and its
        // description is empty, so nothing from report 1 carries over.
        clique(lListe, R.id.btn_cr_sav_menu_nouveau_CR);
        Activity lSav2 = suivante(lListe);
        assertEquals("CR SAV N° 2", ((TextView) lSav2.findViewById(R.id.cr_sav_titre)).getText().toString());
        assertEquals("", ((EditText) lSav2.findViewById(R.id.cr_sav_description)).getText().toString());

        Activity lGrille = demarre(lListe.getIntent());
        GridView lGrid = lGrille.findViewById(R.id.grid_cr_sav);
        // On report 1's cell, choice 1 opens it for modification, prefilled with its description.
        ouvreItem(lGrid, position(lGrid, "_1"), 1);
        Activity lModif = suivante(lGrille);
        assertEquals("Fuite sous l'évier", ((EditText) lModif.findViewById(R.id.cr_sav_description)).getText().toString());
        // Row 2 is the blank row left after the first save. Filling it appends another blank row,
        // so the count goes from three to four.
        remplitAction(lModif, 2, "Contrôler la pression", 5);
        assertEquals(4, ((ViewGroup) lModif.findViewById(R.id.cr_sav_layout_action)).getChildCount());
        clique(lModif, R.id.cr_sav_enregistrer);
        repond(lModif, DialogInterface.BUTTON_NEGATIVE);
        // The modification rewrites the PDF at the same path, so the file read through lPdf now
        // holds the new action.
        assertTrue(texte(lPdf).contains("Contrôler la pression"));

        // A new CR whose PDF cannot be written (a folder holds its name): saving says so.
        clique(lListe, R.id.btn_cr_sav_menu_nouveau_CR);
        // Report 2 was never saved, so this new report again takes number 2. That is why the
        // blocking folder below is named CR_SAV_2.
        Activity lSav3 = suivante(lListe);
        remplitAction(lSav3, 0, "Purger le radiateur", 5);
        // A directory created at the PDF's own path makes writing the PDF fail.
        new File(lRep.getParent(), "CR_SAV_2/" + DOSSIER + "_CR_SAV_2.pdf").mkdirs();
        clique(lSav3, R.id.cr_sav_enregistrer);
        // The failure is shown as a toast that names the exception class.
        assertTrue(ShadowToast.showedToast("Problème - IllegalStateException - Fiche Ecart  : Enregistrement fichier pdf"));
    }

    /** A CR avancement on a stage from the settings, with a photo; PDF, grid, mail to the stage's recipients. */
    @Test
    public void crAvancement_creeSurUnStadeListeEtEnvoie() throws Exception {
        // The stage and recipient entries below are written after the FAC is open; they are read
        // when the progress form starts.
        Activity lFac = ouvreFac();
        // The stages and their recipients as the settings screen stores them.
        android.preference.PreferenceManager.getDefaultSharedPreferences(lFac).edit()
                .putString("SA0", "NVER1>!<Fondations>!<Fondations coulées>!<")
                .putString("SA1", "NVER1>!<Hors d'eau hors d'air>!<Toiture et menuiseries>!<")
                .putString("DSA0", "NVER1>!<Les e-mail du client du dossier>!<Client>!<")
                .putString("DSA1", "NVER1>!<credit@banque.test>!<Banque>!<").commit();
        // The progress list and form are reached the same way as the visit ones, through the FAC
        // button and then the list's new-report button.
        clique(lFac, R.id.btn_fac_cr_avancement);
        Activity lListe = suivante(lFac);
        clique(lListe, R.id.btn_cr_avancement_menu_nouveau_CR);
        Activity lCr = suivante(lListe);
        ((android.widget.Spinner) lCr.findViewById(R.id.cr_avancement_stade)).setSelection(1);
        ((CheckBox) lCr.findViewById(R.id.cr_avancement_accord)).setChecked(true);
        ((EditText) lCr.findViewById(R.id.cr_avancement_remarques)).setText("RAS");
        photographie(lCr, R.id.cr_avancement_btn_photo);
        clique(lCr, R.id.cr_avancement_enregistrer);
        // Stage 1 is selected, and the two recipient entries give the client's own mail and then
        // the second address, in that order.
        Intent lMail = repond(lCr, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("paul@client.test", "credit@banque.test"), Arrays.asList(lMail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        File lRep = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/CR_Avancement/CR_Avancement_1/");
        String lPdf = ((Uri) lMail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        // The PDF is written straight into CR_Avancement_1.
        assertEquals(lRep.getPath(), new File(lPdf).getParent());
        // The sorted listing must be exactly the PDF and the Photos folder, with no hidden XML as
        // in visit reports. The PDF name starts with the folder name, so it sorts before "Photos".
        String[] lContenu = lRep.list();
        Arrays.sort(lContenu);
        assertEquals(Arrays.asList(new File(lPdf).getName(), "Photos"), Arrays.asList(lContenu));
        assertEquals(1, new File(lRep, "Photos").list().length);
        assertTrue(texte(lPdf).contains("Hors d'eau"));

        Activity lGrille = demarre(lListe.getIntent());
        // This grid uses the grid_cr_visite id.
        GridView lGrid = lGrille.findViewById(R.id.grid_cr_visite);
        assertEquals(1, lGrid.getAdapter().getCount());
        // On this grid a plain tap, with no choice dialog, views the PDF straight away.
        lGrid.performItemClick(null, 0, 0);
        Intent lVue = shadowOf(lGrille).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lVue.getAction());
        assertEquals(lPdf, lVue.getData().getPath());
    }

    /**
     * Report numbering and versions over the folder filters: a new CR takes the largest number
     * plus one, other kinds of folder and plain files aside; a new version of "3" follows the
     * largest "3.k" as a number and never takes "30" for a version of "3".
     */
    @Test
    public void numerotation_nouveauCrEtNouvelleVersion() throws Exception {
        Activity lFac = ouvreFac();
        File lVisite = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/CR_Visite/");
        // Each id gets both a visit folder and a subcontractor folder: 3, 30, and the versions 3.9
        // and 3.10 of report 3.
        for (String lId : new String[]{"3", "30", "3.9", "3.10"}) {
            new File(lVisite, "CR_Visite_" + lId).mkdirs();
            new File(lVisite, "CR_Visite_Sous_Traitant_" + lId).mkdirs();
        }
        // A report 1 that exists only as a subcontractor folder and has no versions.
        new File(lVisite, "CR_Visite_Sous_Traitant_1").mkdirs();
        // A plain file, not a folder. Numbering must skip it, or the next visit number would
        // follow 99.
        new File(lVisite, "CR_Visite_99").createNewFile();
        File lAvancement = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/CR_Avancement/");
        new File(lAvancement, "CR_Avancement_2").mkdirs();
        // Progress folders 2 and 10, where a text comparison and a numeric one disagree on which
        // is largest.
        new File(lAvancement, "CR_Avancement_10").mkdirs();

        clique(lFac, R.id.btn_fac_cr_visite);
        Activity lListe = suivante(lFac);
        clique(lListe, R.id.btn_cr_visite_menu_nouveau_CR);
        CRVisiteActivity lCr = (CRVisiteActivity) suivante(lListe);
        // The largest whole number among the visit folders is 30, so a new report takes 31.
        assertEquals("31", lCr.mIdCR);
        // The versions of 3 are compared as numbers: 10 beats 9, so the next is 3.11. Asking from
        // "3.9" still gives 3.11, and folder 30 is not read as a version of 3.
        assertEquals("3.11", lCr.calculeNouveauNumeroDossierDepuisUnAncien("3.9"));
        clique(lListe, R.id.btn_cr_visite_menu_nouveau_CR_sous_traitant);
        CRVisiteSousTraitantActivity lSt = (CRVisiteSousTraitantActivity) suivante(lListe);
        assertEquals("31", lSt.mIdCR);
        // Starting from the base "3" gives the same result as starting from one of its versions.
        assertEquals("3.11", lSt.calculeNouveauNumeroDossierDepuisUnAncien("3"));
        // Report 1 has no version yet, so its first version is 1.1.
        assertEquals("1.1", lSt.calculeNouveauNumeroDossierDepuisUnAncien("1"));

        clique(lFac, R.id.btn_fac_cr_avancement);
        Activity lListeAv = suivante(lFac);
        clique(lListeAv, R.id.btn_cr_avancement_menu_nouveau_CR);
        // Compared as numbers, 10 beats 2, so the new progress report takes 11.
        assertEquals("11", ((CRAvancementActivity) suivante(lListeAv)).mIdCR);
    }

    // ---------------------------------------------------------------- helpers

    /** The client file as the client-file form writes it, a FAC of two families, then launcher → list → FAC. */
    static Activity ouvreFac() throws Exception {
        // The tablet setup is prepared, and the DATE_REMISE_CLEFS_ACTIVE option is switched off
        // before the launcher starts.
        TabletteInstallee.prepare(true).edit().putBoolean("DATE_REMISE_CLEFS_ACTIVE", false).commit();
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        DossierBO lDossier = new DossierBO();
        lDossier.mNomClient = "Durand";
        lDossier.mPrenom = "Paul";
        lDossier.mAdresse1 = "3 rue des Lilas";
        lDossier.mCodePostal = "67000";
        lDossier.mVille = "Strasbourg";
        lDossier.mTelephone = "0388000000";
        lDossier.mMail = "paul@client.test";
        lDossier.mDateDROC = new Date();
        lDossier.mPrixDeLaMaison = "200000";
        lDossier.mDateEstimee = "01/12/2027";
        lDossier.setDelaiContractuelAvecNoOdreEventuellement(12);
        lDossier.mNomDossier = DOSSIER;
        // The client folder and its subfolders must exist before the client XML and the FAC file
        // are written into them.
        Constantes.creeDossierEtSousDossiers(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/");
        lDossier.ecritXml(lAccueil);
        // The FAC path format takes the folder name twice, once for the directory and once for the
        // file name.
        try (FileWriter lW = new FileWriter(String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, DOSSIER, DOSSIER))) {
            lW.write("<?xml version='1.0' encoding='UTF-8' ?><FAC>"
                    + travaux("Maçonnerie", "Fondations", "Maçons Réunis", "macons@st.test")
                    + travaux("Charpente", "Pose charpente", "Bois Frères", "bois@st.test") + "</FAC>");
        }
        clique(lAccueil, R.id.suivi_chantier);
        Activity lListe = suivante(lAccueil);
        ListView lVue = lListe.findViewById(R.id.liste_dossier);
        // The first row of the file list is tapped. The FAC is started later, so the loop drains
        // the looper and polls for the started intent up to 100 times, 50 ms apart.
        lVue.performItemClick(lVue.getAdapter().getView(0, null, lVue), 0, 0);
        Intent lFac = null;
        for (int i = 0; i < 100 && lFac == null; i++) {
            ShadowLooper.idleMainLooper();
            lFac = shadowOf(lListe).getNextStartedActivity();
            if (lFac == null) Thread.sleep(50);
        }
        return demarre(lFac);
    }

    /**
     * Builds one FAC travaux element with single-quoted attributes. The arguments are concatenated
     * as they are, so none may contain a single quote.
     */
    private static String travaux(String pFamille, String pPc, String pSt, String pMail) {
        return "<travaux famille='" + pFamille + "' pc='" + pPc + "' code_pc='0' actif='true' sous_traitant='" + pSt
                + "' st_email='" + pMail + "' st_modifiable='true' fiche='x' commentaire='' ok='true' noOk='false'"
                + " noControl='false' sans_objet='false' num_ecart='' etat_ecart='' date='01/02/2026' heure='10:00'"
                + " latitude='noSignal' longitude='noSignal' a_photo='false' necessite_photo='false'"
                + " necessite_signature='false' document_signature='' anachronisme='false' gantt_famille_liee='DROC'"
                + " gantt_duree_theo='0' gantt_duree_prev='0' gantt_transition='0' origine='' />";
    }

    /**
     * Inserts an email data row into the contacts provider under contact id pId, so a picker
     * result built from that id finds this name and mail.
     */
    static void contact(long pId, String pNom, String pMail) {
        ContentValues lV = new ContentValues();
        lV.put("contact_id", pId);
        lV.put("display_name", pNom);
        lV.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        lV.put("data1", pMail);
        lV.put("data2", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, lV);
    }

    /** Presses the contact button of row pLigne in pConteneur and answers as the contact picker. */
    static void choisitContact(Activity pActivite, int pConteneur, int pLigne, long pId) {
        // trouve takes the first ImageButton found depth-first in the row.
        trouve(((ViewGroup) pActivite.findViewById(pConteneur)).getChildAt(pLigne), ImageButton.class).performClick();
        repondContact(pActivite, pId);
    }

    static void repondContact(Activity pActivite, long pId) {
        // The press must have started a pick for result; the answer is the Contacts content URI
        // with pId appended.
        ShadowActivity.IntentForResult lPick = shadowOf(pActivite).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, lPick.intent.getAction());
        shadowOf(pActivite).receiveResult(lPick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(pId))));
        ShadowLooper.idleMainLooper();
    }

    /** Presses pBouton, writes the photo where the camera is told to, then cancels the next shot. */
    static void photographie(Activity pActivite, int pBouton) throws Exception {
        clique(pActivite, pBouton);
        ShadowActivity.IntentForResult lCamera = shadowOf(pActivite).getNextStartedActivityForResult();
        // The camera intent's EXTRA_OUTPUT says where to write, and a real JPEG is written there
        // before the result comes back.
        ecritImage(new File(((Uri) lCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(pActivite).receiveResult(lCamera.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        // After a successful shot the screen asks for another one. Cancelling it ends the
        // sequence, leaving exactly one photo.
        ShadowActivity.IntentForResult lEncore = shadowOf(pActivite).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lEncore.intent.getAction());
        shadowOf(pActivite).receiveResult(lEncore.intent, Activity.RESULT_CANCELED, null);
    }

    static void ecritImage(File pFichier) throws Exception {
        pFichier.getParentFile().mkdirs();
        try (FileOutputStream lSortie = new FileOutputStream(pFichier)) {
            // A 40×30 ARGB bitmap compressed as JPEG at quality 90 gives a small valid image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lSortie);
        }
    }

    /** Answers the latest dialog (the mail question) and returns the mail intent sent, if any. */
    static Intent repond(Activity pActivite, int pBouton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(pBouton).performClick();
        // The looper is drained so the click's posted work runs. When the answer sends no mail, no
        // intent is started and null comes back.
        ShadowLooper.idleMainLooper();
        return shadowOf(pActivite).getNextStartedActivity();
    }

    /** Position of the cell whose shown PDF name ends with pFin. */
    static int position(GridView pGrille, String pFin) {
        for (int i = 0; i < pGrille.getAdapter().getCount(); i++) {
            // The adapter builds a fresh view for each position, and its text field is compared
            // with the suffix.
            if (((TextView) pGrille.getAdapter().getView(i, null, pGrille).findViewById(R.id.text)).getText().toString().endsWith(pFin)) return i;
        }
        // Fails with the suffix as message when no cell matches.
        throw new AssertionError(pFin);
    }

    /** Taps cell pPosition of the grid, then item pChoix of its dialog. */
    static void ouvreItem(GridView pGrille, int pPosition, int pChoix) {
        // The position is passed as both the item position and its id.
        pGrille.performItemClick(null, pPosition, pPosition);
        ShadowLooper.idleMainLooper();
        // The dialog only appears after the looper has run, so the tap on item pChoix comes after
        // the drain.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(pChoix);
        ShadowLooper.idleMainLooper();
    }

    static String texte(String pPdf) throws Exception {
        PdfReader lLecteur = new PdfReader(pPdf);
        StringBuilder lTexte = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs from 1 up to and including the page
        // count.
        for (int i = 1; i <= lLecteur.getNumberOfPages(); i++) lTexte.append(new PdfTextExtractor(lLecteur).getTextFromPage(i));
        return lTexte.toString();
    }

    /** Fills corrective-action row pLigne: its text, "Qui" from the contact picker, "Pour le" from the date picker. */
    static void remplitAction(Activity pSav, int pLigne, String pAction, long pContact) {
        ViewGroup lLigne = (ViewGroup) ((ViewGroup) pSav.findViewById(R.id.cr_sav_layout_action)).getChildAt(pLigne);
        trouve(lLigne, EditText.class).setText(pAction);
        // The row's first child holds the "Qui" button at index 1 and the "Pour le" button at
        // index 2.
        ViewGroup lPremiere = (ViewGroup) lLigne.getChildAt(0);
        lPremiere.getChildAt(1).performClick();
        repondContact(pSav, pContact);
        lPremiere.getChildAt(2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the dialog a save thread asks the main thread to show. */
    static void attendsDialogue() throws InterruptedException {
        // The current dialog is kept so that any newer one can be detected. The loop waits at most
        // 200 steps of 50 ms, draining the looper each time.
        android.app.Dialog lAvant = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == lAvant; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the save thread never made a new dialog appear.
        assertTrue(ShadowDialog.getLatestDialog() != lAvant);
    }

    static void clique(Activity pActivite, int pId) {
        pActivite.findViewById(pId).performClick();
        // Draining the looper after the click lets any posted startActivity or dialog take effect.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity pActivite has just started, as the system does. */
    static Activity suivante(Activity pActivite) {
        // Drains the looper first, so that a start posted by the previous action has been
        // recorded.
        ShadowLooper.idleMainLooper();
        Intent lIntent = shadowOf(pActivite).getNextStartedActivity();
        assertNotNull("aucune activité démarrée par " + pActivite, lIntent);
        return demarre(lIntent);
    }

    @SuppressWarnings("unchecked")
    static Activity demarre(Intent pIntent) {
        try {
            // The activity class is loaded from the intent's component name, so the intent must be
            // explicit. setup() takes the activity through create, start and resume.
            Class<Activity> lClasse = (Class<Activity>) Class.forName(pIntent.getComponent().getClassName());
            Activity lActivite = Robolectric.buildActivity(lClasse, pIntent).setup().get();
            ShadowLooper.idleMainLooper();
            return lActivite;
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked exception, so callers need no throws clause for
            // it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search that returns pVue itself if it matches, otherwise the first matching
     * descendant, or null when there is none.
     */
    static <T> T trouve(android.view.View pVue, Class<T> pClasse) {
        if (pClasse.isInstance(pVue)) return pClasse.cast(pVue);
        if (pVue instanceof android.view.ViewGroup) {
            android.view.ViewGroup lG = (android.view.ViewGroup) pVue;
            for (int i = 0; i < lG.getChildCount(); i++) {
                T lT = trouve(lG.getChildAt(i), pClasse);
                if (lT != null) return lT;
            }
        }
        return null;
    }
}
