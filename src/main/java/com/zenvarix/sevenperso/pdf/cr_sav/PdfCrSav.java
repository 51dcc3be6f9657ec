/*
 * Builds a one-shot PDF report for an after-sales case: the constructor collects the inputs, opens
 * the document, writes every section through page() and always closes it. Each section builder
 * fills the shared field table or mNested with a fresh bordered block, and page() adds that field
 * to the document right after the builder returns, so builder and add must stay paired in that
 * order. Sender data comes from shared preferences and site data from the case folder's XML file.
 * Photos of the case and of each corrective action follow as annex pages, one image per page.
 */
package com.zenvarix.sevenperso.pdf.cr_sav;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.cr.cr_sav.CrSavActivity;
import com.zenvarix.sevenperso.objet_metier.ActionCorrective;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PdfCrSav {

	private SharedPreferences prefs ;
	private Activity activity ;
	private SevenManagedDocument mDocument ;
	/**
	 * Recipients listed one per line in the "Destinataire(s)" block, in list order.
	 */
	private ArrayList<CrSavActivity.NomMail> mTabUniqueMail;
	private ArrayList<ActionCorrective> mListeDesActionsCorrectives ;
	private FichierXml mFichierXmlDossierXML ;
	/**
	 * Read by position: index 7 holds the description, and indexes 4 and 3 are read by
	 * pointControle(); the list must hold at least eight entries before descriptionEcart() runs.
	 */
	private ArrayList<String> mTabDataXmlFicheEcart ;
	private ArrayList<String> mListeDesCheminsImagesFE ;
	/**
	 * Scratch tables shared between methods: every section builder replaces one of them, and
	 * page() adds it immediately afterwards, so a builder's output is only valid until the next
	 * builder runs.
	 */
	private PdfPTable table, mNested;
	/**
	 * Reused for each annex image; only the most recent image and paragraph are held.
	 */
	private Image photo;
	private Paragraph paragraph;
	private String nom_dossier ;
	/**
	 * Fallback text for any missing preference in the sender block.
	 */
	private static final String DEFAUT = "Non renseigné" ;
	/**
	 * Usable page width between the margins, set in page() before signature() needs it to measure
	 * the signature table's height.
	 */
	private float mAbsoluteWidth ;
	/**
	 * True when at least one corrective action has an image; together with a non-empty case image
	 * list it decides both the "Oui" line and whether annex pages are written.
	 */
	private boolean mAPhotoAC = false ;

	/**
	 * Constructeur de Pdf d'un CR SAV
	 */
	public PdfCrSav(Activity activite_encours, String nom_fichier_a_create, String p_nom_dossier, String p_num_ecart, ArrayList<CrSavActivity.NomMail> pTabUniqueMail, ArrayList<String> tabdata_xml_fiche_ecart, ArrayList<ActionCorrective> pListeDesActionsCorrective, ArrayList<String> pListeDesCheminsImagesFE){
		this.activity = activite_encours ;
		this.nom_dossier = p_nom_dossier ;
		mTabDataXmlFicheEcart = tabdata_xml_fiche_ecart ;
		mTabUniqueMail = pTabUniqueMail ;
		mListeDesActionsCorrectives = pListeDesActionsCorrective ;
		mListeDesCheminsImagesFE = pListeDesCheminsImagesFE ;
		// Stops at the first action with an image; with an empty action list the flag stays false.
		for (ActionCorrective lAC : mListeDesActionsCorrectives) {
			if (lAC.mListeDesCheminsImages.size() > 0) {
				mAPhotoAC = true ;
				break;
			}
		}
		// Must be loaded before page() runs, since cell_expediteur() reads the sender and user
		// details from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity) ;
		// The document is written and closed here. Any exception is printed and thrown on as an
		// IllegalStateException, so the caller learns that the file is partly written or empty.
		try {
			mDocument = new SevenManagedDocument(nom_fichier_a_create, PageSize.A4 );
			// The site XML lives in the client folder named after the case folder, with the file
			// prefix plus the folder name, and is read by cellDestinataire_Chantier().
			mFichierXmlDossierXML = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + nom_dossier + ".xml") ;

			// Writes the whole report; any failure leaves the document partly filled and reaches
			// the catch below.
			page(p_num_ecart);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		finally {
			// The document is closed on success and on failure alike; a failure while closing is
			// also rethrown as IllegalStateException, and when thrown from here it replaces the
			// exception from the catch block.
			if (mDocument != null) {
				try {
					mDocument.close() ;
				}
				catch (Exception e) {
					e.printStackTrace();
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * Sections are written top to bottom in a fixed order: title, logo, a two-column header
	 * (sender left, recipients and site right), description, annex flag, corrective actions,
	 * signatures, then the annex photo pages. Each builder call must precede its add because the
	 * builders only fill the shared table or mNested fields.
	 */
	public void page(String p_num_ecart) throws DocumentException {
		// Titre
		Constantes.titre("CR SAV "+p_num_ecart,mDocument,activity) ;

		// Insertion du Logo
		FonctionPDF.insertLogo(activity,mDocument);

		// Table global
		PdfPTable table_global = new PdfPTable(2); table_global.setWidthPercentage(100);table_global.getDefaultCell().setBorder(0);

		// cellule expediteur, destinataire et chantier
		cell_expediteur();
		// Both builders must run before the two cells are added; cellDestinataire_Chantier() sets
		// mNested, which becomes the right-hand column.
		cellDestinataire_Chantier();
		table_global.addCell(table);

        // Enregistre la largeur absolue
        mAbsoluteWidth = mDocument.getPageSize().getWidth() - mDocument.leftMargin() - mDocument.rightMargin() ;

		// The width must be stored before signature() runs, because that method sets it as the
		// table's total width to compute its height.
		table_global.addCell(mNested);
		mDocument.add(table_global);

		// A la ligne
		FonctionPDF.addEmptyLine(mDocument, 1) ;

		// Description
		descriptionEcart() ;
		mDocument.add(table) ;

		// A la ligne
		FonctionPDF.addEmptyLine(mDocument, 1) ;

		// Photo ou pas photo
		annexePhoto();
		mDocument.add(table) ;

		// A la ligne
		FonctionPDF.addEmptyLine(mDocument, 1) ;

		// Action Corrective
		actionCorrective();
		mDocument.add(table) ;

		// A la ligne
		FonctionPDF.addEmptyLine(mDocument, 1) ;

		// Signature
		signature();
		// signature() may already have started a new page if the two signature blocks would not
		// fit in the space left.
		mDocument.add(mNested);

		// A la ligne
		FonctionPDF.addEmptyLine(mDocument, 1) ;

		// Same test as in annexePhoto(), so the "Oui, Photo(s) en Annexe" line matches whether
		// annex pages actually follow.
		if (mListeDesCheminsImagesFE.size() > 0 || mAPhotoAC) {

			int i = 1;
			// Case images come first, numbered from 1 across the whole list.
			for (String lCheminImageFE : mListeDesCheminsImagesFE) {
				mDocument.newPage();

				Constantes.titre("Annexe Photo : CR SAV, Photo " + i, mDocument, activity);

				try {
					photo = Image.getInstance(lCheminImageFE);
					// Image fits within page width minus 20 and a little under half the page
					// height; on A4 (595 x 842 points) that gives 575 by about 842 / 2.2 - 20 =
					// 362.7 points, with the aspect ratio kept.
					photo.scaleToFit(mDocument.getPageSize().getWidth() -20, (float) (mDocument.getPageSize().getHeight() / 2.2 - 20));
					photo.setAlignment(Element.ALIGN_MIDDLE);
					paragraph = new Paragraph();
					paragraph.add(photo);
					paragraph.setAlignment(Element.ALIGN_MIDDLE);
					mDocument.add(paragraph);
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}

				i++ ;
			}

			// Corrective action images follow the case images, each titled with the action text.
			for (ActionCorrective lAC : mListeDesActionsCorrectives) {
				// Numbering restarts at 1 for every action, so photos are numbered within their
				// own action.
				int j = 1;
				for (String lCheminImage : lAC.mListeDesCheminsImages) {

					mDocument.newPage();

					String lAction = lAC.mAction ;
					Constantes.titre("Action corrective : " + lAction + ", Photo " + j, mDocument, activity);

					try {
						photo = Image.getInstance(lCheminImage);
						photo.scaleToFit(mDocument.getPageSize().getWidth() - 20, (float) (mDocument.getPageSize().getHeight() / 2.2 - 20));
						photo.setAlignment(Element.ALIGN_MIDDLE);
						paragraph = new Paragraph();
						paragraph.add(photo);
						paragraph.setAlignment(Element.ALIGN_MIDDLE);
						mDocument.add(paragraph);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					j++;
				}
			}
		}
	}

	/**
	 * Lists every corrective action as who, due date, description and done state, separated by a
	 * blank line, then adds a closing sentence asking for the signed report back.
	 */
	public void actionCorrective()
	{
		table = new PdfPTable(1); table.setWidthPercentage(100);table.getDefaultCell().setBorder(0);

		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>() ;

		cell.add(FonctionPDF.oneCell("Actions de reprises", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;

		for (ActionCorrective lAC : mListeDesActionsCorrectives) {
			cell.add(FonctionPDF.oneCell("Par : " + lAC.mQui, Constantes.FONT_TEXTE, false,false, null)) ;
			cell.add(FonctionPDF.oneCell("Pour le : " + lAC.mPourLe, Constantes.FONT_TEXTE, false,false, null)) ;
			cell.add(FonctionPDF.oneCell("Description : " + lAC.mAction, Constantes.FONT_TEXTE, false,false, null)) ;
			// Completed actions get an extra line with their completion date and time; others show
			// only "Non".
			if (lAC.mRealisee) {
				cell.add(FonctionPDF.oneCell("Effectuée : Oui", Constantes.FONT_TEXTE, false,false, null)) ;
				cell.add(FonctionPDF.oneCell("Date et heure : " + lAC.mDateHeureRealisee, Constantes.FONT_TEXTE, false,false, null)) ;
			}
			else {
				cell.add(FonctionPDF.oneCell("Effectuée : Non", Constantes.FONT_TEXTE, false,false, null)) ;
			}
			cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;
		}

		cell.add(FonctionPDF.oneCell("Ce Compte Rendu, signé par le Maitre d’Ouvrage et l’Entreprise Destinataire, devra nous être retourné dans les plus brefs délais.", Constantes.FONT_TEXTE, false,false, null)) ;

		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;

		// The collected cells are passed to FonctionPDF.tableWithMultipleCell with one column,
		// width 100 and a black colour, and the result becomes the single cell of table.
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK)) ;
	}

	/**
	 * Writes only a yes/no statement about annex photos; the images themselves are added at the
	 * end of page().
	 */
	public void annexePhoto()
	{
		table = new PdfPTable(1); table.setWidthPercentage(100);table.getDefaultCell().setBorder(0);

		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>() ;

		cell.add(FonctionPDF.oneCell("Photo(s) en Annexe", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;
		if (mListeDesCheminsImagesFE.size() > 0 || mAPhotoAC) {
			cell.add(FonctionPDF.oneCell("Oui, Photo(s) en Annexe", Constantes.FONT_TEXTE, false,false, null)) ;
		}
        else {
			cell.add(FonctionPDF.oneCell("Non, Pas de Photo(s) en Annexe", Constantes.FONT_TEXTE, false,false, null)) ;
		}
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;

		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK)) ;
	}

	/**
	 * Shows the entry at index 4 followed by " - ", then the entry at index 3 only when the
	 * Constantes flag is set; otherwise the line ends with the dash.
	 */
	public void pointControle()
	{
		table = new PdfPTable(1); table.setWidthPercentage(100);table.getDefaultCell().setBorder(0);

		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>() ;

		cell.add(FonctionPDF.oneCell("Point de Contrôle NON CONFORME", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;

		if (Constantes.CLAUDE_RIZZON_GESTION_DELAI_BOOL) {
			cell.add(FonctionPDF.oneCell(mTabDataXmlFicheEcart.get(4) + " - " + mTabDataXmlFicheEcart.get(3), Constantes.FONT_TEXTE, false,false, null)) ;
		}
		else {
			cell.add(FonctionPDF.oneCell(mTabDataXmlFicheEcart.get(4) + " - " , Constantes.FONT_TEXTE, false,false, null)) ;
		}
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;

		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK)) ;
	}

	public void descriptionEcart()
	{
		table = new PdfPTable(1); table.setWidthPercentage(100);table.getDefaultCell().setBorder(0);

		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>() ;

		cell.add(FonctionPDF.oneCell("Description du SAV", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;

		// "defaut" is the marker for an empty description, replaced by "Non Renseigné."; a missing
		// entry at index 7 throws instead.
		if (!mTabDataXmlFicheEcart.get(7).equals("defaut")){
			cell.add(FonctionPDF.oneCell(mTabDataXmlFicheEcart.get(7), Constantes.FONT_TEXTE, false,false, null)) ;
		}
		else {
			cell.add(FonctionPDF.oneCell("Non Renseigné.", Constantes.FONT_TEXTE, false,false, null)) ;
		}
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;

		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK)) ;
	}

	/**
	 * Builds the right-hand header column: a recipients block then a site block, both stacked in
	 * the one-column mNested table.
	 */
	public void cellDestinataire_Chantier()
	{
		mNested = new PdfPTable(1) ; mNested.setWidthPercentage(100);mNested.getDefaultCell().setBorder(0);

		/**********************************************************
		 * Destinataire
		 **********************************************************/
		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>() ;

		cell.add(FonctionPDF.oneCell("Destinataire(s)", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;

		for(int i=0; i < mTabUniqueMail.size(); i++){
			cell.add(FonctionPDF.oneCell("M. "+ mTabUniqueMail.get(i).mNom+ " : " + mTabUniqueMail.get(i).mMail, Constantes.FONT_TEXTE, false,false, null)) ;
		}
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;
		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));

		/**********************************************************
		 * Récupération des info chantier
		 **********************************************************/
		ArrayList<PdfPCell> cell1 = new ArrayList<PdfPCell>() ;

		cell1.add(FonctionPDF.oneCell("Chantier", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;
		// The client surname is upper-cased and followed by the first name, for example "DUPONT
		// Marie".
		cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_nom","dossier").toUpperCase() + " " +mFichierXmlDossierXML.litFichier("client_prenom","dossier"), Constantes.FONT_TEXTE, false,false, null)) ;
		cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_adr1","dossier"), Constantes.FONT_TEXTE, false,false, null)) ;
		// The second address line is left out when it holds the "defaut" marker, rather than
		// printing that marker.
		if (!mFichierXmlDossierXML.litFichier("client_adr2","dossier").equals("defaut")) {
			cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_adr2", "dossier"), Constantes.FONT_TEXTE, false, false, null));
		}
        cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_cp","dossier") + " " + mFichierXmlDossierXML.litFichier("client_ville","dossier"), Constantes.FONT_TEXTE, false,false, null)) ;
		cell1.add(FonctionPDF.oneCell("Tél : " + mFichierXmlDossierXML.litFichier("client_tel","dossier"), Constantes.FONT_TEXTE, false,false, null)) ;
		cell1.add(FonctionPDF.oneCell("Mail : " + mFichierXmlDossierXML.litFichier("client_mail","dossier"), Constantes.FONT_TEXTE, false,false, null)) ;

		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell1, BaseColor.BLACK)) ;
	}

	/**
	 * Builds the left-hand header column from preferences, with DEFAUT for any missing key, plus
	 * today's date as dd/MM/yyyy.
	 */
	public void cell_expediteur()
	{
		table = new PdfPTable(1) ; table.setWidthPercentage(100);table.getDefaultCell().setBorder(0);

		/**********************************************************
		 * Information de l'expéditeur et du conducteur
		 **********************************************************/
		SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date lDate = new Date();

		ArrayList<PdfPCell> cell_expediteur = new ArrayList<PdfPCell>() ;

		cell_expediteur.add(FonctionPDF.oneCell("Expéditeur", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_nom", DEFAUT), Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_adresse", DEFAUT), Constantes.FONT_TEXTE, false,false, null)) ;
		// Postcode and town are trimmed separately and joined with one space.
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_cp", DEFAUT).toString().trim() + " " + prefs.getString("cmi_ville", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell("Le : " +  lDateFormat.format(lDate), Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell("Conducteur : M. "+ prefs.getString("utilisateur_nom", DEFAUT), Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell("Tél : "+ prefs.getString("utilisateur_tel", DEFAUT), Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell("Mail : "+ prefs.getString("utilisateur_mail", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false,false, null)) ;

		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell_expediteur, BaseColor.BLACK)) ;
	}

	public void signature()
	{
		// Two columns so both signature blocks sit side by side; the spacing keeps them off the
		// surrounding content.
		mNested = new PdfPTable(2) ; mNested.setSpacingAfter(5f); mNested.setSpacingBefore(5f); mNested.setWidthPercentage(100);mNested.getDefaultCell().setBorder(0);

		ArrayList<PdfPCell> lListeDeCellules = new ArrayList<PdfPCell>() ;

		lListeDeCellules.add(FonctionPDF.oneCell("Signature Entreprise Destinataire", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;

		// No bitmap is supplied here, so each block gets the blank "Date" area for a handwritten
		// signature.
		ajouteCelluleSignature(null, lListeDeCellules) ;

		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lListeDeCellules, BaseColor.BLACK)) ;

		lListeDeCellules = new ArrayList<PdfPCell>() ;

		lListeDeCellules.add(FonctionPDF.oneCell("Signature Maître d'ouvrage", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU)) ;

		ajouteCelluleSignature(null, lListeDeCellules) ;

		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lListeDeCellules, BaseColor.BLACK)) ;

		// Space left on the current page is the current vertical position minus the bottom margin;
		// for example a position of 300 with a margin of 36 leaves 264 points.
		float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin() ;

		// A table sized by percentage has no height until it has a total width, so the stored page
		// width is set first to let getTotalHeight() lay out its rows.
		mNested.setTotalWidth(mAbsoluteWidth) ;
		float lAMettre = mNested.getTotalHeight() ;

		// If the table is taller than the space left, say 280 against 264, a new page is started
		// so the signature blocks are not split; page() adds the table afterwards.
		if (lReste < lAMettre) {
			// Nouvelle page
			mDocument.newPage() ;
		}
	}

	/**
	 * Adds one cell to the list: the signature bitmap as a JPEG image scaled to fit 121 x 50
	 * points when one is given, otherwise a "Date" line followed by empty lines that reserve room
	 * to sign.
	 */
	private void ajouteCelluleSignature(Bitmap pBitmapSignature, ArrayList<PdfPCell> pListeDeCellules) {
		if (pBitmapSignature != null) {
			try {
				/***********************************************************************************************
				 * Image de la signature
				 ***********************************************************************************************/
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Quality 100 is the highest JPEG setting; the bytes are then read back by iText
				// as an image.
				pBitmapSignature.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				Image img_dest = Image.getInstance(stream.toByteArray());
				stream.close();
				img_dest.scaleToFit(121, 50);
				PdfPCell lCellDest = new PdfPCell(img_dest);

				lCellDest.setPadding(4);
				lCellDest.setHorizontalAlignment(Element.ALIGN_CENTER);
				lCellDest.setBorder(0);

				pListeDeCellules.add(lCellDest);

			} catch (BadElementException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			// The run of newlines makes the cell tall enough to sign by hand.
			pListeDeCellules.add(FonctionPDF.oneCell("Date : \n\n\n\n\n\n\n\n\n\n\n", Constantes.FONT_TEXTE, false,false, null)) ;
		}
	}
}
