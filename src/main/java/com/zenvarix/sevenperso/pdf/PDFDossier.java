/*
 * Builds the client file page. It has a title band, then a two-column borderless table: the left
 * column holds creator details from SharedPreferences and today's date, the right holds site
 * details from tableauDossier and the user's contact details. page() calls cell_expediteur() and
 * cellDestinataire_Chantier() first because they fill the table and nested fields that it then
 * places, so prefs, tableauDossier and document must be set beforehand. Each block is a list of
 * one-line cells wrapped by FonctionPDF.tableWithMultipleCell into a single-column table with a
 * black table event.
 */
package com.zenvarix.sevenperso.pdf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PDFDossier {
	private Activity activity;
	private SharedPreferences prefs;
	private PdfPTable table, nested;
	private SevenManagedDocument document; 
	private String nom_dossier, tableauDossier[];
	private final static String DEFAUT = "Non renseigné";
		
	public void page() throws DocumentException{
		
		// The title cell is centred both ways and filled with VERT_TITRE, then wrapped in a
		// full-width one-column table with no table event.
		document.add(FonctionPDF.tableWithOneCell(1, 100, FonctionPDF.oneCell("Dossier Client", Constantes.FONT_TITRE, true, true,Constantes.VERT_TITRE),null));
		FonctionPDF.addEmptyLine(document,2);
		
		// No setWidths call, so the two columns share the width equally: creator on the left, site
		// on the right.
		PdfPTable table_global = new PdfPTable(2);
		table_global.setWidthPercentage(100);
		table_global.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
		cell_expediteur();
		cellDestinataire_Chantier();
		table_global.addCell(table);
		table_global.addCell(nested);
		document.add(table_global);
		FonctionPDF.addEmptyLine(document,1);
		FonctionPDF.addEmptyLine(document,1);
		
	}
	
	/**
	 * Joins the entries with ", " placed only between items, so a, b, c gives "a, b, c" and a
	 * single item gets no separator. An empty list gives DEFAUT.
	 */
	public  String infosString(ArrayList<String> tab){
		StringBuffer res = new StringBuffer();
		if(tab.size()>0){
			for(int i=0;i<tab.size();i++){
				res.append(tab.get(i));
				if(i>=0 && i<tab.size()-1)
					res.append(", ");
			}
		}else{
			res = new StringBuffer(DEFAUT);
		}
		return res.toString();
	}
	
	/**
	 * Reads tableauDossier indices 0 to 8, so the array needs at least nine entries. Index 0 is
	 * prefixed as the reference, 1 and 2 share one line separated by a space, and 7 is the phone.
	 */
	public void cellDestinataire_Chantier(){
		nested = new PdfPTable(1);
		nested.setWidthPercentage(100);
		nested.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
	
		cell.add(FonctionPDF.oneCell("Chantier",Constantes.FONT_SOUS_TITRE,true,true,Constantes.BLEU));		
		cell.add(FonctionPDF.oneCell("Référence :"+tableauDossier[0], Constantes.FONT_TEXTE,false,false,null));
		cell.add(FonctionPDF.oneCell(tableauDossier[1]+" "+tableauDossier[2], Constantes.FONT_TEXTE,false,false,null));
		cell.add(FonctionPDF.oneCell(tableauDossier[3], Constantes.FONT_TEXTE,false,false,null));
		// An entry equal to the literal "defaut" counts as absent: at index 4 the line is dropped,
		// and at index 8 the mail line shows a placeholder instead.
		if(!tableauDossier[4].equals("defaut"))
			cell.add(FonctionPDF.oneCell(tableauDossier[4], Constantes.FONT_TEXTE,false,false,null));
		cell.add(FonctionPDF.oneCell(tableauDossier[5], Constantes.FONT_TEXTE,false,false,null));
		cell.add(FonctionPDF.oneCell(tableauDossier[6], Constantes.FONT_TEXTE,false,false,null));
		cell.add(FonctionPDF.oneCell("Tél : "+tableauDossier[7], Constantes.FONT_TEXTE,false,false,null));
		if(!tableauDossier[8].equals("defaut"))
			cell.add(FonctionPDF.oneCell("Mail : "+tableauDossier[8], Constantes.FONT_TEXTE,false,false,null));
		else
			cell.add(FonctionPDF.oneCell("Mail : non renseigné" , Constantes.FONT_TEXTE,false,false,null));
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,false,false,null));
		// The default is used only when the preference key is missing, so a stored empty string
		// prints an empty name.
		cell.add(FonctionPDF.oneCell("Conducteur : "+prefs.getString("utilisateur_nom", "non renseigné") , Constantes.FONT_TEXTE,false,false,null));
		cell.add(FonctionPDF.oneCell("Tél : "+prefs.getString("utilisateur_tel", "non renseigné") , Constantes.FONT_TEXTE,false,false,null));	
		
		nested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell,BaseColor.BLACK));
	}
	
	/**
	 * The date is formatted as dd/MM/yyyy at the moment this method runs, with two-digit day and
	 * month.
	 */
	public void cell_expediteur(){
		SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date lDate = new Date();
		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
		ArrayList<PdfPCell> cell_expediteur = new ArrayList<PdfPCell>();
		cell_expediteur.add(FonctionPDF.oneCell("Créateur",Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_nom", "Non renseigné"), Constantes.FONT_TEXTE,false,false,null));
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_adresse","Non renseigné"), Constantes.FONT_TEXTE,false,false,null));
		// Postal code and city are each trimmed and then joined with one space, so stray
		// whitespace in the stored values does not widen the gap.
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_cp","Non renseigné").toString().trim()+" "+prefs.getString("cmi_ville","Non renseigné").toString().trim(),Constantes.FONT_TEXTE,false,false,null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,false,false,null));
		cell_expediteur.add(FonctionPDF.oneCell("Le : "+lDateFormat.format(lDate),Constantes.FONT_TEXTE,false,false,null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,false,false,null));
		cell_expediteur.add(FonctionPDF.oneCell("Conducteur : M. "+prefs.getString("utilisateur_nom","Non renseigné"), Constantes.FONT_TEXTE,false,false,null));
		cell_expediteur.add(FonctionPDF.oneCell("Tél : "+prefs.getString("utilisateur_tel","Non renseigné"), Constantes.FONT_TEXTE,false,false,null));
		cell_expediteur.add(FonctionPDF.oneCell("Mail : "+prefs.getString("utilisateur_mail","Non renseigné").toString().trim(), Constantes.FONT_TEXTE,false,false,null));
		// The two blank trailing cells pad the left block so its height comes closer to the longer
		// site block beside it.
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,false,false,null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,false,false,null));
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell_expediteur,BaseColor.BLACK));
	}
}
