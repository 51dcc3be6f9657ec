/*
 * Builds a landscape A3 site-planning PDF headed with the supervisor's name and the current date.
 * All entries go into one 17-column table: for each map in data_pdf, a cell with its "nom" value
 * and then one cell per site phase, coloured by that phase's status code. The constructor does all
 * the work and closes the document.
 */
package com.zenvarix.sevenperso.pdf;

import com.zenvarix.sevenperso.Fonctions;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class PDFStatPlanning {
	
	/**
	 * The name column gets 10 units and each of the 16 phase columns gets 6, out of 106 in all.
	 */
	int[] widths = {10,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6};
	int nb_ligne = 0;
	
	private Document document;
	private PdfPTable table;
	private PdfPCell cell;
	private Paragraph paragraph;
	
	private ArrayList<HashMap<String, String>> data_pdf;
	
	/**
	 * Status codes stored as the map values: 0 is drawn green, 2 yellow, 1 orange and 3 grey; any
	 * other value leaves the cell uncoloured.
	 */
	private static final String PC_COMPLET = "0";
	private static final String PC_EN_COURS_NO_FE = "1";
	private static final String PC_EN_COURS_FE = "2";
	private static final String NON_PRESENT = "3";
	
	private static Font titre = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
	private static Font sous_titre = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
	private static Font texte = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
	private static Font id_texte = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
	
	private static BaseColor vert = new BaseColor(88,255,139);
	private static BaseColor jaune = new BaseColor(232,230,93);
	private static BaseColor orange = new BaseColor(255,175,70);
	private static BaseColor gris = new BaseColor(200,211,231);
	
	/**
	 * The phase labels are also the map keys read for each row, and their order sets the column
	 * order; 16 phases plus the name column make the 17 columns.
	 */
	private final static String tab_pc_unique[] = new String[] {"Implantation", "Terrassement", "Fondations", "Branchement", "Charpente", "Couverture", "Menuiseries Extérieures", "Eau Chaude Sanitaire", "Chape", "Carrelage", "Faïence", "Escalier bois", "Menuiseries Intérieures", "Ravalement", "Décoration", "Nettoyage"};
	
	private String nom_dossier;
	private boolean newPage;
	
	public PDFStatPlanning(ArrayList<HashMap<String, String>> data_pdf, String conducteur) throws DocumentException, FileNotFoundException {
		this.data_pdf = data_pdf;
		
		String date = Fonctions.getDateComplete();

		document = new Document(PageSize.A3.rotate());
		document.open();
				
		document.add(FonctionPDF.tableWithOneCell(1, 100, FonctionPDF.oneCell("Planning Chantier - " + conducteur + " - " + date, titre, true, true, vert), null));
		FonctionPDF.addEmptyLine(document, 2);
		
		paragraph = new Paragraph();
		// A single table holds every row, and cells wrap every 17 entries to start the next row.
		table = new PdfPTable(17);
		table.setWidths(widths);
		table.setWidthPercentage(100);
		
		for(int i = 0 ; i < data_pdf.size() ; i++) {
			// Each map must hold "nom"; without it, toString on null throws NullPointerException.
			cell = new PdfPCell(new Phrase(data_pdf.get(i).get("nom").toString(), id_texte));
			table.addCell(cell);
			
			for(int j = 0 ; j < tab_pc_unique.length ; j++) { //ON PASSE EN REVUE LES PHASES DE CHANTIER
				// Every phase key must be present too, since valeur.equals is called with no null
				// check.
				String valeur = data_pdf.get(i).get(tab_pc_unique[j].toString());
				cell = new PdfPCell();
				
				if(valeur.equals(PC_COMPLET)) {
					cell.setBackgroundColor(vert);
				}
				else if(valeur.equals(PC_EN_COURS_FE)) {
					cell.setBackgroundColor(jaune);
				}
				else if(valeur.equals(PC_EN_COURS_NO_FE)) {
					cell.setBackgroundColor(orange);
				}
				else if(valeur.equals(NON_PRESENT)) {
					cell.setBackgroundColor(gris);
				}
				
				table.addCell(cell);
			}
		}
		
		
		
		paragraph.add(table);
		document.add(paragraph);
		
		document.close();
	}

}
