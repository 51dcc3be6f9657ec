/*
 * Builds one landscape PDF per subcontractor showing which client folders have Gantt families
 * planned over twenty weeks, starting from the current week's Monday. doInBackground first sets
 * the page count, the column widths and the start date. It then scans each client folder, loads
 * its FAC data, keeps families whose planned period overlaps the window, and files them in a
 * case-insensitive two-level map keyed by subcontractor, then by folder.
 * creeDocumentParSousTraitant then deletes existing PDFs and, for each subcontractor, writes the
 * title, legende, creeEnteteDocumentParSousTraitant and creeCorpsTableauDocumentParSousTraitant in
 * that order. These builder methods share mDocument, the scratch cell mCell, the column widths and
 * NB_PAGE_A4_PAYSAGE, so they only work after doInBackground has set them.
 */
package com.zenvarix.sevenperso.pdf.gantt;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.filtre_list_file.FiltreParExtention;
import com.zenvarix.sevenperso.objet_metier.ExceptionPasDeDureeTransistionPourCetteDureeDeChantier;
import com.zenvarix.sevenperso.objet_metier.FAC;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamillePourRapportSoustraitant;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

/**
 * Runs on a background thread with the Context passed to execute as its only argument; it
 * publishes no progress and returns null, so its only output is the PDF files written to disk.
 */
public class PDFPlanningGanttChargeParSousTraitantTacheAsynchrone extends AsyncTask<Context, String, String> {
	/**
	 * Data for one client folder under one subcontractor: the folder's elements read from its XML
	 * file and the selected Gantt families; only the family list is created here, and
	 * mElementsDossier is assigned by the caller after construction.
	 */
	private class ElementsDUnDossierDUnSoustraitant {
		ArrayList<String> mElementsDossier;
		ArrayList<PlanningGanttFamillePourRapportSoustraitant> mListeFamilleGantt;

		ElementsDUnDossierDUnSoustraitant() {
			mListeFamilleGantt = new ArrayList<PlanningGanttFamillePourRapportSoustraitant>();
		}
	}

