/*
 * Builds a PDF Gantt chart of a dossier's work families on a background thread, with one table
 * column per day grouped into weeks. doInBackground loads the FAC data and family statuses from
 * the dossier's XML file, derives the number of weeks, the column widths and the Monday that
 * starts the grid, then calls creeDocument. creeDocument opens a page whose width grows with the
 * contractual delay, then writes the title, the entete header rows, one bar row per displayed
 * family, a meeting-date row and the legende table. The fields mCell,
 * mLargeurDesColonnesDuTableauPrincipal, mDateDeLaPremiereColonne, NB_PAGE_A4_PAYSAGE and
 * mDocument are shared state, so they must be set, in that order, before the table methods run.
 */
package com.zenvarix.sevenperso.pdf.polygone;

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
import com.itextpdf.text.Chunk;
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
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Génère le planning Gantt par semaine d'un dossier au format PDF.
 */
public class PDFPlanningGanttSemainePolygoneTacheAsynchrone extends AsyncTask<Context, String, String>
{
    /**
     * Set by the constructor, then replaced in doInBackground by the context passed to execute; it
     * is used for loading and for the title.
     */
    private Context mContext;
	private DossierBO mDossier;

	private String mNomDossier;
	private SevenManagedDocument mDocument ;

	private  FAC mFAC;
	/**
	 * Used only to format dates in the debug log lines.
	 */
	SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Monday on or before the DROC date; every day-column index and week number is counted from
     * this date.
     */
    private Date mDateDeLaPremiereColonne;
    private final static float WIDTH_POURCENTAGE_FAMILLE = 10f;
	/** Nombre de colonne fixe du tableau. Dans ce tableau ce sera une seule : la famille */
	private static final int NB_COLONNE_FIXES = 1	;
	/**
	 * Index 0 is the family column and each further entry is one day, so its length is
	 * mNbSemainesAffichees * 7 + 1.
	 */
	private float[] mLargeurDesColonnesDuTableauPrincipal;
	private int mNbSemainesAffichees;

	/**
	 * Number of A4 landscape page widths placed side by side on one wide page; set in creeDocument
	 * and reused by legende.
	 */
	private int NB_PAGE_A4_PAYSAGE;
	private static final int TAILLE_CASE_TEXTE = 25;
	private static final int TAILLE_CASE_TEXTE_DATE =35;
	private static final int TAILLE_CASE_COULEUR = 2;
	private static BaseColor PAS_DE_COULEUR = new BaseColor(255, 255, 255);
	private static BaseColor VERT_CLAIR = new BaseColor(84, 249, 141);
	private static BaseColor VERT_FONCE = new BaseColor(22, 184, 78);
	private static BaseColor ORANGE_CLAIR = new BaseColor(252, 210, 0);
	private static BaseColor ORANGE_FONCE = new BaseColor(255, 127, 0);
	private static BaseColor ROUGE = new BaseColor(255, 0, 0);
	private static BaseColor NOIR = new BaseColor(50, 50, 50);
	private static BaseColor GRIS_CLAIR = new BaseColor(216, 219, 224);
	private static BaseColor GRIS_FONCE = new BaseColor(196, 199, 204);
	private static BaseColor BLEU_CLAIR = new BaseColor(173, 216, 230);

	/**
	 * Colour aliases for bar states; all but THEORIQUE and CONGE resolve to NOIR, so planned,
	 * in-progress and finished bars currently look the same.
	 */
	private static BaseColor THEORIQUE = GRIS_FONCE;
	private static BaseColor PREV_MANUEL = NOIR;
	private static BaseColor PREV_AUTOMATIQUE = NOIR;
	private static BaseColor EN_COURS = NOIR;
	private static BaseColor TERMINE = NOIR;
	private static final BaseColor CONGE = ROUGE;

	/**
	 * Shared current cell: each table method builds a cell here before adding it, and
	 * formateEtAjouteCellule reads it.
	 */
	private PdfPCell 				mCell;

