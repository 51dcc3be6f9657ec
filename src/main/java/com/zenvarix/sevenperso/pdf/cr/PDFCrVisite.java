/*
 * Builds a site-visit report PDF ("CR Visite") for a client folder and writes it to a path made
 * from that folder, the report id and the progress text. The constructor opens a
 * SevenManagedDocument and calls page(), which fills it block by block. Each block builder puts
 * its table in the shared fields table or mNested, and page() adds it to the document before the
 * next builder replaces it. After the document is closed, ajouteNumeroDePage() reopens the file,
 * stamps "i sur N" on every page and swaps the stamped copy in for the original.
 */
package com.zenvarix.sevenperso.pdf.cr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.objet_metier.ContactMailBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PDFCrVisite {

	/**
	 * Fallback text for any sender preference key that has never been saved.
	 */
	private static final String DEFAUT = "Non renseigné";	
	/**
	 * Extra recipients listed in the Destinataire(s) block; it is iterated without a null check,
	 * so callers must pass a list, even an empty one.
	 */
	private ArrayList<ContactMailBO> mail_autre;
	private SevenManagedDocument mDocument;
	/**
	 * Holds whichever block was built last, either the recipient/site column or the two-signature
	 * row; page() must add it before the next builder replaces it.
	 */
	private PdfPTable mNested;
	private PdfPTable table;
	private Image img_photo;
	private Paragraph paragraph;
	private String avancement,notes,mIDCR;
	private ArrayList<String> tab_path_photos;
	private boolean mail_client,mail1_client,photo;
	private Activity activity;
	private SharedPreferences prefs;
	private DossierBO mDossier;
	private Bitmap mBitmapSignatureDest,mBitmapSignatureConducteur;
	/**
	 * Width of the laid-out progress table, copied in page() so signature() can size its row to
	 * the same width before measuring its height.
	 */
	private float mAbsoluteWidth;

	public PDFCrVisite(Activity activity, String nom_dossier, String pIDCR,
			String pAvancement, String notes, boolean photo,
			ArrayList<String> tab_path_photos, Bitmap pBitmapSignatureDest, Bitmap pBitmapSignatureConducteur,
			boolean mail_client, boolean mail1_client, ArrayList<ContactMailBO> arrayList) {

		this.activity = activity;

		this.nom_dossier = nom_dossier;
		mIDCR = pIDCR;
		this.avancement = pAvancement;
		this.notes = notes;
		this.photo = photo;
		
		this.tab_path_photos = tab_path_photos;
		this.mBitmapSignatureDest = pBitmapSignatureDest;
		this.mBitmapSignatureConducteur = pBitmapSignatureConducteur;
		this.mail_client = mail_client;
		this.mail1_client = mail1_client;
		this.mail_autre = arrayList;
		this.prefs =  PreferenceManager.getDefaultSharedPreferences(this.activity);
		
			// Any exception in building, closing or numbering is printed here and the constructor
			// still returns normally, so callers cannot tell from the constructor whether the file
			// exists.
			try {
				this.mCheminComplet = Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE + mIDCR + "/" +
					"CR Visite - " + Constantes.normalisePourNomDeFichierOuRepertoire(avancement) + " - "+ mIDCR + ".pdf";
				this.mDocument = new SevenManagedDocument(mCheminComplet,PageSize.A4);
				
				mDossier = new DossierBO(nom_dossier);
				try {
					page(pIDCR);
				} finally {
					this.mDocument.close();
				}
				ajouteNumeroDePage(mCheminComplet);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		
		
	}

	/**
	 * Fills the open document from top to bottom, and the call order matters because builders
	 * share table and mNested. A photo list that is empty or null is read with size(), so it must
	 * be non-null.
	 */
	public void page(String pIDCR) throws DocumentException{
		
		Constantes.titre("Compte Rendu de Visite " + pIDCR, mDocument,activity);
		
		FonctionPDF.insertLogo(activity, mDocument);
		
		PdfPTable table_global = new PdfPTable(2);
		table_global.setWidthPercentage(100);
		table_global.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		// Both calls must run before the two adds below: cell_expediteur() sets table and
		// cellDestinataire_Chantier() sets mNested, forming the left and right halves of the
		// two-column header.
		cell_expediteur();
		
		cellDestinataire_Chantier();
		
		table_global.addCell(table);
		table_global.addCell(mNested);
		
		mDocument.add(table_global);
		FonctionPDF.addEmptyLine(mDocument, 1);
		
		// table now holds the progress block, replacing the sender block, which was already added
		// inside table_global.
		avancement();
		mDocument.add(table);
		// pour les signatures
		mAbsoluteWidth = table.getTotalWidth();
	    // Ajout d'une ligne vide
		FonctionPDF.addEmptyLine(mDocument, 1);
	    
		remarques();
		mDocument.add(table);
		FonctionPDF.addEmptyLine(mDocument, 1);
		
		annexePhoto();
		mDocument.add(table);
		FonctionPDF.addEmptyLine(mDocument, 1);

		// signature() may insert a page break itself, so it must run after the remarks and photo
		// blocks are added and before its row is added.
		signature();
		mDocument.add(mNested);
		FonctionPDF.addEmptyLine(mDocument, 1);
		
		// Photos go on a separate annex page after the main report, and only when at least one
		// path was given.
		if(tab_path_photos.size()>0)
		{
			mDocument.newPage();
			Constantes.titre("Compte Rendu de Visite : Annexe Photo", mDocument,activity);
			
			for(int i=0;i<tab_path_photos.size();i++){
				try {
					img_photo = Image.getInstance(tab_path_photos.get(i));
					
					// Fits each photo in the page width minus 20 and a bit under half the page
					// height; on A4 (595 x 842 pt) that box is 575 x about 362.7, so two photos
					// usually fit on one page.
					img_photo.scaleToFit(mDocument.getPageSize().getWidth()-20, (float)((mDocument.getPageSize().getHeight()/2.2) - 20));
					img_photo.setAlignment(Image.ALIGN_MIDDLE);
					
					paragraph = new Paragraph();
					paragraph.add(img_photo);
					paragraph.setAlignment(Paragraph.ALIGN_MIDDLE );
					
					mDocument.add(paragraph);
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			}
		
		}
		
	}
	
	/**
	 * Replaces table with a one-column table holding a bordered block: a blue header, the progress
	 * text and a blank spacer line.
	 */
	public void avancement(){
		
		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
		
		cell.add(FonctionPDF.oneCell("Avancement du Chantier", Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));
		cell.add(FonctionPDF.oneCell(avancement, Constantes.FONT_TEXTE, false, false, null));
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
		
	}
	
	/**
	 * Builds a two-column row of bordered signature boxes, destination on the left and site
	 * manager on the right. It starts a new page first if the row would not fit above the bottom
	 * margin.
	 */
	public void signature(){

		mNested = new PdfPTable(2);
		mNested.setSpacingAfter(5);
		mNested.setSpacingBefore(5);
		mNested.setWidthPercentage(100);
		mNested.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		ArrayList<PdfPCell> lListeDeCellules;

		// Signature destinataire
		lListeDeCellules = new ArrayList<PdfPCell>();
		lListeDeCellules.add(FonctionPDF.oneCell("Signature Destinataire", Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));

		ajouteCelluleSignature(mBitmapSignatureDest, lListeDeCellules);

		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lListeDeCellules, BaseColor.BLACK));

		// Signature conducteur
		lListeDeCellules = new ArrayList<PdfPCell>();
		lListeDeCellules.add(FonctionPDF.oneCell("Signature Conducteur de Travaux", Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));

		ajouteCelluleSignature(mBitmapSignatureConducteur, lListeDeCellules);

		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lListeDeCellules, BaseColor.BLACK));

		// Saut de page si les signatures ne tiennent pas dans la place restante
		float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin();
		// A PdfPTable only reports a height once it has a fixed width, so the width measured in
		// page() is applied before getTotalHeight().
		mNested.setTotalWidth(mAbsoluteWidth);
		float lAMettre = mNested.getTotalHeight();

		Log.d("PDFCrVisite", "::signature, mAbsoluteWidth = " + mAbsoluteWidth);
		Log.d("PDFCrVisite", "::signature, lReste = " + lReste);
		Log.d("PDFCrVisite", "::signature, lAMettre = " + lAMettre);

		// Example: with 80 pt left and a 95 pt row, 80 < 95 starts a new page, so the two
		// signatures stay together on the next page.
		if (lReste < lAMettre) {
			mDocument.newPage();
		}
	}

	/**
	 * Appends one cell for a signature: the bitmap as an image when it is present, otherwise a
	 * blank line so the box keeps its header and spacing.
	 */
	private void ajouteCelluleSignature(Bitmap pBitmapSignature, ArrayList<PdfPCell> pListeDeCellules){

		if (pBitmapSignature != null) {
		
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
				// The Android Bitmap is turned into JPEG bytes at quality 100 because iText's
				// Image reads encoded image data, not a Bitmap object.
				pBitmapSignature.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, stream);
				Image img_dest = Image.getInstance(stream.toByteArray());
				stream.close();
				
				// Keeps the aspect ratio inside a 121 x 50 box. A 600 x 200 signature scales by
				// min(121/600, 50/200) ≈ 0.2017, giving about 121 x 40.
				img_dest.scaleToFit(121, 50);
				
				PdfPCell lCellDest = new PdfPCell(img_dest);
				lCellDest.setPadding(4);
				lCellDest.setHorizontalAlignment(Element.ALIGN_CENTER);
				lCellDest.setBorder(Rectangle.NO_BORDER);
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
			pListeDeCellules.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		}
		
	}
	
	/**
	 * Same three-row bordered layout as avancement(), with the free-text remarks in place of the
	 * progress text.
	 */
	public void remarques(){
		
		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
		
		cell.add(FonctionPDF.oneCell("Remarque", Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));
		cell.add(FonctionPDF.oneCell(notes, Constantes.FONT_TEXTE, false, false, null));
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
		
	}
	
	public void annexePhoto(){
		
		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
		
		cell.add(FonctionPDF.oneCell("Photo(s) en Annexe", Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));
		
		// Shows "Oui" or "Non" depending only on whether photo paths were passed; the photo flag
		// given to the constructor plays no part.
		if(tab_path_photos.size()>0)
			cell.add(FonctionPDF.oneCell("Oui", Constantes.FONT_TEXTE, false, false, null));
		else
			cell.add(FonctionPDF.oneCell("Non", Constantes.FONT_TEXTE, false, false, null));
		
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
		
	}
	
	/**
	 * Replaces mNested with a one-column table stacking two bordered blocks, recipients and then
	 * the site address, both taken from the DossierBO loaded in the constructor.
	 */
	public void cellDestinataire_Chantier(){
		
		mNested = new PdfPTable(1);
		mNested.setWidthPercentage(100);
		mNested.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		

		/************************************************
		 ************************************************
		 * 					DESTINATAIRE                *
		 ************************************************
		 ************************************************
		 */
		/* PARTIE DESTINATAIRE */
		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
		
		cell.add(FonctionPDF.oneCell("Destinataire(s)", Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));
		
		// Each client address is listed only when its flag was set, so with both flags false and
		// an empty extra list the block holds only its header and a spacer.
		if(mail_client == true)
			cell.add(FonctionPDF.oneCell("- " + mDossier.mPrenom + " " + mDossier.mNomClient + " : " + mDossier.mMail, Constantes.FONT_TEXTE, false, false, null));
		if(mail1_client == true)
			cell.add(FonctionPDF.oneCell("- " + mDossier.mPrenom + " " + mDossier.mNomClient + " : " + mDossier.mMail1, Constantes.FONT_TEXTE, false, false, null));
		
		for(int i = 0; i<mail_autre.size();i++)
			cell.add(FonctionPDF.oneCell("- " + mail_autre.get(i).mContact + " : " + mail_autre.get(i).mMail, Constantes.FONT_TEXTE, false, false, null));
		
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		
		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
		
		/**********************************
		 **********************************
		 * 				Chantier          *
		 **********************************
		 **********************************/
		 ArrayList<PdfPCell> cell1 = new ArrayList<PdfPCell>();
		 
		 cell1.add(FonctionPDF.oneCell("Chantier", Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));
		 cell1.add(FonctionPDF.oneCell(mDossier.mNomClient.toUpperCase() + " " + mDossier.mPrenom, Constantes.FONT_TEXTE, false, false, null));
		 cell1.add(FonctionPDF.oneCell(mDossier.mAdresse1, Constantes.FONT_TEXTE, false, false, null));
		 cell1.add(FonctionPDF.oneCell(mDossier.mAdresse2, Constantes.FONT_TEXTE, false, false, null));
		 cell1.add(FonctionPDF.oneCell(mDossier.mCodePostal + " " + mDossier.mVille, Constantes.FONT_TEXTE, false, false, null));
		 
		 
		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell1, BaseColor.BLACK));

	}
	
	/**
	 * Replaces table with the sender block: company name and address, today's date, then the site
	 * manager's name, phone and email, all read from default shared preferences.
	 */
	public void cell_expediteur(){
		
		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date lDate = new Date();

		/**********************************
		 **********************************
		 * 				EXPEDITEUR        *
		 **********************************
		 **********************************
		 */
		ArrayList<PdfPCell> cell_expediteur = new ArrayList<PdfPCell>();

		cell_expediteur.add(FonctionPDF.oneCell("Expéditeur", Constantes.FONT_SOUS_TITRE, true, true,Constantes.BLEU));
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_nom", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_adresse", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
		// Postcode and town are trimmed and joined with one space; if both keys are missing the
		// line shows DEFAUT twice.
		cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_cp", DEFAUT).toString().trim() + " " + prefs.getString("cmi_ville", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Le : " + lDateFormat.format(lDate), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Conducteur : M. " + prefs.getString("utilisateur_nom", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Tél : " + prefs.getString("utilisateur_tel", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Mail : " + prefs.getString("utilisateur_mail", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
		
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell_expediteur, BaseColor.BLACK));
		
	}


	private String nom_dossier;
	public String mCheminComplet;
