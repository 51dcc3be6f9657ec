/*
 * Builds a Gantt planning PDF for one dossier on a background thread. doInBackground loads the
 * dossier, its control points and per-family plannings through FAC, then derives the number of
 * weeks shown, the column widths and the Monday of the first column. creeDocument opens a page
 * several landscape A4 widths wide and adds, in order, the title block, the legende table, the
 * entete table and the main table, then closes the document. The widths and first-column date are
 * shared fields read by both entete and the main table, so their day columns line up; mCell is a
 * scratch cell reused by every builder method.
 */
package com.zenvarix.sevenperso.pdf.gantt;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.ExceptionPasDeDureeTransistionPourCetteDureeDeChantier;
import com.zenvarix.sevenperso.objet_metier.FAC;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.objet_metier.StatutDeFamilleDePC;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The first Context passed to execute is used, and doInBackground returns null on every path, so
 * onPostExecute always receives null.
 */
public class PDFPlanningGanttTacheAsynchrone extends AsyncTask<Context, String, String> {

    private Context mContext;
    private String mNomDossier;
    private DossierBO mDossier;
    /**
     * Number of landscape A4 widths the page spans; set at the start of creeDocument and read by
     * legende, so legende must run after that assignment.
     */
    private int NB_PAGE_A4_PAYSAGE;

    private FAC mFAC;

    private SevenManagedDocument mDocument;
    /**
     * Scratch cell reused by every builder method: each one assigns it, styles it, then adds it to
     * a table.
     */
    private PdfPCell mCell;
    /**
     * One family-label column followed by seven columns per displayed week; entete and the main
     * table both use this array so header and body columns match.
     */
    private float[] mLargeurDesColonnesDuTableauPrincipal;

    /**
     * Always the Monday on or before the DROC; column 1 of every day row is this date.
     */
    private Date mDateDeLaPremiereColonne;

    SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Contract delay times five, as computed in doInBackground.
     */
    private int mNbSemainesAffichees;

    private final static float WIDTH_POURCENTAGE_FAMILLE = 10f;//colonne contiendra le libelle de la famille
    private final static int NB_COLONNE_FIXES = 1 ;
    private final static int TAILLE_CASE_COULEUR = 2;
    private final static int TAILLE_CASE_TEXTE = 25;
    private final static int TAILLE_CASE_TEXTE_DATE = 35;

    private static BaseColor PAS_DE_COULEUR = new BaseColor(255,255,255);
    private static BaseColor VERT_CLAIR = new BaseColor(84,249,141);
    private static BaseColor VERT_FONCE = new BaseColor(22,184,78);
    private static BaseColor ORANGE_CLAIR = new BaseColor(252,210,0);
    private static BaseColor ORANGE_FONCE = new BaseColor(255,127,0);
    private static BaseColor ROUGE = new BaseColor(255,0,0);
    private static BaseColor NOIR = new BaseColor(50,50,50);
    private static BaseColor GRIS_CLAIR = new BaseColor(216,219,224);
    private static BaseColor GRIS_FONCE = new BaseColor(196,199,204);
    private static BaseColor BLEU_CLAIR = new BaseColor(173,216,230);

    /**
     * Meaning-to-colour aliases used by both the legend and the main table, so the swatches match
     * the bars.
     */
    private static BaseColor THEORIQUE = GRIS_FONCE;
    private static BaseColor PREV_MANUEL = ORANGE_CLAIR;
    private static BaseColor PREV_AUTOMATIQUE = BLEU_CLAIR;
    private static BaseColor EN_COURS = VERT_CLAIR;
    private static BaseColor TERMINE = VERT_FONCE;

