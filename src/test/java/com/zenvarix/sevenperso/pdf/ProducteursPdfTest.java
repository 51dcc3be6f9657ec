/*
 * Checks that each PDF producer writes a readable PDF holding the expected text, using client-file
 * data laid out on disk the way the app's screens save it. Before each test, the setup prepares
 * the tablet, starts the launcher activity and saves client file D with two memo lines. Each test
 * then writes the FAC XML, sheets or photos it needs and runs producers. AsyncTask producers are
 * all queued first, then awaited once with attendTaches; other producers write their file from
 * their constructor. Every check goes through contient, which extracts the text of every page,
 * asserts on substrings and returns the text for further checks.
 */
package com.zenvarix.sevenperso.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.TabletteInstallee;
import com.zenvarix.sevenperso.objet_metier.ActionCorrective;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.LigneMemoBO;
import com.zenvarix.sevenperso.pdf.cr_sav.PdfSavParSousTraitantTacheAsynchrone;
import com.zenvarix.sevenperso.pdf.fiche_ecart.PDFFicheEcartParSousTraitantTacheAsynchrone;
import com.zenvarix.sevenperso.pdf.gantt.PDFPlanningGanttChargeParSousTraitantTacheAsynchrone;
import com.zenvarix.sevenperso.pdf.gantt.PDFPlanningGanttSemaineTacheAsynchrone;
import com.zenvarix.sevenperso.pdf.gantt.PDFPlanningGanttTacheAsynchrone;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The PDFs: each producer run as its caller runs it, on files written as the app writes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the same sandbox as the other tests
public class ProducteursPdfTest {

    /**
     * Client folder name: it is a path segment under REPERTOIRE_DOSSIER_CLIENT, part of most PDF
     * file names and a value expected inside the PDFs.
     */
    static final String D = "Dupont_Marie";
    /**
     * One date format shared by jour, by the parse of the DROC date and by the dates that the
     * assertions look for, so that text written and text expected match character for character.
     */
    static final SimpleDateFormat JOUR = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * The launcher activity started in setup; it is the Context handed to FichierXml writes and to
     * every producer.
     */
    Activity mAccueil;

    /**
     * Runs before each test, so each test starts from a freshly prepared tablet with the same
     * saved client file D.
     */
    @Before
    public void tabletteEtDossier() throws Exception {
        TabletteInstallee.prepare(true);
        // get() returns the launcher activity itself; the test keeps it to use as a Context.
        mAccueil = TabletteInstallee.demarreLanceur().get();
        DossierBO lDossier = new DossierBO();
        lDossier.mNomDossier = D;
        lDossier.mReferenceDossier = "REF-42";
        lDossier.mNomClient = "Dupont";
        lDossier.mPrenom = "Marie";
        lDossier.mAdresse1 = "3 rue des Lilas";
        lDossier.mCodePostal = "69003";
        lDossier.mVille = "Lyon";
        lDossier.mTelephone = "0601020304";
        lDossier.mMail = "marie@dupont.test";
        // The DROC date is parsed from jour(-14), so it formats back to exactly the text that the
        // day Gantt test expects.
        lDossier.mDateDROC = JOUR.parse(jour(-14));
        lDossier.mPrixDeLaMaison = "180000";
        // The estimated date is stored as text, 160 days ahead, unlike the Date-typed DROC.
        lDossier.mDateEstimee = jour(160);
        lDossier.setDelaiContractuelAvecNoOdreEventuellement(6);
        // One memo line with false and one with true; the memo test expects both texts, whatever
        // the flag.
        lDossier.getmListeMemo().add(new LigneMemoBO("Commander les tuiles", false));
        lDossier.getmListeMemo().add(new LigneMemoBO("Appeler le notaire", true));
        // The folder tree of D is created before ecritXml is called, so the save has its
        // directory.
        Constantes.creeDossierEtSousDossiers(Constantes.REPERTOIRE_DOSSIER_CLIENT + D + "/");
        lDossier.ecritXml(mAccueil);
    }

