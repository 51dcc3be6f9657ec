/*
 * Builds a landscape A4 delivery-planning PDF in the background. It scans the client folder
 * directory for subfolders that have their own folder XML file and stores each folder's elements
 * in a map sorted case-insensitively by name. It then reads each folder's FAC file to gather every
 * PC family seen across all folders. creeDocument writes the title, a colour legend and a header
 * row whose family columns come from that gathered set, then one table row per folder with its
 * identity, delivery dates and one coloured status cell per family. mCell, mWidths and
 * mAbsoluteWidth are shared working state, so entete must run before any row is laid out.
 */
package com.zenvarix.sevenperso.pdf;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.collection.TreeSetOrdreAjout;
import com.zenvarix.sevenperso.objet_metier.ExceptionPasDeDureeTransistionPourCetteDureeDeChantier;
import com.zenvarix.sevenperso.objet_metier.FAC;
import com.zenvarix.sevenperso.objet_metier.StatutDeFamilleDePC;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

/**
 * Takes the Context passed to execute as its only parameter. doInBackground always returns null
 * and the progress and post-execute hooks do nothing, so the PDF file written to disk is the only
 * output.
 */
public class PDFPlanningLivraisonTacheAsynchrone extends AsyncTask<Context, String, String>
{
	protected void onProgressUpdate(String... progress) 
	{
	}
    protected void onPostExecute(String result) 
	{
   }
	/**
	 * Cell being built. Each loop and helper creates a new cell here, configures it, then adds it
	 * to a table, so its value only matters between those steps.
	 */
	private PdfPCell mCell;
	/**
	 * Absolute width in points of the last header table, read after it was added to the document.
	 * Row tables are set to this width so their height can be measured before the page-break
	 * check.
	 */
	private float mAbsoluteWidth;
	
	/**
	 * Relative width of a colour swatch column in the legend tables, where swatch and label
	 * columns alternate.
	 */
	private final static int TAILLE_CASE_COULEUR = 2;
	private final static int TAILLE_CASE_TEXTE = 25;
	/**
	 * Relative width of the legend's seventh column, which holds the explanatory notes.
	 */
	private final static int TAILLE_CASE_TEXTE_DATE = 35;
	
	/**
	 * Relative widths of the four fixed columns in the header and in each row. Their sum, 27, is
	 * taken from 100, and the remaining 73 is shared among all columns in entete before these four
	 * values overwrite the first slots.
	 */
	private final static float WIDTH_POURCENTAGE_DOSSIER = 10;
	private final static float WIDTH_POURCENTAGE_VILLE = 5;
	private final static float WIDTH_POURCENTAGE_DROC = 6;
	private final static float WIDTH_POURCENTAGE_DATE_LIVRAISON = 6;
	
	/**
	 * Number of fixed columns (folder, town, DROC, dates) that come before the family columns; the
	 * total column count is this plus the number of families.
	 */
	private final static int NB_COLONNE_FIXES = 4;
	private static BaseColor PAS_DE_COULEUR = new BaseColor(255, 255, 255);
	private static BaseColor VERT_CLAIR = new BaseColor(84, 249, 141);
	private static BaseColor VERT_FONCE = new BaseColor(22, 184, 78);
	private static BaseColor ORANGE_CLAIR = new BaseColor(252, 210, 0);
	private static BaseColor ORANGE_FONCE = new BaseColor(255, 127, 0);
	private static BaseColor ROUGE = new BaseColor(255, 0, 0);
	private static BaseColor NOIR = new BaseColor(50, 50, 50);
	private static BaseColor GRIS_CLAIR = new BaseColor(216, 219, 224);

