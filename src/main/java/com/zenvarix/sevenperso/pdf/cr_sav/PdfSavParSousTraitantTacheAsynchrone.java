/*
 * Builds landscape A4 PDF reports of in-progress after-sales (SAV) sheets from client dossiers on
 * disk, running off the UI thread as an AsyncTask. doInBackground first reads each dossier's XML
 * into mDossiersParNoms. For each dossier it then loads every SAV whose state is "En cours" and
 * files each of its corrective actions under the action's mQui value in
 * mListeActionCorrectiveLieeSavEtDossier, tied to its SAV and to the dossier's phone, mail and
 * town. From that map it writes one document listing all actions, then one document per mQui value
 * with photos. All writing goes through the shared fields mDocument and mCell, so the header and
 * cell helpers must run while the right document is open and after mCell has been set.
 */
package com.zenvarix.sevenperso.pdf.cr_sav;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.filtre_list_file.FiltreParExtention;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementFichiers;
import com.zenvarix.sevenperso.objet_metier.ActionCorrective;
import com.zenvarix.sevenperso.objet_metier.ActionCorrectiveLieeSavEtDossier;
import com.zenvarix.sevenperso.objet_metier.Sav;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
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

/**
 * The Context parameter is the only input used, and the String result is always null. The
 * generated files on disk are the real output.
 */
public class PdfSavParSousTraitantTacheAsynchrone extends AsyncTask<Context, String, String> {
    /**
     * I_TEL, I_MAIL and I_VILLE (below) are positions in the element list stored per dossier in
     * mDossiersParNoms. That list must therefore hold at least three entries for any dossier that
     * has an in-progress SAV.
     */
    private static final int I_TEL = 0 ;
    private static final int I_MAIL = 1 ;
    /**
     * Set from the first doInBackground argument. It is reused for file access and for every title
     * call.
     */
    private Context mContext ;
    /**
     * The PDF currently being written. It is replaced for each output file, and the header helpers
     * add to whichever document it holds at the time.
     */
    private SevenManagedDocument mDocument;
    // Liste des dossiers par noms
    TreeMap<String, ArrayList<String>> mDossiersParNoms = new TreeMap<String, ArrayList<String>>(new SortIgnoreCase()) ;
    /**
     * Relative column widths for the per-dossier header, rebuilt each time that header is created.
     */
    private float[] mLargeursColonnesDocumentParDossier;
    /**
     * Scratch cell shared by every builder. Each step assigns a new PdfPCell here before
     * formateEtAjouteCellule or addCell reads it, so the assignment and the add must stay paired.
     */
    private PdfPCell mCell;
    /**
     * Keyed by the action's mQui string, compared without case, so "Dupont" and "dupont" share one
     * list. Each list holds unfinished actions first, then finished ones, as kept by
     * ajouteACNRLiee.
     */
    TreeMap<String, ArrayList<ActionCorrectiveLieeSavEtDossier>> mListeActionCorrectiveLieeSavEtDossier = new TreeMap<String, ArrayList<ActionCorrectiveLieeSavEtDossier>>(new SortIgnoreCase()) ;
    /**
     * The six per-dossier widths are relative weights; iText shares the table width in proportion,
     * so they need not add up to 100.
     */
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_NUMERO = 5;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_DESCRIPTION = 15;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_DATE = 10;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_ACTION = 15;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_QUAND = 5;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_PAR_QUI = 8;
    /**
     * Relative widths of the nine columns in the all-actions document. The header sets them, and
     * every row table reuses them so rows line up with the header.
     */
    private float[] mLargeursColonnesDocumentToutesFiches ;
    /**
     * These nine weights sum to 101. For example, the description column gets 20/101 of the table
     * width, a little under a fifth.
     */
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_NUMERO = 5;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DESCRIPTION = 20;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_CREATION = 8;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_ACTION = 20 ;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_ACTION = 8;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_CLOTURE = 8;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_PAR_QUI = 10;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DOSSIER = 12;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_VILLE = 10;
    /**
     * Absolute width taken from the all-actions header table once it has been added to the
     * document. Row tables take this width before measuring their height, because the height
     * cannot be known until a width is fixed.
     */
    private float mAbsoluteWidth;
    private static final int I_VILLE = 2 ;
    /**
     * Relative widths of the seven columns in each per-mQui document. Here the weights sum to
     * exactly 100.
     */
    private float[] mLargeursColonnesDocumentParSousTraitant ;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_NUMERO = 10;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DESCRIPTION = 25;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_ACTION = 25;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DATE_CREATION = 10;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DATE_ACTION = 10;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DOSSIER = 10;
    private static final float WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_VILLE = 10;
    /**
     * Bounding box, in PDF points, into which each photo is scaled. It also sets the photo row's
     * fixed height of HAUTEUR_PHOTO + 10.
     */
    private static final float HAUTEUR_PHOTO = 100 ;
    private static final float LARGEUR_PHOTO = 140 ;


