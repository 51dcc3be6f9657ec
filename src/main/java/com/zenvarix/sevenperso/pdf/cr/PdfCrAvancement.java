/*
 * Generates a progress report PDF for one client folder and then stamps "page sur total" numbers
 * onto it. The constructor builds the output path, opens a SevenManagedDocument, and runs page()
 * to lay out the sections in a fixed order. It then closes the document, and ajouteNumeroDePage
 * rewrites the finished file through a .tmp copy. The section builders share the table and mNested
 * fields: each builder replaces one of them, so every section must be added to the document before
 * the next builder runs. Any exception during construction is printed and swallowed.
 */
package com.zenvarix.sevenperso.pdf.cr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.objet_metier.DestinataireSaBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.StadeAvancementBO;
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

public class PdfCrAvancement {

	/**
	 * Fallback text for every preference read in cell_expediteur when a key has no stored value.
	 */
	private static final String DEFAUT = "Non renseigné";

	/** Objet d'avancement sélectionné par l'utilisateur */
	private StadeAvancementBO mStadeAvancementBO;
	private Bitmap mBitmapSignatureDest;
	private Bitmap mBitmapSignatureExp;
	private String mRemarque;
	private String mNomPrenom;
	private String mIDCR;
	private DossierBO mDossier;
	/**
	 * Full path of the generated PDF. It is set before the document is created, so it keeps its
	 * value even if the later layout or numbering fails.
	 */
	public String mCheminComplet;
	private Image img_photo;
	/**
	 * Chooses both the " - CONTESTE" file name suffix and which agreement sentence remarques()
	 * appends.
	 */
	private boolean mIsAccord;
	private String mMotifNonAccord;
	private boolean mAPhotoEnAnnexe;
	/**
	 * Width of the progress table, read after that table has been laid out. signature() gives it
	 * to mNested so that table's height can be measured before placing it.
	 */
	private float mAbsoluteWidth;
	private Paragraph paragraph;
	private String nom_dossier;
	private SevenManagedDocument mDocument;

	/**
	 * Image paths for the annex. A non-empty list adds an annex page of photos and prints "Oui" in
	 * the photo section.
	 */
	private ArrayList<String> tab_path_photos;
	private ArrayList<DestinataireSaBO> mArrayListContact;

	private Activity activity;

	/**
	 * Rebuilt by cell_expediteur, avancement, remarques and annexePhoto in turn, so it only ever
	 * holds the most recently built section.
	 */
	private PdfPTable table;
	/**
	 * First holds the owner/site column for the header, then is replaced by the two-column
	 * signature table.
	 */
	private PdfPTable mNested;

	private SharedPreferences prefs;