	@Override
	protected void onProgressUpdate(String... progress_en_cours) {}

	@Override
	protected void onPostExecute(String n) {}

	public PDFPlanningGanttSemainePolygoneTacheAsynchrone(Context le_context, String n_dossier) {
		mContext = le_context;
		mNomDossier = n_dossier;
	}

	@Override
	protected String doInBackground(Context... mes_contexts) {

        // The context passed to execute replaces the one given to the constructor.
        mContext = mes_contexts[0];

		try {
			mFAC = new FAC(mNomDossier);
            mDossier = mFAC.getmDossier(mNomDossier);
            // Lecture du fichier XML.
            String lPath = String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, mNomDossier, mNomDossier);
            FichierXml lMFichierXmlXmlFac = new FichierXml(lPath);
            // The PC table is filled from the XML file before the two generation calls below,
            // which build the per-family Gantt list and the status map.
            mFAC.mTableauDesPC = lMFichierXmlXmlFac.litFichierFac(lMFichierXmlXmlFac);
            mFAC.genereListePCClassesParFamilleEtPlanningGanttFamille(mes_contexts[0],false,mNomDossier);

            mFAC.genereMapDesStatutsDesFamillesDePC();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ExceptionPasDeDureeTransistionPourCetteDureeDeChantier e) {
			e.printStackTrace();
		}
		// Any exception above is only printed, so this check stops the task when loading failed
		// part way and one of the required structures is still null.
		if (mFAC == null || mDossier == null || mFAC.mTableauDesPlanningGanttFamilleBO == null || mFAC.mMapDesStatutsDesFamillesDePC == null) {
			return null;
		}

		// Tableau principal.
        // Largeur de la colonne famille, en nombre de semaines.
        final int NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE = 10;
		// Five weeks per month of contractual delay; for example, a delay of 4 gives 20 weeks, so
		// 140 day columns.
		mNbSemainesAffichees = mDossier.getDelaiContractuel() * 5;// 5 semaines par mois.
		// Création des largeurs du tableau.
		mLargeurDesColonnesDuTableauPrincipal = new float[mNbSemainesAffichees * 7 + NB_COLONNE_FIXES];
		// The family column counts as ten weeks wide. With 20 weeks, one week is 100/30 ≈ 3.33,
		// each day gets 3.33/7 ≈ 0.476, and column 0 gets 33.3, so the widths add up to 100.
		float lPourcentageUneFamille = 100f / (mNbSemainesAffichees +  NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE);
		for (int i = 0; i < mLargeurDesColonnesDuTableauPrincipal.length; i++) {
			mLargeurDesColonnesDuTableauPrincipal[i] = lPourcentageUneFamille / 7;
		}
		mLargeurDesColonnesDuTableauPrincipal[0] = (float) lPourcentageUneFamille * NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE;

		Calendar lCal = Calendar.getInstance();
		lCal.setTime(mDossier.mDateDROC);
		Log.d("PDFPlanningGanttSemaineTacheAsynchrone::doInBackground", "DROC : " + mFormater.format(mDossier.mDateDROC));

		// Si ce jour n'est pas un lundi, alors je remonte au lundi précéndent.
		int lAEnlever= lCal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		// Calendar numbers Sunday as 1 and Monday as 2, so Monday gives 0 and Wednesday gives 2,
		// while Sunday gives -1 and must go back 6 days.
		if(lAEnlever == -1){lAEnlever = 6;} // -> Si delta = -1 alors le jour en cours est dimanche.
		Log.d("PDFPlanningGanttSemaineTacheAsynchrone::doInBackground", "lAEnlever : " + lAEnlever);
		lCal.add(Calendar.DAY_OF_YEAR, - lAEnlever);
		mDateDeLaPremiereColonne = lCal.getTime();
		Log.d("PDFPlanningGanttSemaineTacheAsynchrone::doInBackground", "mDateDeLaPremiereColonne : " + mFormater.format (mDateDeLaPremiereColonne));