/**
 * Add page numbers to any PDF document.
 *
 * @param pPathOriginal Chemin vers le fichier original, remplacé par la version numérotée
 * @throws FileNotFoundException
 * @throws DocumentException
 * @throws IOException
 */
private void ajouteNumeroDePage(String pPathOriginal)
        throws FileNotFoundException, DocumentException, IOException {
    // The stamped copy is written to a temporary file next to the original, because a PdfReader
    // cannot write back over the file it is reading.
    String lPathTmp = pPathOriginal + ".tmp";

    PdfReader lPdfReader = new PdfReader(pPathOriginal);
    FileOutputStream lSortieTmp = null;
    boolean lTermine = false;
    try {
    lSortieTmp = new FileOutputStream(lPathTmp);
    PdfStamper lPdfStamper = new PdfStamper(lPdfReader, lSortieTmp);

    int lNombreTotalDePages = lPdfReader.getNumberOfPages();
    // iText pages are numbered from 1, so the loop runs from 1 up to the page count inclusive.
    for (int i = 1; i <= lNombreTotalDePages; i++) {
        // Stamping on the under content puts the number beneath the page's existing drawing; it is
        // centred at x = 540, y = 18 pt, near the bottom right of an A4 page.
        PdfContentByte background = lPdfStamper.getUnderContent(i);
        ColumnText.showTextAligned(background, Element.ALIGN_CENTER,                             
        	new Phrase(String.format("%d sur %d",  i,  lNombreTotalDePages)),
                540, 18, 0);     
    }

    // The stamped file is complete only after the stamper closes, so lTermine is set only when
    // that succeeds.
    lPdfStamper.close();
    lTermine = true;
    } finally {
        lPdfReader.close();
        if (lSortieTmp != null) {
            lSortieTmp.close();
        }
        // If stamping failed, the partial temporary file is removed. The exception still
        // propagates, so the rename below is skipped and the unnumbered original stays.
        if (!lTermine) {
            new File(lPathTmp).delete();
        }
    }


    renameTo(lPathTmp, pPathOriginal);
}
/**
 * Replaces the target file with the source. The target is deleted first because File.renameTo may
 * fail when the destination exists; a failed rename is only logged.
 */
public void renameTo(String pSourceFilePath, String pTargetFilePath) {
	File lSourceFile = new File(pSourceFilePath);
	File lTargetFile = new File(pTargetFilePath);
	
	lTargetFile.delete();
	if (!lSourceFile.renameTo(lTargetFile)) {
		Log.d("PDFCrVisite", "::renameTo, n'a pas pu fonctionner" + pSourceFilePath + "->" + pTargetFilePath);
	}
}
}
