/*
 * Builds a landscape A4 self-inspection PDF for one client folder, with one table row for each
 * entry in a list of string rows. The constructor does all the work: it opens the document, writes
 * the title and the column header, then adds each row and finally closes the file. Before adding a
 * row it measures the row's height against the space left on the page. If the row does not fit, it
 * starts a new page and repeats the title and header. The cell being built is kept in the shared
 * field mCell, which formateEtAjouteCellule styles and appends.
 */
package com.zenvarix.sevenperso.pdf;

import android.app.Activity;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PDFFac {

	/**
	 * Indexes into each row list. Cells are written in header order (date, time and GPS come
	 * before gap number, gap state and photo), not in index order. A row therefore needs at least
	 * 14 entries, or 15 when the CODE_PC column is read, or get throws IndexOutOfBoundsException.
	 */
	public static int TRAVAUX= 0;
	public static int SOUSTRAITANT= 1;
	public static int POINT_DE_CONTROLE= 2;
	
	public static int PC_CONFORME= 3;
	public static int PC_NON_VU= 4;
	public static int PC_SANS_OBJET= 5;
	public static int PC_NON_CONFORME= 6;

	public static int NUMERO_ECART= 7;
	public static int ETAT_ECART= 8;
	
	public static int DATE= 9;
	public static int HEURE= 10;
	public static int GPS= 11;
	public static int PHOTO= 12;
	
	public static int COMMENTAIRE= 13;
	public static int CODE_PC= 14;
	
	/**
	 * Background for rows where the conforming, not-seen or not-applicable column holds exactly
	 * "x". A row marked only non-conforming stays white.
	 */
	private static BaseColor grisClair= new BaseColor(216, 219, 224);

	private SevenManagedDocument mDocument;
	private Paragraph mParagraph;
	private PdfPTable mTable;
	/**
	 * Shared by the constructor, formateEtAjouteCellule and entete. It must be reassigned to a new
	 * cell before each formatting call, or the previous cell would be added again.
	 */
	private PdfPCell mCell;
	private Activity activity;
	/**
	 * Total width of the header table, recorded by entete. Each row table reuses it so its height
	 * can be measured before it is placed.
	 */
	private float mAbsoluteWidth;
	
	//Largeurs relatives des colonnes du tableau
	int[] mWidths= new int[]{14, 40 , 4, 4, 4, 4, 7, 7, 6, 5, 6, 5};
	
	/**
	 * Exceptions from the output file or from iText propagate to the caller. The Activity is
	 * passed to the title helper.
	 */
	public PDFFac(String pNomDossier, ArrayList<ArrayList<String>> pTableauDesDonnees, ArrayList<String> tab_path_bitmap, Activity pActivity) throws DocumentException, FileNotFoundException {
		
		activity= pActivity;
		
		// The path is built from the client directory, the folder name, the FAC subdirectory and
		// the folder name plus a suffix. PageSize.A4.rotate() gives landscape orientation.
		mDocument= new SevenManagedDocument(Constantes.REPERTOIRE_DOSSIER_CLIENT + pNomDossier + "/" + Constantes.NOM_REPERTOIRE_FAC + "/" + pNomDossier + Constantes.SUFFIX_NOM_FICHIER_FAC + ".pdf", PageSize.A4.rotate());
		mDocument.open();
		Constantes.titre("Fiche Autocontrôle : " + pNomDossier, mDocument, pActivity);
		this.entete();
		
		// With an empty list the PDF holds only the title and the header.
		for (int i = 0; i < pTableauDesDonnees.size(); i++) {
			
			mParagraph= new Paragraph();
			// Each row is its own one-row table with the same relative widths as the header, so
			// the columns line up. With widths totalling 106, the description column gets 40/106,
			// about 38% of the page width.
			mTable= new PdfPTable(mWidths.length);
			mTable.setWidths(mWidths);
	        mTable.setWidthPercentage(100);
	        
	        //Colonne 1: nom du travail/soustraitant
	        String lUnTravauxSoustraitant= pTableauDesDonnees.get(i).get(TRAVAUX);
	        Phrase lPhraseTravauxSoustraitant= new Phrase(lUnTravauxSoustraitant, Constantes.FONT_ID_TEXTE);
	        lPhraseTravauxSoustraitant.add(Chunk.NEWLINE);
	        lPhraseTravauxSoustraitant.add(new Chunk(pTableauDesDonnees.get(i).get(SOUSTRAITANT), Constantes.FONT_ID_TEXTE_GRAS));
        	mCell = new PdfPCell(lPhraseTravauxSoustraitant);
        	// The first column goes through the helper, so it is centred and greyed like the
        	// status columns.
        	this.formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
    
        	//Colonne 2: Description du point de controle
        	Phrase lPhrase; 
        	
        	// When the flag is set, a non-empty control-point code is appended after " - ". For
        	// example, "Fixation" with code "B12" becomes "Fixation - B12", while an empty code
        	// leaves the text unchanged.
        	if(Constantes.CLAUDE_RIZZON_GESTION_DELAI_BOOL){
        		String lStringAAfficher= pTableauDesDonnees.get(i).get(POINT_DE_CONTROLE);
        		
        		if(!pTableauDesDonnees.get(i).get(CODE_PC).isEmpty()){
        			lStringAAfficher+= " - " + pTableauDesDonnees.get(i).get(CODE_PC);
        		}
        		lPhrase= new Phrase(lStringAAfficher, Constantes.FONT_ID_TEXTE);	
        	}else{
        		lPhrase= new Phrase(pTableauDesDonnees.get(i).get(POINT_DE_CONTROLE), Constantes.FONT_ID_TEXTE);	
        	}
        	
        	lPhrase.add(Chunk.NEWLINE);
        	lPhrase.add(new Chunk(pTableauDesDonnees.get(i).get(COMMENTAIRE), Constantes.FONT_ID_TEXTE_GRAS));
        	mCell = new PdfPCell(lPhrase); 
        	// Uses the same grey rule as the helper. This cell is styled by hand so it keeps
        	// default horizontal alignment, leaving the long description left-aligned instead of
        	// centred.
        	if(pTableauDesDonnees.get(i).get(PC_CONFORME).equals("x") 
        			|| pTableauDesDonnees.get(i).get(PC_NON_VU).equals("x") 
        			|| pTableauDesDonnees.get(i).get(PC_SANS_OBJET).equals("x")) mCell.setBackgroundColor(grisClair);
        	mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        	mTable.addCell(mCell);
        	
        	//Colonne 3 et +
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(PC_CONFORME), Constantes.FONT_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(PC_NON_VU), Constantes.FONT_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(PC_SANS_OBJET), Constantes.FONT_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(PC_NON_CONFORME), Constantes.FONT_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(DATE), Constantes.FONT_ID_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));

        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(HEURE), Constantes.FONT_ID_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(GPS), Constantes.FONT_ID_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(NUMERO_ECART), Constantes.FONT_ID_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(ETAT_ECART), Constantes.FONT_ID_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	mCell= new PdfPCell(new Phrase(pTableauDesDonnees.get(i).get(PHOTO), Constantes.FONT_ID_TEXTE));
        	formateEtAjouteCellule(mTable, pTableauDesDonnees.get(i));
        	
        	//Place restante sur la page courante
        	float lReste= mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin() - 10;
		
        	
        	// getTotalHeight can only compute the row height once an absolute width is set. The
        	// width comes from the last entete call.
        	mTable.setTotalWidth(mAbsoluteWidth);
			float lAMettre= mTable.getTotalHeight();
			
			//Nouvelle page avec titre et entete si la ligne ne tient pas
			if (lReste < lAMettre){
    			mDocument.newPage();
    			Constantes.titre("Fiche Autocontrôle : " + pNomDossier, mDocument, pActivity);
    			this.entete();
    		}
			
			mParagraph.add(mTable);
			mDocument.add(mParagraph);
	              
		}
		mDocument.close();
	}

	/**
	 * Styles the cell currently in mCell: grey when any of the first three status columns is "x",
	 * then centred both ways, then appended to the given table.
	 */
	void formateEtAjouteCellule(PdfPTable table, ArrayList<String> donnee){
		if(donnee.get(PC_CONFORME).equals("x") || donnee.get(PC_NON_VU).equals("x") || donnee.get(PC_SANS_OBJET).equals("x")) mCell.setBackgroundColor(grisClair);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    	table.addCell(mCell);
	}
	
	/**
	 * Writes the twelve blue header cells in the same order as the row cells. The constructor
	 * calls it after each title so every page starts with it.
	 */
	public void entete() throws DocumentException{
		
		Paragraph lParagraph= new Paragraph();
		PdfPTable lTable= new PdfPTable(mWidths.length);
		lTable.setWidths(mWidths);
        lTable.setWidthPercentage(100); 
        
		
		mCell = new PdfPCell(new Phrase("Travaux", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Autocontrôle", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
	
		mCell = new PdfPCell(new Phrase("Conf.", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Non Vu", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Sans Objet", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);

		mCell = new PdfPCell(new Phrase("Non Conf.", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Date contrôle", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Heure contrôle", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Gps contrôle", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("N° Ecart", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Etat Ecart", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		mCell = new PdfPCell(new Phrase("Photo", Constantes.FONT_TEXTE));
		mCell.setBackgroundColor(Constantes.BLEU);
		mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(mCell);
		
		lParagraph.add(lTable);
		mDocument.add(lParagraph);
		// Read after the table has been added to the document. The recorded width is what each row
		// table uses to measure its height.
		mAbsoluteWidth= lTable.getTotalWidth();
	}
	
}
