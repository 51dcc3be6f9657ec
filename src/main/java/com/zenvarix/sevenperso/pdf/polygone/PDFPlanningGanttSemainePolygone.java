/*
 * Builds a wide landscape PDF Gantt chart for one dossier, with one day per column and one row per
 * family line. The constructor loads the FAC data from its XML file, sizes the day columns from
 * the contract delay, and sets the first column to the Monday on or before the DROC date. It then
 * calls creeDocument, which writes the title, the header table from entete, one table row per
 * family line, and the legend from legende. Every table uses the same width array, so the header
 * and body columns line up. Each method fills the shared mCell field before adding it.
 */
package com.zenvarix.sevenperso.pdf.polygone;

import android.content.Context;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PDFPlanningGanttSemainePolygone 
{
	/**
	 * Android context, passed to the FAC loading and to the title helper.
	 */
	private Context mContext ;
	private FAC mFAC ; 
	private DossierBO mDossier ;
	/**
	 * Output PDF; it is opened and closed inside creeDocument, and entete and legende write into
	 * it while it is open.
	 */
	public SevenManagedDocument mDocument ;
	/**
	 * Number of A4 landscape widths the page spans; set in creeDocument and reused by legende to
	 * size its table.
	 */
	private int NB_PAGE_A4_PAYSAGE ;
	/**
	 * Cell under construction, shared by every method; each block assigns it just before
	 * configuring and adding it.
	 */
	private PdfPCell mCell ;
	private String mNomDossier ;
	/**
	 * One family column followed by seven day columns per displayed week, shared by the header and
	 * body tables so their columns align.
	 */
	private float[] mLargeurDesColonnesDuTableauPrincipal ;
	private int mNbSemainesAffichees ;
	/**
	 * Monday that day column 1 stands for; every case number and header date is counted from it.
	 */
	private Date mDateDeLaPremiereColonne ;

	
	/**
	 * Palette for cells; only some colours are used below, through the aliases that follow.
	 */
	private static BaseColor PAS_DE_COULEUR = new BaseColor(255, 255, 255);
	private static BaseColor VERT_CLAIR = new BaseColor(84, 249, 141);
	private static BaseColor VERT_FONCE = new BaseColor(22, 184, 78);
	private static BaseColor ORANGE_CLAIR = new BaseColor(252, 210, 0); // jaune moutarde!! 
	private static BaseColor ORANGE_FONCE = new BaseColor(255, 127, 0);
	private static BaseColor ROUGE = new BaseColor(255, 0, 0);
	private static BaseColor NOIR = new BaseColor(50, 50, 50);
	private static BaseColor GRIS_CLAIR = new BaseColor(216, 219, 224);
	private static BaseColor GRIS_FONCE = new BaseColor(196, 199, 204);
	private static BaseColor BLEU_CLAIR = new BaseColor(173, 216, 230);
	
	/**
	 * Aliases by planning state; several map to the same colour, so the legend swatch for EN_COURS
	 * matches the TERMINE bars.
	 */
	private static BaseColor THEORIQUE = GRIS_FONCE; 
	private static BaseColor PREV_MANUEL = NOIR;
	private static BaseColor PREV_AUTOMATIQUE = NOIR;
	private static BaseColor EN_COURS = NOIR;
	private static BaseColor TERMINE = NOIR;
	/**
	 * Background for days that fall in a leave week in the body rows, and the legend swatch for
	 * "Congé".
	 */
	private static final BaseColor CONGE = ROUGE;

	private static final float WIDTH_POURCENTAGE_FAMILLE = 10f; 

	/**
	 * Formats dates for the debug logs only.
	 */
	SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Count of leading non-day columns; the width array and the day loops are offset by it.
	 */
	private static final int NB_COLONNE_FIXES = 1; //Famille reserve 1 colonnes

	private static final int TAILLE_CASE_TEXTE = 25;
	private static final int TAILLE_CASE_TEXTE_DATE = 35;

	private static final int TAILLE_CASE_COULEUR = 2;
	
	/**
	 * Loads the dossier, then derives the column layout and the start date, and finally writes the
	 * PDF. Parsing and planning errors are printed and not rethrown.
	 */
	public PDFPlanningGanttSemainePolygone (Context pContext, String pNomDossier) 
	{
		mContext = pContext ;
		mNomDossier = pNomDossier ;

		BugSenseHandler.initAndStartSession(mContext, "YOUR_BUGSENSE_API_KEY")  ;
		BugSenseHandler.setLogging("*:D");

		// Order matters: the PC table must be read from the XML before the family plannings and
		// the status map are generated from it.
		try {
			mFAC = new FAC(mNomDossier) ;
			mDossier = mFAC.getmDossier(mNomDossier) ;
			String lPath =  String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC,mNomDossier,mNomDossier) ;
			FichierXml lMFichierXmlXmlFac = new FichierXml(lPath) ;
			mFAC.mTableauDesPC = lMFichierXmlXmlFac.litFichierFac(lMFichierXmlXmlFac) ;
			mFAC.genereListePCClassesParFamilleEtPlanningGanttFamille(mContext, false, mNomDossier);
			mFAC.genereMapDesStatutsDesFamillesDePC() ;
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ExceptionPasDeDureeTransistionPourCetteDureeDeChantier e) {
			e.printStackTrace();
		}
		// Displays five weeks per unit of contract delay, so a delay of 4 gives 20 weeks and 140
		// day columns.
		mNbSemainesAffichees = mDossier.getDelaiContractuel() * 5 ;
		
		mLargeurDesColonnesDuTableauPrincipal = new float[mNbSemainesAffichees*7 + NB_COLONNE_FIXES];
		int NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE = 10 ; 
		// The family column is worth ten weeks of width. With 20 weeks, one week is 100/30 ≈ 3.33
		// %, each day 0.476 %, and the family column 33.3 %, so the total is 100 %.
		float lPourcentageUneFamille = 100f/(mNbSemainesAffichees+NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE); 
		
		
		// Gives every column one day's width first; the family column at index 0 is then
		// overwritten.
		for (int i=0;i<mLargeurDesColonnesDuTableauPrincipal.length;i++)
		{
			mLargeurDesColonnesDuTableauPrincipal[i] = lPourcentageUneFamille/7 ;
		}
		mLargeurDesColonnesDuTableauPrincipal[0] = NB_FOIS_UNE_SEMAINE_POUR_UNE_FAMILLE * lPourcentageUneFamille ;
		
		
		Calendar lCal = Calendar.getInstance();
		lCal.setTime(mDossier.mDateDROC);
		Log.d("PDFPlanningGanttSemaine::doInBackground", "DROC : " + mFormater.format(mDossier.mDateDROC));
		
		// Calendar numbers Sunday as 1 and Monday as 2, so subtracting 2 gives the days back to
		// Monday: a Wednesday (4) goes back 2 days. A Sunday gives -1 and is changed to 6 so it
		// moves back to the previous Monday, not forward.
		int lNbJourAEnleverPourRecaler = lCal.get(Calendar.DAY_OF_WEEK)-2;
		
		// Calendar.DAY_OF_WEEK : lundi = 2 ! A recaler 
		if (lNbJourAEnleverPourRecaler==-1)
		{
			lNbJourAEnleverPourRecaler=6;
		}

		Log.d("PDFPlanningGanttSemaine::doInBackground", "lAEnlever : " + lNbJourAEnleverPourRecaler);

		// Steps back to that Monday, so each block of seven day columns runs Monday to Sunday.
		lCal.add(Calendar.DAY_OF_YEAR, -1 * lNbJourAEnleverPourRecaler);

		mDateDeLaPremiereColonne = lCal.getTime();
		Log.d("PDFPlanningGanttSemaine::doInBackground", "mDateDeLaPremiereColonne : " + mFormater.format(mDateDeLaPremiereColonne));
		
		// Called last because it needs the widths and the first-column date set above.
		creeDocument();
	}
	
	/**
	 * Writes the whole PDF: page size, title, header, one row per family line, then the legend. It
	 * closes the document even when writing failed partway.
	 */
	void creeDocument() 
	{
		// Integer division rounds down after adding 14, so a delay of 4 gives 1 page width and a
		// delay of 14 gives 2.
		NB_PAGE_A4_PAYSAGE = (mDossier.getDelaiContractuel()+14/*+14 juste pour arrondir*/)/14 ;
		// 842 × 595 points is one A4 landscape page; the width is multiplied so the day columns
		// stay legible.
		Rectangle lA4PaysageAmeliore = new RectangleReadOnly(NB_PAGE_A4_PAYSAGE*842 , 595f) ;

		try {
			String lPath =  String.format(Constantes.CHEMIN_COMPLET_FICHIER_PDF_PLANNING_GANTT_POLYGONE_SEMAINE,mNomDossier,mNomDossier) ;

			mDocument = new SevenManagedDocument(lPath, lA4PaysageAmeliore) ;
			mDocument.setMargins(15, 15, 15, 15);
			mDocument.open();

			// Latest forecast end over all family plannings, starting from DROC so it is never
			// earlier.
			Date lDateFinPrevTravaux = mDossier.mDateDROC ;

			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO)
			{
				if (lPFG.getDateFinPrev().after(lDateFinPrevTravaux))
				{
					lDateFinPrevTravaux = lPFG.getDateFinPrev() ;
				}
			}

			// Searches the families marked all-checked or finished-with-treated-non-conformity for
			// the one whose latest date is furthest after DROC.
			Date lDateLaPlusRecente = mDossier.mDateDROC ;
			PlanningGanttFamilleBO lFamilleLaPlusAvancee = null ;
			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO)
			{
				// A family missing from the status map is skipped, which guards the repeated get
				// calls.
				if ( mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille) != null && (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.TOUS_PC_COCHES
					|| mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mStatut == StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE ))
				{
					if (mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mDateLaPlusRecente.after(lDateLaPlusRecente))
					{
						lFamilleLaPlusAvancee =lPFG ;
						lDateLaPlusRecente = mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille).mDateLaPlusRecente ;
					}
				}
			}					
			if (lFamilleLaPlusAvancee!=null)
			{
				// Compares that latest real date with the theoretical end, which is the
				// theoretical start plus the duration in weeks.
				long lDateReelle = lDateLaPlusRecente.getTime() ;
				long lDateTheorique = lFamilleLaPlusAvancee.mDateDebutTheorique.getTime() + 1000*60*60*24*lFamilleLaPlusAvancee.mDureeTheorique*7 ;

				DecimalFormat fmt = new DecimalFormat("+# semaines;-# semaines");
				fmt.format((int)((lDateTheorique-lDateReelle)/(1000L*60*60*24*7))) ;
			}

			// Title and header are added before the body table, so they appear above it in the
			// PDF.
			Constantes.titre( "Planning de chantier pour le pavillon de " + mDossier.mNomDossier, mDocument, mContext);
 
			entete() ;
			
			Paragraph lParagraph = new Paragraph();
			// Same column count and widths as the header table from entete, so day j lines up with
			// its header dates.
			PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
			lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
			lTable.setWidthPercentage(100f); 
			
			if (mDossier.mDateStoppeDelai.equals("N") && mDossier.mDateStoppeDelai.equals("")==false) 
			{
			}
			
			// Groups the displayed families into lines: a normal family opens its own line, and
			// fractions sharing a base name share one line. The two lists are filled together, so
			// index i in one matches index i in the other.
			ArrayList<ArrayList<PlanningGanttFamilleBO>> mListeDesListeDeFamillesFractionnees = new ArrayList<ArrayList<PlanningGanttFamilleBO>>();
			ArrayList<String> mListeLigneFamille = new ArrayList<String>();
			
			// FRACTIONNER les familles...
			for (PlanningGanttFamilleBO lPFG : mFAC.mTableauDesPlanningGanttFamilleBO)
			{
				// Only families flagged for display and present in the status map get a line.
				if (lPFG.mEstAAfficher && mFAC.mMapDesStatutsDesFamillesDePC.get(lPFG.mFamille)!=null) {
					// une famille "-X-" est une fraction : elle rejoint la ligne de sa famille
					if (lPFG.mFamille.trim().substring(0, 1).equals("-") && lPFG.mFamille.trim().substring(2, 3).equals("-"))
					{
						// Base name is what follows the "-X-" prefix, trimmed, so "-A- Toiture"
						// joins the line "Toiture".
						String lFamille = lPFG.mFamille.trim().substring(3).trim();
						int j;
						// Linear search for an existing line with that base name; on a match the
						// fraction is appended and the loop breaks with j below the size.
						for (j=0;j<mListeLigneFamille.size();j++)
						{
							if (lFamille.equals(mListeLigneFamille.get(j)))
							{
								mListeDesListeDeFamillesFractionnees.get(j).add(lPFG);
								break;
							}
						}
						// j equal to the size means no line matched, so the fraction opens a new
						// line.
						if (j==mListeLigneFamille.size())
						{
							mListeLigneFamille.add(lFamille);
							ArrayList<PlanningGanttFamilleBO> lNewList = new ArrayList<PlanningGanttFamilleBO>();
							lNewList.add(lPFG);
							mListeDesListeDeFamillesFractionnees.add(lNewList);
						}
					} else
					{
						// A normal family always opens a new line, even if its name already
						// exists.
						mListeLigneFamille.add(lPFG.mFamille);
						ArrayList<PlanningGanttFamilleBO> lNewList = new ArrayList<PlanningGanttFamilleBO>();
						lNewList.add(lPFG);
						mListeDesListeDeFamillesFractionnees.add(lNewList);
					} 
				}
			}
			
			// Index into mListeLigneFamille, advanced once per line in step with the outer loop.
			int i = 0 ;
			for (ArrayList<PlanningGanttFamilleBO> lListeDeFraction : mListeDesListeDeFamillesFractionnees) // Boucle pour faire une ligne avec la/les longue(s) barre
			{
				int lIndexlPFGFractionCourante = 0; 
				// The bar starts from the first fraction; later fractions are loaded as each one
				// ends.
				PlanningGanttFamilleBO lPFG = lListeDeFraction.get(0);
				
				int lNumeroCaseDateDebutPrev = lPFG.getNumeroCaseDateDebutPrev(mDateDeLaPremiereColonne);
				// Cases are 1-based day columns and the end is exclusive. A start at case 8 with a
				// forecast of 2 weeks fills cases 8 to 21.
				int lNumeroCaseDateFinPrev = lNumeroCaseDateDebutPrev + lPFG.mDureePrev*7 ;
				int lNumeroCaseDateDebutTheorique = lPFG.getNumeroCaseDateDebutTheorique(mDateDeLaPremiereColonne);
				int lNumeroCaseDateFinTheorique = lNumeroCaseDateDebutTheorique + lPFG.mDureeTheorique*7 ;
				
				int lNumeroJourAujourdhui = PlanningGanttFamilleBO.getNumeroJour(mDateDeLaPremiereColonne, new Date()) ;
				
					Phrase lPhrase = new Phrase();
				
					lPhrase.add(new Chunk(mListeLigneFamille.get(i) , Constantes.FONT_ID_TEXTE));
					lPhrase.add(Chunk.NEWLINE);
					lPhrase.add(new Chunk(lPFG.mPointDeControleBO.mSousTraitant , Constantes.FONT_ID_TEXTE));			
					// First cell of the row: the line name, then the first fraction's
					// subcontractor on a new line.
					mCell = new PdfPCell(lPhrase); 
					mCell.setBorder(PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT);
					formateEtAjouteCellule(lTable, false);
					
					// Separate calendar moved one day per cell, so each cell can test the week of
					// its own date.
					Calendar lCalNumeroSemaine = Calendar.getInstance();
					lCalNumeroSemaine.setTime(mDateDeLaPremiereColonne); // repartir au debut de semaine
					
					for (int j=1 ; j<= mNbSemainesAffichees*7 ; j++)
					{
						// One empty cell per displayed day, numbered j from 1 so it can be
						// compared with the case numbers.
						mCell = new PdfPCell(new Phrase("", Constantes.FONT_TEXTE_DATE));
						
						// semaines de conge
						switch (lCalNumeroSemaine.get(Calendar.WEEK_OF_YEAR))
						{
						case 18 :
						case 33 :
						case 34 :
						case 35 :
						case 52 :  // Noel
						case 53 : mCell.setBackgroundColor(PDFPlanningGanttSemainePolygone.CONGE) ;
							break;
						}
						// Advanced after the week test, so cell j is coloured by the week of its
						// own day.
						lCalNumeroSemaine.add(Calendar.DAY_OF_YEAR, 1);
						
						// Set after the leave colour, so a bar overrides red on days it covers.
						if (j>=lNumeroCaseDateDebutPrev && j<lNumeroCaseDateFinPrev)
						{
							mCell.setBackgroundColor(PDFPlanningGanttSemainePolygone.TERMINE);
							// fin de la fraction courante : on passe a la suivante de la meme ligne
							if (j==(lNumeroCaseDateFinPrev-1) && lListeDeFraction.size()>1  && lIndexlPFGFractionCourante<(lListeDeFraction.size()-1))
							{
								// On the last day of a fraction, the bounds switch to the next
								// fraction of the same line. The bar then continues from that
								// fraction's own start case.
								lIndexlPFGFractionCourante++ ;
								PlanningGanttFamilleBO lPFG2=lListeDeFraction.get(lIndexlPFGFractionCourante);
								lNumeroCaseDateDebutPrev = lPFG2.getNumeroCaseDateDebutPrev(mDateDeLaPremiereColonne);
								lNumeroCaseDateFinPrev = lNumeroCaseDateDebutPrev + lPFG2.mDureePrev*7 ;
								lNumeroCaseDateDebutTheorique = lPFG2.getNumeroCaseDateDebutTheorique(mDateDeLaPremiereColonne);
								int lNumeroCaseDateFinTheoriqueSuivante = lNumeroCaseDateDebutTheorique + lPFG2.mDureeTheorique*7 ;

								lNumeroJourAujourdhui = PlanningGanttFamilleBO.getNumeroJour(mDateDeLaPremiereColonne, new Date()) ;
							}
						}
						
						// j = 1, 8, 15 … are Mondays, because column 1 is a Monday.
						if ((j%7)==1)
						{
							// pour le dessin des semaines
							mCell.setBorder(PdfPCell.BOTTOM | PdfPCell.LEFT);
						}else
						{
							mCell.setBorder(PdfPCell.BOTTOM);
						}
						// The last day cell gets a right border to close the row; this replaces
						// the left border set above.
						if (j == mNbSemainesAffichees*7)
						{
							mCell.setBorder(PdfPCell.BOTTOM | PdfPCell.RIGHT);
						}
						lTable.addCell(mCell);
					}
					// Fills any columns left empty in the row before the next line starts.
					lTable.completeRow();

				i++;
			}
			// The table is wrapped in a paragraph and added to the document in one step, after all
			// lines are built.
			lParagraph.add(lTable);
			mDocument.add(lParagraph);
			mDocument.add(new Paragraph(" "));
			
			// Legend goes after the blank spacer paragraph, below the table.
			legende() ;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		// The document may be null if the constructor of SevenManagedDocument failed; otherwise it
		// is closed even after a caught error.
		if (mDocument != null)
		{
			mDocument.close();
		}
	}
	
	/**
	 * Writes three header rows over the day columns: year, month and week number. Each row starts
	 * with a label in the family column, and every cell is blue and centred.
	 */
	public void entete() throws DocumentException
	{
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeurDesColonnesDuTableauPrincipal.length);
		lTable.setWidths(mLargeurDesColonnesDuTableauPrincipal);
		lTable.setWidthPercentage(100f);

		mCell = new PdfPCell(new Phrase("ANNEE" , Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);

		// L'annee à écrire !!
		Calendar lCalAnnee = Calendar.getInstance();
		lCalAnnee.setTime(mDateDeLaPremiereColonne);
		// Starts at 0, which is never a real year, so the first day always opens a year cell.
		int lAnnee = 0 ; 
		
		for (int i=1;i<=mNbSemainesAffichees*7;i++)
		{
			if (lAnnee!=lCalAnnee.get(Calendar.YEAR))
			{
				lAnnee = lCalAnnee.get(Calendar.YEAR);
				Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
				mCell = new PdfPCell(new Phrase(""+lCalAnnee.get(Calendar.YEAR) , FONT_TEXTE_REDUIT));
				mCell.setBackgroundColor(Constantes.BLEU);
				mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				// Span runs from this day to the year's end. For 20 December in a 365-day year,
				// day 354, it gives 365 − 353 = 12 columns.
				mCell.setColspan(lCalAnnee.getActualMaximum(Calendar.DAY_OF_YEAR)-(lCalAnnee.get(Calendar.DAY_OF_YEAR)-1));
				
				lTable.addCell(mCell);
			}
			lCalAnnee.add(Calendar.DAY_OF_YEAR, 1); 
		}
		
		mCell = new PdfPCell(new Phrase("MOIS" , Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);

		Calendar lCalMois = Calendar.getInstance();
		lCalMois.setTime(mDateDeLaPremiereColonne);
		// Starts at -1 because Calendar months run from 0, so January would otherwise not open a
		// cell.
		int lMois = -1 ; 
		
		for (int i=1;i<=mNbSemainesAffichees*7;i++)
		{
			if (lMois!=lCalMois.get(Calendar.MONTH))
			{
				lMois = lCalMois.get(Calendar.MONTH);
				Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
				mCell = new PdfPCell(new Phrase(""+lCalMois.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.FRENCH) , FONT_TEXTE_REDUIT));
				mCell.setBackgroundColor(Constantes.BLEU);
				mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				Log.d("PDFPlanningGanttSemainePolygone", "::doInBackground = " + lCalMois.get(Calendar.DAY_OF_MONTH));
				// Span runs to the month's end. Starting on 27 January gives 31 − 26 = 5 columns.
				mCell.setColspan(lCalMois.getActualMaximum(Calendar.DAY_OF_MONTH)-(lCalMois.get(Calendar.DAY_OF_MONTH)-1));
				
				lTable.addCell(mCell);
			}
			lCalMois.add(Calendar.DAY_OF_YEAR, 1); 
		}
		
		
		mCell = new PdfPCell(new Phrase("LOT   \\   Semaine" , Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		
		lTable.addCell(mCell);


		Calendar lCalSemaine = Calendar.getInstance();
		lCalSemaine.setTime(mDateDeLaPremiereColonne);
		for (int i=1;i<=mNbSemainesAffichees;i++) // semaines affichees : une cellule de 7 jours par semaine
		{
			Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL);
			// The number is the week of each Monday, read before stepping a week ahead; it follows
			// the default locale's week rules.
			mCell = new PdfPCell(new Phrase(""+lCalSemaine.get(Calendar.WEEK_OF_YEAR) , FONT_TEXTE_REDUIT));
			lCalSemaine.add(Calendar.WEEK_OF_YEAR, 1); 
			mCell.setBackgroundColor(Constantes.BLEU);
			mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			
			// Seven columns, one per day, so each week cell sits over its own days.
			mCell.setColspan(7);
			
			lTable.addCell(mCell);
		}
		// Completes any unfilled row before the table is added to the document.
		lTable.completeRow();
		lTable.completeRow();
		lParagraph.add(lTable);
		mDocument.add(lParagraph);
	}

	/**
	 * Writes one row of swatches and labels: a bordered white box, black for work to do, and red
	 * for leave.
	 */
	public void legende() throws DocumentException
	{ 
		
		int lIndex = 0 ;
		// Seven columns, where the narrow 2-unit columns hold the swatches and the wider ones hold
		// text.
		float[] lWidths = new float[7];		
		lWidths[lIndex++] = 35 ; 
		lWidths[lIndex++] = 2 ; 
		lWidths[lIndex++] = 15 ; 
		lWidths[lIndex++] = 2 ; 
		lWidths[lIndex++] = 20 ; 
		lWidths[lIndex++] = 2 ; 
		lWidths[lIndex++] = 25 ; 		

		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(lWidths.length);

		// Divides by the page count so the legend spans about one A4 width of the wide page, for
		// example 50 % on a 2-width page.
		lTable.setWidthPercentage(100f / NB_PAGE_A4_PAYSAGE);

		
		lTable.setWidths(lWidths);
		lTable.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.setSpacingAfter(2F);
		
		mCell = new PdfPCell(new Phrase("Legende :", Constantes.FONT_TEXTE_GRAS_SOULIGNE)) ;
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);

		lTable.addCell(mCell);

		// White swatch, which keeps its border so it shows as an empty box; the next cell leaves
		// it without a label.
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(PDFPlanningGanttSemainePolygone.PAS_DE_COULEUR);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);
		
		// Black swatch, the colour the body rows use for forecast bars.
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(PDFPlanningGanttSemainePolygone.EN_COURS);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("Travaux à réaliser", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		
		// Red swatch, the same colour the body rows give to leave weeks.
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(CONGE);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("Congé", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setBorder(PdfPCell.NO_BORDER);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(mCell);
		lTable.completeRow();

		lParagraph.add(lTable);
		mDocument.add(lParagraph);
		// Adds a blank line after the legend, before the document is closed.
		FonctionPDF.addEmptyLine(mDocument, 1);


	}

	
	/**
	 * Centres the prepared mCell, can give it a light grey background, and adds it to the table.
	 * The caller must assign mCell first, since the method adds whatever the field holds.
	 */
	void formateEtAjouteCellule(PdfPTable table, boolean pFond) 
	{
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		if (pFond)
		{
			mCell.setBackgroundColor(GRIS_CLAIR) ;
		}
		table.addCell(mCell);
	}

}
