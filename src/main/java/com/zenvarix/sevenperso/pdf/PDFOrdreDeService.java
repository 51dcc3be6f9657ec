/*
 * Builds a one-page A4 PDF intervention order as soon as the object is constructed. The
 * constructor stores its inputs, opens the PDF and the folder's XML file, calls page(), and then
 * closes the document. page() calls one builder at a time and adds the result before the next
 * builder runs, because each builder puts its table in the shared table or nested field. The
 * sender block comes from the default shared preferences, the site block from the XML file, and
 * the recipient, requested tasks, details and date come from the constructor arguments.
 */
package com.zenvarix.sevenperso.pdf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PDFOrdreDeService {

	/**
	 * Fallback text used by cell_expediteur whenever a preference key is absent.
	 */
	private static final String DEFAUT = "Non renseigné";
	
	/**
	 * Must be assigned before page() runs, since cell_expediteur reads every sender field from it.
	 */
	private SharedPreferences prefs ;

	private SevenManagedDocument document;
	private Activity activity;
	private String nom_dossier, numero_fiche, sous_traitant, mail;
	/**
	 * Scratch fields reassigned by the builder methods; each holds only the most recently built
	 * block until page() adds it to the document.
	 */
	private PdfPTable table, nested;
	private FichierXml mFichierXmlDossierXML;
    private String details;
    private String date;
	
	/******* LES CHECKBOX CHECKED *******/
	private ArrayList<String> tab_checkBox;
	
	public PDFOrdreDeService(Activity activity, String nom_dossier, String numero_fiche, String sous_traitant, String mail, String details, String date, ArrayList<String> tab_checkBox){
		
		this.activity = activity;
		this.nom_dossier = nom_dossier;
		this.numero_fiche = numero_fiche;
        this.tab_checkBox = tab_checkBox;
		this.sous_traitant = sous_traitant;
		this.mail = mail;
		this.details = details;
		this.date = date;
		
	    // Loaded before the try block so that the preferences are ready when page() builds the
	    // sender block.
	    prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        
		try {

			// The output path is built from the folder name and the sheet number; for example,
			// nom_dossier "D12" and numero_fiche "3" give REPERTOIRE_DOSSIER_CLIENT +
			// "D12/Ordre_Intervention/Ordre_Intervention_3/D12_ordre_intervention_3.pdf".
			document = new SevenManagedDocument(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/Ordre_Intervention/Ordre_Intervention_" + numero_fiche + "/" + "" + nom_dossier + "" + "_ordre_intervention_" + numero_fiche + ".pdf", PageSize.A4);	
			// Points at the folder's own XML file, which cellDestinataire_Chantier reads for the
			// client name and address.
			mFichierXmlDossierXML = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + nom_dossier + ".xml");
			
			// On créé la page
			page();

			// The document is closed in the finally block whether or not page() succeeds. Any
			// exception, from building the page or from closing, is only printed.
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// document stays null if the SevenManagedDocument constructor threw, so there is then
			// nothing to close.
			if (document != null) {
				try {
					document.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Construction de la page PDF
	 * @throws DocumentException
	 */
	public void page() throws DocumentException{
		
		/******* TITRE *******/
		document.add( FonctionPDF.tableWithOneCell(1, 100, FonctionPDF.oneCell("Ordre d'Intervention", Constantes.FONT_TITRE, true, true, Constantes.VERT_TITRE), null));
		FonctionPDF.addEmptyLine(document, 2);
		
		/******* CELL DESTINATAIRE / CHANTIER *******/
		PdfPTable table_global = new PdfPTable(2);
		// Both columns share the full page width.
		table_global.setWidthPercentage(100);
		// Removing the default border leaves the two wrapper cells unframed; the inner blocks are
		// built with BaseColor.BLACK passed to tableWithMultipleCell.
		table_global.getDefaultCell().setBorder(0);
		// cell_expediteur fills table and cellDestinataire_Chantier fills nested, so both must run
		// before the two addCell calls. The sender then sits in the left column and the recipient
		// and site in the right.
		cell_expediteur();
		cellDestinataire_Chantier();
		table_global.addCell(table);
		table_global.addCell(nested);
		document.add(table_global);
		FonctionPDF.addEmptyLine(document, 1);
		
		/******* INTERVENTION SOUHAITE *******/
		// ETAT DES CHECKBOX
		cellIntervention();
		document.add(table);
		FonctionPDF.addEmptyLine(document, 1);

        /******* DETAIL DE L'INTERVENTION *******/
        detailIntervention();
        document.add(table);
        FonctionPDF.addEmptyLine(document, 1);

        /******* DATE DE L'INTERVENTION *******/
        dateIntervention();
        document.add(table);
        FonctionPDF.addEmptyLine(document, 1);
		
		/******* MESSAGE *******/
		Paragraph p = new Paragraph("Merci de nous faire part de toute difficulté rencontrée en cas de non respect de cet Ordre d'Intervention.");
		document.add(p);
		
	}

    /**
     * Affichage de la date d'intervention
     */
    public void dateIntervention(){

        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(0);
        ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();

        cell.add(FonctionPDF.oneCell("Date d'Intervention", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));

        // date is printed exactly as the caller passed it; string concatenation turns a null into
        // "Le : null".
        cell.add(FonctionPDF.oneCell("Le : " + date, Constantes.FONT_TEXTE, false, false, null));
        // A blank cell adds space at the bottom of the bordered block, as in the other blocks.
        cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));

        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));

    }

    /**
     * Affichage du détail de l'intervention
     */
    public void detailIntervention(){
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(0);
        ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();

        cell.add(FonctionPDF.oneCell("Détail de l'Intervention", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));

        // details goes in unchanged, with no prefix, and fills the whole cell.
        cell.add(FonctionPDF.oneCell(details, Constantes.FONT_TEXTE, false, false, null));
        cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));

        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
    }
	
	/**
	 * Affiche les interventions souhaitées par le conducteur de travaux
	 */
	public void cellIntervention(){
		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(0);
		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
		
		cell.add(FonctionPDF.oneCell("Intervention souhaitée", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
		
		// Adds one "- " line per entry, in list order; ["Plomberie", "Peinture"] gives "-
		// Plomberie" then "- Peinture". An empty list leaves only the title and the spacer, and a
		// null list throws here, which the constructor's catch then prints.
		for(int i = 0 ; i < tab_checkBox.size() ; i++){
			cell.add(FonctionPDF.oneCell("- " +  tab_checkBox.get(i)  , Constantes.FONT_TEXTE, false, false, null));
		}
		
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
		
	}
	
	/**
	 * Affiche les details du destinataire et du chantier
	 */
	public void cellDestinataire_Chantier(){
		
		// nested is a one-column table, so the recipient block and the site block are stacked in
		// the right column.
		nested = new PdfPTable(1);
		nested.setWidthPercentage(100);
		nested.getDefaultCell().setBorder(0);
		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
		
		cell.add(FonctionPDF.oneCell("Destinataire", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
		
		// A null sous_traitant or mail would print as "M. null" or "Mail : null".
		cell.add(FonctionPDF.oneCell("M. " + sous_traitant, Constantes.FONT_TEXTE, false, false, null));
		cell.add(FonctionPDF.oneCell("Mail : " + mail, Constantes.FONT_TEXTE, false, false, null));
		
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		
		nested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
		
		
		ArrayList<PdfPCell> cell1 = new ArrayList<PdfPCell>();
		
		cell1.add(FonctionPDF.oneCell("Chantier", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
		
		// The surname is uppercased and the first name is left as read; surname "abc" with first
		// name "Xy" prints "ABC Xy".
		cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_nom", "dossier").toUpperCase() + " " + mFichierXmlDossierXML.litFichier("client_prenom", "dossier"), Constantes.FONT_TEXTE, false, false, null));
		cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_adr1", "dossier"), Constantes.FONT_TEXTE, false, false, null));
		// The second address line is shown only when litFichier does not return "defaut" for it.
		// The value is then read a second time to build the cell.
		if (!mFichierXmlDossierXML.litFichier("client_adr2", "dossier").equals("defaut"))
			cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_adr2", "dossier"), Constantes.FONT_TEXTE, false, false, null));
		
		// Postcode and city share one line, joined by a single space.
		cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_cp", "dossier") + " " + mFichierXmlDossierXML.litFichier("client_ville", "dossier"), Constantes.FONT_TEXTE, false, false, null));
		
		nested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell1, BaseColor.BLACK));
		
	}
	
	/**
	 * Affichage de l'expediteur de la demande d'intervention
	 */
	public void cell_expediteur(){
	    // A new formatter is made on each call; it uses the device's default time zone and gives a
	    // two-digit day and month and a four-digit year.
	    SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	    // The sender date is the time the PDF is built, not the intervention date given to the
	    // constructor.
	    Date lDate = new Date();
		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(0);
		ArrayList<PdfPCell> cell_expediteur = new ArrayList<PdfPCell>();

		cell_expediteur.add(FonctionPDF.oneCell("Expéditeur", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));

		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_nom", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_adresse", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
		// Postcode and city are trimmed before being joined, so stray spaces in the settings do
		// not widen the line; toString() on a String returns the string itself.
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_cp", DEFAUT).toString().trim() + " " + prefs.getString("cmi_ville", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Le : " + lDateFormat.format(lDate), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Conducteur : M. " +  prefs.getString("utilisateur_nom", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Tél : " +  prefs.getString("utilisateur_tel", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Mail : " + prefs.getString("utilisateur_mail", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false, false, null));
		
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		
		// The sender block is wrapped in table, which page() then places in the left column of
		// table_global.
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell_expediteur, BaseColor.BLACK));
		
	}
}
