/*
 * Builds, entirely inside the constructor, a PDF summary of the photo directory: one row for each
 * subfolder that holds files, showing the folder name, the file count and the date of its newest
 * file. The constructor creates the document, calls page() and closes it. page() writes the title
 * and header, sorts the folders by path, sorts each folder's files by modification time and starts
 * a new page with a repeated title and header every 10 rows. entete() must run before any row
 * because it sets mWidths, and mParagraph, mTable and mCell are scratch fields shared by page(),
 * entete() and formateEtAjouteCellule().
 */
package com.zenvarix.sevenperso.pdf;

import android.app.Activity;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementFichiers;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementRepertoires;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class PDFAlsaceConstructionTriPhoto {
	
	private Activity mActivity;
	private SevenManagedDocument mDocument;
	private float[] mWidths;
	private Paragraph mParagraph;
	private PdfPTable mTable;
	private PdfPCell mCell;
	
	private static final int NB_COLONNE_FIXES = 3;
	private static final int WIDTH_DATE_DERNIERE_PRISE_DE_VUE = 20;
	private static final int WIDTH_POURCENTAGE_NB_PHOTO_A_CLASSER = 10;
	private static final int WIDTH_POURCENTAGE_DOSSIER = 50;
	
	public PDFAlsaceConstructionTriPhoto(Activity pActivity) {
		this.mActivity = pActivity;
		
		try {
			
			mDocument = new SevenManagedDocument(Constantes.REPERTOIRE_PHOTOS + "Synthese_Photos_A_Classer.pdf", PageSize.A4);
			
			page();
			
			// Only reached when page() succeeds. After an exception the document is closed in the catch.
			mDocument.close();
			
		} catch (Exception e) {
			// Any exception from creation or from page() ends up here, so a failure produces no
			// report and only a stack trace.
			e.printStackTrace();
			if (mDocument != null) {
				try {
					mDocument.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
	}
	
	public void page() throws DocumentException {

		Constantes.titre("Synthèse Tri des Photos Clients/Internes", mDocument , this.mActivity);
			
		entete();
		
		File lRepDossiers = new File(Constantes.REPERTOIRE_PHOTOS);
		
		// File.compareTo orders by pathname, so the Arrays.sort below sorts folders by path
		// string, not by date.
		File[] lRepertoiresDossier = lRepDossiers.listFiles(new FiltreSeulementRepertoires());
		
		// Sort Alphabetique
		Arrays.sort(lRepertoiresDossier);
		
		int lNbLignes = 0;
		for (File lRepDossier : lRepertoiresDossier) {
			
			// Tableau de fichiers des photos dans un dossier (sans les répertoires Photos_Client et Photos_Interne)
			File[] lFichiersPhoto = lRepDossier.listFiles(new FiltreSeulementFichiers());
			
			// Sort sur derniere modification
			Arrays.sort(lFichiersPhoto, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// Ascending order puts the oldest file first and the newest last, which the
					// date cell later relies on.
					return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
				}
			});
			
			Log.d("PDFAlsaceConstructionTriPhoto", lRepDossier.getName() + " " + lFichiersPhoto.length);
			
			
			// The length check stops an empty folder from triggering a break. lNbLignes stays at
			// 10 after the tenth row, so the 11th folder that has files starts page two, and empty
			// folders in between do nothing.
			if (lFichiersPhoto.length > 0 && lNbLignes != 0 && lNbLignes % 10 == 0) {
				mDocument.newPage();
				Constantes.titre("Synthèse Tri des Photos Clients/Internes", mDocument , this.mActivity);
				entete();
			}
		
			// Each folder row is a separate one-row table with the header's widths, wrapped in its
			// own paragraph.
			this.mParagraph = new Paragraph();
			this.mTable = new PdfPTable(mWidths.length);
			this.mTable.setWidths(mWidths);
			this.mTable.setWidthPercentage(100);
			
			// A folder with no photo file gets no row and does not advance lNbLignes.
			if (lFichiersPhoto.length > 0) {
				lNbLignes = lNbLignes + 1;
				
				// Nom dossier
				this.mCell = new PdfPCell(new Phrase(lRepDossier.getName(), Constantes.FONT_ID_TEXTE));
				formateEtAjouteCellule(this.mTable);
								
				// Nb photos
				this.mCell = new PdfPCell(new Phrase(""+lFichiersPhoto.length, Constantes.FONT_ID_TEXTE));
				formateEtAjouteCellule(this.mTable);
				
				// Date de modification du dernier fichier du tri (le plus récent)
				SimpleDateFormat lFormater = new SimpleDateFormat("dd/MM/yyyy");
				// The last index is the newest file because of the ascending sort; for example,
				// files modified at 100, 200 and 300 ms show the date of the 300 ms file.
				this.mCell = new PdfPCell(new Phrase(lFormater.format(new Date(lFichiersPhoto[lFichiersPhoto.length - 1].lastModified())), Constantes.FONT_ID_TEXTE));
				formateEtAjouteCellule(this.mTable);
				
				mParagraph.add(this.mTable);
				
				mDocument.add(mParagraph);
				
			}
				
		}
					
	}
	
	public void entete() throws DocumentException {
		
		this.mWidths = new float[NB_COLONNE_FIXES];
		
		for (int i = 0; i < mWidths.length; i++) {
			mWidths[i] = WIDTH_DATE_DERNIERE_PRISE_DE_VUE / mWidths.length;
		}
		
		// The widths are relative weights: 50, 10 and 20 give about 62.5%, 12.5% and 25% of the
		// full page width.
		mWidths[0] = WIDTH_POURCENTAGE_DOSSIER;
		mWidths[1] = WIDTH_POURCENTAGE_NB_PHOTO_A_CLASSER;
		mWidths[2] = WIDTH_DATE_DERNIERE_PRISE_DE_VUE;
		
		this.mParagraph = new Paragraph();
		this.mTable = new PdfPTable(this.mWidths.length);
		this.mTable.setWidths(this.mWidths);
		this.mTable.setWidthPercentage(100);
		
		// The three header cells get the same blue fill and centring, and their order must match
		// the order of the row cells in page().
		this.mCell = new PdfPCell(new Phrase("Dossier client", Constantes.FONT_TEXTE));
		this.mCell.setBackgroundColor(Constantes.BLEU);
		this.mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		this.mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		this.mTable.addCell(this.mCell);
		
		this.mCell = new PdfPCell(new Phrase("Nombre de Photos à classer", Constantes.FONT_TEXTE));
		this.mCell.setBackgroundColor(Constantes.BLEU);
		this.mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		this.mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		this.mTable.addCell(this.mCell);

		this.mCell = new PdfPCell(new Phrase("Date de dernière prise de vue", Constantes.FONT_TEXTE));
		this.mCell.setBackgroundColor(Constantes.BLEU);
		this.mCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		this.mCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		this.mTable.addCell(this.mCell);
		
		mParagraph.add(this.mTable);
		
		mDocument.add(mParagraph);
	}
	
	/**
	 * Fonction de formattage des cellules
	 * @param pTableau
	 */
	void formateEtAjouteCellule(PdfPTable pTableau) {
		// Works on the mCell field rather than a parameter, so the caller sets mCell just before
		// each call.
		this.mCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		this.mCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		
		pTableau.addCell(this.mCell);
	}
}