	/**
	 * Background colour per family status, indexed by StatutDeFamilleDePC.mStatut, so a status
	 * must lie between 0 and 5: 0 white, 1 light green, 2 dark green, 3 dark orange, 4 light
	 * orange, 5 red. This order differs from the order in which legende shows the colours.
	 */
	private static final BaseColor[] COULEUR_STATUT = { PAS_DE_COULEUR, VERT_CLAIR, VERT_FONCE, ORANGE_FONCE, ORANGE_CLAIR, ROUGE};  
	// index des elements dans la liste des elements d'un dossier
	private static final int I_VILLE = 0;
	private static final int I_DROC = 1;
	private static final int I_CONTRAT = 2;
	private static final int I_DATE_REELLE = 3;
	private static final int I_DECOMPTE_DELAI = 4;
	/**
	 * Index of the stop date. A value other than "N" or empty marks the folder as halted, which
	 * greys its fixed cells and pushes its contract date later.
	 */
	private static final int I_DATE_STOPPE_DELAI = 5;
	
	// autres
	private SevenManagedDocument mDocument;
	/**
	 * Set in doInBackground and passed on to FAC planning generation and to the title.
	 */
	private Context mContext;
	
	/**
	 * Relative column widths computed by entete and reused by every row table, so rows and header
	 * line up column for column.
	 */
	private float[] mWidths;

	// MAP contenant les elements relatifs a tous les dossiers devant apparaitre sur l'etat : cle=nom du dossier, valeur = tableau contenant les elements du dossier
	// en l'occurence ville, droc, date livraison contractuelle, date livraison reelle, decompte delai, date d'arret du delai
	TreeMap<String, ArrayList<String>> mDossiersParNoms = new TreeMap<String, ArrayList<String>>(new SortIgnoreCase());

	// liste contenant les numeros de toutes les familles des dossiers apparaissant sur l'etat 
	ArrayList<String> mEnsembleDesFamillesDesDossiers = new TreeSetOrdreAjout<String>();

	
	
	/**
	 * Makes two passes over the folders. The first collects each folder's elements; the second
	 * reads each FAC file only to gather the union of families, which must be complete before
	 * creeDocument computes the header widths.
	 */
	@Override
	protected String doInBackground(Context... params) 
	{
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		// on genere la map de tous les dossiers
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		mContext = params[0];		
	    
		// When the client folder directory does not exist, the map stays empty and the document is
		// still created, with only the title, the legend and a header holding the four fixed
		// columns.
		if (new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext).exists())
		{
			// on recupere la liste des noms des repertoire de dossiers
			FilenameFilter lFiltreNomRepertoireSeulement = new FilenameFilter()
		    {                 
			    public boolean accept(File arg0, String arg1) 
			    {     
		    		// Accepts only subdirectories, so plain files in the client directory are
		    		// never treated as folders.
		    		return new File(arg0 + "/" + arg1).isDirectory();                                                 
			    }      
		    };
		    
		    String [] lListeDesNomDeDossiers = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext).list(lFiltreNomRepertoireSeulement);
		    
		    // on se cree une map de XmlDossier
		    for (String lDossier : lListeDesNomDeDossiers)
			{
				// A subfolder without its own folder XML file is skipped and does not appear in
				// the planning.
				FichierXml lFichierXmlXML = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + lDossier + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + lDossier +".xml");
				if (lFichierXmlXML.exists())
				{
					// The returned list is read through the I_ indices, so it must hold at least
					// six elements in that order.
					ArrayList<String> lElementsDossier = lFichierXmlXML.litElementsDossierPlanningLivraison();
 										
					// Keys are compared with SortIgnoreCase, so two subfolders whose names differ
					// only in case share one entry, and the later put replaces the earlier one.
					mDossiersParNoms.put(lDossier, lElementsDossier);
				}
			}
		}
		// fin de generation de la map des dossiers
		
		
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
    	// on se parcours la Map des dossiers pour determiner si on a le planning des familles
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        
        FichierXml lMFichierXmlXmlFac;
        FAC mFAC;
	    // Iterates in case-insensitive name order. A folder with no FAC file adds no families.
	    for (String lNomDossierClient : mDossiersParNoms.keySet())
	    {			
			String path = String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, lNomDossierClient, lNomDossierClient);
			lMFichierXmlXmlFac = new FichierXml(path);

			mFAC = null;
			try
			{
				mFAC = new FAC();

				if (lMFichierXmlXmlFac.exists())
				{					
					mFAC.mTableauDesPC = lMFichierXmlXmlFac.litFichierFac(lMFichierXmlXmlFac);
					
					// In this pass, only the family list filled by this call is used.
					mFAC.genereListePCClassesParFamilleEtPlanningGanttFamille(mContext, false, lNomDossierClient);
	
					// la methode ci-dessous ajoute a la liste des FAMILLES qui s'affichent les familles DEJA PRESENTES sans doublons
					mEnsembleDesFamillesDesDossiers.addAll(mFAC.mTableauDesFamillesDePC);
				}
			}
			catch (ExceptionPasDeDureeTransistionPourCetteDureeDeChantier e)
			{
				// Only logged. A folder whose planning generation throws contributes no families
				// but still gets a row later.
				e.printStackTrace();
			}
	    }
		
		// on genere maintenant le vrai document
		creeDocument();
		
		// The task result is unused; creeDocument has already written the PDF by this point.
		return null;
	}
	
    
