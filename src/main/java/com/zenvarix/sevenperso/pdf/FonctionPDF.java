package com.zenvarix.sevenperso.pdf;

import android.app.Activity;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Classe contenant des fonctions communes aux différents pdf
 */
public final class FonctionPDF {
	
	/** 
	 * Créer une cellule composé de plusieurs autres cellules (chaque ligne est une cellule) 
	 * @param tab_cell Le tableau contenant toutes les lignes à afficher
	 * @param vertical : centrage vertical
	 * @param horizontal : centrage horizontal
	 * @param color : la couleur 
	 */
	public static PdfPCell cellWithMultipleCell(ArrayList<PdfPCell> tab_cell, boolean vertical, boolean horizontal, BaseColor color){
		// The cell gets no phrase, so each cell in tab_cell is stacked as an element in list
		// order, one row each. An empty list gives an empty, borderless cell.
		PdfPCell cell = new PdfPCell();
		if(vertical)
			cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);		
		if(horizontal)
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorder(PdfPCell.NO_BORDER);
		if (color != null)
			cell.setCellEvent(new FillCelluleAngleArrondi(color,true,true,false,false));
		for(int i=0;i<tab_cell.size();i++){
			cell.addElement(tab_cell.get(i));
		}
		return cell;
	}
	
	/**
	 * créer une table comprenant une seule cellule
	 * @param colonne : le nombre de colonne 
	 * @param width : la longueur de la table en pourcentage
	 * @param cell : la cellule à afficher
	 * @param color : la couleur
	 * @return
	 */
	public static PdfPTable tableWithOneCell(int colonne, int width, PdfPCell cell, BaseColor color){
		PdfPTable table = new PdfPTable(colonne);
		table.setWidthPercentage(width);
		// The default cell only affects content that addCell wraps itself, such as nested tables.
		// A PdfPCell passed in keeps its own border.
		table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
		if (color != null)
			table.setTableEvent(new TableAngleArrondi(color));
		// Only one cell is added whatever colonne is, so the row is full only when colonne is 1.
		table.addCell(cell);
		return table;
	}
	
	/**
	 * créer une table comprenant plusieurs cellule
	 * @param colonne : le nombre de colonne 
	 * @param width : la longueur de la table en pourcentage
	 * @param cell : les cellules à afficher
	 * @param color : la couleur
	 * @return
	 */
	public static PdfPTable tableWithMultipleCell(int colonne, int width, ArrayList<PdfPCell> cell, BaseColor color){
		PdfPTable table = new PdfPTable(colonne);
		table.setWidthPercentage(width);
		table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
		if (color != null)
			table.setTableEvent(new TableAngleArrondi(color));
		// Cells fill rows left to right, colonne per row. With colonne 2 and 5 cells, the third
		// row holds a single cell.
		for(int i=0;i<cell.size();i++){
			table.addCell(cell.get(i));
		}
		return table;
	}
	
	/**
	 * Ajouter un certain nombre de ligne vide
	 * @param document 
	 * @param number : le nombre de ligne vide
	 */
	public static void addEmptyLine(Document document, int number) {
		
		// A number of zero or less adds nothing. Each " " paragraph gives one blank line. A failed
		// add is printed and the loop goes on.
		for (int i = 0; i < number; i++) {
			try {
				document.add(new Paragraph(" "));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Créer une cellule contenant un seul element (string)
	 * @param phrase
	 * @param font
	 * @param vertical
	 * @param horizontal
	 * @param color
	 * @return
	 */
	public static PdfPCell oneCell(String phrase, Font font, boolean vertical, boolean horizontal, BaseColor color){
		return oneCell(new Phrase(phrase, font), vertical, horizontal, color);
	}
	
	/**
	 * Créer une cellule contenant un seul element (object Phrase)
	 * @param pPhrase
	 * @param vertical
	 * @param horizontal
	 * @param color
	 * @return
	 */
	public static PdfPCell oneCell(Phrase pPhrase, boolean vertical, boolean horizontal, BaseColor color){
		// The fill event is given all four corner flags.
		PdfPCell cell = new PdfPCell(pPhrase);
		if(vertical)
			cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);		
		if(horizontal)
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorder(PdfPCell.NO_BORDER);
		if (color != null)
			cell.setCellEvent(new FillCelluleAngleArrondi(color,true,true,true,true));			
		return cell;
	}

	/**
	 * This always returns a one-column table. If the file is missing it has no rows. If loading
	 * fails, the error is printed and the table is still returned.
	 */
	public static PdfPTable addPhoto(String pPath, PdfWriter pPdfWriter) {
		PdfPTable images = new PdfPTable(1);
		images.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		File lFile = new File(pPath);
		
		if (lFile.exists()) {
		
			try {
				Image imageBoucle = Image.getInstance(pPath);
							
				PdfPCell cellule = new PdfPCell();
				cellule.setImage(imageBoucle);
				cellule.setBorder(Rectangle.NO_BORDER);
				// Leaves 8 points between the image and the cell edge.
				cellule.setPadding(8);
				
				images.addCell(cellule);
				
			} catch (BadElementException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			images.completeRow();
		}
		return images;
	}

	public static void insertLogo(final Activity pActivity,
			SevenManagedDocument pDocument) {
		
		File lF = new File(Constantes.RESSOURCES_DIRECTORY_PREFERENCES + Constantes.NOM_FICHIER_LOGO_PREF);
		
		if (!lF.exists()) {
			// A Toast has to be shown on the UI thread. runOnUiThread lets this method run from
			// any thread.
			pActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(pActivity, "Si vous voulez ajouter un logo dans l'entête du pdf généré, allez dans Paramètres/Votre Logo." , Toast.LENGTH_LONG).show();
					
				}
			});
		} else {
			
			PdfPTable lTableLogo = new PdfPTable(1);
			
			try {
				// This path must stay the same as the one tested with exists() above.
				PdfPCell lCell = new PdfPCell(Image.getInstance(Constantes.RESSOURCES_DIRECTORY_PREFERENCES + Constantes.NOM_FICHIER_LOGO_PREF));
				lCell.setBorder(Rectangle.NO_BORDER);
				lCell.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
				lTableLogo.addCell(lCell);
				
				pDocument.add(lTableLogo);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (BadElementException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			
		}
		
	}
}
