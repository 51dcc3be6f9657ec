/*
 * Background task that turns the in-progress deviation sheets of every client folder into
 * landscape A4 PDF tables. doInBackground first reads each client folder's XML into
 * mDossiersParNoms. It then writes or deletes one PDF per folder and groups each unrealised
 * corrective action by its mQui value in mListeActionCorrectiveLieeFicheEcartEtDossier. Only after
 * that scan does it build the global document and the per-person documents, which read the grouped
 * map. All writers share mDocument, mCell, mAbsoluteWidth and the column-width arrays, so a header
 * method must run before any row table of its document is built.
 */
package com.zenvarix.sevenperso.pdf.fiche_ecart;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.filtre_list_file.FiltreParExtention;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementFichiers;
import com.zenvarix.sevenperso.objet_metier.ActionCorrective;
import com.zenvarix.sevenperso.objet_metier.ActionCorrectiveLieeFicheEcartEtDossier;
import com.zenvarix.sevenperso.objet_metier.FicheEcart;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

public class PDFFicheEcartParSousTraitantTacheAsynchrone extends AsyncTask<Context, String, String> {
    /**
     * Maps a client folder name to the element list read from that folder's XML, and index I_VILLE
     * of that list is used as the city. The case-insensitive comparator orders keys so that "abc"
     * comes before "ABD". Two names differing only by case share one entry, and the later put
     * replaces the earlier one.
     */
    TreeMap<String,ArrayList<String>> mDossiersParNoms = new TreeMap<String,ArrayList<String>>(new SortIgnoreCase());
    /**
     * Groups each unrealised action, linked to its sheet, folder and city, under its mQui value.
     * The key order is case-insensitive and sets the order of rows in the global PDF and the order
     * in which per-person PDFs are written. Each list keeps scan order, which is folder order and
     * then sheet-directory order.
     */
    TreeMap<String, ArrayList<ActionCorrectiveLieeFicheEcartEtDossier>> mListeActionCorrectiveLieeFicheEcartEtDossier = new TreeMap<String, ArrayList<ActionCorrectiveLieeFicheEcartEtDossier>>(new SortIgnoreCase());

    /**
     * Position of the city inside the element list stored in mDossiersParNoms.
     */
    private static final int I_VILLE = 0;

    /**
     * The eight global-document widths below are relative weights that sum to 100
     * (10+10+10+20+20+10+10+10). Each column's share therefore equals its number as a percentage.
     */
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_CREATION = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_ACTION = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_PAR_QUI = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_ACTION = 20;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DESCRIPTION = 20;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_VILLE = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_NUMERO = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DOSSIER = 10;


    /**
     * The seven per-person widths sum to 100 (10+10+25+25+10+10+10). The two text columns get a
     * quarter of the width each.
     */
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DATE_CREATION = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DATE_ACTION = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_ACTION = 25;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DESCRIPTION = 25;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_VILLE = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_NUMERO = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DOSSIER = 10;

    /**
     * The six per-folder widths sum to only 60. PdfPTable.setWidths treats them as relative, so
     * NUMERO at 5 gets 5/60, about 8.3 % of the table, and DESCRIPTION at 15 gets 25 %.
     */
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_DATE = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_PAR_QUI = 10;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_QUAND = 5;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_ACTION = 15;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_DESCRIPTION = 15;

    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_NUMERO = 5;

    /**
     * Bounding box for each photo in points, used with scaleToFit, which keeps the aspect ratio. A
     * 1400×700 image becomes 140×70, limited by the width, and a 700×1400 image becomes 50×100.
     */
    private static final float HAUTEUR_PHOTO = 100;

    private static final float LARGEUR_PHOTO = 140;

    /**
     * Width used to measure row-table heights in the global and per-person documents. Only
     * creeEnteteDocumentToutesFiches assigns it, so the per-person documents reuse the value left
     * by the last global header call.
     */
    private float mAbsoluteWidth;

    /**
     * Taken from params[0] in doInBackground and passed on to FichierXml and Constantes.titre.
     */
    private Context mContext;

    /**
     * Scratch cell shared by every builder. Each step assigns a new cell here and then calls
     * formateEtAjouteCellule, which reads this field, so the assignment must come first.
     */
    private PdfPCell mCell;

    /**
     * These three arrays stay null until the matching header method fills them. Row tables read
     * their length and weights, so the header must be written before the rows.
     */
    private float[] mLargeursColonnesDocumentToutesFiches;
    private float[] mLargeursColonnesDocumentParSousTraitant;
    private float[] mLargeursColonnesDocumentParDossier;

    /**
     * The document currently being written, reassigned by each creation method. The header methods
     * and Constantes.titre write into whichever document it holds.
     */
    private SevenManagedDocument mDocument;