    /** The four PDFs rebuilt on return from the FAC (ListeDossierActivity.onActivityResult). */
    @Test
    public void retourDeLaFac_planningLivraisonFichesEcartSavEtChargeParSousTraitant() throws Exception {
        // Both producers that read the FAC need the two families and sub-contractors that ecritFac
        // writes.
        ecritFac();
        // Sheet 1 has an unfinished action due in a week; it must show in the all-sheets PDF, in
        // D's in-progress PDF and in the sub-contractor's PDF.
        ecritFiche(D, Constantes.NOM_REPERTOIRE_FE, Constantes.PREFIX_NOM_REPERTOIRE_FE + "1", "1", "Fissure du linteau",
                new ActionCorrective("Reprendre le linteau", "Murs et Co", jour(7), "false", "", ""));
        // a sheet still "En cours" whose only action is done, without Photos_Ecart: its row stays in the dossier's PDF
        ecritFiche(D, Constantes.NOM_REPERTOIRE_FE, Constantes.PREFIX_NOM_REPERTOIRE_FE + "2", "2", "Enduit écaillé",
                new ActionCorrective("Reprendre l'enduit", "Murs et Co", jour(-2), "true", jour(-1) + " 09:00", ""));
        // a second client file saved with its default empty estimated date (<date_estimee/>)
        DossierBO lSansDate = new DossierBO();
        // Only the fields this test relies on are set; the planning PDF must still list this file
        // by its name and town.
        lSansDate.mNomDossier = "Martin_Paul";
        lSansDate.mVille = "Villeurbanne";
        lSansDate.mTelephone = "0611223344";
        lSansDate.mDateDROC = JOUR.parse(jour(-7));
        lSansDate.mPrixDeLaMaison = "150000";
        // As in setup, the folders are made before the XML is written.
        Constantes.creeDossierEtSousDossiers(Constantes.REPERTOIRE_DOSSIER_CLIENT + "Martin_Paul/");
        lSansDate.ecritXml(mAccueil);
        // The SAV sheet's action is done, with a due date of jour(3) and a done time of yesterday
        // at 10:00; the SAV PDF is checked for both dates but not for the time.
        ecritFiche(D, Constantes.NOM_REPERTOIRE_CR_SAV, Constantes.RACINE_NOM_REPERTOIRE_CR_SAV + "1", "1", "Fuite sous évier",
                new ActionCorrective("Changer le siphon", "Plomberie Rhône", jour(3), "true", jour(-1) + " 10:00", ""));
        // This static flag is set before the four tasks are queued, so they all read true; the
        // test leaves it set.
        Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL = true;
        // Each execute() queues on the same serial executor, so the four tasks run in this order;
        // they get the application context, not the activity.
        new PDFPlanningLivraisonTacheAsynchrone().execute(mAccueil.getApplicationContext());
        new PDFFicheEcartParSousTraitantTacheAsynchrone().execute(mAccueil.getApplicationContext());
        new PdfSavParSousTraitantTacheAsynchrone().execute(mAccueil.getApplicationContext());
        new PDFPlanningGanttChargeParSousTraitantTacheAsynchrone().execute(mAccueil.getApplicationContext());
        // Blocks until all four tasks have passed through the serial executor; no file is read
        // before that.
        attendTaches();

        String lRdc = Constantes.REPERTOIRE_DOSSIER_CLIENT;
        // The planning PDF must list both client files, including the one saved with an empty
        // estimated date.
        contient(Constantes.CHEMIN_COMPLET_FICHIER_PDF_PLANNING_LIVRAISON, D, "Lyon", "Martin_Paul", "Villeurbanne");
        contient(Constantes.CHEMIN_COMPLET_FICHIER_PDF_TOUTES_FICHES_ECART, D, "Fissure du linteau", "Reprendre le linteau", "Murs et Co");
        // D's in-progress PDF holds sheet 1 and also sheet 2, whose only action is done.
        contient(lRdc + D + "/Fiches_Ecart/" + D + "_Fiches_Ecart_En_Cours.pdf", "Fissure du linteau", "Reprendre le linteau", "Enduit écaillé");
        // The per-sub-contractor file name is built from the sub-contractor's name, keeping its
        // space.
        contient(Constantes.REPERTOIRE_UTILISATEUR + "Fiches_Ecart_Par_Sous_Traitant/Fiche_Ecart_Murs et Co.pdf", "Reprendre le linteau");
        // The SAV PDF must show the sub-contractor, the client's phone, mail and town, the sheet
        // and action texts, and both dates.
        contient(Constantes.CHEMIN_COMPLET_FICHIER_PDF_TOUS_SAV, "Plomberie Rhône", D, "0601020304", "marie@dupont.test",
                "Lyon", "Fuite sous évier", "Changer le siphon", jour(3), jour(-1));
        contient(Constantes.REPERTOIRE_UTILISATEUR + "Planning_Par_Sous_Traitant/Planning_Murs et Co.pdf", D);
    }

