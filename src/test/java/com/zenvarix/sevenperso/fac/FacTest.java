/*
 * Drives the FAC screens end to end under Robolectric. A client file is made through its form,
 * opened from the site follow-up list and given its quick marking; each test then works one
 * feature and checks the XML, PDF, mail and file results. Robolectric never launches the next
 * screen by itself: the helpers take the started intent off the shadow, build the target activity
 * from it, and hand results back with receiveResult. Several screens start activities or write
 * files from worker threads, so attend polls every 50 ms for up to 15 s. Tests share static state,
 * such as Constantes flags and FacVue.mFAC, and the files left on storage.
 */
package com.zenvarix.sevenperso.fac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TableLayout;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.TabletteInstallee;
import com.zenvarix.sevenperso.cr.acces_cr_sav.CrSavFragment;
import com.zenvarix.sevenperso.cr.cr_sav.CrSavActivity;
import com.zenvarix.sevenperso.dossier.DossierClientNew;
import com.zenvarix.sevenperso.dossier.liste_dossier.ListeDossierActivity;
import com.zenvarix.sevenperso.fac.fac.FacFragment;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.fac.LigneFAC;
import com.zenvarix.sevenperso.fac.gantt.DelaiFamilleActivity;
import com.zenvarix.sevenperso.fac.gantt.GestionPlanningGanttActivity;
import com.zenvarix.sevenperso.fac.gantt.LigneFamille;
import com.zenvarix.sevenperso.fac.gantt.LigneFamilleGantt;
import com.zenvarix.sevenperso.fac.marquage_rapide.LigneMarquageRapide;
import com.zenvarix.sevenperso.fac.marquage_rapide.MarquageRapideSansObjetSousTraitantActivity;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.ReunionChantierActivity;
import com.zenvarix.sevenperso.objet_metier.StatutDeFamilleDePC;
import com.zenvarix.sevenperso.pdf.ProducteursPdfTest;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.TableRowFamilleReunionChantier;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.registre_journal.RegistreJournalActivity;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.registre_journal.TableRowRegistreJournal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import org.robolectric.shadows.ShadowLooper;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