    /**
     * Does nothing, and this class never calls publishProgress.
     */
    protected void onProgressUpdate(String... param) {
    }

    /**
     * Does nothing with the result. doInBackground returns null in every case.
     */
    @Override
    protected void onPostExecute(String param) {
    }

    @Override
    protected String doInBackground(Context... params) {
        // At least one Context must be passed to execute, or reading params[0] throws.
        mContext = params[0];

        // If the client root directory is missing, no folder is recorded and no per-folder PDF is
        // written. The global PDF is still written with only its title and header, and existing
        // per-person PDFs are still deleted.
        if (new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext).exists()) {
            // The filter keeps only subdirectories, so loose files in the client root are ignored.
            String[] lListeDesNomDeDossiers = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext).list(lFiltreNomRepertoireSeulement);
            for (String lDossier : lListeDesNomDeDossiers) {
                // Path example: for folder "D1" this opens <root>D1/<prefix>D1.xml. Folders
                // without that file are skipped entirely and take no part in the later steps.
                FichierXml lFichierXmlXML = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + lDossier + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + lDossier + ".xml", null);
                if (lFichierXmlXML.exists()) {
                    // On ajoute l'ensemble des noms de dossiers trouvés
                    ArrayList<String> lElements = lFichierXmlXML.litElementsDossierPdfFicheEcartParSousTraitant();
                    mDossiersParNoms.put(lDossier, lElements);
                }
            }
        }

        // Runs over folder names in case-insensitive order. Only folders whose XML was found in
        // the first loop are visited.
        for (String lNomDossierClient : mDossiersParNoms.keySet()) {
            // Liste qui contient les fiches écart en cours du dossier
            ArrayList<FicheEcart> lListeFicheEcartDuDossierCourant = new ArrayList<FicheEcart>();

            // A folder without the sheets subdirectory gets no new per-folder PDF. Any PDF already
            // there is left untouched.
            if (new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + "/" + lNomDossierClient + "/" + Constantes.NOM_REPERTOIRE_FE, mContext).exists()) {

                String[] lListeDesNomDeRepertoiresFE = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + "/" + lNomDossierClient + "/" + Constantes.NOM_REPERTOIRE_FE, mContext).list(lFiltreNomRepertoireSeulement);
                // Set once any sheet of this folder is "En cours". It decides below between
                // writing the folder PDF and deleting a stale one.
                boolean lRepertoireAvecFicheEcartEnCours = false;
                for (String lRepertoireFE : lListeDesNomDeRepertoiresFE) {
                    // Dans chaque répertoire de FE il y a un fichier .<dossier>_<repertoire>.xml qui permet de lire l'état de la FE
                    FichierXml lFichierXmlXMLFE = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + lNomDossierClient + "/" + Constantes.NOM_REPERTOIRE_FE + "/" + lRepertoireFE + "/." + lNomDossierClient + "_" + lRepertoireFE + ".xml", mContext);
                    // Reads the etat_ecart value inside the fiche_ecart element. The comparison is
                    // exact and case-sensitive, so "en cours" does not count as in progress.
                    if (lFichierXmlXMLFE.litFichier("etat_ecart", "fiche_ecart").equals("En cours")) {
                        // FE trouvée, on la récupère complétement dans l'objet
                        FicheEcart lFE = new FicheEcart(lNomDossierClient, lRepertoireFE, mContext);
                        // The loaded sheet is kept for the per-folder document. Its unrealised
                        // actions are also copied into the per-person grouping below.
                        lListeFicheEcartDuDossierCourant.add(lFE);

	    				/* On traite ici les données du document par sous traitant
	    				 */
                        for (ActionCorrective lACNR : lFE.getmActionsCorrectivesNonRealisee()) {
                            // Each unrealised action is wrapped with its sheet, folder name and
                            // city. For example, actions with mQui "A" in folders D1 and D2 end up
                            // in one list, D1's first.
                            ActionCorrectiveLieeFicheEcartEtDossier lACNRLiee = new ActionCorrectiveLieeFicheEcartEtDossier(lACNR,
                                    lFE, lNomDossierClient, mDossiersParNoms.get(lNomDossierClient).get(I_VILLE));
                            // Get-or-create step: the first action for a given mQui creates and
                            // stores its list, and later actions are appended to that same list.
                            ArrayList<ActionCorrectiveLieeFicheEcartEtDossier> lListe = mListeActionCorrectiveLieeFicheEcartEtDossier.get(lACNR.mQui);
                            if (lListe == null) {
                                lListe = new ArrayList<ActionCorrectiveLieeFicheEcartEtDossier>();
                                mListeActionCorrectiveLieeFicheEcartEtDossier.put(lACNR.mQui, lListe);
                            }
                            lListe.add(lACNRLiee);
                        }
                        lRepertoireAvecFicheEcartEnCours = true;
                    }
                }

                // Création du document pdf
                String lCheminFichierPDF = Constantes.REPERTOIRE_DOSSIER_CLIENT + lNomDossierClient + "/" + Constantes.NOM_REPERTOIRE_FE + "/" + lNomDossierClient + Constantes.SUFFIX_NOM_FICHIER_FICHES_ECART_EN_COURS_PDF;
                // The per-folder PDF sits in the folder's sheets directory and is named after the
                // folder plus the in-progress suffix.
                File lPDFFile = new File(lCheminFichierPDF);
                // With in-progress sheets the PDF is rewritten from scratch. Without them any
                // earlier PDF is removed, so no outdated list stays on disk.
                if (lRepertoireAvecFicheEcartEnCours) {
                    creeDocumentParDossier(lCheminFichierPDF, lNomDossierClient, mDossiersParNoms.get(lNomDossierClient).get(I_VILLE), lListeFicheEcartDuDossierCourant);
                } else {
                    if (lPDFFile.exists()) {
                        // Pas de FE en cours --> on supprime l'ancien PDF
                        lPDFFile.delete();
                    }
                }
            }
        }

        // Both group-wide documents run after the scan because they read the fully built action
        // grouping.
        creeDocumentToutesFiches();

        creeDocumentParSousTraitant();

        // The task yields no result.
        return null;
    }

    /*====================================================================================================
     *                                           Document par dossier
     * ===================================================================================================*/
    void creeDocumentParDossier(String pNomFichier, String pDossier, String pVille, ArrayList<FicheEcart> pListeFicheEcartDuDossierCourant) {
        // Reset first so that, if the constructor throws, the null check at the end skips close
        // instead of closing the previous document.
        mDocument = null;
        // PageSize.A4.rotate() gives a landscape page. The margin step keeps the current top and
        // bottom margins and sets left and right to 15 points.
        try {
            // Creation du document
            mDocument = new SevenManagedDocument(pNomFichier, PageSize.A4.rotate());

            // Modification des marges (sinon elles sont trop larges)
            mDocument.setMargins(15, 15, mDocument.topMargin(), mDocument.bottomMargin());
            // The title and then the header follow this call. The header must run before the loop
            // because it fills mLargeursColonnesDocumentParDossier, which every row table uses.
            mDocument.open();		// ouverture du document

            // Titre
            Constantes.titre("Fiches Ecart - " + pDossier + " - " + pVille + " - " + Constantes.UTILISATEUR, mDocument, mContext);

            // Entéte du document
            creeEnteteDocumentParDossier();

            // Ajout des lignes suivantes
            for (FicheEcart lFE : pListeFicheEcartDuDossierCourant) {
                // Each sheet gets its own table, so the page-break check measures and places one
                // sheet as a block.
                Paragraph lParagraph = new Paragraph();

                PdfPTable lTable;

                lTable = new PdfPTable(mLargeursColonnesDocumentParDossier.length);
                lTable.setWidths(mLargeursColonnesDocumentParDossier);
                lTable.setWidthPercentage(100);						// width percentage of the page

                // Premier 3 colonnes qui utilise le rowspan pour fusionner les cellules
                // N°FE
                int lNbLignes = Math.max(1, lFE.getmActionsCorrectivesNonRealisee().size());
                mCell = new PdfPCell(new Phrase(lFE.mNumero, Constantes.FONT_ID_TEXTE));
                // The first three cells span one row per unrealised action, and at least one row.
                // Each action then adds three cells, so numero, description and date sit beside
                // all of that sheet's actions.
                mCell.setRowspan(lNbLignes);
                // The first three cells of a sheet get the thick top border, which marks where a
                // new sheet starts.
                formateEtAjouteCellule(lTable, true);
                // Description de la FE
                mCell = new PdfPCell(new Phrase(lFE.mDescription, Constantes.FONT_ID_TEXTE));
                mCell.setRowspan(lNbLignes);
                formateEtAjouteCellule(lTable, true);
                // Date de la FE
                mCell = new PdfPCell(new Phrase(lFE.mDateCreation, Constantes.FONT_ID_TEXTE));
                mCell.setRowspan(lNbLignes);
                formateEtAjouteCellule(lTable, true);

                // Only the first action row draws the thick top border, lined up with the spanning
                // cells. Later action rows of the same sheet keep the thin border.
                boolean lPremiereLigneEnGras = true;
                for (ActionCorrective lAction : lFE.getmActionsCorrectivesNonRealisee()) {
                    // Action
                    mCell = new PdfPCell(new Phrase(lAction.mAction, Constantes.FONT_ID_TEXTE));
                    // Action cells go in columns four to six in the same order as the header:
                    // action, due date, then who.
                    formateEtAjouteCellule(lTable, lPremiereLigneEnGras);
                    // Pour le
                    mCell = new PdfPCell(new Phrase(lAction.mPourLe, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lPremiereLigneEnGras);
                    // Par qui
                    mCell = new PdfPCell(new Phrase(lAction.mQui, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lPremiereLigneEnGras);

                    lPremiereLigneEnGras = false;
                }
                // With no actions, only the three spanning cells exist in a six-column row.
                // completeRow fills the rest with default cells so the photo row starts on a fresh
                // row.
                if (lFE.getmActionsCorrectivesNonRealisee().size() == 0) {
                    lTable.completeRow();
                }

                // Photos
                String lCheminRepertoirePhotos = lFE.mFichierXmlXML.getParent() + "/Photos_Ecart";
                // The photo directory sits next to the sheet's XML file. The photo cell spans all
                // six columns.
                creeEtAjouteCelluleDesPhotos(lCheminRepertoirePhotos, mLargeursColonnesDocumentParDossier.length, lTable);

                // Gestion du saut de page
				/* Le saut de page ne fonctionne pas avec newPage() au milieu de l'écriture d'un tableau
				 * Il faut écrire le tableau en entier puis effectuer le saut de page
				 * la solution consiste donc à calculer l'espace aprés le tableau 
				 * puis à vérifier si ça rentre dans la page, si ce n'est pas le cas, on effectue le saut de page
				 */
                // Hauteur du tableau
                lTable.setTotalWidth(mDocument.getPageSize().getWidth() - (mDocument.leftMargin() + mDocument.rightMargin()));
                // setTotalWidth is needed because a table sized by percentage has no height until
                // it is laid out. With the width set to page width minus margins, getTotalHeight
                // can be measured beforehand.
                float lAMettre = lTable.getTotalHeight();

                // Espace restant disponible
                float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin();
                // Remaining space is the writer's current vertical position minus the bottom
                // margin. For example, a position of 300 and a margin of 36 leave 264, so a
                // 280-point table triggers a new page.
                if (lReste < lAMettre) {
                    mDocument.newPage();
                    // Titre
                    Constantes.titre("Fiches Ecart - " + pDossier + " - " + pVille + " - " + Constantes.UTILISATEUR, mDocument, mContext);
                    // Title and header are repeated on the new page so each page shows the column
                    // titles.
                    creeEnteteDocumentParDossier();
                }


                // ajout du tableau (normalement dans la page)
                lParagraph.add(lTable);
                // The table is wrapped in a paragraph before it is added to the document.
                mDocument.add(lParagraph);
            }
        } catch (FileNotFoundException e) {
            // Errors are only printed. Rows added so far stay in the file, which is still closed
            // below when the document was created.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Fermeture du document
        if (mDocument != null) {
            mDocument.close();
        }
    }

    // Ajoute au tableau une cellule sur toute la largeur contenant les photos du répertoire
    private void creeEtAjouteCelluleDesPhotos(String pCheminRepertoirePhotos, int pTotalNbColonnes, PdfPTable pTable) {
        // The photo directory is read from disk each time a sheet's row is built.
        Log.d("PDFFicheEcartParSousTraitantTacheAsynchrone::creeEtAjouteCelluleDesPhotos", "Lecture du repertoire: " + pCheminRepertoirePhotos);

        File lRepertoirePhoto = new File(pCheminRepertoirePhotos);
        // A missing directory adds no photo row at all. An existing but empty one still adds a
        // blank cell 110 points high.
        if (lRepertoirePhoto.exists()) {
            // Only plain files are listed, so subdirectories inside the photo folder are ignored.
            String[] lListeDesPhotos = lRepertoirePhoto.list(new FiltreSeulementFichiers());
            // All photos go into one phrase inside one cell, so they flow side by side and wrap
            // like text.
            mCell = new PdfPCell();
            Phrase lPhrase = new Phrase();
            for (String lPhoto : lListeDesPhotos) {
                try {
                    // Loads the image from the directory path plus its file name.
                    Image lImagePhoto = Image.getInstance(pCheminRepertoirePhotos + "/" + lPhoto);
                    // Each image gets a 20-point grey-white box border, which acts as a gap
                    // between neighbouring photos.
                    lImagePhoto.setBorderWidth(20);
                    lImagePhoto.setBorder(Rectangle.BOX);
                    lImagePhoto.setBorderColor(GrayColor.GRAYWHITE);
                    lImagePhoto.scaleToFit(LARGEUR_PHOTO, HAUTEUR_PHOTO);
                    // The chunk uses offsets 0,0, and its last argument true lets the line leading
                    // grow to the image height so images do not overlap the text line.
                    lPhrase.add(new Chunk(lImagePhoto, 0, 0, true));
                } catch (MalformedURLException e) {
                    // A file that cannot be read as an image is skipped after its error is
                    // printed. The remaining photos are still added.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (BadElementException e) {
                    e.printStackTrace();
                }
            }
            mCell.addElement(lPhrase);
            mCell.setColspan(pTotalNbColonnes);
            // The fixed height is the photo height plus 10, so the row is sized for one line of
            // photos.
            mCell.setFixedHeight(HAUTEUR_PHOTO + 10);
            // Photo rows never get the thick top border, which stays a marker for the start of a
            // sheet or action row.
            formateEtAjouteCellule(pTable, false);
        }
    }

    /*====================================================================================================
     *                                           Document global
     * ===================================================================================================*/
    void creeDocumentToutesFiches() {

        // Writes one document at a fixed path, replacing the previous run's file. It lists every
        // grouped unrealised action as its own row, with its photos below, and closes the document
        // after a caught exception as well.
        try {
            // Creation du document
            mDocument = new SevenManagedDocument(Constantes.CHEMIN_COMPLET_FICHIER_PDF_TOUTES_FICHES_ECART, PageSize.A4.rotate());

            // Modification des marges (sinon elles sont trop larges)
            mDocument.setMargins(15, 15, mDocument.topMargin(), mDocument.bottomMargin());
            // The header call below also sets mAbsoluteWidth, which the height measurement in the
            // loop needs.
            mDocument.open();		// ouverture du document

            // Titre
            Constantes.titre("Fiches Ecart En Cours sur l'ensemble des dossiers Client - " + Constantes.UTILISATEUR, mDocument, mContext);
            // Entéte du document
            creeEnteteDocumentToutesFiches();

            // Ajout des lignes suivantes
            boolean lGras = true;
            // Rows come grouped by mQui in case-insensitive key order. Within one person they keep
            // the scan order of folders and sheets. lGras stays true, so each row table gets the
            // thick top border.
            for (String lQui : mListeActionCorrectiveLieeFicheEcartEtDossier.keySet())
                for (ActionCorrectiveLieeFicheEcartEtDossier lACL : mListeActionCorrectiveLieeFicheEcartEtDossier.get(lQui)) {
                    Log.d("PDFFicheEcartParSousTraitantTacheAsynchrone::creeDocumentToutesFiches", lACL.mActionCorrective.mQui + "\n");
                    Paragraph lParagraph = new Paragraph();

                    // Eight columns, matching the eight header cells: folder, city, number,
                    // description, creation date, action, due date and who.
                    PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentToutesFiches.length);
                    lTable.setWidths(mLargeursColonnesDocumentToutesFiches);
                    lTable.setWidthPercentage(100);						// width percentage of the page

                    // DossierBO
                    mCell = new PdfPCell(new Phrase(lACL.mNomDossier, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Ville
                    mCell = new PdfPCell(new Phrase(lACL.mVille, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Numero ecart
                    mCell = new PdfPCell(new Phrase(lACL.mFicheEcart.mNumero, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Description de l'ecart
                    mCell = new PdfPCell(new Phrase(lACL.mFicheEcart.mDescription, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Date de creation
                    mCell = new PdfPCell(new Phrase(lACL.mFicheEcart.mDateCreation, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Action correctrice
                    mCell = new PdfPCell(new Phrase(lACL.mActionCorrective.mAction, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Pour quand ?
                    mCell = new PdfPCell(new Phrase(lACL.mActionCorrective.mPourLe, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Par qui ?
                    mCell = new PdfPCell(new Phrase(lACL.mActionCorrective.mQui, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);

                    // Photos
                    String lCheminRepertoirePhotos = lACL.mFicheEcart.mFichierXmlXML.getParent() + "/Photos_Ecart";
                    // The photo row spans all eight columns of this layout.
                    Log.d("PDFFicheEcartParSousTraitantTacheAsynchrone::creeDocumentToutesFiches", "recherche des photos de l'écart dans" + lCheminRepertoirePhotos + "\n");
                    creeEtAjouteCelluleDesPhotos(lCheminRepertoirePhotos, mLargeursColonnesDocumentToutesFiches.length, lTable);

                    // Gestion du saut de page
					/* Le saut de page ne fonctionne pas avec newPage() au milieu de l'écriture d'un tableau
					 * Il faut écrire le tableau en entier puis effectuer le saut de page
					 * la solution consiste donc à calculer l'espace aprés le tableau 
					 * puis à vérifier si ça rentre dans la page, si ce n'est pas le cas, on effectue le saut de page
					 */
                    // Hauteur du tableau
                    lTable.setTotalWidth(mAbsoluteWidth);
                    // Height is measured at the width recorded from the header table rather than
                    // computed from the page. The rest of the page-break check matches the
                    // per-folder document.
                    float lAMettre = lTable.getTotalHeight();
                    // Espace restant disponible
                    float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin();

                    if (lReste < lAMettre) {
                        // After the break the title and header are written again before the table
                        // is added.
                        mDocument.newPage();

                        // Titre
                        Constantes.titre("Fiches Ecart En Cours sur l'ensemble des dossiers Client  - " + Constantes.UTILISATEUR, mDocument, mContext);
                        creeEnteteDocumentToutesFiches();
                    }

                    // ajout du tableau (normalement dans la page)
                    lParagraph.add(lTable);
                    // The table is wrapped in a paragraph and added to the document.
                    mDocument.add(lParagraph);
                }
        } catch (FileNotFoundException e) {
            // Exceptions are only printed, and execution continues to close the document.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Fermeture du document
        mDocument.close();
    }

    /**
     * First deletes every PDF in the per-person directory. It then writes one document per mQui
     * key, named "Fiche_Ecart_" plus the key, so "A" gives Fiche_Ecart_A.pdf. Because of the prior
     * deletion, a person with no remaining action keeps no old file.
     */
    void creeDocumentParSousTraitant() {
        // list returns null when the directory is missing or unreadable. The next line turns that
        // into an empty array, so the deletion loop simply does nothing.
        String[] lListeDesFichierPDF = new File(Constantes.REPERTOIRE_FE_PAR_SOUS_TRAITANT).list(new FiltreParExtention("pdf"));
        for (String lNomDeFichier : (lListeDesFichierPDF != null ? lListeDesFichierPDF : new String[0])) {
            File lPDFFile = new File(Constantes.REPERTOIRE_FE_PAR_SOUS_TRAITANT + lNomDeFichier);
            // Only files with the "pdf" extension were listed, so other files in the directory are
            // kept.
            if (lPDFFile.exists()) {
                // on supprime les fichiers PDF.
                lPDFFile.delete();
            }
        }

        // Keys that differ only by case were merged by the map's comparator, so they share one
        // document.
        for (String lQui : mListeActionCorrectiveLieeFicheEcartEtDossier.keySet()) {
            try {
                // Creation du document
                mDocument = new SevenManagedDocument(Constantes.REPERTOIRE_FE_PAR_SOUS_TRAITANT + "Fiche_Ecart_" + lQui + ".pdf", PageSize.A4.rotate());

                // Modification des marges (sinon elles sont trop larges)
                mDocument.setMargins(15, 15, mDocument.topMargin(), mDocument.bottomMargin());
                // The header must come before the rows because it fills
                // mLargeursColonnesDocumentParSousTraitant.
                mDocument.open();		// ouverture du document

                // Titre
                Constantes.titre(lQui + " - Fiches Ecart En Cours - " + Constantes.UTILISATEUR, mDocument, mContext);

                // Entéte du document
                creeEnteteDocumentParSousTraitant();
                // Ajout des lignes suivantes
                boolean lGras = true;
                // Each linked action becomes one table with its photo row beneath it, in the order
                // the scan collected them.
                for (ActionCorrectiveLieeFicheEcartEtDossier lACL : mListeActionCorrectiveLieeFicheEcartEtDossier.get(lQui)) {
                    Paragraph lParagraph = new Paragraph();

                    // Seven columns with no "who" column, since the whole document belongs to one
                    // mQui value.
                    PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentParSousTraitant.length);
                    lTable.setWidths(mLargeursColonnesDocumentParSousTraitant);
                    lTable.setWidthPercentage(100);						// width percentage of the page

                    // DossierBO
                    mCell = new PdfPCell(new Phrase(lACL.mNomDossier, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Ville
                    mCell = new PdfPCell(new Phrase(lACL.mVille, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Numero ecart
                    mCell = new PdfPCell(new Phrase(lACL.mFicheEcart.mNumero, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Description de l'ecart
                    mCell = new PdfPCell(new Phrase(lACL.mFicheEcart.mDescription, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Date de creation
                    mCell = new PdfPCell(new Phrase(lACL.mFicheEcart.mDateCreation, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Action correctrice
                    mCell = new PdfPCell(new Phrase(lACL.mActionCorrective.mAction, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Pour quand ?
                    mCell = new PdfPCell(new Phrase(lACL.mActionCorrective.mPourLe, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);

                    // Photos
                    String lCheminRepertoirePhotos = lACL.mFicheEcart.mFichierXmlXML.getParent() + "/Photos_Ecart";
                    // The photo cell spans the seven columns of this layout.
                    creeEtAjouteCelluleDesPhotos(lCheminRepertoirePhotos, mLargeursColonnesDocumentParSousTraitant.length, lTable);

                    // Gestion du saut de page
					/* Le saut de page ne fonctionne pas avec newPage() au milieu de l'écriture d'un tableau
					 * Il faut écrire le tableau en entier puis effectuer le saut de page
					 * la solution consiste donc à calculer l'espace aprés le tableau 
					 * puis à vérifier si ça rentre dans la page, si ce n'est pas le cas, on effectue le saut de page
					 */
                    // Hauteur du tableau
                    lTable.setTotalWidth(mAbsoluteWidth);
                    // Measured with mAbsoluteWidth, which creeEnteteDocumentParSousTraitant does
                    // not set. It is the value left by the global document's last header.
                    float lAMettre = lTable.getTotalHeight();
                    // Espace restant disponible
                    float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin();

                    if (lReste < lAMettre) {
                        // On a break the title and the per-person header are written again.
                        mDocument.newPage();

                        // Titre
                        Constantes.titre(lQui + " - Fiches Ecart En Cours - " + Constantes.UTILISATEUR, mDocument, mContext);
                        creeEnteteDocumentParSousTraitant();
                    }

                    // ajout du tableau (normalement dans la page)
                    lParagraph.add(lTable);
                    // The table is wrapped in a paragraph and added to the document.
                    mDocument.add(lParagraph);
                }
            } catch (FileNotFoundException e) {
                // Errors are only printed, and the loop goes on to the next person.
                e.printStackTrace();
            } catch (DocumentException e) {
                mDocument.close();
                e.printStackTrace();
            }

            // Fermeture du document
            mDocument.close();
        }
    }

    /*====================================================================================================
     *                                       Fonctions diverses
     * ===================================================================================================*/
    //	Centrage verticale et horizontale
    // Bord supérieur en gras si demandé
    void formateEtAjouteCellule(PdfPTable table, boolean pBordHautGras) {
        // Centres the shared mCell both ways and adds it to the given table. Passing true widens
        // only its top border to 2 points. The caller must have assigned mCell just before, or the
        // previous cell would be re-added.
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        if (pBordHautGras) {
            mCell.setBorderWidthTop(2);
        }
        table.addCell(mCell);
    }

    //	Centrage verticale et horizontale
    // Affichage des titres de colonnes sur fond bleu
    public void creeEnteteDocumentParDossier() throws DocumentException {

        // Tableau
        mLargeursColonnesDocumentParDossier = new float[6];
        // Column order is number, description, sheet date, action, due date, who, matching the
        // order in which creeDocumentParDossier adds row cells. Changing one order without the
        // other mislabels columns.
        mLargeursColonnesDocumentParDossier[0] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_NUMERO;
        mLargeursColonnesDocumentParDossier[1] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_DESCRIPTION;
        mLargeursColonnesDocumentParDossier[2] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_DATE;
        mLargeursColonnesDocumentParDossier[3] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_ACTION;
        mLargeursColonnesDocumentParDossier[4] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_QUAND;
        mLargeursColonnesDocumentParDossier[5] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_PAR_QUI;

        // The header is a separate one-row table with the same weights as the rows, so its columns
        // line up with them. The six title cells get a blue background and centred text.
        Paragraph lParagraph = new Paragraph();
        PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentParDossier.length);
        lTable.setWidths(mLargeursColonnesDocumentParDossier);
        lTable.setWidthPercentage(100);						// width percentage of the page

        // N° Fiche Ecart
        mCell = new PdfPCell(new Phrase("N° Fiche Ecart", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Descripion de la FE
        mCell = new PdfPCell(new Phrase("Description de l'Ecart", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Date de la FE
        mCell = new PdfPCell(new Phrase("Date de la FE", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Action de reprise demandée
        mCell = new PdfPCell(new Phrase("Action de reprise demandée", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Pour quand ?
        mCell = new PdfPCell(new Phrase("Pour quand ?", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Par qui ?
        mCell = new PdfPCell(new Phrase("Par qui ?", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);

        lParagraph.add(lTable);
        // Adding the table writes the header at the current position, which is why it is called
        // right after the title and after each page break.
        mDocument.add(lParagraph);
    }

    /**
     * Fills the eight global widths and writes the blue header row. It then stores the header
     * table's total width for the row-height checks that both group-wide documents perform.
     */
    public void creeEnteteDocumentToutesFiches() throws DocumentException {

        // Tableau
        mLargeursColonnesDocumentToutesFiches = new float[8];
        // The order folder, city, number, description, creation date, action, due date, who
        // matches the order of the row cells in creeDocumentToutesFiches.
        mLargeursColonnesDocumentToutesFiches[0] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DOSSIER;
        mLargeursColonnesDocumentToutesFiches[1] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_VILLE;
        mLargeursColonnesDocumentToutesFiches[2] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_NUMERO;
        mLargeursColonnesDocumentToutesFiches[3] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DESCRIPTION;
        mLargeursColonnesDocumentToutesFiches[4] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_CREATION;
        mLargeursColonnesDocumentToutesFiches[5] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_ACTION;
        mLargeursColonnesDocumentToutesFiches[6] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_ACTION;
        mLargeursColonnesDocumentToutesFiches[7] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_PAR_QUI;

        // The header is a separate table sharing the rows' weights, so its columns line up with
        // the rows below.
        Paragraph lParagraph = new Paragraph();
        PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentToutesFiches.length);
        lTable.setWidths(mLargeursColonnesDocumentToutesFiches);
        lTable.setWidthPercentage(100);						// width percentage of the page

        // DossierBO
        mCell = new PdfPCell(new Phrase("Dossier", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Ville
        mCell = new PdfPCell(new Phrase("Ville", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Numéro d'écart
        mCell = new PdfPCell(new Phrase("N° Fiche Ecart", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Descripion de la FE
        mCell = new PdfPCell(new Phrase("Description de l'Ecart", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Date de la FE
        mCell = new PdfPCell(new Phrase("Date de la FE", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Action de reprise demandée
        mCell = new PdfPCell(new Phrase("Action de reprise demandée", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Pour quand ?
        mCell = new PdfPCell(new Phrase("Pour quand ?", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Par qui ?
        mCell = new PdfPCell(new Phrase("Par qui ?", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);

        lParagraph.add(lTable);
        // The header is written at the current position, after the title.
        mDocument.add(lParagraph);

        // Read after the add, since the table only has a total width once the document has laid it
        // out. Both group-wide documents reuse this value.
        mAbsoluteWidth = lTable.getTotalWidth();
    }

    /**
     * Fills the seven per-person widths and writes the blue header row. Unlike the global header
     * it does not update mAbsoluteWidth.
     */
    public void creeEnteteDocumentParSousTraitant() throws DocumentException {
        //	Centrage verticale et horizontale
        // Affichage des titres de colonnes sur fond bleu
        mLargeursColonnesDocumentParSousTraitant = new float[7];
        // Column order matches creeDocumentParSousTraitant's cells: folder, city, number,
        // description, creation date, action, due date.
        mLargeursColonnesDocumentParSousTraitant[0] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DOSSIER;
        mLargeursColonnesDocumentParSousTraitant[1] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_VILLE;
        mLargeursColonnesDocumentParSousTraitant[2] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_NUMERO;
        mLargeursColonnesDocumentParSousTraitant[3] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DESCRIPTION;
        mLargeursColonnesDocumentParSousTraitant[4] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DATE_CREATION;
        mLargeursColonnesDocumentParSousTraitant[5] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_ACTION;
        mLargeursColonnesDocumentParSousTraitant[6] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DATE_ACTION;

        // The header is a separate table with the same weights as the rows, so its columns line
        // up.
        Paragraph lParagraph = new Paragraph();
        PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentParSousTraitant.length);
        lTable.setWidths(mLargeursColonnesDocumentParSousTraitant);
        lTable.setWidthPercentage(100);						// width percentage of the page

        // DossierBO
        mCell = new PdfPCell(new Phrase("Dossier", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Ville
        mCell = new PdfPCell(new Phrase("Ville", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Numéro d'écart
        mCell = new PdfPCell(new Phrase("N° Fiche Ecart", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Descripion de la FE
        mCell = new PdfPCell(new Phrase("Description de l'Ecart", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Date de la FE
        mCell = new PdfPCell(new Phrase("Date de la FE", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Action de reprise demandée
        mCell = new PdfPCell(new Phrase("Action de reprise demandée", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);
        // Pour quand ?
        mCell = new PdfPCell(new Phrase("Pour quand ?", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        lTable.addCell(mCell);

        lParagraph.add(lTable);
        // The header is written at the current position, after the title.
        mDocument.add(lParagraph);
    }

    /**
     * Comparator for both maps. compareToIgnoreCase makes "b" sort after "A". The casts throw
     * ClassCastException for keys that are not Strings.
     */
    class SortIgnoreCase implements Comparator<Object> {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.compareToIgnoreCase(s2);
        }
    }

    /**
     * Accepts a name only when the parent path plus "/" plus the name is an existing directory. It
     * is used to list client folders and sheet directories.
     */
    FilenameFilter lFiltreNomRepertoireSeulement = new FilenameFilter() {
        public boolean accept(File arg0, String arg1) {
            return new File(arg0 + "/" + arg1).isDirectory();
        }
    };

}