    /** The Gantt PDFs by day and by week that the FAC's save starts (FacVue.enregistrer). */
    @Test
    public void enregistrementFac_planningsGanttJourEtSemaine() throws Exception {
        // The two Gantt tasks plot the families and dates of this FAC.
        ecritFac();
        // These tasks take the activity and D in their constructor and the activity again as the
        // execute argument.
        new PDFPlanningGanttTacheAsynchrone(mAccueil, D).execute(mAccueil);
        new PDFPlanningGanttSemaineTacheAsynchrone(mAccueil, D).execute(mAccueil);
        attendTaches();
        // Common prefix for both Gantt outputs: the folder of D, then a file name starting with D.
        String lRdc = Constantes.REPERTOIRE_DOSSIER_CLIENT + D + "/" + D;
        // The day Gantt must show the reference and the DROC date set in setup, plus both family
        // names.
        contient(lRdc + "_Planning_Gantt.pdf", D, "REF-42", jour(-14), "Terrassement", "Maçonnerie");
        contient(lRdc + "_Planning_Gantt_Semaine.pdf", D, "Terrassement", "Maçonnerie");
    }

    /** The memo PDF of every client file (MemoListeVueActivity, "enregistrer"). */
    @Test
    public void memo_listeLesLignesDuDossier() throws Exception {
        // No client file is named: the memo PDF is built for all client files, and here it must
        // hold both memo lines of D.
        new PDFMemoTacheAsynchrone().execute(mAccueil.getApplicationContext());
        attendTaches();
        contient(Constantes.CHEMIN_COMPLET_FICHIER_PDF_MEMO,
                D, "Commander les tuiles", "Appeler le notaire");
    }

    /** The FAC PDF from the rows FacVue.creationPDF reads off its table, and the photo summary (Alsace flag). */
    @Test
    public void enregistrementFac_pdfFacEtSyntheseDesPhotos() throws Exception {
        // Each row has 14 strings, in the column order that FacVue.creationPDF reads off its
        // table. The first row is marked in column 3 and carries a comment. The second is marked
        // in column 6 with "1" and "En cours".
        ArrayList<ArrayList<String>> lLignes = new ArrayList<>();
        lLignes.add(new ArrayList<>(Arrays.asList("Terrassement", "Terre SA", "Fouilles", "x", "", "", "", "", "", jour(-2), "10:15", "OK", "P", "Fond de fouille sec")));
        lLignes.add(new ArrayList<>(Arrays.asList("Maçonnerie", "Murs et Co", "Murs du RDC", "", "", "", "x", "1", "En cours", jour(-1), "09:00", "No signal", "", "")));
        // The constructor writes the PDF itself; the third argument is passed as null.
        new PDFFac(D, lLignes, null, mAccueil);
        // The output path is built from NOM_REPERTOIRE_FAC and SUFFIX_NOM_FICHIER_FAC, inside D's
        // folder.
        contient(Constantes.REPERTOIRE_DOSSIER_CLIENT + D + "/" + Constantes.NOM_REPERTOIRE_FAC + "/" + D + Constantes.SUFFIX_NOM_FICHIER_FAC + ".pdf",
                D, "Terrassement", "Terre SA", "Fouilles", "Fond de fouille sec", "Murs du RDC", "En cours", jour(-1));

        // as the FAC's save makes them: Photos_Client and Photos_Interne beside the photos; a folder without photo gets no row
        new File(Constantes.REPERTOIRE_PHOTOS).mkdirs();
        // Two sort folders are created through the app's own helper, so any side files it makes
        // are present as in real use.
        Fonctions.creeRepertoireTRIE_PHOTO("Chantier_Dupont");
        Fonctions.creeRepertoireTRIE_PHOTO("Chantier_Vide");
        // Only the first folder gets photos, two of them, so its expected count is 2.
        photo(Constantes.REPERTOIRE_PHOTOS + "Chantier_Dupont/IMG_1.jpg");
        photo(Constantes.REPERTOIRE_PHOTOS + "Chantier_Dupont/IMG_2.jpg");
        // Constructing the object writes the summary PDF into REPERTOIRE_PHOTOS.
        new PDFAlsaceConstructionTriPhoto(mAccueil);
        // The folder name, its photo count (2) and today's date must follow one another, separated
        // by single spaces, in the extracted text of the summary row.
        String lSynthese = contient(Constantes.REPERTOIRE_PHOTOS + "Synthese_Photos_A_Classer.pdf", "Chantier_Dupont 2 " + jour(0));
        // The returned text is reused to check that the empty folder has no row; on failure, the
        // whole text is printed.
        assertFalse(lSynthese, lSynthese.contains("Chantier_Vide"));
    }