    public PDFPlanningGanttTacheAsynchrone(Context context, String pNomDossier) {
        this.mContext = context;
        this.mNomDossier = pNomDossier;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected String doInBackground(Context ... params) {
        // Replaces the context given to the constructor.
        mContext = params[0];
        // A failure to read the data file is printed and ends the task. Any other failure is only
        // printed, and execution continues to the layout with whatever was loaded up to that point.
        try {
            mFAC = new FAC(mNomDossier);
            mDossier = mFAC.getmDossier(mNomDossier);

            String lPath = String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, mNomDossier, mNomDossier);
            FichierXml lMFichierXmlXmlFac = new FichierXml(lPath);

            //recupere le XmlFac dans le fichier et alimente le tableau des PC
            mFAC.mTableauDesPC = lMFichierXmlXmlFac.litFichierFac(lMFichierXmlXmlFac);

            // The family plannings and the status map built here are what creeDocument iterates; a
            // family with no status entry is left out of the table.
            mFAC.genereListePCClassesParFamilleEtPlanningGanttFamille(mContext, false, mNomDossier);
            mFAC.genereMapDesStatutsDesFamillesDePC();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
            return null;
        } catch (SAXException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        } catch (ExceptionPasDeDureeTransistionPourCetteDureeDeChantier e) {
            e.printStackTrace();
        }

        //Chaque famille va avoir 2 cellules + le nombre de semaines prevues au contrat
        mNbSemainesAffichees = mDossier.getDelaiContractuel() * 5;
        // Example: a delay of 6 gives 30 weeks, so 30*7+1 = 211 columns.
        mLargeurDesColonnesDuTableauPrincipal = new float[mNbSemainesAffichees*7+1];
        final int NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE = 2 ;
        // Each day gets one seventh of a week's share and the label column two shares, so the
        // widths total 100: with 30 weeks the share is 100/32 = 3.125, a day column about 0.446
        // and the label column 6.25.
        float lPourcentageUneFamille = 100f / (mNbSemainesAffichees + NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE);
        for (int i = 0 ; i < mLargeurDesColonnesDuTableauPrincipal.length ; i++){
            mLargeurDesColonnesDuTableauPrincipal[i]=lPourcentageUneFamille/7;
        }
        // Index 0 was set to a day width by the loop and is overwritten here with the two-share
        // label width.
        mLargeurDesColonnesDuTableauPrincipal[0] = lPourcentageUneFamille*2;

        //Calcule de la date de la première colonne qui est le lundi avant la DROC
        Calendar lCal = Calendar.getInstance();
        lCal.setTime(mDossier.mDateDROC);
        Log.d("PDFPlanningGanttTacheAsynchrone::doInBackground", "DROC : "+mFormater.format(mDossier.mDateDROC));
        int lAEnlever = lCal.get(Calendar.DAY_OF_WEEK) - 2; //2 car lundi a le numéro 2 dans le calendrier
        if (lAEnlever ==  -1){lAEnlever = 6;} //le dimanche donne -1 avec le calendar
        Log.d("PDFPlanningGanttTacheAsynchrone::doInBackground", "lAEnlever : "+lAEnlever);
        // Example: a DROC on a Thursday has DAY_OF_WEEK 5, so 3 days are subtracted and the first
        // column is the preceding Monday; a Monday DROC subtracts nothing.
        lCal.add(Calendar.DAY_OF_YEAR, -lAEnlever);
        mDateDeLaPremiereColonne = lCal.getTime();
        Log.d("PDFPlanningGanttTacheAsynchrone::doInBackground", "mDateDeLaPremiereColonne : "+mFormater.format(mDateDeLaPremiereColonne));

        // Relies on every field set above; it also closes the document itself.
        creeDocument();
        return null;
    }