    /**
     * Intentionally empty; no UI is updated when generation finishes.
     */
    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * Intentionally empty; publishProgress is never called, so no progress values arrive here.
     */
    @Override
    protected void onProgressUpdate(String... values) {

    }

    /**
     * Runs on the background thread. The order of steps matters: mDossiersParNoms must be filled
     * before the SAV pass reads phone, mail and town from it, and both PDFs are built only from
     * the completed action map.
     */
    @Override
    protected String doInBackground(Context... params) {

        // Only the first Context is read; any further arguments are ignored.
        mContext = params[0] ;

        // With no client directory, both maps stay empty and each document gets only its title and
        // header. No per-mQui files are created, although old ones are still deleted.
        if (new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext).exists())
        {
            // Les dossiers existent
            String[] lListeDesNomDeDossiers = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext).list(lFiltreNomRepertoireSeulement);
            for (String lDossier:lListeDesNomDeDossiers)
            {
                // A dossier's descriptor is a file named with PREFIX_NOM_FICHIER_DOSSIER plus the
                // dossier name, stored inside the dossier's own folder. Dossiers without it are
                // skipped and never reach the SAV pass.
                FichierXml lFichierXML = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + lDossier + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + lDossier + ".xml", null) ;
                if (lFichierXML.exists())
                {
                    // Il y a un fichier
                    ArrayList<String> lElements = lFichierXML.litElementsDossierPdfSavParSousTraitant() ;
                    // Because the map compares keys without case, two folders whose names differ
                    // only in case share one key, and the later put replaces the earlier element
                    // list.
                    mDossiersParNoms.put(lDossier,lElements);
                }
            }
        }
        // Pour chaque dossier client
        for (String lNomDossierClient:mDossiersParNoms.keySet())
        {
            // Fiches d'écart en cours du dossier
            ArrayList<Sav> lListeFicheEcartDuDossierCourant = new ArrayList<>();
            // Dossiers with no SAV report directory contribute no actions.
            if (new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + "/" + lNomDossierClient + "/" + Constantes.NOM_REPERTOIRE_CR_SAV, mContext).exists())
            {
                // Each sub-directory is treated as one SAV sheet.
                String[] lListeDesNomDeRepertoiresSav
                        = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + "/" + lNomDossierClient + "/" + Constantes.NOM_REPERTOIRE_CR_SAV, mContext).list(lFiltreNomRepertoireSeulement) ;
                for (String lRepertoireFE:lListeDesNomDeRepertoiresSav)
                {
                    // Only sheets whose "etat_ecart" value inside "fiche_ecart" equals exactly "En
                    // cours" are kept. The sheet's XML is a dot-prefixed file named after the
                    // dossier and the sheet directory.
                    if (new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + lNomDossierClient + "/" + Constantes.NOM_REPERTOIRE_CR_SAV +"/" + lRepertoireFE + "/." + lNomDossierClient + "_" + lRepertoireFE + ".xml", mContext).litFichier("etat_ecart","fiche_ecart").equals("En cours"))
                    {
                        // La fiche d'écart est en cours
                        Sav lFE = new Sav (lNomDossierClient,lRepertoireFE,mContext) ;
                        lListeFicheEcartDuDossierCourant.add(lFE) ;
                        for (ActionCorrective lACNR:lFE.getmActionsCorrectives()) {
                            // Each action is wrapped with its SAV and with the dossier's phone,
                            // mail and town, read from the element list at I_TEL, I_MAIL and
                            // I_VILLE.
                            ActionCorrectiveLieeSavEtDossier lACNRLiee = new ActionCorrectiveLieeSavEtDossier(lACNR,lFE,lNomDossierClient, mDossiersParNoms.get(lNomDossierClient).get(I_TEL), mDossiersParNoms.get(lNomDossierClient).get(I_MAIL),
                                                                                                               mDossiersParNoms.get(lNomDossierClient).get(I_VILLE)) ;
                            // Groups actions by who must perform them. The first action seen for
                            // an mQui value creates and registers an empty list.
                            ArrayList<ActionCorrectiveLieeSavEtDossier> lListe = mListeActionCorrectiveLieeSavEtDossier.get(lACNR.mQui) ;
                            if (lListe == null)
                            {
                                lListe = new ArrayList<>() ;
                                mListeActionCorrectiveLieeSavEtDossier.put(lACNR.mQui,lListe) ;
                            }
                            // Inserts rather than appends, so each list stays ordered with
                            // unfinished actions first.
                            ajouteACNRLiee(lListe, lACNRLiee);
                        }
                    }
                }
                String lCheminFichierPDF = Constantes.REPERTOIRE_DOSSIER_CLIENT + lNomDossierClient+ "/" + Constantes.NOM_REPERTOIRE_CR_SAV + "/" + lNomDossierClient + Constantes.SUFFIX_NOM_FICHIER_FICHES_ECART_EN_COURS_PDF ;
                new File(lCheminFichierPDF);

            }
        }
        // The all-fiches document is written after every dossier has been read, so its rows span
        // all dossiers. It must run before creeDocumentParSousTraitant: its header sets mAbsoluteWidth.
        creeDocumentToutesFiches() ;
        creeDocumentParSousTraitant() ;
        return null ;
    }

    /**
     * Ajoute l'action liée à la liste : les actions non réalisées passent avant les actions réalisées
     */
    void ajouteACNRLiee(ArrayList<ActionCorrectiveLieeSavEtDossier> pListe, ActionCorrectiveLieeSavEtDossier pACNRLiee) {
        // For example, adding unfinished N2 to [N1, R1, R2] stops the scan at index 1 and gives
        // [N1, N2, R1, R2].
        if (!pACNRLiee.mActionCorrective.mRealisee )
        {
            int i=0 ;
            while (i<pListe.size())
            {
                if (pListe.get(i).mActionCorrective.mRealisee)
                {
                    // After this insert the list has grown by one, so i is below size and the
                    // fallback append that follows cannot add the action a second time.
                    pListe.add(i, pACNRLiee);
                    break ;
                }
                i++ ;
            }
            // The scan reached the end without finding a finished action (for example, an empty
            // list or one of only unfinished actions), so the action goes last.
            if (i==pListe.size())
                pListe.add(pACNRLiee) ;
        }
        else
            pListe.add(pACNRLiee) ;
    }

    /**
     * Crée une cellule (prennant toute la largeur donné) avec les photos et l'ajoute à la table donnée
     * @param pCheminRepertoirePhotos Le chemin du répertoire ou se trouvent les photos
     * @param pTotalNbColonnes Le nombre total de colonnes dans le tableau
     * @param pTable Le tableau auquel il faut ajouter la cellule
     */
    private void creeEtAjouteCelluleDesPhotos(String pCheminRepertoirePhotos, int pTotalNbColonnes, PdfPTable pTable) {
        File lRepertoirePhoto = new File(pCheminRepertoirePhotos) ;
        if (lRepertoirePhoto.exists())
        {
            // Le répertoire des photos existe
            String[] lListeDesPhotos = lRepertoirePhoto.list(new FiltreSeulementFichiers()) ;
            mCell = new PdfPCell();
            Phrase lPhrase = new Phrase() ;
            for (String lPhoto:lListeDesPhotos)
            {
                try {
                    // A photo that fails to load is reported and skipped; the remaining photos are
                    // still added to the same cell.
                    Image lImagePhoto = Image.getInstance(pCheminRepertoirePhotos + "/" + lPhoto) ;
                    lImagePhoto.setBorderWidth(20);
                    lImagePhoto.setBorder(Rectangle.BOX);
                    lImagePhoto.setBorderColor(GrayColor.GRAYWHITE) ;
                    // Keeps the aspect ratio within 140 × 100 points. The 20-point gray-white
                    // border is drawn around each image.
                    lImagePhoto.scaleToFit(LARGEUR_PHOTO,HAUTEUR_PHOTO) ;
                    // Inline image chunks let the photos run side by side in one phrase and wrap
                    // within the cell; the final true lets each chunk adjust the line leading to
                    // the image height.
                    lPhrase.add(new Chunk(lImagePhoto, 0, 0, true)) ;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (BadElementException pE) {
                    pE.printStackTrace();
                }
            }
            mCell.addElement(lPhrase) ;
            // Spanning every column makes the photos a full-width second row under the action's
            // data cells.
            mCell.setColspan(pTotalNbColonnes);
            // The fixed height clips content beyond one row of photos. It is 110 points, the photo
            // height plus 10.
            mCell.setFixedHeight(HAUTEUR_PHOTO + 10);
            formateEtAjouteCellule(pTable, false);
        }
    }

    /**
     * Comparateur du TreeMap qui ignore la casse
     */
    class SortIgnoreCase implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.compareToIgnoreCase(s2);
        }
    }

    /**
     * Writes every action from every mQui list into one file. Rows follow the map's
     * case-insensitive key order, then each list's unfinished-then-finished order.
     */
    void creeDocumentToutesFiches()
    {
        try{
            mDocument = new SevenManagedDocument(Constantes.CHEMIN_COMPLET_FICHIER_PDF_TOUS_SAV, PageSize.A4.rotate());
            // Narrows the left and right margins to 15 and keeps the default top and bottom
            // margins.
            mDocument.setMargins(15,15,mDocument.topMargin(),mDocument.bottomMargin());
            mDocument.open() ;
            // Crée l'entete du document
            Constantes.titre("SAV En Cours sur l'ensemble des dossiers Client - " + Constantes.UTILISATEUR,mDocument, mContext) ;
            // Must run before the first row: it sets the column widths and mAbsoluteWidth that the
            // row tables use.
            creeEnteteDocumentToutesFiches() ;
            // Boucle sur les clés "Qui"
            boolean lGras = true ;
            for (String lQui:mListeActionCorrectiveLieeSavEtDossier.keySet())
            {
                // Boucle sur les actions correctives
                for (ActionCorrectiveLieeSavEtDossier lACL:mListeActionCorrectiveLieeSavEtDossier.get(lQui))
                {
                    Log.d("PdfSavSTTA::creeDocTF", lACL.mActionCorrective.mQui + "\n");
                    Paragraph lParagraph = new Paragraph();
                    // Each action is a separate one-row table. Its height can then be measured on
                    // its own so the row never starts on a page without room for it.
                    PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentToutesFiches.length) ;
                    lTable.setWidths(mLargeursColonnesDocumentToutesFiches);
                    lTable.setWidthPercentage(100);

                    Font lFont ;
                    // Finished actions are printed in the greyed font, unfinished ones in the
                    // normal font.
                    if (lACL.mActionCorrective.mRealisee)
                        lFont = Constantes.FONT_ID_TEXTE_GRISE ;
                    else
                        lFont = Constantes.FONT_ID_TEXTE ;
                    mCell = new PdfPCell(new Phrase(	lACL.mActionCorrective.mQui,
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);
                    // The client column stacks dossier name, phone and mail on three lines in one
                    // cell.
                    mCell = new PdfPCell(new Phrase(	lACL.mNomDossier + "\n" + lACL.mTelClient + "\n" + lACL.mMailClient,
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(	lACL.mVille,
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(	lACL.mSav.mNumero,
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(	lACL.mSav.mDescription,
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(		lACL.mSav.mDateCreation,
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(	lACL.mActionCorrective.mAction,
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(	lACL.mActionCorrective.mPourLe,
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);
                    // For a finished action, the closing column shows the first ten characters of
                    // mDateHeureRealisee, which must be at least that long; unfinished actions
                    // leave it blank.
                    mCell = new PdfPCell(new Phrase(	lACL.mActionCorrective.mRealisee ? lACL.mActionCorrective.mDateHeureRealisee.substring(0, 10) : "",
                            lFont));
                    formateEtAjouteCellule(lTable, lGras);

                    // Space left on the page, measured from the current writing position down to
                    // the bottom margin.
                    float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin() ;
                    lTable.setTotalWidth(mAbsoluteWidth);
                    // Height of the row at the header's width. For example, with 80 points left
                    // and a 95-point row, the code starts a new page first.
                    float lAMettre = lTable.getTotalHeight() ;
                    if (lReste < lAMettre)
                    {
                        // Il faut nouvelle page
                        mDocument.newPage() ;
                        // Crée l'entete du document
                        Constantes.titre("SAV En Cours sur l'ensemble des dossiers Client  - " + Constantes.UTILISATEUR,mDocument, mContext) ;
                        creeEnteteDocumentToutesFiches() ;
                    }
                    lParagraph.add(lTable) ;
                    mDocument.add(lParagraph) ;
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // Closing also runs after a caught exception, so the file is closed whenever a document
        // was created.
        if (mDocument != null)
            mDocument.close();
    }

    /**
     * Each output file is named "SAV_" plus the mQui key and lists that key's actions, each
     * followed by its photo row.
     */
    void creeDocumentParSousTraitant() {
        // Supprime les précédents fichiers PDF
        String[] lListeDesFichierPDF = new File(Constantes.REPERTOIRE_SAV_PAR_SOUS_TRAITANT).list(new FiltreParExtention("pdf"));
        File lPDFFile ;
        for (String lNomDeFichier:(lListeDesFichierPDF != null ? lListeDesFichierPDF : new String[0]) )
        {
            lPDFFile = new File(Constantes.REPERTOIRE_SAV_PAR_SOUS_TRAITANT + lNomDeFichier);
            if (lPDFFile.exists())
                lPDFFile.delete() ;
        }
        // Boucle sur les clés "Qui" pour créer un doc par sous-traitant
        for (String lQui:mListeActionCorrectiveLieeSavEtDossier.keySet()) {
            try {
                // Each iteration replaces mDocument, so the header and cell helpers write into
                // this subcontractor's file.
                mDocument = new SevenManagedDocument(Constantes.REPERTOIRE_SAV_PAR_SOUS_TRAITANT + "SAV_" + lQui + ".pdf", PageSize.A4.rotate());
                mDocument.setMargins(15, 15, mDocument.topMargin(), mDocument.bottomMargin());
                mDocument.open();
                // Crée l'entete du document
                Constantes.titre(lQui + " - SAV En Cours - " + Constantes.UTILISATEUR,mDocument, mContext);
                // Builds this document's seven-column widths before any row reads them; the row
                // width still comes from the all-actions header.
                creeEnteteDocumentParSousTraitant();
                boolean lGras = true;
                ArrayList<ActionCorrectiveLieeSavEtDossier> list = mListeActionCorrectiveLieeSavEtDossier.get(lQui);
                // Boucle sur les actions du sous-traitant
                for (ActionCorrectiveLieeSavEtDossier lACL : mListeActionCorrectiveLieeSavEtDossier.get(lQui)) {
                    Paragraph lParagraph = new Paragraph();
                    PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentParSousTraitant.length);
                    lTable.setWidths(mLargeursColonnesDocumentParSousTraitant);
                    lTable.setWidthPercentage(100);
                    // The seven data cells follow the header order; no mQui column is needed
                    // because the file itself is per subcontractor.
                    mCell = new PdfPCell(new Phrase(lACL.mNomDossier, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(lACL.mVille, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(lACL.mSav.mNumero, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(lACL.mSav.mDescription, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(lACL.mSav.mDateCreation, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(lACL.mActionCorrective.mAction, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    mCell = new PdfPCell(new Phrase(lACL.mActionCorrective.mPourLe, Constantes.FONT_ID_TEXTE));
                    formateEtAjouteCellule(lTable, lGras);
                    // Photos are read from a "Photos_CR_SAV" folder next to the SAV's XML file.
                    String lCheminRepertoirePhotos = lACL.mSav.mFichierXML.getParent() + "/Photos_CR_SAV" ;
                    // Photos are added before the height check, so the measured height includes
                    // the photo row and the action never splits from its photos across pages.
                    creeEtAjouteCelluleDesPhotos(lCheminRepertoirePhotos, mLargeursColonnesDocumentParSousTraitant.length,lTable);

                    // Same page-fit test as the all-actions document, with the photo row included
                    // in the measured height.
                    float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin();
                    lTable.setTotalWidth(mAbsoluteWidth);
                    float lAMettre = lTable.getTotalHeight();
                    if (lReste < lAMettre) {
                        // Il faut nouvelle page
                        mDocument.newPage();
                        // Crée l'entete du document
                        Constantes.titre(lQui + " - SAV En Cours - " + Constantes.UTILISATEUR,mDocument, mContext);
                        creeEnteteDocumentParSousTraitant();
                    }
                    lParagraph.add(lTable);
                    mDocument.add(lParagraph);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                mDocument.close();
                e.printStackTrace();
            }
            mDocument.close();
        }
    }

    /**
     *  Formate la cellule courante et l'ajoute à la table donnée
     */
    void formateEtAjouteCellule(PdfPTable table,boolean pBordHautGras) {
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (pBordHautGras)
            mCell.setBorderWidthTop(2) ;
        table.addCell(mCell);
    }

    /**
     * Crée l'entête du tableau du document par dossier
     * @throws DocumentException
     */
    public void creeEnteteDocumentParDossier() throws DocumentException {
        // Six weights, in column order: number, description, date, action, due date, who.
        mLargeursColonnesDocumentParDossier = new float[6];
        mLargeursColonnesDocumentParDossier[0] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_NUMERO ;
        mLargeursColonnesDocumentParDossier[1] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_DESCRIPTION ;
        mLargeursColonnesDocumentParDossier[2] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_DATE ;

        mLargeursColonnesDocumentParDossier[3] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_ACTION ;
        mLargeursColonnesDocumentParDossier[4] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_QUAND ;
        mLargeursColonnesDocumentParDossier[5] = WIDTH_POURCENTAGE_DOCUMENT_PAR_DOSSIER_PAR_QUI ;

        Paragraph lParagraph = new Paragraph();
        PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentParDossier.length) ;
        lTable.setWidths(mLargeursColonnesDocumentParDossier);
        lTable.setWidthPercentage(100);

        mCell = new PdfPCell(new Phrase(	"N° SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Description du SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Date du SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Action de reprise demandée",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Pour quand ?",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(		"Par qui ?",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);

        // Wrapping the table in a paragraph makes it flow at the current position in the document.
        lParagraph.add(lTable) ;
        mDocument.add(lParagraph) ;

    }

    /**
     * Crée l'entête du tableau du document de toutes les fiches
     * @throws DocumentException
     */
    public void creeEnteteDocumentToutesFiches() throws DocumentException {
        // Column order: who, dossier, town, number, description, creation date, action, due date,
        // closing date. It matches the nine cells each row adds.
        mLargeursColonnesDocumentToutesFiches = new float[9];
        mLargeursColonnesDocumentToutesFiches[0] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_PAR_QUI ;
        mLargeursColonnesDocumentToutesFiches[1] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DOSSIER ;
        mLargeursColonnesDocumentToutesFiches[2] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_VILLE ;
        mLargeursColonnesDocumentToutesFiches[3] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_NUMERO ;

        mLargeursColonnesDocumentToutesFiches[4] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DESCRIPTION ;
        mLargeursColonnesDocumentToutesFiches[5] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_CREATION;

        mLargeursColonnesDocumentToutesFiches[6] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_ACTION ;
        mLargeursColonnesDocumentToutesFiches[7] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_ACTION ;
        mLargeursColonnesDocumentToutesFiches[8] = WIDTH_POURCENTAGE_DOCUMENT_TOUTE_FICHE_DATE_CLOTURE ;

        Paragraph lParagraph = new Paragraph();
        PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentToutesFiches.length) ;
        lTable.setWidths(mLargeursColonnesDocumentToutesFiches);
        lTable.setWidthPercentage(100);

        mCell = new PdfPCell(new Phrase(	"Par qui ?",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Dossier",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Ville",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"N° SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Description du SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(		"Date du SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Action de reprise demandée",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Pour quand ?",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(		"Date clôture",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        lParagraph.add(lTable) ;
        mDocument.add(lParagraph) ;
        // Read after the table has been added, so it holds the width the table actually took on
        // the page. Every later row table, including those of the per-subcontractor files, reuses
        // this width.
        mAbsoluteWidth = lTable.getTotalWidth() ;
    }

    /**
     * Crée l'entête du tableau du document par sous-traitant
     * @throws DocumentException
     */
    public void creeEnteteDocumentParSousTraitant() throws DocumentException {
        // Column order: dossier, town, number, description, creation date, action, due date,
        // matching each row's seven data cells.
        mLargeursColonnesDocumentParSousTraitant = new float[7];
        mLargeursColonnesDocumentParSousTraitant[0] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DOSSIER ;
        mLargeursColonnesDocumentParSousTraitant[1] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_VILLE ;
        mLargeursColonnesDocumentParSousTraitant[2] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_NUMERO ;

        mLargeursColonnesDocumentParSousTraitant[3] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DESCRIPTION ;
        mLargeursColonnesDocumentParSousTraitant[4] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DATE_CREATION;

        mLargeursColonnesDocumentParSousTraitant[5] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_ACTION ;
        mLargeursColonnesDocumentParSousTraitant[6] = WIDTH_POURCENTAGE_DOCUMENT_PAR_SOUS_TRAITANT_DATE_ACTION ;

        Paragraph lParagraph = new Paragraph();
        PdfPTable lTable = new PdfPTable(mLargeursColonnesDocumentParSousTraitant.length) ;
        lTable.setWidths(mLargeursColonnesDocumentParSousTraitant);
        lTable.setWidthPercentage(100);

        mCell = new PdfPCell(new Phrase(	"Dossier",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Ville",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"N° SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Description du SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(		"Date du SAV",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Action de reprise demandée",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        mCell = new PdfPCell(new Phrase(	"Pour quand ?",
                Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);

        lParagraph.add(lTable) ;
        mDocument.add(lParagraph) ;
    }

    /**
     * Filtre à utiliser dans la méthode list pour ne retourner que les répertoires
     */

    FilenameFilter lFiltreNomRepertoireSeulement = new FilenameFilter() {

        @Override
        public boolean accept(File pRepertoire, String pNom) {
            // Accepts a name only when the joined path is a directory, so plain files such as the
            // descriptor XML are filtered out.
            return new File(pRepertoire + "/" + pNom).isDirectory() ;
        }
    };


}