    /** The deviation sheet and CR SAV PDFs on save, with an action and a photo. */
    @Test
    public void ficheEcartEtCrSav_imprimentFicheActionEtPhoto() throws Exception {
        // The photo is written in the application's temporary folder, not inside a client file.
        String lPhoto = photo(Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + "photo_fe.jpg");
        // Eleven values in the order that ecritFiche also uses: number, date, state, a count,
        // family, a flag, then the description at index 7.
        ArrayList<String> lDonnees = new ArrayList<>(Arrays.asList("2", jour(0), "En cours", "12", "Maçonnerie", "false", "defaut",
                "Fissure du linteau", "defaut", "defaut", "1"));
        ArrayList<ActionCorrective> lActions = new ArrayList<>(Arrays.asList(
                new ActionCorrective("Reprendre le linteau", "Murs et Co", jour(7), "false", "", "")));
        // The action gets an empty image list; the sheet's own photo is passed separately, as the
        // last constructor argument.
        lActions.get(0).mListeDesCheminsImages = new ArrayList<>();
        // The sheet's folder sits under the temporary folder, mirroring the client-file layout.
        String lFe = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + D + "/Fiches_Ecart/Fiche_Ecart_2/";
        new File(lFe).mkdirs();
        // The constructor writes the PDF at the given path; it also gets the sheet number "2" and
        // a list of one sub-contractor.
        new com.zenvarix.sevenperso.pdf.fiche_ecart.PDFFicheEcart(mAccueil, lFe + D + "_Fiche_Ecart_2.pdf", D, "2",
                new ArrayList<>(Arrays.asList("Murs et Co")), lDonnees, lActions, new ArrayList<>(Arrays.asList(lPhoto)));
        // The header must show the surname upper-cased before the first name, then postcode and
        // town on one line, taken from D's saved file.
        contient(lFe + D + "_Fiche_Ecart_2.pdf", "DUPONT Marie", "69003 Lyon", "Fissure du linteau", "Reprendre le linteau", "Murs et Co", jour(7));

        // The same data list is reused for the SAV: the value at index 3 becomes "0" and the
        // description at index 7 is replaced, while the actions and the photo stay.
        lDonnees.set(3, "0");
        lDonnees.set(7, "Fuite sous évier");
        // Unlike the deviation sheet, the SAV sheet is written inside the client folder.
        String lSav = Constantes.REPERTOIRE_DOSSIER_CLIENT + D + "/CR_SAV/CR_SAV_1/";
        new File(lSav).mkdirs();
        // An empty list is passed where the deviation sheet had its sub-contractor list.
        new com.zenvarix.sevenperso.pdf.cr_sav.PdfCrSav(mAccueil, lSav + D + "_CR_SAV_1.pdf", D, "1", new ArrayList<>(),
                lDonnees, lActions, new ArrayList<>(Arrays.asList(lPhoto)));
        contient(lSav + D + "_CR_SAV_1.pdf", "DUPONT Marie", "Fuite sous évier", "Reprendre le linteau", "Murs et Co");
    }

    /** The three CR PDFs, with their page numbers stamped. */
    @Test
    public void crVisiteSousTraitantEtAvancement_imprimentLeursTextes() throws Exception {
        String lPhoto = photo(Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + "photo_cr.jpg");
        ArrayList<String> lPhotos = new ArrayList<>(Arrays.asList(lPhoto));
        // The Photos sub-folder of each of the three reports (numbers 3, 4 and 5) is made before
        // the producers run.
        for (String lCr : new String[]{"CR_Visite/CR_Visite_3", "CR_Visite/CR_Visite_Sous_Traitant_4", "CR_Avancement/CR_Avancement_5"}) {
            new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + D + "/" + lCr + "/Photos").mkdirs();
        }
        // The constructor writes the visit report and exposes its path in mCheminComplet; it gets
        // a single mail contact.
        com.zenvarix.sevenperso.pdf.cr.PDFCrVisite lVisite = new com.zenvarix.sevenperso.pdf.cr.PDFCrVisite(mAccueil, D, "3",
                "Hors d'eau", "Charpente posée", true, lPhotos, null, null, true, false,
                new ArrayList<>(Arrays.asList(new com.zenvarix.sevenperso.objet_metier.ContactMailBO("Archi Rhône", "archi@exemple.test"))));
        // "2 sur 2" requires that the stamped page numbers total two pages, and the contact's mail
        // must be printed.
        contient(lVisite.mCheminComplet, "DUPONT Marie", "archi@exemple.test", "Hors d'eau", "Charpente posée", "2 sur 2");