	/**
	 * Orders map keys with String.compareToIgnoreCase, so keys that differ only in case are
	 * treated as the same key; it casts both arguments to String and would throw for any other
	 * type.
	 */
	class SortIgnoreCase implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			return s1.compareToIgnoreCase(s2);
		}
	}

	private static final int NB_COLONNE_FIXES = 1;
	private static final int TAILLE_CASE_TEXTE = 25;
	private static final int TAILLE_CASE_TEXTE_DATE = 35;
	private static final int TAILLE_CASE_COULEUR = 2;
	private static final int I_VILLE = 0;

	/**
	 * Width of the planning window in weeks; the column count, column widths, header cells and
	 * selection window all derive from it, giving 20 × 7 = 140 day columns plus the folder column.
	 */
	int mNbSemainesAffichees = 20;

	private static BaseColor PAS_DE_COULEUR = new BaseColor(255, 255, 255);
	private static BaseColor VERT_CLAIR = new BaseColor(84, 249, 141);
	private static BaseColor VERT_FONCE = new BaseColor(22, 184, 78);
	private static BaseColor ORANGE_CLAIR = new BaseColor(252, 210, 0);
	private static BaseColor ORANGE_FONCE = new BaseColor(255, 127, 0);
	private static BaseColor ROUGE = new BaseColor(255, 0, 0);
	private static BaseColor NOIR = new BaseColor(50, 50, 50);
	private static BaseColor GRIS_CLAIR = new BaseColor(216, 219, 224);
	private static BaseColor GRIS_FONCE = new BaseColor(196,199,204);
	private static BaseColor BLEU_CLAIR = new BaseColor(173, 216, 230);

	private float[] mLargeurDesColonnesDuTableauPrincipal;
	private float mAbsoluteWidth;

	/**
	 * Colours shared by the body cells and the legende swatches, so changing one here changes both
	 * together.
	 */
	private static BaseColor DUREE_PASSEE = VERT_FONCE;
	private static BaseColor DUREE_RESTANTE = VERT_CLAIR;
	private static BaseColor DATE_DEBUT_PREV = BLEU_CLAIR;

	private Date mDateDeLaPremiereColonne;
	private Context mContext;

	protected void onProgressUpdate(String... progress) {
	}

	protected void onPostExecute(String result) {
	}

	/**
	 * Scratch cell reused by every builder method; each call overwrites it, so it only holds the
	 * cell currently being built.
	 */
	private PdfPCell mCell;

	/**
	 * Document currently being written; it is set per subcontractor in creeDocumentParSousTraitant
	 * and is used by the legend, header and body methods, which must only run while it is open.
	 */
	private SevenManagedDocument mDocument;

	/**
	 * Page width multiplier set in doInBackground: 1 in weekly mode, 2 otherwise; the page size
	 * and legend width depend on it, so it must be set before any document is built.
	 */
	private int NB_PAGE_A4_PAYSAGE;

	// TreeMap permettant de trier les dossiers indexe par le sous-traitant .
	TreeMap<String, TreeMap<String, ElementsDUnDossierDUnSoustraitant>> mElementsParNomSoustraitant = new TreeMap<String, TreeMap<String, ElementsDUnDossierDUnSoustraitant>>(new SortIgnoreCase());

	/**
	 * Filtre permettant de ne charger que les dossiers
	 */
	FilenameFilter lFiltreNomRepertoireSeulement = new FilenameFilter() {
		// Accepts an entry only if it is a directory, building its path by joining the parent and
		// the name with a slash.
		public boolean accept(File dossier, String nomSousDossier) {
			File sousDossier = new File(dossier + "/" + nomSousDossier);
			return (sousDossier.isDirectory());

		}
	};

	@Override
	protected String doInBackground(Context... params) {
		// Regarde si les fichier FAC sont présents pour les dossiers
		// clients.
		// Si oui, les charge et les ajoute pour traitement.
		mContext = params[0];

		/* Determination si un ou deux pages en horizontal */
		if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL == true) {
			// One A4 landscape width in weekly mode, two otherwise; this doubles the page width
			// used in creeDocumentParSousTraitant and halves the legend's width percentage.
			NB_PAGE_A4_PAYSAGE = 1;
		} else {
			NB_PAGE_A4_PAYSAGE = 2;
		}

		/* Determination de la largeur des colonnes */
		mLargeurDesColonnesDuTableauPrincipal = new float[mNbSemainesAffichees * 7 + 1];
		// The width is split into mNbSemainesAffichees + 2 equal week units: each day column gets
		// one seventh of a unit and the folder column gets two. With 20 weeks a unit is 100 / 22 ≈
		// 4.545 and a day ≈ 0.649, so 9.09 + 140 × 0.649 ≈ 100.
		float lPourcentageUneFamille = 100.0F / (mNbSemainesAffichees + 2);

		for (int i = 0; i < mLargeurDesColonnesDuTableauPrincipal.length; i++) {
			mLargeurDesColonnesDuTableauPrincipal[i] = lPourcentageUneFamille / 7;
		}
		// La premiere colonne contient les familles
		int NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE = 2;
		// Overwrites index 0, which the loop above had set to a day width.
		mLargeurDesColonnesDuTableauPrincipal[0] = lPourcentageUneFamille * NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE;

		/* Detection du premier jour du planning (lundi en cours) */
		Calendar lCal = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 2 gives the number of
		// days since Monday; Sunday gives -1 and is mapped to 6. Example: on a Thursday (5) the
		// calendar moves back 3 days to Monday.
		int lAEnlever = lCal.get(Calendar.DAY_OF_WEEK) - 2;
		if (lAEnlever == -1) {
			lAEnlever = 6;
		}
		lCal.add(Calendar.DAY_OF_YEAR, -lAEnlever);
		// Day case 1 of every row is this Monday; the body colouring, the week header and the day
		// letters all rely on it.
		mDateDeLaPremiereColonne = lCal.getTime();

		if (new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext).exists()) {
			// ouvre le repertoire Client
			String[] lListeDesNomDeDossiers = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext).list(lFiltreNomRepertoireSeulement);
			// Each subdirectory of the client directory is one client folder; folders without
			// their XML file are skipped.
			for (String lDossier : lListeDesNomDeDossiers) {
				ArrayList<String> lElementsDossier = new ArrayList<String>();
				FichierXml lFichierXmlXML = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + lDossier + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + lDossier + ".xml");

				if (lFichierXmlXML.exists()) {
					try {
						// Read before the FAC file so the folder's elements are available to any
						// family filed below; the element at index I_VILLE is printed under the
						// folder name in the body.
						lElementsDossier = lFichierXmlXML.litElementsDossierPdfFicheEcartParSousTraitant();
						/*
						 * Ouverture du fichier FAC associé et initialisation
						 * des familles de planning GANTT
						 */
						String lPath = String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, lDossier, lDossier);
						Log.d("PDFPlanningGanttChargeParSousTraitantTacheAsynchrone::fichierXmlFAC : ", lPath);
						FichierXml lFichierXmlXmlFac = new FichierXml(lPath);
						if (lFichierXmlXmlFac.exists()) {
							FAC lFAC = new FAC();
							lFAC.mTableauDesPC = lFichierXmlXmlFac.litFichierFac(lFichierXmlXmlFac);
							// These calls prepare the FAC before the loop below, which reads
							// mTableauDesPlanningGanttFamilleBO and mMapDesStatutsDesFamillesDePC
							// from it.
							lFAC.genereListePCClassesParFamilleEtPlanningGanttFamille(mContext, false, lDossier);
							lFAC.genereMapDesStatutsDesFamillesDePC();

							/*
							 * Pour "détecter" les familles en cours, on compare
							 * les dates de début de travaux prévue et de fin de
							 * travaux prévue de la famille avec la date du
							 * premier jour et la date du dernier jour que l'on
							 * veut afficher
							 */

							Date lDatePremierJour = mDateDeLaPremiereColonne;
							// lCal is reused here: it is reset to the first Monday and moved
							// forward by the window width, so with 20 weeks the last day is 140
							// days after the first column.
							lCal.setTime(lDatePremierJour);
							lCal.add(Calendar.WEEK_OF_YEAR, mNbSemainesAffichees);
							Date lDateDernierJour = lCal.getTime();

							for (PlanningGanttFamilleBO lDF : lFAC.mTableauDesPlanningGanttFamilleBO) {
								Date lDFmDateFinPrev = lDF.getDateFinPrev();
								// Families whose subcontractor is the literal text "Sous-traitant"
								// are not reported.
								if(lDF.mPointDeControleBO.mSousTraitant.equals("Sous-traitant")){
									continue;
								}
								// A family is kept when its planned start or planned end lies
								// strictly inside the window, or when it starts before the window
								// and ends after it; comparisons are strict, so a date equal to a
								// window bound does not satisfy that test.
								if ((lDF.mDateDebutPrev.after(lDatePremierJour) && lDF.mDateDebutPrev.before(lDateDernierJour))
										|| (lDFmDateFinPrev.after(lDatePremierJour) && lDFmDateFinPrev.before(lDateDernierJour))
										|| ((lDF.mDateDebutPrev.before(lDatePremierJour)) && (lDFmDateFinPrev.after(lDateDernierJour)))) {
									// La famille est en cours ou commence
									// dans la période affichée
									StatutDeFamilleDePC lStatut = lFAC.mMapDesStatutsDesFamillesDePC.get(lDF.mFamille);
									// Families with no status entry in the map are dropped.
									if (lStatut != null) {
										PlanningGanttFamillePourRapportSoustraitant lPGFPRST = new PlanningGanttFamillePourRapportSoustraitant(lDF, lDatePremierJour, lStatut.mStatut);
										// The folder's element list is passed with every family,
										// but only the first family filed for a folder under a
										// subcontractor stores it.
										placerNouvelElementDansStructure(lDossier, lElementsDossier, lDF.mPointDeControleBO.mSousTraitant, lPGFPRST);
										Log.d("PDFPlanningGanttChargeParSousTraitantTacheAsynchrone::doInBackground : ", lDF.mFamille + " selectionnée");
									}
								}
							}
						}
					} catch (ExceptionPasDeDureeTransistionPourCetteDureeDeChantier e) {
						// An error in one folder is printed and the scan moves on to the next
						// folder; families from that folder filed before the exception stay in the
						// map.
						e.printStackTrace();
					}

				}
			}
		}
		// Documents are written only after every folder has been scanned, so each subcontractor's
		// PDF lists all of its folders.
		creeDocumentParSousTraitant();
		return null;
	}

	/**
	 * Files a family under its subcontractor, then its folder, creating the inner case-insensitive
	 * map and the folder entry on first use; later families for the same pair are appended in
	 * arrival order, which is the order the body searches them.
	 */
	private void placerNouvelElementDansStructure(String pDossier, ArrayList<String> pElementsDossier, String pSousTraitant, PlanningGanttFamillePourRapportSoustraitant pPGFPRST) {
		TreeMap<String, ElementsDUnDossierDUnSoustraitant> lEltsSousTraitant = mElementsParNomSoustraitant.get(pSousTraitant);
		if (lEltsSousTraitant == null) {
			// Le sous traitant n'est pas encore present dans la
			// structure
			lEltsSousTraitant = new TreeMap<String, ElementsDUnDossierDUnSoustraitant>(new SortIgnoreCase());
			mElementsParNomSoustraitant.put(pSousTraitant, lEltsSousTraitant);
		}
		ElementsDUnDossierDUnSoustraitant lLesElementsDuDossierDeCeSoutraitant = lEltsSousTraitant.get(pDossier);
		if (lLesElementsDuDossierDeCeSoutraitant == null) {
			// Le dossier n'est pas encore present dans la structure
			ElementsDUnDossierDUnSoustraitant lElements = new ElementsDUnDossierDUnSoustraitant();
			lElements.mElementsDossier = pElementsDossier;
			lElements.mListeFamilleGantt.add(pPGFPRST);
			lEltsSousTraitant.put(pDossier, lElements);
		} else {
			// Le dossier est present dans la structure
			lLesElementsDuDossierDeCeSoutraitant.mListeFamilleGantt.add(pPGFPRST);
		}
	}

	/**
	 * Supprime les anciens PDF puis cree un document PDF par sous-traitant.
	 */
	void creeDocumentParSousTraitant() {
		// 842 × 595 points is A4 landscape; the width is multiplied by NB_PAGE_A4_PAYSAGE, giving
		// 1684 points in daily mode.
		Rectangle lDoubleA4Paysage = new RectangleReadOnly(842 * NB_PAGE_A4_PAYSAGE, 595);

		// Every PDF in the output directory is deleted first, so subcontractors that are no longer
		// selected leave no old file; File.list returns null when the directory cannot be read,
		// hence the check.
		String[] lListeDesFichierPDF = (new File(Constantes.REPERTOIRE_PLANNING_PAR_SOUS_TRAITANT)).list(new FiltreParExtention("pdf"));
		if (lListeDesFichierPDF != null) {
			for (String lNomDeFichier : lListeDesFichierPDF) {
				File lPDFFile = new File(Constantes.REPERTOIRE_PLANNING_PAR_SOUS_TRAITANT + lNomDeFichier);
				if (lPDFFile.exists()) {
					lPDFFile.delete();
				}
			}
		}

		// Subcontractors come in case-insensitive alphabetical order, and the name is used
		// verbatim in the file name.
		for (String lSousTraitant : mElementsParNomSoustraitant.keySet()) {
			mDocument = null;
			try {
				mDocument = new SevenManagedDocument(Constantes.REPERTOIRE_PLANNING_PAR_SOUS_TRAITANT + "Planning_" + lSousTraitant + ".pdf", lDoubleA4Paysage);
				// Only the left and right margins are narrowed to 15 points; the top and bottom
				// margins keep the document's values.
				mDocument.setMargins(15, 15, mDocument.topMargin(), mDocument.bottomMargin());
				mDocument.open();

				// Content order matters: the title, legend, header table and body table are added
				// one after another in this sequence.
				Constantes.titre("Planning Charge Semaine - " + lSousTraitant, mDocument, mContext);
				this.legende();
				this.creeEnteteDocumentParSousTraitant();
				this.creeCorpsTableauDocumentParSousTraitant(mElementsParNomSoustraitant.get(lSousTraitant));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				mDocument.close();
				e.printStackTrace();
			}
			if (mDocument != null) {
				mDocument.close();
			}
		}
	}

	/**
	 * Creer le corps du tableau du document
	 */
	private void creeCorpsTableauDocumentParSousTraitant(TreeMap<String, ElementsDUnDossierDUnSoustraitant> pTreeMapDuSousTraitantCourant) throws DocumentException {
		Paragraph lParagraph = new Paragraph();
		// Uses the same widths as the header table so that the day columns of both tables line up.
		PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
		lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
		lTable.setWidthPercentage(100);

		boolean lEstUneSerie = false;

		for (String lNomDossier : pTreeMapDuSousTraitantCourant.keySet()) {
			ArrayList<String> lElementDossier = pTreeMapDuSousTraitantCourant.get(lNomDossier).mElementsDossier;
			// First cell of the row: the folder name and, on a new line, the element at index
			// I_VILLE of that folder's XML elements.
			mCell = new PdfPCell(new Phrase(lNomDossier + "\n" + lElementDossier.get(I_VILLE), Constantes.FONT_ID_TEXTE));
			lTable.addCell(mCell);
			// Day case of today relative to the first Monday, computed by PlanningGanttFamilleBO;
			// cells up to and including this case count as past.
			int lCaseDuJour = PlanningGanttFamilleBO.getNumeroJour(mDateDeLaPremiereColonne, new Date());

			boolean lDernierDureeRestante = false;
			lEstUneSerie = false;

			// One cell per day case from 1 to 140, so with the folder cell the row fills exactly
			// the 141 columns.
			for (int i = 1; i <= mNbSemainesAffichees * 7; i++) {
				PlanningGanttFamillePourRapportSoustraitant lPlanningVise = null;
				// The first family whose half-open range [mCaseDebutPrev, mCaseFinPrev) contains
				// day i wins; a later family overlapping that day is not drawn there.
				for (PlanningGanttFamillePourRapportSoustraitant lPlanning : pTreeMapDuSousTraitantCourant.get(lNomDossier).mListeFamilleGantt)  {
					if (i >= lPlanning.mCaseDebutPrev && i < lPlanning.mCaseFinPrev) {
						lPlanningVise = lPlanning;
						break;
					}
				}
				mCell = new PdfPCell(new Phrase("", Constantes.FONT_TEXTE_DATE));
				if (lPlanningVise != null) {
					// Only the first cell of a run of occupied days shows the family name, kept on
					// one line; a run ends only at an empty day, so two adjoining families show
					// only the first name.
					if (!lEstUneSerie) {
						mCell.setPhrase(new Phrase(lPlanningVise.mFamille, Constantes.FONT_TEXTE_DATE));
						mCell.setNoWrap(true);
						lEstUneSerie = true;
					}
					// Example: a family on cases 3 to 9 with today at case 5 is dark green on 3–5
					// and light green on 6–9; a family starting at case 8 is light blue
					// throughout, because no past day came before it in the run.
					if (i <= lCaseDuJour) {
						lDernierDureeRestante = true;
						mCell.setBackgroundColor(DUREE_PASSEE);
					} else {
						if (lDernierDureeRestante) {
							mCell.setBackgroundColor(DUREE_RESTANTE);
						} else {
							mCell.setBackgroundColor(DATE_DEBUT_PREV);
						}
					}
				} else {
					// An empty day ends the run, so the next family starts a new run with its name
					// and its own colour choice.
					lDernierDureeRestante = false;
					lEstUneSerie = false;
				}
				// Since day 1 is a Monday, i % 7 == 1 marks each week's first day, which gets a
				// left border to separate the weeks.
				if (i % 7 == 1) {
					// Premier jour de la semaine : bordure a gauche
					mCell.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
				} else {
					mCell.setBorder(Rectangle.BOTTOM);
				}
				lTable.addCell(mCell);
			}
			lTable.completeRow();
		}

		lParagraph.add(lTable);
		mDocument.add(lParagraph);
	}

	/**
	 * Permet de gérer l'affichage du texte dans les cellules.
	 *
	 *
	 * @param table
	 * @param pBordHautGras
	 */
	void formateEtAjouteCellule(PdfPTable table, boolean pBordHautGras) {
		// Works on the current mCell, so the caller must assign it first; the thick top border is
		// optional.
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		if (pBordHautGras) {
			mCell.setBorderWidthTop(2);
		}

		table.addCell(mCell);
	}

	/**
	 * Cree l'entete du tableau (semaines et jours)
	 */
	public void creeEnteteDocumentParSousTraitant() throws DocumentException {
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
		lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
		lTable.setWidthPercentage(100);

		// Affichage du DossierBO.

		mCell = new PdfPCell(new Phrase("Dossier", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);

		Calendar lCal = Calendar.getInstance();
		lCal.setTime(mDateDeLaPremiereColonne);

		// One cell per displayed week, spanning its 7 day columns and labelled with Calendar's
		// WEEK_OF_YEAR, whose numbering follows the default locale's week rules.
		for (int i = 1; i <= mNbSemainesAffichees; i++) {
			Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
			mCell = new PdfPCell(new Phrase(lCal.get(Calendar.WEEK_OF_YEAR) + "", FONT_TEXTE_REDUIT));
			lCal.add(Calendar.WEEK_OF_YEAR, 1);
			mCell.setBackgroundColor(Constantes.BLEU);
			mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			mCell.setColspan(7);
			lTable.addCell(mCell);
		}
		lTable.completeRow();

		// The day-letter row appears only when weekly mode is off, matching the double-width page
		// chosen in doInBackground.
		if (Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL == false) {
			mCell = new PdfPCell(new Phrase("Jour", Constantes.FONT_TEXTE));
			mCell.setBackgroundColor(Constantes.BLEU);
			mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			lTable.addCell(mCell);

			for (int i = 1; i <= mNbSemainesAffichees * 7; i++) {
				Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);

				String lStringJourDeLaSemaine;
				// i % 7 is 1 for Monday and 0 for Sunday because day case 1 is a Monday; the
				// default branch cannot be reached, since the remainder is always 0 to 6.
				switch (i % 7) {
					case 0:
						lStringJourDeLaSemaine = "D";
						break;
					case 1:
						lStringJourDeLaSemaine = "L";
						break;
					case 2:
						lStringJourDeLaSemaine = "M";
						break;
					case 3:
						lStringJourDeLaSemaine = "M";
						break;
					case 4:
						lStringJourDeLaSemaine = "J";
						break;
					case 5:
						lStringJourDeLaSemaine = "V";
						break;
					case 6:
						lStringJourDeLaSemaine = "S";
						break;
					default:
						lStringJourDeLaSemaine = "?";
				}

				mCell = new PdfPCell(new Phrase(lStringJourDeLaSemaine, FONT_TEXTE_REDUIT));
				mCell.setBackgroundColor(Constantes.BLEU);
				mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				// Non-Monday cells keep only a grey right border, while Monday cells keep the
				// default full border.
				if (i % 7 != 1) {
					mCell.setBorder(Rectangle.RIGHT);
					mCell.setBorderColorRight(BaseColor.GRAY);
				}
				lTable.addCell(mCell);
			}
		}

		lTable.completeRow();
		lParagraph.add(lTable);

		mDocument.add(lParagraph);
	}

	public void legende() throws DocumentException {
		// Seven columns: three swatch and label pairs plus a wide empty filler; the numbers are
		// relative widths.
		float[] lWidths = { 2f, 15f, 2f, 20f, 2f, 25f, 35f };
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(lWidths.length);

		// 100 / NB_PAGE_A4_PAYSAGE keeps the legend one A4 width wide: 100 % on a single page, 50
		// % on a double one.
		lTable.setWidthPercentage(100f / NB_PAGE_A4_PAYSAGE);
		lTable.setWidths(lWidths);
		lTable.setHorizontalAlignment(Element.ALIGN_LEFT);

		lTable.setSpacingAfter(2f);

		// Affichage de la legende des couleurs.
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		// Swatch cells keep their default border so the colour block is outlined, while label
		// cells remove theirs.
		mCell.setBackgroundColor(DUREE_PASSEE);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("Durée Passée", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder(Rectangle.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(DUREE_RESTANTE);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("Durée Restante", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder(Rectangle.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(DATE_DEBUT_PREV);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);

		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("Date début Prév. (Automatique ou Manuelle)", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder(Rectangle.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);

		lTable.addCell(mCell);

		// An empty, borderless filler occupies the last column so that the row is complete.
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder(Rectangle.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		lTable.completeRow();

		lParagraph.add(lTable);

		mDocument.add(lParagraph);

		// An empty line separates the legend from the header table added next.
		FonctionPDF.addEmptyLine(mDocument, 1);

	}

}