		creeDocument();

		return null;
	}


	void creeDocument()
	{
		// Integer division adds one page width per 14 months of delay: a delay of 4 gives 1, 14
		// gives 2 and 28 gives 3.
		NB_PAGE_A4_PAYSAGE = (mDossier.getDelaiContractuel() + 14 )/ 14;
        /* Rectangle pour la page A4 paysage*/
        /* Résultat divisibles par 297 mm : 297, 594, 891, 1188 ...*/
        Rectangle lA4PaysageAmeliore = new RectangleReadOnly(NB_PAGE_A4_PAYSAGE * 842, 595f);
		try {
            String lPath = String.format(Constantes.CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT_POLYGONE_SEMAINE, mNomDossier, mNomDossier);
			mDocument = new SevenManagedDocument(lPath,lA4PaysageAmeliore);
			mDocument.setMargins(15, 15, 15, 15);
			mDocument.open();

			// Date de fin prévisionnelle des travaux.
			Date lDateFinPrevTravaux = mDossier.mDateDROC;
			// Keeps the latest planned end date over all families, starting from DROC so that the
			// result is never earlier than it.
			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO)
			{
				if (lPFG.getDateFinPrev().after(lDateFinPrevTravaux))
					lDateFinPrevTravaux = lPFG.getDateFinPrev();
			}

			// Recherche de la case de la famille la plus avancée dans le cycle.
			Date lDateLaPlusRecente = mDossier.mDateDROC;
			PlanningGanttFamilleBO lFamilleLaPlusAvancee = null;
			// Picks the finished family, either all PCs checked or a non-conforming PC already
			// handled, whose latest date is the most recent and strictly after DROC.
			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO)
			{
				if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null &&
						( mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.TOUS_PC_COCHES ||
								mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE)

						&& mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mDateLaPlusRecente.after(lDateLaPlusRecente))
				{
					lFamilleLaPlusAvancee = lPFG;
                    lDateLaPlusRecente = mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mDateLaPlusRecente;
				}
			}

			if (lFamilleLaPlusAvancee != null)
			{
				long lDateReelle = lDateLaPlusRecente.getTime();
				// Theoretical end is the theoretical start plus the theoretical duration in weeks,
				// converted to milliseconds.
				long lDateTheorique = lFamilleLaPlusAvancee.mDateDebutTheorique.getTime() + ((1000*60*60*24) * lFamilleLaPlusAvancee.mDureeTheorique * 7);
				DecimalFormat lFmt = new DecimalFormat("+# semaines;-# semaines");
				// Dividing by the milliseconds in a week truncates toward zero; the sign is
				// positive when the latest real date comes before the theoretical end.
				String lNbSemaineDeRetard = lFmt.format((int)((lDateTheorique - lDateReelle)/(1000*60*60*24*7)));
			}

			// Titre
			Constantes.titre("Planning de chantier pour le pavillon de " + mDossier.mNomDossier, mDocument, mContext);

			// TITRES DE COLONNES
			entete();

			// TABLEAU PRINCIPAL
			Paragraph lParagraph = new Paragraph();
			// Uses the same width array as entete so that the header and body columns line up.
			PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
			lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
			lTable.setWidthPercentage(100);

			if (mDossier.mDateStoppeDelai.equals("N") && !mDossier.mDateStoppeDelai.equals(""))
			{

			}

			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO)
			{
                // Ligne Famille
				if (lPFG.mEstAAfficher && mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null)
				{
                    // Famille
					int lNumeroCaseDateDebutPrev = lPFG.getNumeroCaseDateDebutPrev(mDateDeLaPremiereColonne);
					// The bar spans the planned duration in weeks times 7 day cells; for example,
					// start case 3 with duration 2 gives end case 17.
					int lNumeroCaseDateFinPrev = lNumeroCaseDateDebutPrev + lPFG.mDureePrev * 7;
					int lNumeroCaseDateDebutTheorique = lPFG.getNumeroCaseDateDebutTheorique(mDateDeLaPremiereColonne);
					int lNumeroCaseDateFinTheorique = lNumeroCaseDateDebutTheorique + lPFG.mDureeTheorique * 7;
					// Day index of today in the grid; for in-progress families it splits the bar
					// below.
					int lNumeroCaseAjourdhui = PlanningGanttFamilleBO.getNumeroJour(mDateDeLaPremiereColonne, new Date());

					Phrase lPhrase = new Phrase();
					lPhrase.add(new Chunk(lPFG.mFamille, Constantes.FONT_ID_TEXTE));
					lPhrase.add(Chunk.NEWLINE);
					lPhrase.add(new Chunk(lPFG.mPointDeControleBO.mSousTraitant, Constantes.FONT_ID_TEXTE));
					mCell = new PdfPCell(lPhrase);
					// Pas de bordure haute pour la première colonne (Famille).
					mCell.setBorder (Rectangle.BOX & (~Rectangle.TOP));
					// pFond is false, so the cell keeps its own default background.
					formateEtAjouteCellule(lTable, false);

					Calendar lCalNumeroSemaine = Calendar.getInstance();
					lCalNumeroSemaine.setTime(mDateDeLaPremiereColonne);
					// Remplissage COLONNE
					for (int lNumeroCase = 1; lNumeroCase <= mNbSemainesAffichees*7; lNumeroCase++) {
						mCell = new PdfPCell(new Phrase("", Constantes.FONT_TEXTE_DATE));
						// These week numbers follow the default Calendar's week rules, and every
						// day cell in these weeks is filled with CONGE unless a bar colour
						// overrides it below.
						if (lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR) == 10 ||
								lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR) == 34 ||
								lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR) == 35 ||
								lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR) == 36 ||
								lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR) == 52 ||
								lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR) == 53) {
							mCell.setBackgroundColor(CONGE);
						}
						// The date moves forward only after the week test, so each case is tested
						// against its own day.
						lCalNumeroSemaine.add(Calendar.DAY_OF_YEAR, 1);
						// Cases from start-1 up to end-1, end excluded, are painted; with start 3
						// and end 17 that is cases 2 to 15, which is 14 days.
						if (lNumeroCase >= lNumeroCaseDateDebutPrev - 1 && lNumeroCase < lNumeroCaseDateFinPrev - 1)// case[x][x] commence à 0.
						{
							// Famille terminée.
							if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.TOUS_PC_COCHES ||
									mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE) {
								mCell.setBackgroundColor(TERMINE);
							}
							else {
								// Famille en cours.
								if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.AU_MOINS_UN_PC_COCHE
										&& lNumeroCase >= lNumeroCaseAjourdhui)
									mCell.setBackgroundColor(TERMINE);
								else {
									// Only reached when the family is not finished and, if in
									// progress, the case falls before today.
									if (lPFG.mDateDebutPrevAuto)
										mCell.setBackgroundColor(PREV_AUTOMATIQUE);
									else mCell.setBackgroundColor(PREV_MANUEL);
								}
							}
						}
                        // Une colonne par jour, sept colonnes par semaine.
						if (lNumeroCase % 7 == 1) // Si lundi : une bordure à gauche.
							mCell.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);

						else if (lNumeroCase == mNbSemainesAffichees*7) // Dernier jour : bordures basse et droite.
							mCell.setBorder (Rectangle.BOTTOM | Rectangle.RIGHT);
						else
							mCell.setBorder (Rectangle.BOTTOM);
						lTable.addCell(mCell);
					}
				}
				// Pads any row the loop left short so that the next family starts on a new row.
				lTable.completeRow();
				// Bordures basse et droite.
				mCell.setBorder (Rectangle.BOTTOM | Rectangle.RIGHT);
			}


			Phrase lPhrase = new Phrase();
			lPhrase.add(new Chunk("Date de réunion de chantier", Constantes.FONT_ID_TEXTE));
			// Label cell of the meeting row, styled like the family cells but filled with
			// BLEU_CLAIR.
			mCell = new PdfPCell(lPhrase);
			mCell.setBackgroundColor(BLEU_CLAIR);
			// Pas de bordure haute pour la première colonne (Famille).
			mCell.setBorder (Rectangle.BOX & (~Rectangle.TOP));
			formateEtAjouteCellule(lTable, false);
			// One cell spanning 7 columns per week fills the same mNbSemainesAffichees * 7 day
			// columns as the family rows.
			for (int i = 1; i <= mNbSemainesAffichees; i++) {
				mCell = new PdfPCell(new Phrase("", Constantes.FONT_TEXTE_DATE));
				mCell.setBackgroundColor(BLEU_CLAIR);
				mCell.setColspan(7);
				lTable.addCell(mCell);
			}
			lTable.completeRow();


			// On met le tableau dans le block de texte, puis dans le doc.
			lParagraph.add(lTable);
			// The table is wrapped in a paragraph before it is added to the document.
			mDocument.add(lParagraph);
			mDocument.add(new Paragraph(" "));// Espace entre le tableau et la légende.

			// Légende
			legende();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// Closed even after a caught exception, as long as the document object was created.
		if (mDocument != null) mDocument.close();

	}

	/**
	 * Ajoute l'entête du tableau. Les titres des colonnes.
	 */
	public void entete() throws DocumentException
	{
		// Header table with the same column count and widths as the body table.
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
		lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
		lTable.setWidthPercentage(100);
		mCell = new PdfPCell(new Phrase("ANNEE", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		Calendar lCalAnnee = Calendar.getInstance();
		lCalAnnee.setTime(mDateDeLaPremiereColonne);
		// Starts at 0, which no real year matches, so the first day always opens a year cell.
		int lAnneeCourante = 0;
		// Remplissage COLONNE
		int i;
		for(i = 1; i<=mNbSemainesAffichees*7 ; i++) {
			if (lAnneeCourante != lCalAnnee.get(Calendar.YEAR)) {
				lAnneeCourante = lCalAnnee.get(Calendar.YEAR);
				Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
				mCell = new PdfPCell(new Phrase("" + lCalAnnee.get(Calendar.YEAR), FONT_TEXTE_REDUIT));
				mCell.setBackgroundColor (Constantes.BLEU);
				mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				// Spans the days left in the year, counting today; for example, 2 December in a
				// 365-day year is day 336, so 365 - 335 = 30 columns.
				mCell.setColspan(lCalAnnee.getActualMaximum(lCalAnnee.DAY_OF_YEAR) - (lCalAnnee.get(lCalAnnee.DAY_OF_YEAR) - 1));
				lTable.addCell(mCell);
			}
			lCalAnnee.add(Calendar.DAY_OF_YEAR, 1);
		}

		mCell = new PdfPCell(new Phrase("MOIS", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor (Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		Calendar lCalMois = Calendar.getInstance();
		lCalMois.setTime(mDateDeLaPremiereColonne);
		// Starts at -1 because MONTH runs from 0 to 11, so the first day always opens a month
		// cell.
		int lMoisCourant = -1;
		// Remplissage COLONNE
		for(i = 1; i<=mNbSemainesAffichees*7 ; i++) {
			if (lMoisCourant != lCalMois.get(Calendar.MONTH)) {
				lMoisCourant = lCalMois.get(Calendar.MONTH);
				Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
				mCell = new PdfPCell(new Phrase("" + lCalMois.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.FRENCH), FONT_TEXTE_REDUIT));
				mCell.setBackgroundColor (Constantes.BLEU);
				mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				Log.d("PDFPlanningGanttSemainePolygoneTacheAsynchrone", "::doInBackground = " + lCalMois.get(Calendar.DATE));
				// Spans the days left in the month, counting today; starting on the 15th of a
				// 30-day month gives 30 - 14 = 16 columns.
				mCell.setColspan(lCalMois.getActualMaximum(lCalMois.DAY_OF_MONTH) - (lCalMois.get(lCalMois.DAY_OF_MONTH) - 1));
				lTable.addCell(mCell);
			}
            // Jour suivant.
			lCalMois.add(Calendar.DAY_OF_YEAR, 1);
		}

		// Label cell for the week-number row, which also sits over the family column.
		mCell = new PdfPCell(new Phrase("LOT   \\   Semaine", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor (Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		Calendar lCalSemaine = Calendar.getInstance();
		lCalSemaine.setTime(mDateDeLaPremiereColonne);
		// Affichage des numéros de semaines.
		for(i = 1; i<=mNbSemainesAffichees ; i ++) {
			Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL);
			mCell = new PdfPCell(new Phrase(lCalSemaine.get(Calendar.WEEK_OF_YEAR)+"", FONT_TEXTE_REDUIT));
			lCalSemaine.add(Calendar.WEEK_OF_YEAR, 1);
			mCell.setBackgroundColor (Constantes.BLEU);
			mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mCell.setColspan(7);
			lTable.addCell(mCell);
		}
		// Pads any unfinished header row with empty cells before the table goes into the document.
		lTable.completeRow();
		lTable.completeRow();
		lParagraph.add(lTable);
		mDocument.add(lParagraph);
	}

	public void legende() throws DocumentException {

		// Seven columns: the heading, then swatch and caption pairs alternating narrow colour
		// cells with wider text cells.
		float[] widths = { 35f, 2f, 15f, 2f, 20f, 2f, 25f };

		int col = 0;
		widths[col++] = 35f;
		widths[col++] = 2;
		widths[col++] = 15;
		widths[col++] = 2;
		widths[col++] = 20;
		widths[col++] = 2;
		widths[col++] = 25;
        Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(widths.length);
		// Dividing by the page count keeps the legend about one A4 width wide on the widened page;
		// with 2 pages it takes 50%.
		lTable.setWidthPercentage(100f/NB_PAGE_A4_PAYSAGE);
		lTable.setWidths(widths);
		lTable.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.setSpacingAfter(2);


		mCell = new PdfPCell(new Phrase("Legende :", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder (Rectangle.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		// White swatch whose caption cell that follows is empty.
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor (BaseColor.WHITE);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder (Rectangle.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

        // Travaux à réaliser.
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		// Swatch for planned work, using the colour shared by the bar states.
		mCell.setBackgroundColor (EN_COURS);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);
		mCell = new PdfPCell(new Phrase("Travaux à réaliser", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder (Rectangle.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		// Swatch for the CONGE colour used on the marked weeks.
		mCell.setBackgroundColor (CONGE);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);
		mCell = new PdfPCell(new Phrase("Congé", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder (Rectangle.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);
		// Closes the single legend row after its seven cells.
		lTable.completeRow();

		// On met le tableau dans le block de texte, puis dans le doc.
		lParagraph.add(lTable);
		mDocument.add(lParagraph);
		// Adds blank space after the legend table.
		FonctionPDF.addEmptyLine(mDocument, 1);
	}

	/**
	 * Formate la cellule courante mCell et l'ajoute au tableau.
	 * @param pFond Couleur de fond grise si vrai.
	 */
	void formateEtAjouteCellule(PdfPTable table, boolean pFond)
	{
		// Works on the shared mCell, so callers must build the cell first; the alignment applies
		// to every cell passed in.
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		if (pFond) mCell.setBackgroundColor(GRIS_CLAIR);
		table.addCell(mCell);
	}
}