	public PdfCrAvancement(Activity activity, String nom_dossier, String pIDCR,
			String pNomPrenom, StadeAvancementBO pStadeAvancementBO,
			boolean pIsAccord, String pMotifNonAccord, String pRemarques,
			boolean pAPhotoEnAnnexe, ArrayList<String> tab_path_photos,
			Bitmap mBitmapSignatureDest, Bitmap mBitmapSignatureExp,
			ArrayList<DestinataireSaBO> pArrayListContact) {

		this.activity = activity;
		this.nom_dossier = nom_dossier;
		mIDCR = pIDCR;
		mNomPrenom = pNomPrenom;
		mStadeAvancementBO = pStadeAvancementBO;
		mIsAccord = pIsAccord;
		mMotifNonAccord = pMotifNonAccord;
		mRemarque = pRemarques;
		mAPhotoEnAnnexe = pAPhotoEnAnnexe;
		this.tab_path_photos = tab_path_photos;
		this.mBitmapSignatureDest = mBitmapSignatureDest;
		this.mBitmapSignatureExp = mBitmapSignatureExp;
		mArrayListContact = pArrayListContact;

		// The stage title is normalised for file system use and cut to at most 20 characters. A
		// 25-character title keeps its first 20, while an 8-character title is unchanged; Math.min
		// keeps substring in range for short titles.
		String l20Char = Constantes
				.normalisePourNomDeFichierOuRepertoire(mStadeAvancementBO
						.getmIntituleStadeAvancement());
		l20Char = l20Char.substring(0, Math.min(l20Char.length(), 20));

		// Read later by cell_expediteur, so it must be assigned before page() runs.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		try {

			// For folder "X", ID "12" and no agreement, the name ends in ".../X/<CR
			// dir>/<root>12/CR Avancement - <title> - CONTESTE - 12.pdf". With agreement, the
			// CONTESTE part is left out.
			mCheminComplet = Constantes.REPERTOIRE_DOSSIER_CLIENT
					+ nom_dossier + "/"
					+ Constantes.NOM_REPERTOIRE_CR_AVANCEMENT + "/"
					+ Constantes.RACINE_NOM_REPERTOIRE_CR_AVANCEMENT + mIDCR
					+ "/" + "CR Avancement - " + l20Char
					+ (mIsAccord ? "" : " - CONTESTE") + " - " + mIDCR + ".pdf";

			mDocument = new SevenManagedDocument(mCheminComplet, PageSize.A4);
			mDossier = new DossierBO(nom_dossier);
			// The document is closed in finally, so the file is released even when layout throws.
			// ajouteNumeroDePage needs the closed, complete file to read it back.
			try {
				page(pIDCR);
			} finally {
				mDocument.close();
			}
			ajouteNumeroDePage(mCheminComplet);

		} catch (Exception e) {
			// Every failure, including a missing folder or numbering error, ends here; the object
			// is still constructed.
			e.printStackTrace();
		}

	}

	/**
	 * Lays out, in order, the title and logo, the sender/recipient header, progress, remarks,
	 * photo flag and signatures, then an optional photo annex. Each builder call is followed at
	 * once by adding its table, because the next builder overwrites the shared field.
	 */
	public void page(String pIDCR) throws DocumentException {

		Constantes.titre("Compte Rendu d'Avancement " + pIDCR, mDocument,
				activity);
		FonctionPDF.insertLogo(activity, mDocument);

		/** table globale où s'insère les cellules */
		PdfPTable table_global = new PdfPTable(2);
		// Two columns: the sender block goes on the left and the owner/site block on the right.
		table_global.setWidthPercentage(100);
		table_global.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		/** Informations concernant l'expéditeur */
		cell_expediteur();
		/** Informations concernant le destinataire */
		cellDestinataire_Chantier();

		// table and mNested are consumed here, before avancement() and signature() replace them.
		table_global.addCell(table);
		table_global.addCell(mNested);
		mDocument.add(table_global);

		FonctionPDF.addEmptyLine(mDocument, 1);

		avancement();
		mDocument.add(table);
		// Read after the add, once the 100% width has been resolved against the page.
		mAbsoluteWidth = table.getTotalWidth();

		FonctionPDF.addEmptyLine(mDocument, 1);

		remarques();
		mDocument.add(table);

		FonctionPDF.addEmptyLine(mDocument, 1);

		annexePhoto();
		mDocument.add(table);

		FonctionPDF.addEmptyLine(mDocument, 1);

		// signature() may start a new page before mNested is added, so the signature block is not
		// split across pages.
		signature();
		mDocument.add(mNested);

		FonctionPDF.addEmptyLine(mDocument, 1);

		// The annex starts on a fresh page and is only produced when at least one photo path was
		// given.
		if (tab_path_photos.size() > 0) {

			mDocument.newPage();
			Constantes.titre(
					"Compte Rendu d'Avancement : Annexe Photo",
					mDocument, activity);

			for (int i = 0; i < tab_path_photos.size(); i++) {

				try {

					img_photo = Image.getInstance(tab_path_photos.get(i));
					// Each photo fits within the page width minus 20 and height/2.2 minus 20. On
					// A4 (595 × 842 points) that is 575 × about 362.7, so about two photos share a
					// page.
					img_photo.scaleToFit(mDocument.getPageSize().getWidth()
							- 20,
							(float) (mDocument.getPageSize().getHeight() / 2.2 - 20));

					img_photo.setAlignment(Image.ALIGN_MIDDLE);

					paragraph = new Paragraph();
					paragraph.add(img_photo);
					paragraph.setAlignment(Element.ALIGN_MIDDLE);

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
	 * A one-column section holding a blue subtitle, the stage title and a blank spacer cell,
	 * wrapped by tableWithMultipleCell with BaseColor.BLACK.
	 */
	public void avancement() {

		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();

		cell.add(FonctionPDF.oneCell("Avancement du Chantier",	Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
		cell.add(FonctionPDF.oneCell(mStadeAvancementBO.getmIntituleStadeAvancement(), Constantes.FONT_TEXTE, false, false, null));
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));

		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
	}

	/**
	 * Builds recipient and sender signature columns side by side, then measures the block against
	 * the space left on the current page. That check must run before page() adds mNested.
	 */
	public void signature() {

		mNested = new PdfPTable(2);
		mNested.setSpacingAfter(5.0f);
		mNested.setSpacingBefore(5.0f);
		mNested.setWidthPercentage(100);
		mNested.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		// DESTINATAIRE
		ArrayList<PdfPCell> lListeDeCellules = new ArrayList<>();

		lListeDeCellules.add(FonctionPDF.oneCell("Signature Destinataire",
				Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
		ajouteCelluleSignature(mBitmapSignatureDest, lListeDeCellules);

		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100,
				lListeDeCellules, BaseColor.BLACK));

		// EXPEDITEUR
		ArrayList<PdfPCell> lListeDeCellules1 = new ArrayList<>();

		lListeDeCellules1.add(FonctionPDF.oneCell("Signature Expéditeur",
				Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
		ajouteCelluleSignature(mBitmapSignatureExp, lListeDeCellules1);

		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100,
				lListeDeCellules1, BaseColor.BLACK));

		// Utilisé pour faire un saut de page si l'espace restant n'est pas
		// suffisant.
		float lReste = mDocument.getWriter().getVerticalPosition(true)
				- mDocument.bottomMargin();

		// A fixed total width is needed for getTotalHeight to lay out the rows before the table is
		// added.
		mNested.setTotalWidth(mAbsoluteWidth);

		float lAMettre = mNested.getTotalHeight();
		Log.d("PdfCrAvancement", "::signature, mAbsoluteWidth = "
				+ mAbsoluteWidth);
		Log.d("PdfCrAvancement", "::signature, lReste = " + lReste);
		Log.d("PdfCrAvancement", "::signature, lAMettre = " + lAMettre);

		// If 120 points remain and the block needs 150, a new page is started first.
		if (lReste < lAMettre) {
			mDocument.newPage();
		}

	}

	/**
	 * Appends one cell per call. A null bitmap gives a blank text cell, so both signature columns
	 * keep the same structure. Otherwise the bitmap is encoded as JPEG at quality 100, scaled to
	 * fit 121 × 50 points, padded by 4 and centred without a border. If encoding fails, the error
	 * is printed and no cell is added.
	 */
	private void ajouteCelluleSignature(Bitmap pBitmapSignature,
			ArrayList<PdfPCell> pListeDeCellules) {

		if (pBitmapSignature != null) {

			try {

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				pBitmapSignature.compress(Bitmap.CompressFormat.JPEG, 100,
						stream);
				Image img_dest = Image.getInstance(stream.toByteArray());
				stream.close();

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

		} else {
			pListeDeCellules.add(FonctionPDF.oneCell(" ",
					Constantes.FONT_TEXTE, false, false, null));
		}
	}

	public void remarques() {

		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();

		cell.add(FonctionPDF.oneCell("Remarque", Constantes.FONT_SOUS_TITRE,
				true, true, Constantes.BLEU));

		// Appends to the field itself, so each call adds the sentence again; page() calls this
		// once. A refusal also appends the stated reason on a new line.
		mRemarque += (mIsAccord ? "\nJe donne mon accord pour le paiement de l’appel de fonds."
				: "\nJe ne donne pas mon accord pour le paiement de l’appel de fond en raison du motif suivant : \n"
						+ mMotifNonAccord);

		cell.add(FonctionPDF.oneCell(mRemarque, Constantes.FONT_TEXTE, false,
				false, null));
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false,
				null));
		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell,
				BaseColor.BLACK));
	}

	public void annexePhoto() {

		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();

		cell.add(FonctionPDF.oneCell("Photo(s) en Annexe",
				Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));

		// The answer depends on the path list, not on the mAPhotoEnAnnexe flag.
		if (tab_path_photos.size() > 0) {
			cell.add(FonctionPDF.oneCell("Oui", Constantes.FONT_TEXTE, false,
					false, null));
		} else {
			cell.add(FonctionPDF.oneCell("Non", Constantes.FONT_TEXTE, false,
					false, null));
		}

		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false,
				null));

		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell,
				BaseColor.BLACK));
	}

	/**
	 * Renseigne les informations concernant le destinataire en haut à droite de
	 * la fiche
	 */
	public void cellDestinataire_Chantier() {

		// Stacks two blocks in one column: the project owner with up to two mail lines, then the
		// site address built from the DossierBO loaded in the constructor.
		mNested = new PdfPTable(1);
		mNested.setWidthPercentage(100);
		mNested.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();

		cell.add(FonctionPDF.oneCell("Maître d'ouvrage",
				Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
		cell.add(FonctionPDF.oneCell(mNomPrenom, Constantes.FONT_TEXTE, false,
				false, null));
		// A mail line is printed only when the address is non-empty; both lines repeat the same
		// first and last name.
		if (!mDossier.mMail.isEmpty()) {
			cell.add(FonctionPDF.oneCell("- " + mDossier.mPrenom + " "
					+ mDossier.mNomClient + " : " + mDossier.mMail,
					Constantes.FONT_TEXTE, false, false, null));
		}
		if (!mDossier.mMail1.isEmpty()) {
			cell.add(FonctionPDF.oneCell("- " + mDossier.mPrenom + " "
					+ mDossier.mNomClient + " : " + mDossier.mMail1,
					Constantes.FONT_TEXTE, false, false, null));
		}
		cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false,
				null));
		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell,
				BaseColor.BLACK));

		ArrayList<PdfPCell> cell1 = new ArrayList<PdfPCell>();

		cell1.add(FonctionPDF.oneCell("Chantier", Constantes.FONT_SOUS_TITRE,
				true, true, Constantes.BLEU));
		// The last name is uppercased with the default locale. mAdresse2 is always given its own
		// cell, even when empty.
		cell1.add(FonctionPDF.oneCell(mDossier.mNomClient.toUpperCase() + " "
				+ mDossier.mPrenom, Constantes.FONT_TEXTE, false, false, null));
		cell1.add(FonctionPDF.oneCell(mDossier.mAdresse1, Constantes.FONT_TEXTE,
				false, false, null));
		cell1.add(FonctionPDF.oneCell(mDossier.mAdresse2, Constantes.FONT_TEXTE,
				false, false, null));
		cell1.add(FonctionPDF.oneCell(mDossier.mCodePostal + " "
				+ mDossier.mVille, Constantes.FONT_TEXTE, false, false, null));

		mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell1,
				BaseColor.BLACK));
	}

	/**
	 * Renseigne les informations concernant l'expéditeur en haut à gauche de la
	 * fiche
	 */
	public void cell_expediteur() {

		table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		// Uses the generation time, with day and month zero-padded.
		SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date lDate = new Date();

		ArrayList<PdfPCell> cell_expediteur = new ArrayList<PdfPCell>();

		cell_expediteur.add(FonctionPDF.oneCell("Expéditeur",
				Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
		cell_expediteur.add(FonctionPDF.oneCell(
				prefs.getString("cmi_nom", DEFAUT), Constantes.FONT_TEXTE,
				false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(
				prefs.getString("cmi_adresse", DEFAUT), Constantes.FONT_TEXTE,
				false, false, null));
		// Postal code and city are trimmed and joined by a space. With both missing the line reads
		// "Non renseigné Non renseigné".
		cell_expediteur.add(FonctionPDF.oneCell(prefs
				.getString("cmi_cp", DEFAUT).toString().trim()
				+ " "
				+ prefs.getString("cmi_ville", DEFAUT).toString().trim(),
				Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,
				false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(
				"Le : " + lDateFormat.format(lDate), Constantes.FONT_TEXTE,
				false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,
				false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Conducteur de Travaux : M. "
				+ prefs.getString("utilisateur_nom", DEFAUT),
				Constantes.FONT_TEXTE, false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Tél : "
				+ prefs.getString("utilisateur_tel", DEFAUT),
				Constantes.FONT_TEXTE, false, false, null));

		cell_expediteur.add(FonctionPDF.oneCell("Mail : "

		+ prefs.getString("utilisateur_mail", DEFAUT).toString().trim(),
				Constantes.FONT_TEXTE, false, false, null));

		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,
				false, false, null));
		cell_expediteur.add(FonctionPDF.oneCell("Copie : ",
				Constantes.FONT_TEXTE, false, false, null));

		// One line per copy recipient. An empty list leaves "Copie : " followed only by spacer
		// cells.
		for (DestinataireSaBO lDest : mArrayListContact) {
			cell_expediteur.add(FonctionPDF.oneCell("- " + lDest.getmNom()
					+ " : " + lDest.getmMail(), Constantes.FONT_TEXTE, false,
					false, null));

		}

		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,
				false, false, null));

		cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE,
				false, false, null));

		table.addCell(FonctionPDF.tableWithMultipleCell(1, 100,
				cell_expediteur, BaseColor.BLACK));
	}

	/**
	 * Reads the closed PDF, writes a stamped copy to path + ".tmp", and then moves it over the
	 * original. Any exception propagates to the constructor.
	 */
	private void ajouteNumeroDePage(String pPathOriginal)
			throws FileNotFoundException, DocumentException, IOException {

		String lPathTmp = pPathOriginal + ".tmp";
		PdfReader lPdfReader = new PdfReader(pPathOriginal);
		FileOutputStream lFluxTmp = null;
		try {
		lFluxTmp = new FileOutputStream(lPathTmp);

		PdfStamper lPdfStamper = new PdfStamper(lPdfReader,
				lFluxTmp);

		int lNombreTotalDePages = lPdfReader.getNumberOfPages();

		// PdfReader numbers pages from 1, so the loop runs from 1 up to and including the total.
		for (int i = 1; i <= lNombreTotalDePages; i++) {

			// Under-content places the number beneath the existing page content.
			PdfContentByte background = lPdfStamper.getUnderContent(i);

			// Centred on x = 540, y = 18 points, near the bottom right of an A4 page. Page 2 of 3
			// reads "2 sur 3".
			ColumnText.showTextAligned(background, Element.ALIGN_CENTER,
					new Phrase(String.format("%d sur %d", i,
							lNombreTotalDePages)), 540, 18, 0);

		}

		// Closing the stamper writes the output; the rename below must come after it.
		lPdfStamper.close();
		} finally {
			lPdfReader.close();
			if (lFluxTmp != null) {
				lFluxTmp.close();
			}
		}

		// Only reached when stamping succeeded. Otherwise the unnumbered original stays in place.
		renameTo(lPathTmp, pPathOriginal);

	}

	/**
	 * The target is deleted first, then the source is renamed onto it. If the rename then fails,
	 * only a debug log is written and the numbered file stays at the .tmp path.
	 */
	public void renameTo(String pSourceFilePath, String pTargetFilePath) {

		File lSourceFile = new File(pSourceFilePath);
		File lTargetFile = new File(pTargetFilePath);

		lTargetFile.delete();
		if (!lSourceFile.renameTo(lTargetFile)) {
			Log.d("PdfCrAvancement", "::renameTo, n'a pas pu fonctionner"
					+ pSourceFilePath + "->" + pTargetFilePath);
		}
	}

}