////////////////////////////////////////////////////////////////////////////////////////////////////
// debut pdf planning livraison	
////////////////////////////////////////////////////////////////////////////////////////////////////
	void creeDocument()
	{
		try 
        {
        	// Landscape A4 at the path held in Constantes. The left and right margins are narrowed
        	// to 15 while the top and bottom keep their defaults.
        	mDocument = new SevenManagedDocument(Constantes.CHEMIN_COMPLET_FICHIER_PDF_PLANNING_LIVRAISON, PageSize.A4.rotate());
            mDocument.setMargins(15, 15, mDocument.topMargin(), mDocument.bottomMargin());
            mDocument.open();
                        
            Constantes.titre("Planning Livraison - " + Constantes.UTILISATEUR, mDocument, mContext);
            
            // Order matters: the title and legend only need the open document, but entete fills
            // mWidths and mAbsoluteWidth, which every row below depends on.
            legende();       
            
            entete();

            String lDateLivraisonContarctuelle;
            String lAncienneDateDeLivraisonContractuelle;
            
            
            // le nom du dossiers courants - la cle
    	    for (String lNomDossierClient : mDossiersParNoms.keySet())
    	    {
    				Paragraph lParagraph;
    				PdfPTable lTable;
    	            
    	            lParagraph = new Paragraph();
    				// Each folder gets its own single-row table with the header's widths, so the
    				// page-break check below can measure one row at a time.
    				lTable = new PdfPTable(mWidths.length);
    				lTable.setWidths(mWidths);
    				lTable.setWidthPercentage(100);
  
    				boolean lStoppeDelai = false;
    				
    				// A stop date counts only when it is neither "N" nor empty; any other string
    				// is later parsed as dd/MM/yyyy.
    				if (!mDossiersParNoms.get(lNomDossierClient).get(I_DATE_STOPPE_DELAI).equals("N") && (!mDossiersParNoms.get(lNomDossierClient).get(I_DATE_STOPPE_DELAI).equals("")))
    				{
    					lStoppeDelai = true;
    				}
    				    					
    				// nom du dossier
    				mCell = new PdfPCell(new Phrase(lNomDossierClient, Constantes.FONT_ID_TEXTE));
    				
    				// With a stop date, formateEtAjouteCellule greys the four fixed cells, while
    				// family cells keep their status colours.
    				formateEtAjouteCellule(lTable, lStoppeDelai);
    					
    				// ville
    				mCell = new PdfPCell(new Phrase(mDossiersParNoms.get(lNomDossierClient).get(I_VILLE), Constantes.FONT_ID_TEXTE));
    				formateEtAjouteCellule(lTable, lStoppeDelai);
    	
    				// droc
    				mCell = new PdfPCell(new Phrase(mDossiersParNoms.get(lNomDossierClient).get(I_DROC), Constantes.FONT_ID_TEXTE));
    				formateEtAjouteCellule(lTable, lStoppeDelai);
    				
    				// date livraison contractuelle
    				String lDateReelle = mDossiersParNoms.get(lNomDossierClient).get(I_DATE_REELLE);
    				
    				// Defaults for a folder with no stop date: 0 current halt days, and a total
    				// equal to the stored count, or 0 when that count is empty.
    				String lStringDecompteDelai = "";
    				int lDecompteDelai = 0; 
    				int lJoursDArretCourant = 0; 
    				
    				lAncienneDateDeLivraisonContractuelle = mDossiersParNoms.get(lNomDossierClient).get(I_CONTRAT);
    				
    				// Without a stop date, the displayed contract date is the stored one,
    				// unchanged.
    				lDateLivraisonContarctuelle = lAncienneDateDeLivraisonContractuelle;
    				
    				if (lStoppeDelai)
    				{
    					SimpleDateFormat lFormater = new SimpleDateFormat("dd/MM/yyyy");
    					try 
    					{
    						long lD1 = new Date().getTime();
							long lD2 = lFormater.parse(mDossiersParNoms.get(lNomDossierClient).get(I_DATE_STOPPE_DELAI)).getTime();
							// Counts whole days between now and the stop date, truncated by
							// integer division and made positive. For example, a stop date 10 full
							// days ago gives 10, and the stored contract date below is then moved
							// 10 days later.
							lJoursDArretCourant = (int) Math.abs((lD1 - lD2) / (1000 * 60 * 60 * 24));
							
							Calendar lCal = Calendar.getInstance();
	    					Date lDateAncienneDateDeLivraisonContractuelle = lFormater.parse(lAncienneDateDeLivraisonContractuelle);
	    					lCal.setTime(lDateAncienneDateDeLivraisonContractuelle);		    					
	    					lCal.add(Calendar.DATE, lJoursDArretCourant); // on ajoute les jours d'arret a l'ancienne date contractuelle

	    					// on reaffecte la date contractuelle
	    					lDateLivraisonContarctuelle = Fonctions.formatDate(lCal.get(Calendar.DAY_OF_MONTH), lCal.get(Calendar.MONTH) + 1, lCal.get(Calendar.YEAR));
						} 
    					catch (ParseException e) 
    					{
							// If the stop date fails to parse, halt days stay 0. If only the
							// contract date fails, the halt days are kept but the displayed
							// contract date stays the stored one.
							e.printStackTrace();
						}
    				}
    				
    				lStringDecompteDelai = mDossiersParNoms.get(lNomDossierClient).get(I_DECOMPTE_DELAI);
    				
    				// An empty or null count leaves the total count at 0; otherwise the value must
    				// be an integer string for parseInt.
    				if ((lStringDecompteDelai != null) && (!lStringDecompteDelai.equals(""))) 
    					lDecompteDelai = Integer.parseInt(lStringDecompteDelai);
    				
    				Phrase lPhrase = new Phrase("", Constantes.FONT_ID_TEXTE);
    			    // Cell layout: the contract date (possibly shifted) in bold, then the actual
    			    // date, then "(current halt days,total)", where total is the stored count plus
    			    // current halt days. For example, a count of 5 with 10 current days gives
    			    // (10,15).
    			    lPhrase.add(new Chunk(lDateLivraisonContarctuelle + "\n", Constantes.FONT_ID_TEXTE_GRAS));
    			    lPhrase.add(new Chunk(lDateReelle, Constantes.FONT_ID_TEXTE));
    	            lPhrase.add(new Chunk("\n" + "(" + lJoursDArretCourant + "," + (lDecompteDelai + lJoursDArretCourant), Constantes.FONT_ID_TEXTE) + ")");

   					mCell = new PdfPCell(lPhrase);
   					
    				formateEtAjouteCellule(lTable, lStoppeDelai);
    				
	
    				// les familles
    				String path = String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, lNomDossierClient, lNomDossierClient);

    				Log.d("PDFDossierAsynchrone::fichierXmlFAC : ", path);

    				FichierXml lMFichierXmlXmlFac = new FichierXml(path);
    				
    				FAC mFAC = null;
    				try
    				{
    					mFAC = new FAC();
    					
    					if (lMFichierXmlXmlFac.exists())
    					{
    						mFAC.mTableauDesPC = lMFichierXmlXmlFac.litFichierFac(lMFichierXmlXmlFac);
    						
    						mFAC.genereListePCClassesParFamilleEtPlanningGanttFamille(mContext, false, lNomDossierClient);
    	    				
    						mFAC.genereMapDesStatutsDesFamillesDePC();
    						
    						// Walks the families in the same order as the header and emits exactly
    						// one cell per family, so the row stays aligned with the header
    						// columns.
    						for (String lFamille : mEnsembleDesFamillesDesDossiers)
    						{
    							DateFormat lFormatter;
    		        		    // Short day/month form used for a family's most recent date.
    		        		    lFormatter = new SimpleDateFormat("dd/ MM");
    		        		    
    		        		    StatutDeFamilleDePC lStatutDeCetteFamille = mFAC.mMapDesStatutsDesFamillesDePC.get(lFamille);
    							
    							// A family missing from this folder's status map is drawn black,
    							// which the legend labels as not applicable.
    							if (lStatutDeCetteFamille == null)
    							{		
    								mCell = new PdfPCell(new Phrase("", Constantes.FONT_TEXTE));
    								mCell.setBackgroundColor(NOIR);
    							}
    							else
    							{		
    								String lContenuTextuelCellule = "";
    								
    								// A status with no date gives a coloured but blank cell.
    								if (lStatutDeCetteFamille.mDateLaPlusRecente != null)
    								{
    									lContenuTextuelCellule = lFormatter.format(lStatutDeCetteFamille.mDateLaPlusRecente);
    								}
    										
    								mCell = new PdfPCell(new Phrase(lContenuTextuelCellule, Constantes.FONT_TEXTE_DATE));
    								
    								mCell.setBackgroundColor(COULEUR_STATUT[lStatutDeCetteFamille.mStatut]);
    							}
    							
    							mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    							mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    							
    						    lTable.addCell(mCell);
    						}
    					}
    					else // aucun PC pour ce dossier -> on affiche un NoirProfond
    					{
    						// With no FAC file, every family column is filled black so the row
    						// still has as many cells as the header.
    						for (int i = 0; i < mEnsembleDesFamillesDesDossiers.size(); i++)
							{
    							mCell = new PdfPCell(new Phrase("", Constantes.FONT_TEXTE));
    							mCell.setBackgroundColor(NOIR);
    							mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    							mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    							lTable.addCell(mCell);
							}
    					}
    				}
    				catch (ExceptionPasDeDureeTransistionPourCetteDureeDeChantier e)
    				{
    					e.printStackTrace();
    				}
            
    	    	// Space left on the current page above the bottom margin, minus a 10-point
    	    	// allowance.
    	    	float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin() - 10;
                // A total width must be set before getTotalHeight can lay out the row. Using the
                // header's width makes the measured height match what will actually be printed.
                lTable.setTotalWidth(mAbsoluteWidth);
                float lAMettre = lTable.getTotalHeight();
	    		
                // When the row does not fit, a new page is started and the title and header are
                // repeated, so the column labels appear on every page above its rows.
                if (lReste < lAMettre)
                {
                	mDocument.newPage();
                    Constantes.titre("Planning Livraison - " + Constantes.UTILISATEUR, mDocument, mContext);
                    entete();
                }
			
    		    lParagraph.add(lTable);
    		    mDocument.add(lParagraph);
    	    }
        }
		catch (FileNotFoundException e1) 
		{
			e1.printStackTrace();
		}
		catch (DocumentException e1) 
		{
			e1.printStackTrace();
		} 
		// Closing runs even after a caught exception, finishing whatever was written; it is
		// skipped only if the document was never constructed.
		if (mDocument != null)
			mDocument.close();		
	}

	/**
	 * Writes three legend tables of seven relative columns each, pairing each colour swatch with
	 * its label. Blank borderless cells fill unused slots so every row holds exactly seven cells.
	 */
	public void legende() throws DocumentException
	{
		float[] lWidths;

		// la legende n1
		int lNombreCouleursDYEtat = 3;
		
		// Three swatch/label pairs plus one trailing text column: 3 * 2 + 1 = 7.
		lWidths = new float[lNombreCouleursDYEtat * 2 + 1];
		
		lWidths[0] = TAILLE_CASE_COULEUR;
		lWidths[1] = 15;
		lWidths[2] = TAILLE_CASE_COULEUR;
		lWidths[3] = 20;
		lWidths[4] = TAILLE_CASE_COULEUR;
		lWidths[5] = 25;		
		lWidths[6] = TAILLE_CASE_TEXTE_DATE;
		
		Paragraph lParagraph;
		PdfPTable lTable;
        
        lParagraph = new Paragraph();
		lTable = new PdfPTable(lWidths.length);
		lTable.setWidths(lWidths);
		lTable.setWidthPercentage(100);
		lTable.setSpacingAfter(2);
		
		// pas d'etat
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		// The white swatch stands for status 0, work not started.
		mCell.setBackgroundColor(PAS_DE_COULEUR);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		
	    lTable.addCell(mCell);
	    mCell = new PdfPCell(new Phrase("Travaux non commencés", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    // Label cells have no border, so only the swatches appear boxed.
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);

	    // vert clair
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(VERT_CLAIR);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		
	    lTable.addCell(mCell);
	    mCell = new PdfPCell(new Phrase("Travaux en cours - RAS", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
		// vert fonce
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(VERT_FONCE);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		
	    lTable.addCell(mCell);
	    mCell = new PdfPCell(new Phrase("Travaux terminés - RAS", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
		// espace
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		// Fills the seventh column of the first legend row, which carries no note.
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
	    // on ajoute la table
	    lParagraph.add(lTable);
	    mDocument.add(lParagraph);
	    
	    // la legende n2
	    lParagraph = new Paragraph();
	    lTable = new PdfPTable(lWidths.length);
	    lTable.setWidths(lWidths);
	    lTable.setWidthPercentage(100);
	    lTable.setSpacingAfter(2);
	    
		// sans objet
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		// The black swatch matches the cells drawn for families absent from a folder.
		mCell.setBackgroundColor(NOIR);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		
	    lTable.addCell(mCell);
	    mCell = new PdfPCell(new Phrase("Sans objet", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
	    // rouge
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(ROUGE);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		
	    lTable.addCell(mCell);
	    mCell = new PdfPCell(new Phrase("Travaux en cours avec Ecart en cours", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
	    // orange fonce
	 	mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
	 	mCell.setBackgroundColor(ORANGE_FONCE);
	 	mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	 	mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	 	
	    lTable.addCell(mCell);
	    mCell = new PdfPCell(new Phrase("Travaux terminés avec Ecart Traité", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
	    // Seventh column of the second row: explains that a family cell's date is that of the
	    // latest control.
	    mCell = new PdfPCell(new Phrase("La date correspond au dernier contrôle effectué.", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
	    // on ajoute la table
	    lParagraph.add(lTable);
	    mDocument.add(lParagraph);	    
	    
	    // la legende n3
	    lParagraph = new Paragraph();
	    lTable = new PdfPTable(lWidths.length);
	    lTable.setWidths(lWidths);
	    lTable.setWidthPercentage(100);
	    lTable.setSpacingAfter(2);
	    
	    // espace
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    // The same blank cell is added twice to skip the first swatch and label columns, placing
	    // light orange under the second pair.
	    lTable.addCell(mCell);
	    lTable.addCell(mCell);
	    
		// orange clair
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setBackgroundColor(ORANGE_CLAIR);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		
	    lTable.addCell(mCell);
	    mCell = new PdfPCell(new Phrase("Travaux en cours avec Ecart Traité", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
	    // espace
		mCell = new PdfPCell(new Phrase("", Constantes.FONT_ID_TEXTE));
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    // Two more blanks skip the third pair so the note lands in the seventh column.
	    lTable.addCell(mCell);
	    lTable.addCell(mCell);
	    
	    // Explains the two numbers in parentheses printed under each folder's dates.
	    mCell = new PdfPCell(new Phrase("(Nb jours arrêt chantier en cours, Nb jour arrêts chantier total)", Constantes.FONT_ID_TEXTE));
	    mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    mCell.setBorder(0);
	    mCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(mCell);
	    
	    // on ajoute la table
	    lParagraph.add(lTable);
	    mDocument.add(lParagraph);	    
	    
	    // Empty line separating the legend from the header table.
	    FonctionPDF.addEmptyLine(mDocument, 1);
	}
	

	
	/**
	 * Centres mCell, greys its background when pFond is true (used for folders whose delay is
	 * stopped) and adds it to the given table. The caller must set mCell first.
	 */
	void formateEtAjouteCellule(PdfPTable table, boolean pFond)
	{
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		if (pFond)
			mCell.setBackgroundColor(GRIS_CLAIR);
		table.addCell(mCell);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////
// fin pdf planning livraison	
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	public void entete() throws DocumentException
	{
		// One column per gathered family after the four fixed ones, so this must run only after
		// mEnsembleDesFamillesDesDossiers is complete.
		mWidths = new float[mEnsembleDesFamillesDesDossiers.size() + NB_COLONNE_FIXES];
		for (int i = 0; i < mWidths.length; i++) 
        {
			// Each slot first gets 73 divided by the column count, then the first four slots are
			// replaced. With 6 families, for example, each family column gets 7.3 against fixed
			// widths of 10, 5, 6 and 6; the widths are relative, so the table still spans the full
			// page width.
			mWidths[i] = ((float)(100 - (WIDTH_POURCENTAGE_DOSSIER + WIDTH_POURCENTAGE_VILLE + WIDTH_POURCENTAGE_DROC + WIDTH_POURCENTAGE_DATE_LIVRAISON)) / mWidths.length); 
        }
		mWidths[0] = WIDTH_POURCENTAGE_DOSSIER;
		mWidths[1] = WIDTH_POURCENTAGE_VILLE;
		mWidths[2] = WIDTH_POURCENTAGE_DROC;
		mWidths[3] = WIDTH_POURCENTAGE_DATE_LIVRAISON;
				
		Paragraph lParagraph;
		PdfPTable lTable;
        
        lParagraph = new Paragraph();
		lTable = new PdfPTable(mWidths.length);
		lTable.setWidths(mWidths);
		lTable.setWidthPercentage(100);
		
		// nom dossier
		mCell = new PdfPCell(new Phrase("Dossier", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(mCell);
	    
	    // ville
		mCell = new PdfPCell(new Phrase("Ville", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(mCell);
	    
	    // droc
		mCell = new PdfPCell(new Phrase("DROC", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(mCell);
	    
	    // date de livraison contractuelle
	    Phrase lPhrase = new Phrase("Date", Constantes.FONT_TEXTE);
        // The header's dates cell mirrors the row layout: contract date in bold, then the actual
        // date.
        lPhrase.add(new Phrase("\nContrat", Constantes.FONT_TEXTE_GRAS));
        lPhrase.add(new Phrase("\nRéelle", Constantes.FONT_TEXTE));
       
		mCell = new PdfPCell(lPhrase);
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(mCell);
	    
	    // les familles de PC
	    for (String lFamille : mEnsembleDesFamillesDesDossiers)
		{
	    	// A smaller font keeps family labels narrow enough for their rotated cells.
	    	Font FONT_TEXTE_REDUIT = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
	    	
			mCell = new PdfPCell(new Phrase(lFamille, FONT_TEXTE_REDUIT));
		    
			mCell.setBackgroundColor(Constantes.BLEU);
			mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			
			// Rotated 90 degrees with zero padding so family labels read vertically inside narrow
			// columns.
			mCell.setRotation(90);
		    mCell.setUseBorderPadding(true);
			mCell.setPadding(0);
		    mCell.setLeading(1, 0);

		    lTable.addCell(mCell);
		}

		lParagraph.add(lTable);
	    mDocument.add(lParagraph);
	    
	    // Read after the table has been added, once its total width has been computed from the
	    // page; rows use this value to measure their height.
	    mAbsoluteWidth = lTable.getTotalWidth();		
	}
	
	
	
	// class pour le trie de la TreeMap pour etre case insensitive
	class SortIgnoreCase implements Comparator<Object> 
	{
		/**
		 * Casts both arguments to String and orders them ignoring case. Keys that are equal
		 * ignoring case compare as 0, so the TreeMap treats them as the same key.
		 */
		public int compare(Object o1, Object o2) 
		{
			String s1 = (String) o1;
			String s2 = (String) o2;
			return s1.compareToIgnoreCase(s2);
		}
	}	
}
