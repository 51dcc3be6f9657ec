/*
 * Runs in the background to load one dossier's control-point data from its XML file, build
 * per-family Gantt plannings and statuses, and write them as a landscape PDF with one column per
 * day. doInBackground prepares the shared state that creeDocument reads: the loaded FAC, the
 * number of weeks shown, the column widths, and the Monday that starts the grid. creeDocument then
 * sizes and opens the document and writes, in order, the title, the summary line, the legend, the
 * week-number header and the main grid. The legend, header and grid are separate tables, and the
 * header and grid use the same width array so their columns line up. mCell is one cell field
 * shared by every drawing method, and each method overwrites it before adding it.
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

public class PDFPlanningGanttSemaineTacheAsynchrone extends AsyncTask<Context, String, String> {

	private static final int TAILLE_CASE_TEXTE = 25;
	/**
	 * One fixed column, holding the family name, comes before the day columns and is counted in
	 * the column total.
	 */
	private static final int	NB_COLONNE_FIXES = 1;
	private static final float	WIDTH_POURCENTAGE_FAMILLE = 10;
	private static final int TAILLE_CASE_COULEUR = 2;
	private static final int TAILLE_CASE_TEXTE_DATE = 35;
	
	
	
	
	private static BaseColor PAS_DE_COULEUR = new BaseColor(255,255,255);
	private static BaseColor VERT_CLAIR = new BaseColor(84, 249, 141);
	private static BaseColor VERT_FONCE = new BaseColor(22,184,78);
	private static BaseColor ORANGE_CLAIR = new BaseColor(252,210,0);
	private static BaseColor ORANGE_FONCE = new BaseColor(255,127,0);
	private static BaseColor ROUGE = new BaseColor(255,0,0);
	private static BaseColor NOIR = new BaseColor(50,50,50);
	private static BaseColor GRIS_CLAIR = new BaseColor(216, 219, 224);
	private static BaseColor GRIS_FONCE = new BaseColor(196, 199, 204);
	private static BaseColor BLEU_CLAIR = new BaseColor(173,216,230);
	
	/**
	 * These aliases give each colour a meaning, and both the legend and the grid use them, so
	 * changing one alias recolours both the same way.
	 */
	private static BaseColor THEORIQUE = GRIS_FONCE;
	private static BaseColor PREV_MANUEL = ORANGE_CLAIR;
	private static BaseColor PREV_AUTOMATIQUE = BLEU_CLAIR;
	private static BaseColor EN_COURS = VERT_CLAIR;
	private static BaseColor TERMINE = VERT_FONCE;
	
	private FAC mFAC;
	private Context mContext;
	private SevenManagedDocument mDocument;
	/**
	 * This is the cell currently being built. entete, legende, creeDocument and
	 * formateEtAjouteCellule all assign or read it, so a cell must be assigned here before
	 * formateEtAjouteCellule is called.
	 */
	private PdfPCell mCell;

	
	
	private String mNomDossier;
	private DossierBO mDossier;
	/**
	 * Used for the log lines and the dates in the summary paragraph.
	 */
	SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Set in doInBackground as five weeks per contractual month, and read by creeDocument and
	 * entete to size the rows and the header.
	 */
	private int mNbSemainesAffichees;
	private float[] mLargeurDesColonnesDuTableauPrincipal;
	private Date mDateDeLaPremiereColonne;
	/**
	 * Set at the start of creeDocument and read by legende to shrink the legend table, so legende
	 * must run after it.
	 */
	private int NB_PAGE_A4_PAYSAGE;
	

	/**
	 * The context stored here is replaced by the first doInBackground parameter.
	 */
	public PDFPlanningGanttSemaineTacheAsynchrone(Context context, String pNomDossier) {
		
		
		mContext = context;
		mNomDossier = pNomDossier;
	}
	


	/**
	 * No progress is published and the result is always null, so both callbacks are empty.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
	}

	@Override
	protected void onPostExecute(String result) {
	}



	/**
	 * Returns null on every path. If reading or generating the data fails, it returns before
	 * creeDocument, and no PDF is written.
	 */
	@Override
	protected String doInBackground(Context... params) {
		// The context given to execute takes the place of the one passed to the constructor.
		mContext = params[0];

		// genere le mFAC
		try {
			// The order matters: the dossier comes from the FAC, the control-point array must be
			// read before families and plannings are generated, and creeDocument needs the status
			// map built last.
			mFAC = new FAC(mNomDossier);
			mDossier = mFAC.getmDossier(mNomDossier);

			// The dossier name fills both placeholders of the path pattern.
			String lPath = String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, mNomDossier, mNomDossier);
			FichierXml lMFichierXmlXmlFac = new FichierXml(lPath);
			mFAC.mTableauDesPC = lMFichierXmlXmlFac.litFichierFac(lMFichierXmlXmlFac);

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
			return null;
		}

		// On dessine 5 semaines par mois de durée contractuelle
		mNbSemainesAffichees = mDossier.getDelaiContractuel() * 5;

		// Nombre de colonnes du tableau
		mLargeurDesColonnesDuTableauPrincipal = new float[mNbSemainesAffichees * Calendar.DAY_OF_WEEK + NB_COLONNE_FIXES];

		// La famille prend la largeur de deux semaines, les jours se partagent la largeur restante
		final int NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE = 2;
		// Each week's share of the width, counting two extra weeks for the family column. Example:
		// 6 contract months gives 30 weeks, 30×7+1 = 211 columns, 100/32 = 3.125 per week, about
		// 0.446 per day and 6.25 for the family column, which totals 100.
		float lPourcentageUneFamille = 100/(mNbSemainesAffichees + (float) NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE);

		// Calendar.DAY_OF_WEEK is the constant 7 and is used here as the number of days per week.
		// This loop also fills index 0, which the next assignment overwrites.
		for (int i = 0; i < mLargeurDesColonnesDuTableauPrincipal.length ; i++) {
			
			mLargeurDesColonnesDuTableauPrincipal[i] = lPourcentageUneFamille/(float) Calendar.DAY_OF_WEEK;
		}
		
		// La premiere colonne prend la largeur de deux semaines
		mLargeurDesColonnesDuTableauPrincipal[0] =  NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE * lPourcentageUneFamille;
		

		Calendar lCal = Calendar.getInstance();
		lCal.setTime(mDossier.mDateDROC);
		Log.d("PDFPlanningGanttSemaineTacheAsynchrone::doInBackground", "DROC : " + mFormater.format(mDossier.mDateDROC));
		// Calendar numbers Sunday 1 and Monday 2, so this is the number of days since Monday.
		// Sunday gives -1 and is mapped to 6. Example: a Wednesday DROC (4) gives 2, which moves
		// back to Monday.
		int lAEnlever = lCal.get(Calendar.DAY_OF_WEEK) - 2;
		if (lAEnlever == -1) {
			lAEnlever = 6;
		}
		
		Log.d("PDFPlanningGanttSemaineTacheAsynchrone::doInBackground", "lAEnlever : " + lAEnlever);
		// The grid therefore starts on the Monday on or before DROC, so day column 1 is a Monday
		// and every seventh column begins a week.
		lCal.add(Calendar.DAY_OF_YEAR, - lAEnlever);
		mDateDeLaPremiereColonne = lCal.getTime();
		Log.d("PDFPlanningGanttSemaineTacheAsynchrone::doInBackground", "mDateDeLaPremiereColonne : " + mFormater.format(mDateDeLaPremiereColonne));

		creeDocument();

		return null;
	}

	void creeDocument()
	{
		// une largeur de page A4 paysage par tranche de 6 mois de contrat
		NB_PAGE_A4_PAYSAGE = (mDossier.getDelaiContractuel() + 6) / 6;
		
		// 842 by 595 points is A4 landscape, widened by the page count. Integer division gives 5
		// months → 1 page, 6 → 2, 12 → 3.
		Rectangle lA4PaysageAmeliore = new RectangleReadOnly(NB_PAGE_A4_PAYSAGE * 842, 595);

		try {

			String lPath = String.format(Constantes.CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT_SEMAINE, mNomDossier, mNomDossier);
			mDocument = new SevenManagedDocument(lPath, lA4PaysageAmeliore);

			// Only the left and right margins change, to 15 points. The top and bottom margins
			// keep their current values.
			mDocument.setMargins(15, 15, mDocument.topMargin(), mDocument.bottomMargin());
			// The document must be open before anything is added, and the finally-style close
			// below depends on it having been created.
			mDocument.open();
			
			// On cherche la date de fin prévisionnelle la plus tardive
			Date lDateFinPrevTravaux = mDossier.mDateDROC;
			
			// Starts from DROC, so DROC is shown when no family's planned end is later.
			// getDateFinPrev must not return null here.
			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO) {
				if (lPFG.getDateFinPrev().after(lDateFinPrevTravaux)) {
					lDateFinPrevTravaux = lPFG.getDateFinPrev();
				}
			}
			
			// On cherche la derniere famille terminee
			Date lDateLaPlusRecente = mDossier.mDateDROC;
			PlanningGanttFamilleBO lFamilleLaPlusAvancee = null;
			
			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO) {
				// A family counts as finished when every control point is checked, or when it is
				// done with a handled non-conforming point. Families with no status entry are
				// skipped. The test is strictly "after", so on a tie the first family found is
				// kept.
				if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null && 
						(mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.TOUS_PC_COCHES ||
						mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE
						)) {
					if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mDateLaPlusRecente.after(lDateLaPlusRecente)) {
						lFamilleLaPlusAvancee = lPFG;
						lDateLaPlusRecente = mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mDateLaPlusRecente;
					}
				}
			}
			
			// Tendance : écart en semaines entre la fin théorique et la fin réelle de la famille la plus avancée
			String lTendance;

			if (lFamilleLaPlusAvancee == null) {
				lTendance = "Pas de famille termin\u00e9e";
			} else {
				// The theoretical end is the theoretical start plus mDureeTheorique weeks in
				// milliseconds. Because the comparison is with the actual end, a positive result
				// means the family finished before its theoretical end.
				long lDateReelle = lDateLaPlusRecente.getTime();
				// 86400000 = un jour
				long lDateTheorique = lFamilleLaPlusAvancee.mDateDebutTheorique.getTime() + (1000L * 60 * 60 * 24) * (lFamilleLaPlusAvancee.mDureeTheorique*7);

				DecimalFormat lFmt = new DecimalFormat("+# semaines;-# semaines");
				// The integer division is by the milliseconds in a week, so the value holds whole
				// weeks, truncated toward zero. Example: a theoretical end 17 days after the
				// actual end gives 2, formatted as "+2 semaines". A zero formats with the positive
				// pattern, as "+0 semaines".
				int lEcartJours = (int) ((lDateTheorique - lDateReelle)/(1000 * 60 * 60 * 24 * 7));
				
				lTendance = lFmt.format(lEcartJours);

			}
			
			// The reference is appended only when it is non-null.
			StringBuilder lTitre = 
					new StringBuilder("Planning De Gantt Semaine - ").
					append(mDossier.mNomDossier).
					append(mDossier.mReferenceDossier == null ? "" : " - " + mDossier.mReferenceDossier);
			Constantes.titre(lTitre.toString(), mDocument, mContext);

			mDocument.add(new Paragraph(new StringBuilder("Date de Droc : ").
											append(mFormater.format(mDossier.mDateDROC)).
											append("     Duree contrat : ").
											append(mDossier.getDelaiContractuel()).
											append(" mois     Date Pr\u00e9v. Fin Travaux : ").
											append(mFormater.format(lDateFinPrevTravaux)).
											append("      Tendance : ").
											append(lTendance).append("\n").toString()));				
			mDocument.add(new Paragraph(" "));
			// The legend is drawn before the header, and both are their own tables placed above
			// the main grid.
			legende();
			entete();
				
			Paragraph lParagraph = new Paragraph();

			// This table uses the same width array as entete, so each day cell sits under its
			// week-number cell.
			PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
			
			lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
			
			
			lTable.setWidthPercentage(100);
			if (mDossier.mDateStoppeDelai.equals("N") && !mDossier.mDateStoppeDelai.equals("")) {
				
				
			}
			// Tracks whether the subcontractor label has already been written in the current run
			// of planned days. That way the label appears once, at the start of each run, and it
			// is cleared as soon as a day falls outside the planned span.
			boolean lEstUneSerie = false;
			
			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO) { // Boucle sur les postes
				// A shown family produces two rows: a theoretical row and a planned row. Families
				// that are hidden or have no status add no cells.
				if (lPFG.mEstAAfficher && mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null) {
					// Cell numbers are 1-based day indices counted from mDateDeLaPremiereColonne,
					// and the end index is excluded. Example: a start of case 8 with mDureePrev 2
					// gives an end of 22, so days 8 to 21 are coloured.
					int lNumeroCaseDateDebutPrev = lPFG.getNumeroCaseDateDebutPrev(mDateDeLaPremiereColonne);
					int lNumeroCaseDateFinPrev = lNumeroCaseDateDebutPrev + (lPFG.mDureePrev * 7);
					
					int lNumeroCaseDateDebutTheorique = lPFG.getNumeroCaseDateDebutTheorique(mDateDeLaPremiereColonne);
					int lNumeroCaseDateFinTheorique = lNumeroCaseDateDebutTheorique + (lPFG.mDureeTheorique * 7);
					
					// Today's day index. In the planned row, in-progress colour is used only for
					// days from today onward.
					int lNumeroCaseAjourdhui = PlanningGanttFamilleBO.getNumeroJour(mDateDeLaPremiereColonne, new Date());

					// Ligne théorique : case vide dans la colonne des familles
					mCell = new PdfPCell(new Phrase(" ", Constantes.FONT_TEXTE_SURCASE));
					// This empty cell has no bottom border, and the name cell below it has no top
					// border, so the two look like one cell spanning both rows of the family.
					mCell.setBorder(PdfPCell.TOP | PdfPCell.LEFT | PdfPCell.RIGHT);
					lTable.addCell(mCell);

					for (int i = 1 ; i <= mNbSemainesAffichees*Calendar.DAY_OF_WEEK ; i++) { // Boucle sur les jours
						mCell = new PdfPCell(new Phrase(" ", Constantes.FONT_TEXTE_SURCASE));
						mCell.setBackgroundColor(PAS_DE_COULEUR);
						
						
						if (i >= lNumeroCaseDateDebutTheorique &&
								i < lNumeroCaseDateFinTheorique) {
							mCell.setBackgroundColor(THEORIQUE);
							
						}

						// Days 1, 8, 15 and so on are Mondays, and they get a left border so each
						// week is visibly separated.
						if (i % Calendar.DAY_OF_WEEK == 1) {
							mCell.setBorder(PdfPCell.TOP | PdfPCell.LEFT);
						} else {
							mCell.setBorder(PdfPCell.TOP );
						}
						lTable.addCell(mCell);
					}

					// Colonne des nom de famille
					mCell = new PdfPCell(new Phrase(lPFG.mFamille, Constantes.FONT_ID_TEXTE));
					mCell.setBorder(PdfPCell.LEFT | PdfPCell.RIGHT | PdfPCell.BOTTOM);
					// Passing false centres the name without the light grey background.
					formateEtAjouteCellule(lTable, false);
					
					
					for (int i = 1 ; i <= mNbSemainesAffichees*Calendar.DAY_OF_WEEK ; i++) { // Boucle sur les jours
						mCell = new PdfPCell(new Phrase("", Constantes.FONT_TEXTE_DATE));

						if (i >= lNumeroCaseDateDebutPrev &&
								i < lNumeroCaseDateFinPrev) {
							// Colour rules, in order: a finished family uses the finished colour.
							// A family with at least one point checked uses the in-progress colour
							// on days from today onward. Every other planned day shows whether its
							// start date was set automatically or by hand.
							if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null &&
									(mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.TOUS_PC_COCHES ||
											mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE)
									) {
								mCell.setBackgroundColor(TERMINE);
							} else {
								// Cellule en cours
								
								if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null) {
									if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.AU_MOINS_UN_PC_COCHE &&
											i >= lNumeroCaseAjourdhui) {
										// On trace du vert s'il y a un PC coché et que cette case est après aujourd'hui
										mCell.setBackgroundColor(EN_COURS);
									} else {
										if (lPFG.mDateDebutPrevAuto) {
											mCell.setBackgroundColor(PREV_AUTOMATIQUE);
										} else {
											mCell.setBackgroundColor(PREV_MANUEL);
										}
									} 
								} else {
									mCell.setBackgroundColor(TERMINE);
								}
							}
							
							// Labels the first day of a run with the subcontractor text, unless
							// that text is exactly "Sous-traitant". No-wrap lets the text spill
							// across the narrow day cells that follow.
							if (!lEstUneSerie && !lPFG.mPointDeControleBO.mSousTraitant.equals("Sous-traitant")) {
								mCell.setPhrase(new Phrase(lPFG.mPointDeControleBO.mSousTraitant, Constantes.FONT_TEXTE_DATE));
								mCell.setNoWrap(true);
								lEstUneSerie = true;
							}
						} else {
							lEstUneSerie = false;
						}
						if (i % Calendar.DAY_OF_WEEK == 1) {
							mCell.setBorder(PdfPCell.LEFT | PdfPCell.BOTTOM);
						} else {
							mCell.setBorder(PdfPCell.BOTTOM);
						}
						lTable.addCell(mCell);
						
					}
				}
				
				// Pads an unfinished row with default cells. It is called for every family,
				// including those that added no cells.
				lTable.completeRow();
			}

			lParagraph.add(lTable);
			mDocument.add(lParagraph);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// Runs even after a caught exception, so a document that was created is closed whether or
		// not all of its content was written.
		if (mDocument != null) {
			mDocument.close();
		}
	}


	/**
	 * Builds a one-row header: a "Famille" cell, then one cell per displayed week spanning seven
	 * day columns. Each week cell is labelled with the week-of-year of that week's Monday, so the
	 * numbering follows the default locale's week rules.
	 */
	public void entete() throws DocumentException {
		Paragraph lParagraph = new Paragraph();

		PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
		lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
		lTable.setWidthPercentage(100);
		
		mCell = new PdfPCell(new Phrase("Famille", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		lTable.addCell(mCell);

		Calendar lCalNumeroSemaine = Calendar.getInstance();
		lCalNumeroSemaine.setTime(mDateDeLaPremiereColonne);
		for (int i = 1 ; i <= mNbSemainesAffichees ; i++) { // Boucle sur les semaines
			
			Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
			
			mCell = new PdfPCell(new Phrase("" + lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR), FONT_TEXTE_REDUIT));
			// Advancing after reading means the first label is the week containing
			// mDateDeLaPremiereColonne.
			lCalNumeroSemaine.add(Calendar.WEEK_OF_YEAR, 1);
			mCell.setBackgroundColor(Constantes.BLEU);
			mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			// Seven day columns per week, matching the day columns of the main grid.
			mCell.setColspan(7);
			lTable.addCell(mCell);
		
		}	


		lTable.completeRow();
		lTable.completeRow();
		lParagraph.add(lTable);
		mDocument.add(lParagraph);

	}


	/**
	 * Builds a two-row legend from swatch and label pairs, with the last column left empty as a
	 * filler. The width is divided by the page count, so on a page widened to 2 A4 widths the
	 * legend takes 50% and stays about one A4 width wide.
	 */
	public void legende() throws DocumentException {
		
		float[] lWidths = {2f, 15f, 2f, 20f, 2f, 25f, 35f};
		
		Paragraph lParagraph = new Paragraph();

		PdfPTable lTable = new PdfPTable(lWidths.length);
		
		// NB_PAGE_A4_PAYSAGE must already be set by creeDocument, otherwise this divides by zero.
		lTable.setWidthPercentage(100f/NB_PAGE_A4_PAYSAGE);
		lTable.setWidths(lWidths);
		lTable.setHorizontalAlignment(PdfPTable.ALIGN_LEFT);
		lTable.setSpacingAfter(2f);
		
		
		
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(THEORIQUE);
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Date d\u00e9but Th\u00e9orique", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(EN_COURS);
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Dur\u00e9e Travaux en cours", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(TERMINE);
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Dur\u00e9e Travaux termin\u00e9s", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);

		// Ends the first legend row, which covers the theoretical, in-progress and finished
		// colours.
		lTable.completeRow();

		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(NOIR);
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Arret Dur\u00e9e Contrat", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(PREV_MANUEL);
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Date d\u00e9but Pr\u00e9v. Manuelle", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(PREV_AUTOMATIQUE);
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Date d\u00e9but Pr\u00e9v. Automatique", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);
	
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		lTable.addCell(mCell);

		// Ends the second legend row, which covers the stop colour and the manual and automatic
		// planning colours.
		lTable.completeRow();
		
		lParagraph.add(lTable);
		mDocument.add(lParagraph);
		
		// Leaves a blank line between the legend and the week header.
		FonctionPDF.addEmptyLine(mDocument, 1);

	}
	
	/**
	 * Adds the current mCell, not a parameter, so the caller must assign mCell first. The cell is
	 * centred both ways, and a light grey background is added only when pFond is true.
	 */
	void formateEtAjouteCellule(PdfPTable table, boolean pFond) {
		mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		if (pFond) {
			mCell.setBackgroundColor(GRIS_CLAIR);
	
		}
		table.addCell(mCell);
	}
	
}
