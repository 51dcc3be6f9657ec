/*
 * Builds a landscape A4 delivery-list PDF for one driver and date range: a title cell, two blank
 * lines, then a blue 16-column header row followed by one 16-column table per data row. After
 * every ten data rows it starts a new page and repeats the header. The constructor does all the
 * work and closes the document at the end, so each instance produces the file once. The
 * constructor and entete share the table, cell and paragraph fields, and each of them rebuilds
 * those fields from scratch before use.
 */
package com.zenvarix.sevenperso.pdf;

import android.app.Activity;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class PDFStatLivraisons {
	
	/**
	 * Relative column widths, one per column of the 16-column tables, shared by the header and
	 * data rows so their columns line up. They total 90, so the Client column takes 7/90 of the
	 * page width and each of the thirteen last columns takes 5/90.
	 */
	int[] widths = {7,9,9,5,5,5,5,5,5,5,5,5,5,5,5,5};
	/**
	 * Incremented only by entete, so it counts header rows drawn, not data rows.
	 */
	int nb_ligne = 0;
	
	private String nom_dossier;
	private boolean newPage;
	
	private SevenManagedDocument document;
	private PdfPTable table;
	private PdfPCell cell;
	private Paragraph paragraph;
	
	/**
	 * Keyed by row index starting at 0; each value holds the cell texts of one row in column
	 * order.
	 */
	private HashMap<Integer, ArrayList<String>> data_pdf;
	
	public PDFStatLivraisons(HashMap<Integer, ArrayList<String>> data_pdf, String date_avant, String date_apres, String conducteur, Activity activity) throws DocumentException, FileNotFoundException {
		this.data_pdf = data_pdf;
		
		// Rotating A4 gives landscape pages, which leaves room for the 16 columns.
		document = new SevenManagedDocument(Constantes.FILE_STAT + "stats_livraisons.pdf", PageSize.A4.rotate());
				
		document.add(FonctionPDF.tableWithOneCell(1, 100, FonctionPDF.oneCell("LISTE DES LIVRAISONS - " + conducteur + " - Période du " + date_avant + " au " + date_apres, Constantes.FONT_TITRE, true, true, Constantes.VERT_TITRE), null));
		FonctionPDF.addEmptyLine(document, 2);
		
		this.entete();
		
		// Rows are read with get(i) for i from 0 to size-1, so the keys must be exactly 0..size-1;
		// a gap returns null and the size() call below throws NullPointerException.
		for(int i = 0 ; i < data_pdf.size() ; i++) {
			// Page break rule: rows 0-9 go on the first page, then a break and a fresh header come
			// before rows 10, 20, and so on; 25 rows give pages of 10, 10 and 5.
			if(i != 0 && i%10==0) {
				document.newPage();
				this.entete();
			}
			paragraph = new Paragraph();
			// Each data row is its own table using the same widths as the header, so its list
			// should hold 16 strings to fill a whole row.
			table = new PdfPTable(16);
			table.setWidths(widths);
			table.setWidthPercentage(100);

			for(int j = 0 ; j < data_pdf.get(i).size() ; j++) {
				cell = new PdfPCell(new Phrase(data_pdf.get(i).get(j), Constantes.FONT_ID_TEXTE));
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
			paragraph.add(table);
			document.add(paragraph);
		}
		
		document.close();
	}
	
	/**
	 * Adds the header row of 16 labels on a blue background to the document. It replaces the
	 * shared paragraph, table and cell fields, so it is only called between data rows, never while
	 * one is being built.
	 */
	public void entete() throws DocumentException {
		nb_ligne++;
		
		paragraph = new Paragraph();
		table = new PdfPTable(16);
		table.setWidths(widths);
		table.setWidthPercentage(100);
		
		cell = new PdfPCell(new Phrase("Client", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Adresse", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Complément Adr.", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Code Postal", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Ville", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Téléphone", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Surface", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Archi.", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Pl. Bas.", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Maçon.", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Pl. Inter", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Charpente", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Plaf. RDC", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Isolation", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Conf. DAP", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase("Livraison", Constantes.FONT_TEXTE));cell.setBackgroundColor(Constantes.BLEU);cell.setVerticalAlignment(Element.ALIGN_MIDDLE);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		
		paragraph.add(table);
		document.add(paragraph);
	}
	
	/**
	 * Page event helper that sets the outer newPage flag each time a page starts.
	 */
	public class PageEvent extends PdfPageEventHelper {
		@Override
		public void onStartPage(PdfWriter writer, Document document) {
			newPage = true;
        }
	}
}