        // A report object with one line for a family and its sub-contractor, and a general
        // comment.
        com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.CRVisiteSousTraitantBO lCr = new com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.CRVisiteSousTraitantBO();
        lCr.mLignes.add(new com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.LigneCRVisiteSousTraitantBO("Maçonnerie", "Murs et Co", "murs@exemple.test", true, "Joints à reprendre", mAccueil));
        lCr.mCommentaireGeneral = "Chantier propre";
        com.zenvarix.sevenperso.pdf.cr.PDFCrVisiteSousTraitant lSt = new com.zenvarix.sevenperso.pdf.cr.PDFCrVisiteSousTraitant(mAccueil, D, "4", true, lPhotos, lCr);
        // Only "1 sur" is checked here, so the page total is not fixed.
        contient(lSt.mCheminComplet, "DUPONT Marie", "Maçonnerie", "Murs et Co", "Joints à reprendre", "Chantier propre", "1 sur");

        // The progress report gets a stage with its text, a false flag, a comment, a visit note
        // and one recipient.
        com.zenvarix.sevenperso.pdf.cr.PdfCrAvancement lAv = new com.zenvarix.sevenperso.pdf.cr.PdfCrAvancement(mAccueil, D, "5", "Marie Dupont",
                new com.zenvarix.sevenperso.objet_metier.StadeAvancementBO("Fondations", "Les fondations sont coulées"), false, "Dalle fissurée",
                "Visite avec la cliente", true, lPhotos, null, null,
                new ArrayList<>(Arrays.asList(new com.zenvarix.sevenperso.objet_metier.DestinataireSaBO("banque@exemple.test", "Banque"))));
        // The file name must end with the stage name, the CONTESTE mark and the report number.
        assertTrue(lAv.mCheminComplet, lAv.mCheminComplet.endsWith("CR Avancement - Fondations - CONTESTE - 5.pdf"));
        contient(lAv.mCheminComplet, "Marie Dupont", "Fondations", "Dalle fissurée", "Visite avec la cliente", "1 sur");
    }

    /** The meeting's week Gantt (ReunionChantierActivity "visualiser"), on the FAC of the file. */
    @Test
    public void reunionDeChantier_planningGanttPolygone() throws Exception {
        ecritFac();
        // The constructor builds the week Gantt at once; its file is reached through mDocument.
        com.zenvarix.sevenperso.pdf.polygone.PDFPlanningGanttSemainePolygone lGantt =
                new com.zenvarix.sevenperso.pdf.polygone.PDFPlanningGanttSemainePolygone(mAccueil, D);
        contient(lGantt.mDocument.getFichier().getPath(), D, "Terrassement", "Maçonnerie");
    }

    /** A form template filled with the firm, the user and the client file (LigneFAC, "conforme" ticked). */
    @Test
    public void documentASigner_remplitLesChampsDuModele() throws Exception {
        // The template is made by the test itself, inside REPERTOIRE_MODELES_DE_DOCUMENT.
        String lModele = Constantes.REPERTOIRE_MODELES_DE_DOCUMENT + "PV.pdf";
        new File(lModele).getParentFile().mkdirs();
        // The template is built with the same com.lowagie library that reads PDFs elsewhere in
        // this class: one paragraph plus four named AcroForm text fields.
        com.lowagie.text.Document lDoc = new com.lowagie.text.Document();
        com.lowagie.text.pdf.PdfWriter lW = com.lowagie.text.pdf.PdfWriter.getInstance(lDoc, new java.io.FileOutputStream(lModele));
        lDoc.open();
        lDoc.add(new com.lowagie.text.Paragraph("Procès-verbal"));
        // Each field is 20 points high, and y drops by 40 per field (700, 660, 620, 580), so the
        // fields never overlap.
        int y = 700;
        for (String lChamp : new String[]{"cmi_nom", "utilisateur_nom", "client_nom", "client_ville"}) {
            com.lowagie.text.pdf.TextField lTf = new com.lowagie.text.pdf.TextField(lW, new com.lowagie.text.Rectangle(100, y, 400, y + 20), lChamp);
            lW.addAnnotation(lTf.getTextField());
            y -= 40;
        }
        lDoc.close();
        // The target sits in D's Documents_A_Completer folder; its parent is created before the
        // filler runs.
        String lCible = Constantes.REPERTOIRE_DOSSIER_CLIENT + D + "/Documents_A_Completer/Terrassement_Fouilles_PV.pdf";
        new File(lCible).getParentFile().mkdirs();
        PdfFormFiller lFiller = new PdfFormFiller(mAccueil, lModele, lCible);
        // The dossier is built from the name D alone; the client name and town expected below are
        // the ones that setup saved for D.
        lFiller.setDossier(new DossierBO(D));
        lFiller.createAndfill();
        // The filled file is read back, and the value of each field is compared by name.
        PdfReader lRempli = new PdfReader(lCible);
        com.lowagie.text.pdf.AcroFields lChamps = lRempli.getAcroFields();
        assertEquals("Maisons Exemple", lChamps.getField("cmi_nom"));
        assertEquals(TabletteInstallee.UTILISATEUR, lChamps.getField("utilisateur_nom"));
        assertEquals("Dupont", lChamps.getField("client_nom"));
        assertEquals("Lyon", lChamps.getField("client_ville"));
        // The reader is closed once all four fields have been read.
        lRempli.close();
    }

    /** A JPEG as the camera app writes it. */
    static String photo(String pChemin) throws Exception {
        // The parent folders are created first, because ImageIO.write does not create them.
        File lFichier = new File(pChemin);
        lFichier.getParentFile().mkdirs();
        // A 400×300 RGB image with an orange rectangle inset by 50 pixels on each side, written as
        // JPEG. The path is returned so the call can be used inline.
        java.awt.image.BufferedImage lImage = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D lG = lImage.createGraphics();
        lG.setColor(java.awt.Color.ORANGE);
        lG.fillRect(50, 50, 300, 200);
        lG.dispose();
        javax.imageio.ImageIO.write(lImage, "jpg", lFichier);
        return pChemin;
    }

    static String jour(int pDecalage) {
        // Calendar.add on DAY_OF_YEAR carries over months and years. For example, jour(-14) gives
        // the date two weeks ago in JOUR's dd/MM/yyyy format.
        Calendar lCal = Calendar.getInstance();
        lCal.add(Calendar.DAY_OF_YEAR, pDecalage);
        return JOUR.format(lCal.getTime());
    }

    /** The FAC XML as FacVue.enregistrer writes it: two families, one sub-contractor each. */
    void ecritFac() throws Exception {
        // The FAC path template takes D twice: once for the folder and once for the file name.
        File lFac = new File(String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, D, D));
        lFac.getParentFile().mkdirs();
        StringBuilder lXml = new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='no' ?>\n<FAC>\n");
        // Each row holds family, pc, sub-contractor, ok flag, start offset in days and duration.
        // The first starts 14 days ago and lasts 2 days; the second starts today and lasts 6.
        String[][] lPcs = {{"Terrassement", "Fouilles", "Terre SA", "true", "-14", "2"},
                {"Maçonnerie", "Murs du RDC", "Murs et Co", "false", "0", "6"}};
        // Each row becomes one travaux element whose theoretical and planned starts are both
        // jour(offset) and whose durations are both the row's duration. The date attribute is
        // jour(-2) only when ok is "true", and empty otherwise.
        for (String[] lPc : lPcs) {
            lXml.append("<travaux famille=\"").append(lPc[0]).append("\" pc=\"").append(lPc[1])
                    .append("\" code_pc=\"0\" date_prev_debut=\"\" delai_prev=\"\" delai_decalage=\"\" delai_intemperie=\"\"")
                    .append(" gantt_date_debut_theo=\"").append(jour(Integer.parseInt(lPc[4])))
                    .append("\" gantt_date_debut_prev=\"").append(jour(Integer.parseInt(lPc[4])))
                    .append("\" gantt_date_debut_prev_auto=\"false\" gantt_a_afficher=\"true\" gantt_duree_theo=\"").append(lPc[5])
                    .append("\" gantt_duree_prev=\"").append(lPc[5]).append("\" gantt_transition=\"0\" gantt_famille_liee=\"DROC\"")
                    .append(" origine=\"prefs\" actif=\"true\" sous_traitant=\"").append(lPc[2])
                    .append("\" st_email=\"st@exemple.test\" st_modifiable=\"true\" fiche=\"x\" commentaire=\"\" ok=\"").append(lPc[3])
                    .append("\" noOk=\"false\" noControl=\"false\" sans_objet=\"false\" num_ecart=\"\" etat_ecart=\"\" date=\"")
                    .append(lPc[3].equals("true") ? jour(-2) : "").append("\" heure=\"\" latitude=\"noSignal\" longitude=\"noSignal\"")
                    .append(" a_photo=\"false\" necessite_photo=\"false\" necessite_signature=\"false\" document_signature=\"\" anachronisme=\"false\" />\n");
        }
        // The root element is closed when the whole text is written; try-with-resources closes the
        // writer even if the write fails.
        try (FileWriter lW = new FileWriter(lFac)) {
            lW.write(lXml.append("</FAC>\n").toString());
        }
    }

    /** A deviation or SAV sheet "En cours" of pDossier as FicheEcartActivity / CrSavActivity write it. */
    public static void ecritFiche(String pDossier, String pRepertoire, String pSousRep, String pNumero, String pDescription,
                                  ActionCorrective... pActions) throws Exception {
        // The sheet folder: the client folder, then the type folder (deviation or SAV), then the
        // sheet's own sub-folder.
        String lRep = Constantes.REPERTOIRE_DOSSIER_CLIENT + pDossier + "/" + pRepertoire + "/" + pSousRep + "/";
        // The XML file name is a dot, then pDossier, an underscore and pSousRep.
        FichierXml lXml = new FichierXml(lRep, RuntimeEnvironment.getApplication(), "." + pDossier + "_" + pSousRep);
        // The XML is opened, filled and closed in that order, all on the same root tag name for
        // both sheet kinds.
        lXml.startXML("fiche_ecart");
        // The state is always "En cours", the date is three days ago and the count is "0"; only
        // the number and the description vary.
        lXml.ecritDonneesFicheEcart(new ArrayList<>(Arrays.asList(pActions)), new ArrayList<>(Arrays.asList(pNumero, jour(-3),
                "En cours", "0", "Maçonnerie", "false", "defaut", pDescription, "defaut", "defaut", "1")));
        lXml.fermeXML("fiche_ecart");
    }

    /** Waits for the AsyncTasks started so far: they run one after another on the serial executor. */
    public static void attendTaches() throws InterruptedException {
        // A countdown queued on the serial executor can run only after every task queued before
        // it. The 60-second timeout turns a stuck task into a failed assertion.
        CountDownLatch lFin = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(lFin::countDown);
        assertTrue(lFin.await(60, TimeUnit.SECONDS));
    }

    /** Reads every page's text and checks it holds the values; keeps a copy under target/pdf/ to look at. */
    public static String contient(String pChemin, String... pValeurs) throws Exception {
        File lPdf = new File(pChemin);
        // A missing file fails here with its path, before any parsing.
        assertTrue("absent : " + pChemin, lPdf.isFile());
        // A copy of each PDF checked is kept under target/pdf/, overwriting a copy of the same
        // name.
        new File("target/pdf").mkdirs();
        Files.copy(lPdf.toPath(), new File("target/pdf/" + lPdf.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        PdfReader lReader = new PdfReader(pChemin);
        StringBuilder lTexte = new StringBuilder();
        // Pages are numbered from 1; their texts are joined with newlines, so values split across
        // pages are not matched.
        for (int i = 1; i <= lReader.getNumberOfPages(); i++) lTexte.append(new PdfTextExtractor(lReader).getTextFromPage(i)).append('\n');
        lReader.close();
        // Each value is a plain substring check on the joined text; the failure message shows the
        // file name, the missing value and all the text.
        for (String lValeur : pValeurs) assertTrue(lPdf.getName() + " sans « " + lValeur + " » :\n" + lTexte, lTexte.toString().contains(lValeur));
        return lTexte.toString();
    }
}