// NATIVE graphics: the photos are real bitmaps, decoded for the galleries and the PDFs
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacTest {

    /**
     * The folder name of the default file built by creeDossier; many of the paths below are
     * derived from it.
     */
    static final String DOSSIER = "Martin_Paul";

    /**
     * These Constantes flags are static, and some tests turn them on directly or through
     * preferences, so all four are cleared after each test.
     */
    @After
    public void remetLesOptions() {
        Constantes.POLYGONE_BOOL = false;
        Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL = false;
        Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL = false;
        Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL = false;
    }

    /** A new FAC from three families, quick marking, marking, save, XML and PDF, reopened; another with a family that comes back closes. */
    @Test
    public void nouvelleFac_marquageRapide_enregistree_rouverte() throws Exception {
        // preparePC gives five points in three families. ouvreFac makes the file if needed and
        // opens its FAC, which starts the quick marking that marquageRapide handles.
        FacFragment lFac = ouvreFac(preparePC());
        marquageRapide(lFac);
        // The FAC's hidden XML, its name starting with a dot, in the file's Fiche_Auto_Controle
        // folder beside the PDF given by pdfFac.
        File lXml = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Fiche_Auto_Controle/." + DOSSIER + "_FAC.xml");
        File lPdf = pdfFac();
        String lTexteXml = lire(lXml);
        // The subcontractor picked in the quick marking is already in the XML, because the quick
        // marking makes the FAC save itself.
        assertTrue(lTexteXml, lTexteXml.contains("Terrassements Dupont"));

        // The last family was marked SO in the quick marking, so its only point is stored with
        // sans_objet="true". The (?s) flag lets .* match across line breaks.
        assertTrue(lTexteXml, lTexteXml.contains("pc=\"Pose charpente\" code_pc=\"\"") && lTexteXml.matches("(?s).*pc=\"Pose charpente\".*sans_objet=\"true\".*"));

        // The anachronism rule, C/NV/SO/NC, sub-contractor asked, date and GPS stamped
        List<LigneFAC> lLignes = trouve(lFac.getWindow().getDecorView(), LigneFAC.class);
        // One row per point of preparePC, in order: Implantation, Fouilles, Fondations, Elévation,
        // Pose charpente.
        assertEquals(5, lLignes.size());
        // Ticking Elévation while the earlier points are empty is refused: the box stays unchecked
        // and a toast explains why.
        lLignes.get(3).getCb_conforme().performClick();
        assertFalse(lLignes.get(3).getCb_conforme().isChecked());
        assertEquals("Vous devez d'abord renseigner les points de contrôle précédents", ShadowToast.getTextOfLatestToast());
        lLignes.get(0).getCb_conforme().performClick();
        assertTrue(lLignes.get(0).getCb_conforme().isChecked());
        // The location fix simulated in ouvreFac is available, so the GPS label reads "OK".
        assertEquals("OK", lLignes.get(0).getTv_gps().getText().toString());
        // Fouilles needs a photo: the camera's part is played, then cancelled on its second call
        lLignes.get(1).getCb_non_vu().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first call writes a JPEG and answers RESULT_OK. The second answers RESULT_CANCELED
        // and writes nothing.
        prendLaPhoto(lFac, true);
        prendLaPhoto(lFac, false);
        lLignes.get(2).getCb_sans_objet().performClick();
        // Fondations has just been set SO. Ticking Elévation as conforming now asks for a
        // subcontractor first, and the box stays unchecked until one is given.
        lLignes.get(3).getCb_conforme().performClick();
        AlertDialog lDemandeST = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(lLignes.get(3).getCb_conforme().isChecked());
        lDemandeST.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Contact 11 is inserted with a work e-mail and handed back to the pick that the dialog
        // started.
        choisitContact(lFac, 11, "Maçonnerie Weber");
        // The company also shows on the Fondations row, the other point of the Maçonnerie family.
        assertEquals("Maçonnerie Weber", lLignes.get(2).getBtn_contact().getText().toString());
        lLignes.get(3).getCb_non_conforme().performClick();
        // NC starts the deviation sheet for a result, with request code 3.
        ShadowActivity.IntentForResult lDemandeFE = lanceePar(lFac, FicheEcartActivity.class);
        assertEquals(3, lDemandeFE.requestCode);
        Robolectric.buildActivity(FicheEcartActivity.class, lDemandeFE.intent).setup().get().onBackPressed();
        // The sheet is left with back and answers RESULT_CANCELED, which takes the NC tick back.
        shadowOf(lFac).receiveResult(lDemandeFE.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lLignes.get(3).getCb_non_conforme().isChecked());

        // The explicit save keeps the FAC open; XML, PDF and the photo go to the client file
        long lAvant = lPdf.lastModified();
        // The PDF's time is moved 10 s back so that any rewrite gives a later time. The wait
        // compares against that moved value: a time T set to T-10000 is passed once the file is
        // written again.
        lPdf.setLastModified(lAvant - 10_000);
        lFac.findViewById(R.id.valider_dossier).performClick();
        attend(() -> { ShadowLooper.idleMainLooper(); return lPdf.lastModified() > lAvant - 10_000 ? lPdf : null; });
        // Unlike back, this save leaves the activity open.
        assertFalse(lFac.isFinishing());
        lTexteXml = lire(lXml);
        // The attribute order in the XML is checked too: Implantation conforming with the
        // simulated latitude, then Fouilles not seen with its photo flag.
        assertTrue(lTexteXml, lTexteXml.matches("(?s).*pc=\"Implantation\".*ok=\"true\".*latitude=\"48.58\".*pc=\"Fouilles\".*noControl=\"true\".*a_photo=\"true\".*"));
        // Exactly one non-empty photo, because the cancelled camera call left no content.
        assertEquals(1, new File(lXml.getParentFile(), "Photos").listFiles(f -> f.length() > 0).length);
        // Copied under target so the generated PDF can be opened after the run.
        Files.copy(lPdf.toPath(), new File("target/fac.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String lTextePdf = new PdfTextExtractor(new PdfReader(lPdf.getPath())).getTextFromPage(1);
        assertTrue(lTextePdf, lTextePdf.contains("Implantation") && lTextePdf.contains("Terrassements Dupont"));

        // reopened: the rows come back from the XML
        FacFragment lRouverte = Robolectric.buildActivity(FacFragment.class, lFac.getIntent()).setup().get();
        // Built from the same intent, so the new FacFragment reads the saved XML of the same file.
        lLignes = trouve(lRouverte.getWindow().getDecorView(), LigneFAC.class);
        assertEquals(5, lLignes.size());
        assertTrue(ligne(lLignes, "Implantation").getCb_conforme().isChecked());
        assertTrue(ligne(lLignes, "Fouilles").getCb_non_vu().isChecked());
        assertTrue(ligne(lLignes, "Pose charpente").getCb_sans_objet().isChecked());
        // family status: C and NV all checked; SO and nothing is none checked; all SO has no status
        assertEquals(StatutDeFamilleDePC.TOUS_PC_COCHES, FacVue.mFAC.getMapDesStatutsDesFamillesDePC().get("Terrassement").mStatut);
        // Maçonnerie has one SO point and one untouched point, which counts as none checked.
        // FacVue.mFAC is static and holds the FAC opened last.
        assertEquals(StatutDeFamilleDePC.PAS_DE_PC_COCHE, FacVue.mFAC.getMapDesStatutsDesFamillesDePC().get("Maçonnerie").mStatut);
        // Charpente's only point is SO, so the map has no entry for it.
        assertNull(FacVue.mFAC.getMapDesStatutsDesFamillesDePC().get("Charpente"));

        // a new FAC while a family comes back after another (Terrassement after Charpente): a message, the FAC closes
        creeDossier("Adam"); // first in the list
        // PC5 adds a Terrassement point after the Charpente one, which breaks the order of the
        // families.
        SharedPreferences lPrefs = preparePC();
        lPrefs.edit().putString("PC5", "NVER1>!<Terrassement>!<Nettoyage>!<false>!<false>!<>!<false").commit();
        // The list shows the new file first, so ouvreFac's click on row 0 opens it instead of the
        // default one.
        FacFragment lNouvelle = ouvreFac(lPrefs);
        assertEquals("Adam_Paul", lNouvelle.getIntent().getStringExtra("nom_dossier"));
        // The FAC finishes itself as it opens, with the message below.
        assertTrue(lNouvelle.isFinishing());
        assertEquals("Vous devez avoir une durée de chantier cohérente avec les possibilités des paramètres de Gantt",
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * A deviation sheet
     * from an NC point with a photo and two actions, one done, XML, PDF, state and mail; the FAC
     * saved with photo sorting; the sheet reopened and completed gets a new action row, and saved
     * again keeps the done action's date, time and GPS.
     */
    @Test
    public void ficheEcart_depuisUnPointNC_enregistreeEnvoyeeRouverte() throws Exception {
        // The same FAC as in the first test after its quick marking. Implantation is found by its
        // label rather than by its index.
        FacFragment lFac = ouvreFac(preparePC());
        marquageRapide(lFac);
        LigneFAC lImplantation = ligne(trouve(lFac.getWindow().getDecorView(), LigneFAC.class), "Implantation");
        lImplantation.getCb_non_conforme().performClick();
        // NC on Implantation starts the sheet, which is built from that very intent so that it
        // knows its point.
        ShadowActivity.IntentForResult lDemandeFE = lanceePar(lFac, FicheEcartActivity.class);
        FicheEcartActivity lFE = Robolectric.buildActivity(FicheEcartActivity.class, lDemandeFE.intent).setup().get();
        ((EditText) lFE.findViewById(R.id.fiche_ecart_description)).setText("Implantation décalée de 20 cm");
        lFE.findViewById(R.id.fiche_ecart_btn_photo).performClick();
        // The photo button starts the camera twice in turn, and the second call is cancelled as in
        // the first test.
        prendLaPhoto(lFE, true);
        prendLaPhoto(lFE, false);
        List<FicheEcartActivity.LigneActionCorrective> lActions = trouve(lFE.getWindow().getDecorView(), FicheEcartActivity.LigneActionCorrective.class);
        remplitAction(lFE, lActions.get(0), "Reprendre l'implantation");
        // the first action done, without photos: its date, time and GPS are stamped
        lActions.get(0).getRb_oui().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Marking the first action done and declining photos in the dialog adds a trailing empty
        // action row. The rows are looked up again and there are now two.
        lActions = trouve(lFE.getWindow().getDecorView(), FicheEcartActivity.LigneActionCorrective.class);
        assertEquals(2, lActions.size());
        remplitAction(lFE, lActions.get(1), "Contrôle du géomètre");
        // the second action goes to another company, picked from the contacts
        lActions.get(1).getQui().performClick();
        choisitContact(lFE, 45, "Géomètres Associés");
        assertEquals("Géomètres Associés", lActions.get(1).getQui().getText().toString());
        lFE.findViewById(R.id.fiche_ecart_enregistrer).performClick();
        ShadowLooper.idleMainLooper();
        // An action not yet done keeps the sheet "En cours", and saving asks whether to mail it;
        // the positive button answers yes.
        assertEquals("En cours", ((TextView) lFE.findViewById(R.id.fiche_ecart_etat)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The mail may come as a send intent or wrapped in a chooser, so both actions are
        // accepted.
        ShadowActivity.IntentForResult lMail = lancee(lFE, i -> i.getAction() != null && i.getAction().startsWith(Intent.ACTION_SEND)
                || Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertTrue(lMail.intent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[Seven] Fiche Ecart n°1 - " + DOSSIER));
        assertTrue(java.util.Arrays.asList(lMail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)).contains("contact45@entreprise.test"));
        assertTrue(lMail.intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(DOSSIER + "_Fiche_Ecart_1.pdf"));
        // The sheet's files go to the temporary application folder under number 1, as this is the
        // file's first sheet.
        String lRep = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + DOSSIER + "/" + Constantes.NOM_REPERTOIRE_FE + "/Fiche_Ecart_1/";
        File lPdfFE = new File(lRep + DOSSIER + "_Fiche_Ecart_1.pdf");
        Files.copy(lPdfFE.toPath(), new File("target/fiche_ecart.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String lTextePdf = new PdfTextExtractor(new PdfReader(lPdfFE.getPath())).getTextFromPage(1);
        assertTrue(lTextePdf, lTextePdf.contains("Implantation décalée de 20 cm") && lTextePdf.contains("Contrôle du géomètre"));
        String lXmlFE = lire(new File(lRep + "." + DOSSIER + "_Fiche_Ecart_1.xml"));
        assertTrue(lXmlFE, lXmlFE.contains("<etat_ecart>En cours</etat_ecart>") && lXmlFE.contains("Reprendre l'implantation"));
        // The greedy (?s).* before the group keeps the last date_heure with a non-empty value. If
        // none matches, the whole XML is left, and the check below fails and prints it.
        String lRealisee = lXmlFE.replaceAll("(?s).*(date_heure=\"[^\"]+\" gps=\"[^\"]*\").*", "$1");
        // dd/MM/yyyy HH:mm:ss, then the coordinates 48.58 and 7.75 simulated in ouvreFac.
        assertTrue(lRealisee, lRealisee.matches("date_heure=\"\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\" gps=\"48.58 7.75\""));
        lFE.onBackPressed();
        // The sheet's own intent is handed back as the result data.
        shadowOf(lFac).receiveResult(lDemandeFE.intent, Activity.RESULT_OK, lFE.getIntent());
        // The point's deviation button now shows the sheet number, 1.
        assertEquals("1", lImplantation.getBtn_ecart().getText().toString());
        // a sheet outside any point, from the menu: a "Hors famille" row comes with it
        lFac.findViewById(R.id.btn_fac_ajouter_fe).performClick();
        // A sheet started from the menu has no point, and it becomes sheet 2.
        ShadowActivity.IntentForResult lDemandeHors = lanceePar(lFac, FicheEcartActivity.class);
        FicheEcartActivity lHors = Robolectric.buildActivity(FicheEcartActivity.class, lDemandeHors.intent).setup().get();
        ((EditText) lHors.findViewById(R.id.fiche_ecart_description)).setText("Clôture voisine abîmée");
        remplitAction(lHors, trouve(lHors.getWindow().getDecorView(), FicheEcartActivity.LigneActionCorrective.class).get(0), "Prévenir le voisin");
        lHors.findViewById(R.id.fiche_ecart_enregistrer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Saved with the mail declined, then left. Its RESULT_OK adds a row to the FAC.
        lHors.onBackPressed();
        shadowOf(lFac).receiveResult(lDemandeHors.intent, Activity.RESULT_OK, lHors.getIntent());
        // The row's label is made from the sheet number and its description.
        LigneFAC lLigneHors = ligne(trouve(lFac.getWindow().getDecorView(), LigneFAC.class), "Fiche d'écart n°2. Clôture voisine abîmée");
        assertEquals("Hors famille", lLigneHors.getTv_travaux().getText().toString());

        // the FAC saved with photo sorting on: the sheet's photo is copied to the photos to sort
        Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL = true;
        // The photos-to-sort folder must exist for the copy. The PDF is deleted first so the wait
        // can tell when the save is done.
        new File(Constantes.REPERTOIRE_PHOTOS).mkdirs();
        File lPdf = pdfFac();
        lPdf.delete();
        lFac.findViewById(R.id.valider_dossier).performClick();
        attend(() -> { ShadowLooper.idleMainLooper(); return lPdf.exists() ? lPdf : null; });
        // Only the sheet's photo is copied, under the Photos_Fiche_Ecart_ prefix.
        assertEquals(1, new File(Constantes.REPERTOIRE_PHOTOS + DOSSIER).listFiles(f -> f.getName().startsWith("Photos_Fiche_Ecart_") && f.length() > 0).length);
        // the summary counts the photo files, not the Photos_Client and Photos_Interne folders beside them
        ProducteursPdfTest.contient(Constantes.REPERTOIRE_PHOTOS + "Synthese_Photos_A_Classer.pdf", DOSSIER + " 1 ");

        // reopened from its row: the trailing row, once completed, brings a new one
        lImplantation = ligne(trouve(lFac.getWindow().getDecorView(), LigneFAC.class), "Implantation");
        // With a sheet linked, the point's deviation button reopens that sheet instead of making a
        // new one.
        lImplantation.getBtn_ecart().performClick();
        lFE = Robolectric.buildActivity(FicheEcartActivity.class, lanceePar(lFac, FicheEcartActivity.class).intent).setup().get();
        lActions = trouve(lFE.getWindow().getDecorView(), FicheEcartActivity.LigneActionCorrective.class);
        // Two saved actions plus the trailing empty row.
        assertEquals(3, lActions.size());
        remplitAction(lFE, lActions.get(2), "Réception du géomètre");
        // Filling in the trailing row's text and date adds a fourth, empty row.
        assertEquals(4, trouve(lFE.getWindow().getDecorView(), FicheEcartActivity.LigneActionCorrective.class).size());
        // a photo taken and the sheet saved, then an edit left with "Ne pas enregistrer": the saved photo stays
        lFE.findViewById(R.id.fiche_ecart_btn_photo).performClick();
        prendLaPhoto(lFE, true);
        prendLaPhoto(lFE, false);
        // Saved with the mail declined; the photo is now kept in the sheet's Photos_Ecart folder.
        lFE.findViewById(R.id.fiche_ecart_enregistrer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // saved again, the done action keeps its date, time and GPS
        lXmlFE = lire(new File(lRep + "." + DOSSIER + "_Fiche_Ecart_1.xml"));
        // The done action's stamp from the first save must come back unchanged, not stamped again
        // at this save.
        assertTrue(lXmlFE, lXmlFE.contains(lRealisee));
        // The sheet's first non-empty photo file, which must survive the unsaved edit below.
        File lPhoto = new File(lRep + "Photos_Ecart").listFiles(f -> f.isFile() && f.length() > 0)[0];
        ((EditText) lFE.findViewById(R.id.fiche_ecart_description)).setText("Implantation décalée de 25 cm");
        // Back with an unsaved change asks whether to save, and the negative button leaves without
        // saving.
        lFE.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(lFE.isFinishing());
        assertTrue(lPhoto.getPath(), lPhoto.exists());
    }

    /** After another file's FAC with two CR SAV was opened, a new FAC's first CR SAV is N° 1. */
    @Test
    public void crSav_nouvelleFacApresUneAutre_numeroUn() throws Exception {
        // Opens and quick-marks the default file's FAC, then adds a CR_SAV_2 folder to it.
        FacFragment lAutre = ouvreFac(preparePC());
        marquageRapide(lAutre);
        new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/CR_SAV/CR_SAV_2").mkdirs();
        // That FAC is reopened with the extra folder present, before another file's FAC opens.
        Robolectric.buildActivity(FacFragment.class, lAutre.getIntent()).setup();
        // A second file that sorts first, so the next ouvreFac opens it rather than the default
        // one.
        creeDossier("Aubert"); // first in the list
        FacFragment lFac = ouvreFac(preparePC());
        assertEquals("Aubert_Paul", lFac.getIntent().getStringExtra("nom_dossier"));
        marquageRapide(lFac);
        lFac.findViewById(R.id.btn_fac_cr_sav).performClick();
        // FAC menu, then the CR SAV list, then its "new CR" button. Each screen is built from the
        // intent the previous one started.
        Activity lListe = Robolectric.buildActivity(CrSavFragment.class, lanceePar(lFac, CrSavFragment.class).intent).setup().get();
        lListe.findViewById(R.id.btn_cr_sav_menu_nouveau_CR).performClick();
        Activity lSav = Robolectric.buildActivity(CrSavActivity.class, lanceePar(lListe, CrSavActivity.class).intent).setup().get();
        // The number follows this file's own CR SAV folders, and it has none, so it is 1.
        assertEquals("CR SAV N° 1", ((TextView) lSav.findViewById(R.id.cr_sav_titre)).getText().toString());
    }

    /**
     * With the Polygone option, a site meeting with a
     * company and its site journal, saved on back, reopened with its values, then finalised:
     * F183a, F183b, F154k, the week Gantt, the delay count and the mail with its files (the
     * journal's PDF is made by the meeting's finalisation).
     */
    @Test
    public void reunionDeChantier_polygone_registreJournal_rouverteEtFinalisee() throws Exception {
        // ouvreReunion turns the option on, quick-marks the FAC, reopens it and picks company 12
        // for the Maçonnerie row.
        ReunionChantierActivity lRC = ouvreReunion();
        Intent lIntentRC = lRC.getIntent();
        List<TableRowFamilleReunionChantier> lEntreprises = trouve(lRC.getWindow().getDecorView(), TableRowFamilleReunionChantier.class);
        // Row 1 is Maçonnerie and row 0 is Terrassement; this ticks the presence box on the
        // Maçonnerie row.
        lEntreprises.get(1).mCheckBoxPres.setChecked(true);
        // The company's site journal (CCMI file)
        lEntreprises.get(1).mButtonRegistre.performClick();
        RegistreJournalActivity lRJ = Robolectric.buildActivity(RegistreJournalActivity.class,
                lanceePar(lRC, RegistreJournalActivity.class).intent).setup().get();
        // The company label starts with the organisation name inserted in ouvreReunion, followed
        // by the contact's display name.
        assertTrue(lRJ.mTVEntreprise.getText().toString().startsWith("Weber SARL - Maçonnerie Weber"));
        List<TableRowRegistreJournal> lLignes = trouve(lRJ.getWindow().getDecorView(), TableRowRegistreJournal.class);
        // The first checklist row is marked NC with an observation, and the actions text for NC
        // rows is filled in.
        lLignes.get(0).mCheckBoxNC.performClick();
        lLignes.get(0).mEditTextObservation.setText("Armatures insuffisantes");
        lRJ.mETObservationsEtActionsAMettreEnPlaceSiNC.setText("Ajout de chaînages");
        lRJ.findViewById(R.id.registre_journal_enregistrer).performClick();
        String lRep = Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Reunions_Chantier/Reunion_Chantier_1/";
        // The registry name is built from the form code, the company and the family, under the
        // first site meeting's folder. The XML is written when the registry is saved; the PDF is
        // checked only after finalising.
        String lRegistre = lRep + "F154k - Registre Journal - Weber SARL - Maçonnerie";
        String lXml = lire(new File(lRegistre + ".xml"));
        assertTrue(lXml, lXml.contains("Armatures insuffisantes") && lXml.contains("Ajout de chaînages"));
        lRJ.onBackPressed();

        lEntreprises.get(1).mCheckBoxDiff.setChecked(true);
        // Item 3 of the bad-weather spinner, which is written to the client file when the meeting
        // is finalised.
        lRC.mSpinnerNbJoursIntemperie.setSelection(3);
        lRC.mETAvancementDesTravaux.setText("Fondations coulées");
        // Back saves the meeting, so the reopened screen below shows the same values.
        lRC.onBackPressed();

        lRC = Robolectric.buildActivity(ReunionChantierActivity.class, lIntentRC).setup().get();
        // The spinner's items are the day counts themselves, so the selected item is 3.
        assertEquals(3, lRC.mSpinnerNbJoursIntemperie.getSelectedItem());
        assertEquals("Fondations coulées", lRC.mETAvancementDesTravaux.getText().toString());
        // Finalising writes F183a, F183b and the registry PDF, keeps the meeting XML as .bak,
        // writes the delay count to the client file and starts the mail.
        lRC.findViewById(R.id.reunion_de_chantier_finaliser_et_envoyer).performClick();
        String lTexte = new PdfTextExtractor(new PdfReader(lRep + "F183a.pdf")).getTextFromPage(1);
        assertTrue(lTexte, lTexte.contains("Fondations coulées"));
        lTexte = new PdfTextExtractor(new PdfReader(lRep + "F183b.pdf")).getTextFromPage(1);
        assertTrue(lTexte, lTexte.contains("Maçonnerie : Weber SARL"));
        lTexte = new PdfTextExtractor(new PdfReader(lRegistre + ".pdf")).getTextFromPage(1);
        assertTrue(lTexte, lTexte.contains("Weber SARL") && lTexte.contains("Armatures insuffisantes"));
        assertTrue(new File(lRep + "reunion_chantier.xml.bak").exists());
        String lDossier = lire(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + DOSSIER + ".xml"));
        // The three bad-weather days are now the client file's delay count.
        assertTrue(lDossier, lDossier.contains("<client_decompte_delai>3</client_decompte_delai>"));
        Intent lMail = lancee(lRC, i -> Intent.ACTION_SEND_MULTIPLE.equals(i.getAction())).intent;
        ArrayList<Uri> lPieces = lMail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Four attachments, each a file that exists on disk.
        assertEquals(4, lPieces.size());
        for (Uri lPiece : lPieces) assertTrue(lPiece.toString(), new File(lPiece.getPath()).exists());
        // The address of contact 12, the company picked for Maçonnerie.
        assertTrue(java.util.Arrays.asList(lMail.getStringArrayExtra(Intent.EXTRA_EMAIL)).contains("contact12@entreprise.test"));
        assertTrue(lRC.isFinishing());
    }

    /** Polygone option: a FAC whose XML links a family to one gone since (deleted, renamed) still reopens. */
    @Test
    public void fac_polygone_familleLieeDisparue_rouverte() throws Exception {
        // POLYGONE_CLE is set in preferences, and the FAC XML then links each family to the family
        // before it.
        SharedPreferences lPrefs = preparePC();
        lPrefs.edit().putBoolean(Constantes.POLYGONE_CLE, true).commit();
        FacFragment lFac = ouvreFac(lPrefs);
        marquageRapide(lFac);
        File lXml = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Fiche_Auto_Controle/." + DOSSIER + "_FAC.xml");
        String lTexteXml = lire(lXml);
        // Maçonnerie is linked to Terrassement, the family before it.
        assertTrue(lTexteXml, lTexteXml.contains("famille=\"Maçonnerie\"") && lTexteXml.contains("gantt_famille_liee=\"Terrassement\""));
        // The link now names a family that is absent from preferences.
        Files.write(lXml.toPath(), lTexteXml.replace("gantt_famille_liee=\"Terrassement\"", "gantt_famille_liee=\"Démolition\"")
                .getBytes(StandardCharsets.UTF_8));
        // a spinning open ignores interrupts: past 60 s a guard stops it, so the test fails instead of hanging
        Thread lTest = Thread.currentThread();
        // After 60 s the guard stops the test thread with ThreadDeath. An interrupt ends its sleep
        // early, and it then exits quietly.
        Thread lGarde = new Thread(() -> {
            try { Thread.sleep(60_000); lTest.stop(); } catch (InterruptedException e) { }
        });
        lGarde.start();
        try {
            // Rebuilt from the same intent, so the edited XML is read.
            lFac = Robolectric.buildActivity(FacFragment.class, lFac.getIntent()).setup().get();
        } catch (ThreadDeath e) {
            throw new AssertionError("la FAC ne s'ouvre pas : le liage des familles Gantt tourne sans fin", e);
        } finally {
            // The guard is interrupted on every path, so it cannot stop the test thread later on.
            lGarde.interrupt();
        }
        // All five rows come back despite the broken link.
        assertEquals(5, trouve(lFac.getWindow().getDecorView(), LigneFAC.class).size());
    }

    /** A family's planned duration set in the Gantt screen, saved into the FAC, and the FAC's Gantt PDFs. */
    @Test
    public void planningGantt_dureeEnregistreeDansLaFac_etSesPdf() throws Exception {
        SharedPreferences lPrefs = preparePC();
        // Both the day and week Gantt options are on; the week option gives the second PDF checked
        // below.
        lPrefs.edit().putBoolean(Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_CLE, true)
                .putBoolean(Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_CLE, true).commit();
        FacFragment lFac = ouvreFac(lPrefs);
        marquageRapide(lFac);
        // With these options on, the Gantt button is visible.
        assertEquals(View.VISIBLE, lFac.findViewById(R.id.btn_fac_gestion_delai).getVisibility());
        lFac.findViewById(R.id.btn_fac_gestion_delai).performClick();
        ShadowActivity.IntentForResult lDemande = lanceePar(lFac, GestionPlanningGanttActivity.class);
        GestionPlanningGanttActivity lGantt = Robolectric.buildActivity(GestionPlanningGanttActivity.class, lDemande.intent).setup().get();
        List<LigneFamilleGantt> lFamilles = trouve(lGantt.getWindow().getDecorView(), LigneFamilleGantt.class);
        assertEquals(2, lFamilles.size()); // Terrassement, Maçonnerie: Charpente is all SO
        EditText lDuree = lFamilles.get(0).mEditTextDuree;
        // setText moves no focus under Robolectric, so the focus listener is called by hand, first
        // gaining focus and then losing it, as a user edit would.
        lDuree.getOnFocusChangeListener().onFocusChange(lDuree, true);
        lDuree.setText("2");
        lDuree.getOnFocusChangeListener().onFocusChange(lDuree, false);
        // week planning: 2 periods of 7 days from the DROC (02/03/2026, week 10)
        assertEquals("Sem 12/2026", lFamilles.get(0).mButtonDateFinPrev.getText().toString());
        // Maçonnerie's duration set to 3, then emptied and saved before the field loses focus: it counts as 0
        lDuree = lFamilles.get(1).mEditTextDuree;
        lDuree.getOnFocusChangeListener().onFocusChange(lDuree, true);
        lDuree.setText("3");
        lDuree.getOnFocusChangeListener().onFocusChange(lDuree, false);
        lDuree.getOnFocusChangeListener().onFocusChange(lDuree, true);
        // The field is emptied while still focused, and the save is pressed without the focus-loss
        // call.
        lDuree.setText("");
        lGantt.findViewById(R.id.gestion_planning_gantt_enregistrer).performClick();
        // RESULT_OK from the Gantt screen, as it would return, before the FAC is saved.
        shadowOf(lFac).receiveResult(lDemande.intent, Activity.RESULT_OK, null);
        File lPdf = pdfFac();
        // The PDF is deleted so that the wait below sees the new one.
        lPdf.delete();
        lFac.findViewById(R.id.valider_dossier).performClick();
        attend(() -> { ShadowLooper.idleMainLooper(); return lPdf.exists() ? lPdf : null; });
        String lXml = lire(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Fiche_Auto_Controle/." + DOSSIER + "_FAC.xml"));
        // Each [^\n]*\n skips one line, so Implantation must be on the third line of the XML and
        // carry duration 2.
        assertTrue(lXml, lXml.contains("famille=\"Terrassement\" pc=\"Implantation\"") && lXml.matches("(?s)[^\n]*\n[^\n]*\n[^\n]*pc=\"Implantation\"[^\n]*gantt_duree_prev=\"2\".*"));
        // The emptied Maçonnerie duration is stored as 0 on its first point.
        assertTrue(lXml, lXml.matches("(?s).*pc=\"Fondations\"[^\n]*gantt_duree_prev=\"0\".*"));
        for (String lSuffixe : new String[]{"_Planning_Gantt.pdf", "_Planning_Gantt_Semaine.pdf"}) {
            File lGanttPdf = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/" + DOSSIER + lSuffixe);
            // Both Gantt PDFs are written in the background and are waited for until non-empty.
            attend(() -> lGanttPdf.length() > 0 ? lGanttPdf : null);
        }
    }

    /** A point that needs a signed document: its template's form filled from the firm, user and client, then opened. */
    @Test
    public void documentASigner_rempliDepuisLeModele_etOuvert() throws Exception {
        SharedPreferences lPrefs = preparePC();
        // The template path lies under the user's resources folder on external storage, built from
        // the installed user's name made safe for a file name.
        String lModele = Environment.getExternalStorageDirectory() + "/SevenPerso/SevenPerso-"
                + Constantes.normalisePourNomDeFichierOuRepertoire(TabletteInstallee.UTILISATEUR) + "/Ressources/Modeles_De_Document/PV_Implantation.pdf";
        // PC0 is rewritten with true in its fourth field and the template path in its sixth, so
        // ticking the point needs that document.
        lPrefs.edit().putString("PC0", "NVER1>!<Terrassement>!<Implantation>!<true>!<false>!<" + lModele + ">!<false").commit();
        FacFragment lFac = ouvreFac(lPrefs);
        marquageRapide(lFac);
        // The path built by hand must be the one the app uses for templates.
        assertEquals(Constantes.REPERTOIRE_MODELES_DE_DOCUMENT + "PV_Implantation.pdf", lModele);
        // ticked before the template is there: a message names it, then the tick is taken back
        CheckBox lConforme = ligne(trouve(lFac.getWindow().getDecorView(), LigneFAC.class), "Implantation").getCb_conforme();
        lConforme.performClick();
        assertEquals("Le fichier " + lModele + " est introuvable !", ShadowToast.getTextOfLatestToast());
        // Clicked again so the box is back to unchecked before the template exists.
        lConforme.performClick();
        com.lowagie.text.Document lDoc = new com.lowagie.text.Document();
        // A PDF made with the com.lowagie library, holding four form text fields named after the
        // values the app fills in, placed 30 points apart from y=700 down to y=610.
        PdfWriter lEcrivain = PdfWriter.getInstance(lDoc, new FileOutputStream(lModele));
        lDoc.open();
        lDoc.add(new com.lowagie.text.Paragraph("PV d'implantation"));
        int y = 700;
        for (String lChamp : new String[]{"cmi_nom", "utilisateur_nom", "client_nom", "client_ville"}) {
            lEcrivain.addAnnotation(new TextField(lEcrivain, new com.lowagie.text.Rectangle(50, y, 300, y + 20), lChamp).getTextField());
            y -= 30;
        }
        lDoc.close();
        // A PDF viewer is registered so that the app's view intent for the filled document can
        // resolve.
        installeLecteurPdf(lFac);

        // Ticked again now that the template is there, the FAC fills a copy and opens it.
        ligne(trouve(lFac.getWindow().getDecorView(), LigneFAC.class), "Implantation").getCb_conforme().performClick();
        Intent lVue = lancee(lFac, i -> Intent.ACTION_VIEW.equals(i.getAction())).intent;
        assertEquals("application/pdf", lVue.getType());
        File lRempli = new File(lVue.getData().getPath());
        // The filled copy goes to the client file's Documents_A_Completer folder.
        assertEquals(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Documents_A_Completer"), lRempli.getParentFile());
        com.lowagie.text.pdf.AcroFields lChamps = new PdfReader(lRempli.getPath()).getAcroFields();
        // The firm's name, the installed user, and the client's name and city given by
        // creeDossier.
        assertEquals("Maisons Exemple", lChamps.getField("cmi_nom"));
        assertEquals(TabletteInstallee.UTILISATEUR, lChamps.getField("utilisateur_nom"));
        assertEquals("Martin", lChamps.getField("client_nom"));
        assertEquals("Strasbourg", lChamps.getField("client_ville"));
    }

    /** The FAC menu: mail, public photos, hello-client mail, browse photos, view a document, stop the delay, close the file. */
    @Test
    public void menuFac_chaqueBouton() throws Exception {
        FacFragment lFac = ouvreFac(preparePC());
        marquageRapide(lFac);
        // The mail button's subject is built from the file name, the reference R-042 from
        // creeDossier and the firm's name.
        lFac.findViewById(R.id.btn_fac_mail).performClick();
        Intent lMail = lancee(lFac, i -> Intent.ACTION_SEND.equals(i.getAction())).intent;
        assertEquals("[Seven] " + DOSSIER + " - R-042 - Maisons Exemple", lMail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Public photos: one taken, one cancelled.
        lFac.findViewById(R.id.btn_fac_photos_publiques).performClick();
        prendLaPhoto(lFac, true);
        prendLaPhoto(lFac, false);
        File lPhotosAC = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Photos_AC");
        // (Android creates the file of a camera call's output before the camera runs: the cancelled one stays empty)
        assertEquals(1, lPhotosAC.listFiles(f -> f.getName().startsWith("AC_Publique_") && f.length() > 0).length);
        // Hello-client takes one photo, then mails it to the address given in creeDossier.
        lFac.findViewById(R.id.btn_fac_hello_client).performClick();
        prendLaPhoto(lFac, true);
        lMail = lancee(lFac, i -> Intent.ACTION_SEND.equals(i.getAction())).intent;
        assertEquals("paul.martin@client.test", lMail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attached file is that photo, named with the Hello_ prefix.
        assertTrue(new File(((Uri) lMail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getName().startsWith("Hello_"));

        lFac.findViewById(R.id.btn_fac_visualiser_photos).performClick();
        VisualiserPhotosActivity lPhotos = Robolectric.buildActivity(VisualiserPhotosActivity.class,
                lanceePar(lFac, VisualiserPhotosActivity.class).intent).setup().get();
        // The gallery counts every entry of Photos_AC, the empty file from the cancelled call
        // included.
        assertEquals(lPhotosAC.list().length, ((Gallery) lPhotos.findViewById(R.id.photos_FAC)).getAdapter().getCount());

        File lPlan = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Documents_A_Visualiser/plan_de_masse.pdf");
        lPlan.getParentFile().mkdirs();
        // Any PDF will do as the document, so the FAC's own PDF is copied.
        Files.copy(pdfFac().toPath(), lPlan.toPath());
        installeLecteurPdf(lFac);
        lFac.findViewById(R.id.btn_fac_visualiser_document).performClick();
        FilePickerDialog lChoix = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(lChoix.isShowing());
        // The picker's private callbacks field is read by reflection and called as if the user had
        // picked the copied plan.
        Field lRappel = FilePickerDialog.class.getDeclaredField("callbacks");
        lRappel.setAccessible(true);
        ((DialogSelectionListener) lRappel.get(lChoix)).onSelectedFilePaths(new String[]{lPlan.getPath()});
        // The view intent opens that file by its file URI.
        assertEquals(Uri.fromFile(lPlan), lancee(lFac, i -> Intent.ACTION_VIEW.equals(i.getAction())).intent.getData());

        // stop the delay (the FAC is saved): a date, the mail, the date in the client file; the mail's return closes the FAC
        lFac.findViewById(R.id.btn_fac_stopper_delai).performClick();
        DatePickerDialog lDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 5 is June, so the stop date is 10/06/2026.
        lDate.updateDate(2026, 5, 10);
        lDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult lMailArret = lancee(lFac, i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertTrue(lMailArret.intent.getStringExtra(Intent.EXTRA_SUBJECT).contains("Arret Chantier depuis le : 10/06/2026"));
        String lXmlDossier = lire(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + DOSSIER + ".xml"));
        assertTrue(lXmlDossier, lXmlDossier.contains("<client_date_stoppe_delai>10/06/2026</client_date_stoppe_delai>"));
        // Answering the mail intent closes the FAC.
        shadowOf(lFac).receiveResult(lMailArret.intent, Activity.RESULT_OK, null);
        assertTrue(lFac.isFinishing());

        // close the file: confirmed, the client file is gone
        lFac = Robolectric.buildActivity(FacFragment.class, lFac.getIntent()).setup().get();
        // Reopened from the same intent, then the close-file button and its confirmation.
        lFac.findViewById(R.id.btn_fac_solder_dossier).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The whole client folder is deleted.
        assertFalse(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER).exists());
        assertTrue(lFac.isFinishing());
    }

    /**
     * Adds to the shadow package manager an activity that answers ACTION_VIEW for file URIs of
     * type application/pdf.
     */
    static void installeLecteurPdf(Activity pActivite) throws Exception {
        ComponentName lLecteur = new ComponentName("org.lecteur.pdf", "org.lecteur.pdf.Lecteur");
        IntentFilter lFiltre = new IntentFilter(Intent.ACTION_VIEW);
        lFiltre.addCategory(Intent.CATEGORY_DEFAULT);
        lFiltre.addDataScheme("file");
        lFiltre.addDataType("application/pdf");
        shadowOf(pActivite.getPackageManager()).addActivityIfNotPresent(lLecteur);
        shadowOf(pActivite.getPackageManager()).addIntentFilterForActivity(lLecteur, lFiltre);
    }

    /** Polygone option: a FAC reopened after its quick marking, its site meeting opened, Maçonnerie's company picked. */
    static ReunionChantierActivity ouvreReunion() throws Exception {
        // The option is turned on. After the quick marking the FAC is reopened, and its
        // site-meeting button must then be enabled.
        SharedPreferences lPrefs = preparePC();
        lPrefs.edit().putBoolean(Constantes.POLYGONE_CLE, true).commit();
        FacFragment lFac = ouvreFac(lPrefs);
        marquageRapide(lFac);
        lFac = Robolectric.buildActivity(FacFragment.class, lFac.getIntent()).setup().get();
        assertTrue(lFac.findViewById(R.id.btn_fac_renunion_de_chantier).isEnabled());
        lFac.findViewById(R.id.btn_fac_renunion_de_chantier).performClick();
        Intent lIntentRC = lanceePar(lFac, ReunionChantierActivity.class).intent;
        ReunionChantierActivity lRC = Robolectric.buildActivity(ReunionChantierActivity.class, lIntentRC).setup().get();
        List<TableRowFamilleReunionChantier> lEntreprises = trouve(lRC.getWindow().getDecorView(), TableRowFamilleReunionChantier.class);
        assertEquals(2, lEntreprises.size()); // Charpente, all SO, has no company row
        assertEquals("Maçonnerie", lEntreprises.get(1).mTextViewFamille.getText().toString());
        // An organisation data row for contact 12 gives the company name that the meeting and
        // registry screens show before the contact's name.
        ContentValues lSociete = new ContentValues();
        lSociete.put("contact_id", 12L);
        lSociete.put("display_name", "Maçonnerie Weber");
        lSociete.put("mimetype", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        lSociete.put("data1", "Weber SARL");
        lRC.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, lSociete);
        lEntreprises.get(1).mButtonEntreprise.performClick();
        // The picked contact has the same id, so the organisation row and the e-mail row belong to
        // it.
        choisitContact(lRC, 12, "Maçonnerie Weber");
        return lRC;
    }

    /**
     * Deviation state and family status: a sheet whose every action is done is "Traité", asks for
     * no mail, and its point counts as conforming too; its family, not all checked, is "en cours,
     * un PC non conforme traité" on reopening.
     */
    @Test
    public void ficheEcart_actionsRealisees_traitee_etStatutDeFamille() throws Exception {
        FacFragment lFac = ouvreFac(preparePC());
        marquageRapide(lFac);
        ligne(trouve(lFac.getWindow().getDecorView(), LigneFAC.class), "Implantation").getCb_non_conforme().performClick();
        ShadowActivity.IntentForResult lDemandeFE = lanceePar(lFac, FicheEcartActivity.class);
        FicheEcartActivity lFE = Robolectric.buildActivity(FicheEcartActivity.class, lDemandeFE.intent).setup().get();
        ((EditText) lFE.findViewById(R.id.fiche_ecart_description)).setText("Piquets déplacés");
        FicheEcartActivity.LigneActionCorrective lAction = trouve(lFE.getWindow().getDecorView(), FicheEcartActivity.LigneActionCorrective.class).get(0);
        remplitAction(lFE, lAction, "Replacer les piquets");
        // The only action is marked done and photos are declined, so every action is done.
        lAction.getRb_oui().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        lFE.findViewById(R.id.fiche_ecart_enregistrer).performClick();
        // With every action done, the save gives "Traité".
        assertEquals("Traité", ((TextView) lFE.findViewById(R.id.fiche_ecart_etat)).getText().toString());
        ShadowLooper.idleMainLooper();
        // The latest dialog is the photo question, now closed, so no mail question was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no mail question
        lFE.onBackPressed();
        shadowOf(lFac).receiveResult(lDemandeFE.intent, Activity.RESULT_OK, lFE.getIntent());
        LigneFAC lImplantation = ligne(trouve(lFac.getWindow().getDecorView(), LigneFAC.class), "Implantation");
        // The point keeps its NC tick and also gains the conforming tick.
        assertTrue(lImplantation.getCb_conforme().isChecked() && lImplantation.getCb_non_conforme().isChecked());
        File lPdf = pdfFac();
        lPdf.delete();
        lFac.findViewById(R.id.valider_dossier).performClick();
        attend(() -> { ShadowLooper.idleMainLooper(); return lPdf.exists() ? lPdf : null; });
        // Reopening rebuilds FacVue.mFAC and its family statuses from the saved XML.
        Robolectric.buildActivity(FacFragment.class, lFac.getIntent()).setup();
        // In Terrassement, Implantation is treated and Fouilles is unchecked, so the family is in
        // progress with one treated NC point.
        assertEquals(StatutDeFamilleDePC.FAMILLE_EN_COURS_UN_PC_NON_CONFORME_TRAITE,
                FacVue.mFAC.getMapDesStatutsDesFamillesDePC().get("Terrassement").mStatut);
    }

    /**
     * Family delays. Nothing in the app starts this screen; it is started here as the FAC
     * menu's DELAI_FAMILLE code implies (the FAC open, the result to the menu), then the FAC saved.
     */
    @Test
    public void delaisFamille_enregistresDansLaFac() throws Exception {
        FacFragment lFac = ouvreFac(preparePC());
        marquageRapide(lFac);
        // Built from an intent aimed at this screen, as the FAC would start it.
        DelaiFamilleActivity lDelais = Robolectric.buildActivity(DelaiFamilleActivity.class, new Intent(lFac, DelaiFamilleActivity.class)).setup().get();
        LigneFamille lTerrassement = trouve(lDelais.getWindow().getDecorView(), LigneFamille.class).get(0);
        // A forecast works delay of 15 and an offset of 2 for the first family.
        lTerrassement.mEditTextDelaiPrevisionnelDesTravaux.setText("15");
        lTerrassement.mEditTextDelaiDecalage.setText("2");
        lDelais.findViewById(R.id.delai_famille_enregistrer).performClick();
        // The result goes straight to the FAC menu fragment with request code 6. The FAC must not
        // count as saved yet.
        lFac.getFragmentManager().findFragmentById(R.id.fac_menu).onActivityResult(6, Activity.RESULT_OK, null);
        assertFalse(lFac.mSaved);
        File lPdf = pdfFac();
        lPdf.delete();
        lFac.findViewById(R.id.valider_dossier).performClick();
        attend(() -> { ShadowLooper.idleMainLooper(); return lPdf.exists() ? lPdf : null; });
        String lXml = lire(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/Fiche_Auto_Controle/." + DOSSIER + "_FAC.xml"));
        // The first Terrassement point carries both delays, with an empty code and planned start.
        assertTrue(lXml, lXml.contains("famille=\"Terrassement\" pc=\"Implantation\" code_pc=\"\" date_prev_debut=\"\" delai_prev=\"15\" delai_decalage=\"2\""));
    }

    static File pdfFac() {
        return pdfFac(DOSSIER);
    }

    /**
     * The PDF sits beside the FAC XML and is named after the file.
     */
    static File pdfFac(String pDossier) {
        return new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier + "/Fiche_Auto_Controle/" + pDossier + "_FAC.pdf");
    }

    /** The quick marking a new FAC opens: a sub-contractor for the first family, the last one SO. */
    static void marquageRapide(FacFragment pFac) throws Exception {
        // A new FAC starts the quick marking itself, so it is waited for.
        ShadowActivity.IntentForResult lDemandeMR = lanceePar(pFac, MarquageRapideSansObjetSousTraitantActivity.class);
        MarquageRapideSansObjetSousTraitantActivity lMR = Robolectric.buildActivity(
                MarquageRapideSansObjetSousTraitantActivity.class, lDemandeMR.intent).setup().get();
        List<LigneMarquageRapide> lFamilles = trouve(lMR.getWindow().getDecorView(), LigneMarquageRapide.class);
        assertEquals(3, lFamilles.size());
        lFamilles.get(0).mBoutonSousTraitant.performClick();
        // Contact 10 becomes the subcontractor of the first family, Terrassement.
        choisitContact(lMR, 10, "Terrassements Dupont");
        lFamilles.get(2).mCBSansObjet.setChecked(true);
        lMR.findViewById(R.id.marquage_rapide_enregistrer).performClick();
        assertTrue(lMR.isFinishing());
        // RESULT_OK goes to the FAC once the screen has finished.
        shadowOf(pFac).receiveResult(lDemandeMR.intent, Activity.RESULT_OK, null);
        // some SO or sub-contractor set: the FAC saves itself, XML and PDF
        File lPdf = pdfFac(FacVue.getmNomDossier());
        attend(() -> { ShadowLooper.idleMainLooper(); return lPdf.length() > 0 ? lPdf : null; });
    }

    /** An action row: its text, and its date through the date picker. */
    static void remplitAction(Activity pFE, FicheEcartActivity.LigneActionCorrective pLigne, String pAction) {
        pLigne.getAction().setText(pAction);
        pLigne.getPourLe().performClick();
        DatePickerDialog lDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 3 is April, so every action date set here is 15/04/2026.
        lDate.updateDate(2026, 3, 15);
        lDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Plays the camera: writes the photo at EXTRA_OUTPUT and answers, or cancels. */
    static void prendLaPhoto(Activity pActivite, boolean pOk) throws Exception {
        ShadowActivity.IntentForResult lCamera = lancee(pActivite, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        if (pOk) {
            // The camera intent carries a file URI, and a one-colour 64x48 JPEG at quality 90 is
            // written at its path.
            File lPhoto = new File(((Uri) lCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            Bitmap lImage = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            lImage.eraseColor(Color.rgb(200, 120, 40));
            try (FileOutputStream lSortie = new FileOutputStream(lPhoto)) {
                lImage.compress(Bitmap.CompressFormat.JPEG, 90, lSortie);
            }
        }
        // A cancelled call writes nothing, so the app's file stays empty.
        shadowOf(pActivite).receiveResult(lCamera.intent, pOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    // ---------------------------------------------------------------- helpers

    /** Three families of control points, as the control-point settings store them. */
    static SharedPreferences preparePC() {
        SharedPreferences lPrefs = TabletteInstallee.prepare(true);
        // Fields are separated by ">!<": the second is the family and the third the point.
        // Fouilles has true in its fifth field and is the point the first test photographs.
        String[] lPC = {
                "NVER1>!<Terrassement>!<Implantation>!<false>!<false>!<>!<false",
                "NVER1>!<Terrassement>!<Fouilles>!<false>!<true>!<>!<false",
                "NVER1>!<Maçonnerie>!<Fondations>!<false>!<false>!<>!<true",
                "NVER1>!<Maçonnerie>!<Elévation>!<false>!<false>!<>!<true",
                "NVER1>!<Charpente>!<Pose charpente>!<false>!<false>!<>!<false"};
        // The key-handover date is off, so opening a file from the list does not ask for that
        // date.
        SharedPreferences.Editor lEd = lPrefs.edit().putBoolean("DATE_REMISE_CLEFS_ACTIVE", false);
        // Keys PC0 to PC4 in array order, which is also the order of the FAC rows.
        for (int i = 0; i < lPC.length; i++) lEd.putString("PC" + i, lPC[i]);
        lEd.commit();
        return lPrefs;
    }

    /** Launcher, a client file made through its form, "Suivi de chantier", the list, the file: the FAC. */
    static FacFragment ouvreFac(SharedPreferences pPrefs) throws Exception {
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        // A GPS fix at 48.58, 7.75 is simulated before any screen reads the location; these values
        // come back in the XML stamps.
        Location lFix = new Location(LocationManager.GPS_PROVIDER);
        lFix.setLatitude(48.58);
        lFix.setLongitude(7.75);
        lFix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) lAccueil.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lFix);
        ShadowLooper.idleMainLooper();
        // The default file is made only once and later calls reuse it, while files made by other
        // tests may sort before it.
        if (!new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER).exists()) creeDossier("Martin");
        lAccueil.findViewById(R.id.suivi_chantier).performClick();
        Intent lIntentListe = shadowOf(lAccueil).getNextStartedActivity();
        ListeDossierActivity lListe = Robolectric.buildActivity(ListeDossierActivity.class, lIntentListe).setup().get();
        ListView lVue = lListe.findViewById(R.id.liste_dossier);
        // Row 0's own view is passed to the click.
        lVue.performItemClick(lVue.getAdapter().getView(0, null, lVue), 0, 0);
        ShadowActivity.IntentForResult lIntentFac = lanceePar(lListe, FacFragment.class);
        // The list starts the FAC for a result with its FAC code, so the FAC's result comes back
        // to the list.
        assertEquals(ListeDossierActivity.ACTIVITE_FAC, lIntentFac.requestCode);
        return Robolectric.buildActivity(FacFragment.class, lIntentFac.intent).setup().get();
    }

    static void creeDossier(String pNom) throws Exception {
        DossierClientNew lForm = Robolectric.buildActivity(DossierClientNew.class).setup().get();
        // Field ids and values are paired by index. The last one is the DROC date, 02/03/2026,
        // which the Gantt test counts its weeks from.
        int[] lIds = {R.id.dossier_creation_client_ref, R.id.dossier_creation_client_nom, R.id.dossier_creation_client_prenom,
                R.id.dossier_creation_client_adr1, R.id.dossier_creation_client_cp, R.id.dossier_creation_client_ville,
                R.id.dossier_creation_client_tel, R.id.dossier_creation_client_mail, R.id.dossier_creation_date_choisie};
        String[] lValeurs = {"R-042", pNom, "Paul", "3 rue des Lilas", "67000", "Strasbourg", "0388000000",
                "paul.martin@client.test", "02/03/2026"};
        for (int i = 0; i < lIds.length; i++) ((EditText) lForm.findViewById(lIds[i])).setText(lValeurs[i]);
        lForm.findViewById(R.id.valider_dossier).performClick();
        // The folder and XML are named after pNom and the fixed first name. The XML is polled for
        // until non-empty before the caller goes on.
        File lXml = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + pNom + "_Paul/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + pNom + "_Paul.xml");
        attend(() -> lXml.length() > 0 ? lXml : null);
        ShadowLooper.idleMainLooper();
    }

    /** The next activity of that class started (for a result or not), waited for as threads start some. */
    static ShadowActivity.IntentForResult lanceePar(Activity pActivite, Class<?> pClasse) throws InterruptedException {
        // Matches on the component's class name, so intents without a component never match.
        return lancee(pActivite, i -> i.getComponent() != null && i.getComponent().getClassName().equals(pClasse.getName()));
    }

    static ShadowActivity.IntentForResult lancee(Activity pActivite, Predicate<Intent> pIntent) throws InterruptedException {
        // Each poll idles the looper, then drains every entry recorded since the last poll.
        // Entries that don't match are dropped for good, so a later call cannot find them.
        return attend(() -> {
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult lI;
            // getNextStartedActivityForResult removes the entry it returns.
            while ((lI = shadowOf(pActivite).getNextStartedActivityForResult()) != null) {
                if (pIntent.test(lI.intent)) return lI;
            }
            return null;
        });
    }

    /** Plays the contact picker: a contact of the stand-in provider handed back to the last pick. */
    static void choisitContact(Activity pActivite, long pId, String pNom) throws InterruptedException {
        ContentValues lV = new ContentValues();
        lV.put("contact_id", pId);
        lV.put("display_name", pNom);
        lV.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        lV.put("data1", "contact" + pId + "@entreprise.test");
        lV.put("data2", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        pActivite.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, lV);
        // The screen must have started the pick already. It is answered with the contact's URI,
        // built from the same id.
        ShadowActivity.IntentForResult lPick = lancee(pActivite, i -> Intent.ACTION_PICK.equals(i.getAction()));
        shadowOf(pActivite).receiveResult(lPick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, pId)));
        ShadowLooper.idleMainLooper();
    }

    static LigneFAC ligne(List<LigneFAC> pLignes, String pPC) {
        // Matched on the point label. A missing label fails with that label as the message.
        for (LigneFAC lL : pLignes) if (lL.getTv_pc().getText().toString().equals(pPC)) return lL;
        throw new AssertionError(pPC);
    }

    /**
     * A depth-first walk that takes each view before its children, so rows come back in screen
     * order.
     */
    static <V> List<V> trouve(View pVue, Class<V> pClasse) {
        List<V> lListe = new ArrayList<>();
        if (pClasse.isInstance(pVue)) lListe.add(pClasse.cast(pVue));
        if (pVue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pVue).getChildCount(); i++) lListe.addAll(trouve(((ViewGroup) pVue).getChildAt(i), pClasse));
        }
        return lListe;
    }

    static String lire(File pFichier) throws IOException {
        // The whole file is decoded as UTF-8 for the text checks and regexes.
        return new String(Files.readAllBytes(pFichier.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Polls up to 300 times at 50 ms, so 15 s at most, and returns the first non-null value.
     * Unlike Parcours.attends it does not idle the looper, so callers do that inside the supplier
     * when needed.
     */
    static <T> T attend(Supplier<T> pCondition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T lValeur = pCondition.get();
            if (lValeur != null) return lValeur;
            Thread.sleep(50);
        }
        throw new AssertionError("délai dépassé");
    }
}
