/*
 * Writes a landscape A4 list of open deviations for one person. It starts with a green title band,
 * then a header row, then one seven-column table per data row. entete and the row loop share the
 * nb_ligne counter: when it reaches 30, a new page is started and the header is repeated.
 */
package com.zenvarix.sevenperso.pdf.fiche_ecart;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class PDFStatFicheEcartEnCours {
	private static Font titre = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
	private static Font texte = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
	private static Font id_texte = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);

	private Document document;
	private PdfPTable table;
	private PdfPCell cell;
	private Paragraph paragraph;
	/**
	 * Relative column widths for the seven columns (they add up to 100). They must match the
	 * column count given to every PdfPTable here.
	 */
	int[] widths={ 10,  5,  27,  20,  20,  10,  8};
	/**
	 * Lines written on the current page, with the header row counting as one.
	 */
	int nb_ligne = 0;

	public PDFStatFicheEcartEnCours(HashMap<Integer,ArrayList<String>> data_pdf, String conducteur) throws DocumentException, FileNotFoundException {

		String date = Fonctions.getDateComplete();

		document = new Document(PageSize.A4.rotate());
		document.open();

		document.add(FonctionPDF.tableWithOneCell(1, 100, FonctionPDF.oneCell("LISTE FICHE ECART EN COURS - "+conducteur+" - "+date, titre, true, true, Constantes.VERT_TITRE), null));
		FonctionPDF.addEmptyLine(document, 2);
		entete();

		// Rows are looked up by the keys 0 to size() - 1, so the map must hold consecutive keys
		// starting at 0.
		for (int i = 0; i < data_pdf.size() ; i++) {
			// entete sets the counter to 1, so each page takes the header plus 29 rows. For
			// example, after 29 rows the counter is 30 and the 30th row goes to a new page.
			if(nb_ligne == 30){
				document.newPage();
				nb_ligne = 0;
				entete();
			}
			paragraph = new Paragraph();
			table = new PdfPTable(7);
			table.setWidths(widths);
			table.setWidthPercentage(100);
			// Each value in a row becomes one centred cell, in the same order as the seven header
			// columns.
			for (int j = 0; j < data_pdf.get(i).size() ; j++) {
				cell = new PdfPCell(new Phrase(data_pdf.get(i).get(j), id_texte));
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
			// Chaque ligne est ajoutée au document
			paragraph.add(table);
			document.add(paragraph);
			nb_ligne = nb_ligne + 1;
		}
		document.close();
	}

	/**
	 * Adds one blue header row and counts it as a line itself, so callers must not count it again.
	 */
	public void entete() throws DocumentException{
		nb_ligne = nb_ligne +1;
		paragraph = new Paragraph();
		table = new PdfPTable(7);
		table.setWidths(widths);
		table.setWidthPercentage(100);
		cell = new PdfPCell(new Phrase("Chantier",texte));
		cell.setBackgroundColor(Constantes.BLEU);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Fiche",texte));
		cell.setBackgroundColor(Constantes.BLEU);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Travaux Concernés",texte));
		cell.setBackgroundColor(Constantes.BLEU);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Description de l'Ecart",texte));
		cell.setBackgroundColor(Constantes.BLEU);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Description Action Correctives",texte));
		cell.setBackgroundColor(Constantes.BLEU);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Par Qui ?",texte));
		cell.setBackgroundColor(Constantes.BLEU);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		cell = new PdfPCell(new Phrase("Quand ?",texte));
		cell.setBackgroundColor(Constantes.BLEU);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(cell);
		paragraph.add(table);
		document.add(paragraph);
	}
}