    /**
     * Writes the whole PDF; DocumentException and FileNotFoundException are only printed and the
     * document is still closed when it was created.
     */
    void creeDocument() {
        //calcule le nombre de page necessaire :
        NB_PAGE_A4_PAYSAGE = (mDossier.getDelaiContractuel()+2)/2 ;

        // Page width is the page count times 842 points at 595 high; integer division gives
        // (6+2)/2 = 4 pages, 3368 points wide, for a 6 month delay.
        Rectangle lA4PaysageAmeliore = new RectangleReadOnly(NB_PAGE_A4_PAYSAGE * 842,595  );
        try {
            String lPath = String.format(Constantes.CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT, mNomDossier, mNomDossier);
            mDocument = new SevenManagedDocument(lPath, lA4PaysageAmeliore);
            // Only the left and right margins change, to 15 points; top and bottom keep the
            // document's current values.
            mDocument.setMargins(15, 15, mDocument.topMargin(), mDocument.bottomMargin());
            mDocument.open();

            //////////////////////////////////////////////////////////////////////////////////////////
            ///////////////////Date de fin de chantier prévu
            Date lDateFinPrevTravaux = mDossier.mDateDROC;
            // Latest forecast end over all families, starting from the DROC so the result is never
            // earlier than it.
            for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO) {
                if (lPFG.getDateFinPrev().after(lDateFinPrevTravaux)){
                    lDateFinPrevTravaux = lPFG.getDateFinPrev();
                }
            }
            //////////////////////////////////////////////////////////////////////////////////////////
            ///////////////////Tendance
            //// on a besoin des date reelles et à calculer + complexe : recalculer la ligne orange
            Date lDateLaPlusRecente = mDossier.mDateDROC;
            PlanningGanttFamilleBO lFamilleLaPlusAvancee = null ;
            // Picks, among families that are fully checked or finished with a treated
            // non-conforming point, the one whose most recent date is latest; the strict after
            // keeps the first of equal dates, and a date not after the DROC is never picked.
            for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO) {
                if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null
                        && (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.TOUS_PC_COCHES
                        || mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE)
                        && mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mDateLaPlusRecente.after(lDateLaPlusRecente)
                        ){
                    lFamilleLaPlusAvancee = lPFG ;
                    lDateLaPlusRecente = mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mDateLaPlusRecente;
                }
            }
            String lTendance ;
            if (lFamilleLaPlusAvancee == null) {
                lTendance = "Pas de famille terminée";
            }else{
                long lDateReelle = lDateLaPlusRecente.getTime();
                // Theoretical end is the theoretical start plus the theoretical duration in whole
                // days.
                long lDateTheorique = lFamilleLaPlusAvancee.mDateDebutTheorique.getTime()+86400000L*lFamilleLaPlusAvancee.mDureeTheorique;

                DecimalFormat lFmt = new DecimalFormat("+# jours;-# jours");
                // Positive means the family finished before its theoretical end: ending 10 days
                // early gives 10 and the text +10 jours, 3 days late gives -3 jours; the division
                // truncates partial days toward zero.
                lTendance = lFmt.format((int)((lDateTheorique - lDateReelle)/86400000));// 86400000 = ms en 1 jour
            }

            /** Entete doc */
            Constantes.titre("Planning De Gantt - "+mDossier.mNomDossier+(mDossier.mReferenceDossier == null ? "" : " - "+mDossier.mReferenceDossier), mDocument, mContext) ;
            // Header line with DROC, contract duration in months, forecast end and trend.
            mDocument.add(new Paragraph("Date de Droc : "+mFormater.format(mDossier.mDateDROC)+"     "+"Duree contrat : "+mDossier.getDelaiContractuel()+" mois     "
                    +"Date Prév. Fin Travaux : "+mFormater.format(lDateFinPrevTravaux)+"      Tendance : "+lTendance+"\n"));
            mDocument.add(new Paragraph(" "));

            // Legend first, then the week and day header table, then the main table, each added to
            // the document in that order.
            legende();

            entete();

            Paragraph lParagraph = new Paragraph();

            // Same widths and column count as entete so each day column sits under its header.
            PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
            lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
            lTable.setWidthPercentage(100f);

            if (mDossier.mDateStoppeDelai.equals("N") && !mDossier.mDateStoppeDelai.equals("") ){
                //dossier toujours en cours(pas de date stoppé !!!) : il faut afficher la ligne correspondant à la durée du contrat
            }

            boolean lEstUneSerie;
            ///////////////////////////////////////////////////////////////////////////////////////
            ///////////////////       REMPLISSAGES DES CELLULES
            lEstUneSerie = false ;
            // Each shown family adds two full rows: a top row carrying the theoretical bar and a
            // bottom row carrying the forecast bar, with the label column split across both.
            for  (PlanningGanttFamilleBO lPFG:mFAC.mTableauDesPlanningGanttFamilleBO ) {
                // Families not flagged for display or without a status entry add no cells.
                if (lPFG.mEstAAfficher && mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null) {
                    int lNumeroCaseDateDebutPrev = lPFG.getNumeroCaseDateDebutPrev(mDateDeLaPremiereColonne);
                    // Both ends are inclusive, so a start at column 3 with a duration of 5 colours
                    // columns 3 to 8, six cells; the theoretical range below works the same way.
                    int lNumeroCaseDateFinPrev = lNumeroCaseDateDebutPrev + lPFG.mDureePrev;
                    int lNumeroCaseDateDebutTheorique = lPFG.getNumeroCaseDateDebutTheorique(mDateDeLaPremiereColonne);
                    int lNumeroCaseDateFinTheorique = lNumeroCaseDateDebutTheorique + lPFG.mDureeTheorique;
                    // Today's column can fall before column 1 or after the last one, in which case
                    // no forecast cell or every forecast cell meets the in-progress test.
                    int lNumeroCaseAjourdhui = PlanningGanttFamilleBO.getNumeroJour(mDateDeLaPremiereColonne, new Date());

                    mCell = new PdfPCell(new Phrase(" ", Constantes.FONT_TEXTE_SURCASE));
                    // Top half of the label box: no bottom border so it joins the name cell in the
                    // next row.
                    mCell.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.RIGHT);
                    lTable.addCell(mCell);


                    for (int i = 1; i <= (mNbSemainesAffichees * 7); i++) {
                        mCell = new PdfPCell(new Phrase(" ", Constantes.FONT_TEXTE_SURCASE));
                        mCell.setBackgroundColor(PAS_DE_COULEUR);
                        // Theoretical range is drawn in the top row only.
                        if (i>= lNumeroCaseDateDebutTheorique && i<=lNumeroCaseDateFinTheorique) {
                            mCell.setBackgroundColor(THEORIQUE);
                        }

                        // Column 1 is a Monday and each week has seven columns, so a remainder of
                        // 1 marks a Monday and gets a left border as a week separator.
                        if (i % 7 == 1) {
                            mCell.setBorder(Rectangle.TOP | Rectangle.LEFT);
                        } else {
                            mCell.setBorder(Rectangle.TOP);
                        }

                        lTable.addCell(mCell);
                    }
                    ///
                    mCell = new PdfPCell(new Phrase(lPFG.mFamille, Constantes.FONT_ID_TEXTE));
                    // Bottom half of the label box holds the family name.
                    mCell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);

                    // Centers the name; false means no grey background.
                    formateEtAjouteCellule(lTable, false);
                    /////////// on affiche les dates
                    for (int i = 1; i <= (mNbSemainesAffichees * 7); i++) {
                        mCell = new PdfPCell(new Phrase("", Constantes.FONT_TEXTE_DATE));
                        // Forecast range in the bottom row; the colour depends on the family
                        // status.
                        if (i >= lNumeroCaseDateDebutPrev && i<=lNumeroCaseDateFinPrev) {
                            //si la famille est complètement terminée
                            if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) == null
                                    || mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.TOUS_PC_COCHES
                                    || mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE) {
                                mCell.setBackgroundColor(TERMINE);
                            } else {
                                // For a family with at least one checked control point, cells from
                                // today's column onward get the in-progress colour. Earlier cells
                                // fall through to the forecast colours.
                                if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.AU_MOINS_UN_PC_COCHE
                                        && i >= lNumeroCaseAjourdhui) {
                                    mCell.setBackgroundColor(EN_COURS);
                                } else {
                                    if (lPFG.mDateDebutPrevAuto) {
                                        mCell.setBackgroundColor(PREV_AUTOMATIQUE);
                                    } else {
                                        mCell.setBackgroundColor(PREV_MANUEL);
                                    }
                                }
                            }

                            // Writes the subcontractor name once per contiguous forecast run, in
                            // its first cell, unless the value is the literal Sous-traitant; no
                            // wrapping keeps it on a single line.
                            if (!lEstUneSerie && !lPFG.mPointDeControleBO.mSousTraitant.equals("Sous-traitant")) {
                                mCell.setPhrase(new Phrase(lPFG.mPointDeControleBO.mSousTraitant, Constantes.FONT_TEXTE_DATE));
                                mCell.setNoWrap(true);
                                lEstUneSerie = true;
                            }
                        } else {
                            // Any cell outside the forecast range clears the flag so the next run
                            // can be labelled again.
                            lEstUneSerie = false;
                        }

                        if (i % 7 == 1) {
                            //premier jour de la semaine donc bord différent
                            mCell.setBorder(Rectangle.BOTTOM|Rectangle.LEFT);
                        } else {
                            mCell.setBorder(Rectangle.BOTTOM);
                        }

                        lTable.addCell(mCell);
                    }
                }//if statut != null
                lTable.completeRow();
            }//for datatable

            // The table is wrapped in a paragraph before being added to the document.
            lParagraph.add(lTable);
            mDocument.add(lParagraph);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // close() runs whenever the document was created, after either caught exception as well
        // as after a normal build.
        if (mDocument != null) {
            mDocument.close();
        }
    }

    /**
     * Two header rows: week numbers spanning seven columns each, then one day letter per column.
     */
    public void entete() throws DocumentException  {
        Paragraph lParagraph = new Paragraph();

        PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
        lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
        lTable.setWidthPercentage(100f);

        mCell = new PdfPCell(new Phrase("Famille", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);

        Calendar lCalNumeroSemaine = Calendar.getInstance();
        lCalNumeroSemaine.setTime(mDateDeLaPremiereColonne);
        for (int i = 1; i <= mNbSemainesAffichees; i++) {
            Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA,8,Font.NORMAL);
            // Week numbers follow the default-locale Calendar rules for WEEK_OF_YEAR, advanced one
            // week per header cell from the first Monday.
            mCell = new PdfPCell(new Phrase("Semaine "+lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR),FONT_TEXTE_REDUIT));
            lCalNumeroSemaine.add(Calendar.WEEK_OF_YEAR, 1);
            mCell.setBackgroundColor(Constantes.BLEU);
            mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Spanning seven columns puts each week label exactly above its seven day columns.
            mCell.setColspan(7);
            lTable.addCell(mCell);
        }
        lTable.completeRow();

        mCell = new PdfPCell(new Phrase("Jour", Constantes.FONT_TEXTE));
        mCell.setBackgroundColor(Constantes.BLEU);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        lTable.addCell(mCell);
        String lStringJourDeLaSemaine ;
        for (int i = 1; i <= (mNbSemainesAffichees * 7); i++) {
            Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA,8,Font.NORMAL);
            // Column 1 is a Monday, so a remainder of 1 gives L and 0 gives D; for example column
            // 8 gives 1, the next Monday.
            switch (i%7){
                case 0: lStringJourDeLaSemaine = "D";break;
                case 1: lStringJourDeLaSemaine = "L";break;
                case 2: lStringJourDeLaSemaine = "M";break;
                case 3: lStringJourDeLaSemaine = "M";break;
                case 4: lStringJourDeLaSemaine = "J";break;
                case 5: lStringJourDeLaSemaine = "V";break;
                case 6: lStringJourDeLaSemaine = "S";break;
                default:lStringJourDeLaSemaine = "?";
            }
            mCell = new PdfPCell(new Phrase(lStringJourDeLaSemaine,FONT_TEXTE_REDUIT));
            mCell.setBackgroundColor(Constantes.BLEU);
            mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            // Monday cells keep the default full border; other days show only a grey right edge.
            if (i%7!=1 ) {
                mCell.setBorder(8); //Rectangle.RIGHT
                mCell.setBorderColorRight(BaseColor.GRAY);
            }
            lTable.addCell(mCell);
        }
        lTable.completeRow();
        lParagraph.add(lTable);
        mDocument.add(lParagraph);
    }

    /**
     * Legend of six colour swatches with their labels, laid out in two rows of three pairs.
     */
    public void legende() throws DocumentException  {
        //0hauteur fixe / 1somme des largeurs des colonnes suivantes / les cases, les messages, les dates reelles et prev
        float[] lWidths ={2,15,2,20,2,25,35};
        Paragraph lParagraph = new Paragraph();

        PdfPTable lTable = new PdfPTable(lWidths.length);
        // Scaled by the page count so the legend spans about one A4 width: 4 pages give 25
        // percent.
        lTable.setWidthPercentage(100f/NB_PAGE_A4_PAYSAGE);
        lTable.setWidths(lWidths);
        lTable.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.setSpacingAfter(2); //espacement après le tableau

        // Swatch cells keep their default border; the label cells beside them have none.
        mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
        mCell.setBackgroundColor(THEORIQUE);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("Date début Théorique", Constantes.FONT_ID_TEXTE));
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setBorder(Rectangle.NO_BORDER);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
        mCell.setBackgroundColor(EN_COURS);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("Durée Travaux en cours", Constantes.FONT_ID_TEXTE));
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setBorder(Rectangle.NO_BORDER);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
        mCell.setBackgroundColor(TERMINE);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("Durée Travaux terminés", Constantes.FONT_ID_TEXTE));
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setBorder(Rectangle.NO_BORDER);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        // Borderless filler so the first row has all seven cells.
        mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setBorder(Rectangle.NO_BORDER);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        lTable.completeRow();

        mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
        // Black swatch labelled as the contract-duration stop.
        mCell.setBackgroundColor(NOIR);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("Arret Durée Contrat", Constantes.FONT_ID_TEXTE));
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setBorder(Rectangle.NO_BORDER);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);


        mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
        mCell.setBackgroundColor(PREV_MANUEL);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("Date début Prév. Manuelle", Constantes.FONT_ID_TEXTE));
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setBorder(Rectangle.NO_BORDER);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
        mCell.setBackgroundColor(PREV_AUTOMATIQUE);
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        mCell = new PdfPCell(new Phrase("Date début Prév. Automatique", Constantes.FONT_ID_TEXTE));
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setBorder(Rectangle.NO_BORDER);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        // Filler seventh cell for the second row.
        mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setBorder(Rectangle.NO_BORDER);
        mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        lTable.addCell(mCell);

        lTable.completeRow();
        lParagraph.add(lTable);
        mDocument.add(lParagraph);
        // Adds one empty line after the legend, before the header table.
        FonctionPDF.addEmptyLine(mDocument, 1);
    }

    /**
     * Works on the shared mCell, so the caller must assign it first; centers it both ways and,
     * when pFond is true, paints it light grey before adding it.
     */
    void formateEtAjouteCellule(PdfPTable table, boolean pFond) {
        mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (pFond) {
            mCell.setBackgroundColor(GRIS_CLAIR);
        }
        table.addCell(mCell);
    }
}
