/*
 * Builds an A4 PDF of a site register-journal form for one company, from register data read out of
 * an XML file, dossier details and the company's meeting line. The constructor drives the whole
 * run: chargeRegistreJournal must fill mRegistreJournalBO before page() runs, and the document is
 * closed after page() even if page() throws. page() writes, in order, the title, a top table, a
 * header band, the description of the works, the company identification, a column header, one row
 * per register line, two observation blocks and a signature block. The section builders share
 * mDocument and mLargeursColonnes, and each table builder rewrites the column widths. The row
 * builder reads whatever widths were set last, so the call order inside page() must be kept.
 * Signature images come from a directory built from the current folder name and meeting number; an
 * image that fails to load leaves its cell empty.
 */
package com.zenvarix.sevenperso.pdf.polygone;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.ReunionChantierActivity;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.objet_metier.polygone.registre_journal.LigneRegistreJournalBO;
import com.zenvarix.sevenperso.objet_metier.polygone.registre_journal.RegistreJournalBO;
import com.zenvarix.sevenperso.objet_metier.polygone.reunion_chantier.LigneReunionChantierBO;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PDFF154kRegistreJournal
{
	/**
	 * Target of every section builder; it is created and closed only by the constructor, so the
	 * builders work only while page() runs inside that window.
	 */
	private SevenManagedDocument mDocument;
	private RegistreJournalBO	mRegistreJournalBO;
	private LigneReunionChantierBO mLigneReunionChantierBO;
	private Image photo;
	/**
	 * Relative column weights shared across builders: each table method replaces the array before
	 * building its table, and uneLigne reuses the last array set without setting its own.
	 */
	private float[] mLargeursColonnes;
	/**
	 * Overwritten by addUneLigne after each row, so it holds the total width reported by the last
	 * register row added.
	 */
	private float mAbsoluteWidth = 0;
	private Paragraph paragraph;
	private ReunionChantierActivity mReunionChantierActivity;
	private String mNomDossier;
	private int mNumeroPV;
	private PlanningGanttFamilleBO 		mPlanningGanttFamilleBO;
	private DossierBO mDossier;
	private PdfPTable nested;
	private static final String TEXTE_TITRE = "Procédure P15 : Maîtrise de l'ouverture du chantier - F154k"+
												"                                  Mise à jour le 05/11/2014";
	private static final float WIDTH_ENTREPRISES = 20;
	private static final float WIDTH_POURCENTAGE_LOTS = 10;
	private static final float WIDTH_POURCENTAGE_ADRESSES = 30;
	private static final float WIDTH_POURCENTAGE_NOM = 10;
	private static final float WIDTH_POURCENTAGE_VIDE = 5;
	private static final float WIDTH_POURCENTAGE_PRES = 5;
	private static final float WIDTH_POURCENTAGE_ABS = 5;
	private static final float WIDTH_POURCENTAGE_RETARD = 5;
	private static final float WIDTH_POURCENTAGE_CONV = 5;
	private static final float WIDTH_POURCENTAGE_DIFF = 5;
	private static final float WIDTH_POURCENTAGE_SIGNATURE = 10;
	SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");


	private static final float HAUTEUR_SIGNATURE = 21; // (pt) la signature est forcée à OCCUPER UNE HAUTEUR en pt
	private static final float LARGEUR_SIGNATURE = 63; // (pt) la signature est forcée à OCCUPER UNE LARGEUR en pt

	/**
	 * A null mRegistreJournalBO after loading means no file is created at all; otherwise any
	 * exception from creating or filling the document is printed and the constructor still returns
	 * normally.
	 */
	public PDFF154kRegistreJournal(ReunionChantierActivity pActivity, String pCheminFichierACreer, String pNomDossier,
								   int pNumeroPV, FichierXml pF, LigneReunionChantierBO pLigneReunionChantierBO)
	{	
		mReunionChantierActivity = pActivity;
		mNomDossier = pNomDossier;
		mLigneReunionChantierBO = pLigneReunionChantierBO;
		mNumeroPV = pNumeroPV;
		// Must run before the null check below, because the register fields feed almost every
		// section of the page.
		chargeRegistreJournal(pF);

		if (mRegistreJournalBO != null)
		{
			try
			{
				//Creation du pdf
				mDocument = new SevenManagedDocument(pCheminFichierACreer, PageSize.A4);
				// The inner try/finally closes the document before the outer catch prints the
				// error, so a half-built document is still closed.
				try
				{
					//Ajout des pages
					page();
				}
				finally
				{
					// close() is reached whether or not page() throws.
					mDocument.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the register through the FichierXml it is given, which is passed both as receiver and
	 * argument. An IO, parser or SAX failure is only printed and leaves the field unassigned (null
	 * on first use), which the constructor takes as the signal to skip the PDF.
	 */
	private void chargeRegistreJournal(FichierXml pF)
	{
		try
		{
			mRegistreJournalBO = pF.litFichierRegistreJournal(pF);
		}
		catch (IOException e)
		{			
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{			
			e.printStackTrace();
		}
		catch (SAXException e)
		{			
			e.printStackTrace();
		}	
	}

	/**
	 * Order matters: the title goes first, and creeEnteteRegistreJournalEtatObservation must run
	 * just before the row loop, since it sets the three widths (40/30/30) that each register row
	 * reuses.
	 */
	public  void page() throws DocumentException
	{
		Constantes.titre(TEXTE_TITRE, mDocument, mReunionChantierActivity);
		// -------------------------- SECTION HAUTE ------------------------------------------------ 

		// Création du tableau global d'une table de 2 colonnes
		PdfPTable table_global = new PdfPTable(2);
		//en pourcentage de la place disponible dans le : document
		table_global.setWidthPercentage(100);
		// Cells added to this wrapper without their own border settings take this borderless
		// default.
		table_global.getDefaultCell().setBorder(Rectangle.NO_BORDER);

		table_global.addCell(nested);

		// fin de tableau global
		mDocument.add(table_global);

		// -------------------------    fin de la section haute    ---------------------

		// -------------------------- SECTION TABLEAU SELON LE MODELE  ----------------------------
		creeTableauRegistreJournal();

		// -------------------------- OBJET DES TRAVAUX  ------------------------------------------
		mDocument.add(objetDesTravaux());

		// -------------------------- Identification de l'entreprise  -----------------------------
		creeTableauIdentificationDeLEntreprise();

		// On créé un espace
		FonctionPDF.addEmptyLine(mDocument, 1);
		// Sets mLargeursColonnes to the 40/30/30 layout as a side effect; moving another table
		// builder between this call and the loop would give the rows that builder's widths
		// instead.
		creeEnteteRegistreJournalEtatObservation();
		
		// An empty mLignes array leaves only the column header with no rows under it.
		for (int i = 0; i < mRegistreJournalBO.mLignes.length; i++)
		{	
			LigneRegistreJournalBO lLigneCourante = mRegistreJournalBO.mLignes[i];			
			addUneLigne(lLigneCourante);
		}

		// -------------------------- OBSERVATIONS ------------------------------------------

		FonctionPDF.addEmptyLine(mDocument, 1);
		// Adds one full-width table holding the two observation paragraphs, each made of a bold
		// label followed by the register's text.
		mDocument.add(observations());

		// -------------------------- VISA ------------------------------------------
		creeTableauVisa();
	}

	/**
	 * Builds a one-column table with two cells: actions to take if a non-conformity is found, then
	 * other observations. The register text is appended after a bold label in each cell.
	 */
	private PdfPTable observations() 
	{
	   	PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
    	Phrase lPhrase = new Phrase();
    	lPhrase.add(new Chunk("Observations et actions à mettre en place si non-conformité observée : ", Constantes.FONT_TEXTE_GRAS));
    	lPhrase.add(new Chunk(mRegistreJournalBO.mObservationsEtActionsAMettreEnPlaceSiNC, Constantes.FONT_TEXTE));
    	PdfPCell lC = FonctionPDF.oneCell(lPhrase, false, false, null);
    	lTable.addCell(lC);
    	Phrase lPhrase1 = new Phrase();
    	lPhrase1.add(new Chunk("Autres observations diverses : ", Constantes.FONT_TEXTE_GRAS));
    	lPhrase1.add(new Chunk(mRegistreJournalBO.mAutresObservations, Constantes.FONT_TEXTE));
    	lC = FonctionPDF.oneCell(lPhrase1, false, false, null);
    	lTable.addCell(lC);
    	return lTable;

	}

	/**
	 * Looks up the dossier by folder name on every call and overwrites mDossier. If a parser, SAX
	 * or IO error occurs, it is printed and the table is returned with no cell.
	 */
	private PdfPTable objetDesTravaux() 
	{
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		try
		{
			mDossier  = FacVue.mFAC.getmDossier(mNomDossier);
			// Joins first name, client name, both address lines, postcode and town, each followed
			// by a space, into one address string.
			String lResume = new String(
					mDossier.mPrenom+" "+
							mDossier.mNomClient+" "+
							mDossier.mAdresse1+" "+
							mDossier.mAdresse2+" "+
							mDossier.mCodePostal+" "+
							mDossier.mVille+" ");
			Phrase lPhrase = new Phrase();
			lPhrase.add(new Chunk("Objet des travaux : ", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
			lPhrase.add(new Chunk("Construction d’une maison individuelle – Programme N° ", Constantes.FONT_TEXTE));
			lPhrase.add(new Chunk(mDossier.mReferenceDossier, Constantes.FONT_TEXTE));
			lPhrase.add(new Chunk(" - Adresse : ", Constantes.FONT_TEXTE));
			lPhrase.add(new Chunk(lResume , Constantes.FONT_TEXTE));
			PdfPCell lC = FonctionPDF.oneCell(lPhrase, false, false, null);
			// Leading of 0 fixed plus 1.2 times the font size, so the wrapped address lines get
			// slightly more spacing than the cell default.
			lC.setLeading(0,  1.2f);
			lTable.addCell(lC);
		}
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		}
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return lTable;
	}

	/**
	 * Each register line becomes its own table added straight to the document, not a row of a
	 * shared table.
	 */
	private void addUneLigne(LigneRegistreJournalBO pLigneCourante)	throws DocumentException
	{

		PdfPTable lUE = uneLigne(pLigneCourante);
		mDocument.add(lUE);
		mAbsoluteWidth = lUE.getTotalWidth();

	}
	/**
	 * Builds a three-cell row: the line's heading, a status cell and the observation, laid out
	 * with the widths currently in mLargeursColonnes.
	 */
	private PdfPTable uneLigne(LigneRegistreJournalBO pLigne) throws DocumentException
	{
		// Always false here, so formateEtAjouteCellule never thickens the top border of register
		// rows.
		boolean lBordHautGras = false;
		// The cell count must match the current widths: with the 40/30/30 set this row fills
		// exactly one line of three cells.
		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);
		lTable.setWidths(mLargeursColonnes);
		lTable.setWidthPercentage(100);

		PdfPCell lCell = new PdfPCell(new Phrase(pLigne.mIntitule, Constantes.FONT_ID_TEXTE));
		formateEtAjouteCellule(lTable, lBordHautGras, lCell);

		// The status is the first flag found true in the order conforme, non conforme, non vu,
		// sans objet. For example, with mConforme false and both mNonConforme and mNonVu true, the
		// cell reads "Non Conforme".
		if (pLigne.mConforme == true)
		{
			// The stored date text is appended as is after the label.
			PdfPCell lCell1 = new PdfPCell(new Phrase("Conforme le : " + pLigne.mConformeLe, Constantes.FONT_ID_TEXTE));
			formateEtAjouteCellule(lTable, lBordHautGras, lCell1);
		}
		else
		{
			if (pLigne.mNonConforme == true)
			{
				PdfPCell lCell1 = new PdfPCell(new Phrase("Non Conforme", Constantes.FONT_ID_TEXTE));
				formateEtAjouteCellule(lTable, lBordHautGras, lCell1);
			}
			else
			{
				if (pLigne.mNonVu == true)
				{
					PdfPCell lCell1 = new PdfPCell(new Phrase("Non Vu", Constantes.FONT_ID_TEXTE));
					formateEtAjouteCellule(lTable, lBordHautGras, lCell1);
				}
				else
				{
					if (pLigne.mSansObjet == true)
					{
						PdfPCell lCell1 = new PdfPCell(new Phrase("Sans Objet", Constantes.FONT_ID_TEXTE));
						formateEtAjouteCellule(lTable, lBordHautGras, lCell1);
					}
					else
					{
						// With no flag set, a blank cell still fills the status column, so the
						// observation stays in the third column.
						PdfPCell lCell1 = new PdfPCell(new Phrase(" ", Constantes.FONT_ID_TEXTE));
						formateEtAjouteCellule(lTable, lBordHautGras, lCell1);
					}
				}
			}
		}
		PdfPCell lCell1 = new PdfPCell(new Phrase(pLigne.mObservation, Constantes.FONT_ID_TEXTE));
		formateEtAjouteCellule(lTable, lBordHautGras, lCell1);
		return lTable;
	}

	/**
	 * Produces a full-width one-cell table whose only border is the bottom one, which draws a
	 * horizontal rule.
	 */
	private PdfPTable ligneHorizontale() 
	{    	
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		PdfPCell lCell = new PdfPCell(new Paragraph(""));
		lCell.setBorder(Rectangle.BOTTOM);
		lTable.addCell(lCell);
		return lTable;

	}

	// ==================================================================================
	// |  IDENTIFICATION DE L'ENTREPRISE                                                |
	// ==================================================================================

	public  void creeTableauIdentificationDeLEntreprise() throws DocumentException
	{	
		// Relative weights 70/30; setWidths scales them to the full page width set by
		// setWidthPercentage(100).
		mLargeursColonnes = new float[2];
		mLargeursColonnes[0] = 70;
		mLargeursColonnes[1] = 30;		
		Paragraph lParagraph = new Paragraph();

		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);
		lTable.setWidths(mLargeursColonnes);
		lTable.setWidthPercentage(100);

		Phrase lCase1EntrepriseEtAdresse = new Phrase();
		lCase1EntrepriseEtAdresse.add(new Chunk("Identification de l’entreprise : ", Constantes.FONT_TEXTE_GRAS));
		lCase1EntrepriseEtAdresse.add(new Chunk(mLigneReunionChantierBO.mEntreprise, Constantes.FONT_TEXTE));
		lCase1EntrepriseEtAdresse.add(Chunk.NEWLINE);
		lCase1EntrepriseEtAdresse.add(new Chunk(mLigneReunionChantierBO.mAdressePostale, Constantes.FONT_TEXTE));
		PdfPCell lCell = new PdfPCell(lCase1EntrepriseEtAdresse);
		// Removing the inner borders of the two top cells makes name, address and contact details
		// read as one box.
		lCell.setBorderWidthRight(0);
		lCell.setVerticalAlignment(Element.ALIGN_LEFT);
		lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(lCell);

		
		Phrase lCase2TelFaxMAil = new Phrase();
		lCase2TelFaxMAil.add(new Chunk("Tel : " + mLigneReunionChantierBO.mTel, Constantes.FONT_TEXTE));
		lCase2TelFaxMAil.add(Chunk.NEWLINE);
		lCase2TelFaxMAil.add(new Chunk("Fax : " + mLigneReunionChantierBO.mFax, Constantes.FONT_TEXTE));
		lCase2TelFaxMAil.add(Chunk.NEWLINE);
		lCase2TelFaxMAil.add(new Chunk("Mail : " + mLigneReunionChantierBO.mMail, Constantes.FONT_TEXTE));
		PdfPCell lCell1 = new PdfPCell(lCase2TelFaxMAil);
		lCell1.setBorderWidthLeft(0);
		lCell1.setVerticalAlignment(Element.ALIGN_LEFT);
		lCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(lCell1);
		

		Phrase lCase3 = new Phrase();
		lCase3.add(new Chunk("Lot attribué : ", Constantes.FONT_TEXTE_GRAS));
		lCase3.add(new Chunk(mLigneReunionChantierBO.mFamille, Constantes.FONT_TEXTE));
		lCase3.add(Chunk.NEWLINE);
		lCase3.add(new Chunk("Effectif prévisible affecté au chantier : ", Constantes.FONT_TEXTE));
		// The number is followed by four spaces to keep it apart from the start-date label that
		// comes next.
		lCase3.add(new Chunk(mRegistreJournalBO.mEffectifPrevisibleAffecteAuChantier + "    ", Constantes.FONT_TEXTE));
		lCase3.add(new Chunk(" - Démarrage prévisionnel de l’intervention : ", Constantes.FONT_TEXTE));
		lCase3.add(new Chunk(mRegistreJournalBO.mDateDemarragePrevisionnelDeLIntervention, Constantes.FONT_TEXTE));
		lCase3.add(Chunk.NEWLINE);
		lCase3.add(new Chunk("Durée prévisionnelle des travaux : ", Constantes.FONT_TEXTE));
		lCase3.add(new Chunk(mRegistreJournalBO.mDureePrevisionnelleDesTravaux , Constantes.FONT_TEXTE));
		lCase3.add(new Chunk(" jours ouvrés", Constantes.FONT_TEXTE));
		lCase3.add(Chunk.NEWLINE);
		PdfPCell lCell2 = new PdfPCell(lCase3);
		// Spans both columns, so this third cell forms a full-width second row under the name and
		// contact cells.
		lCell2.setColspan(2);
		lCell2.setVerticalAlignment(Element.ALIGN_LEFT);
		lCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(lCell2);

		lParagraph.add(lTable);

		mDocument.add(lParagraph);

	}


	// ==================================================================================
	// |  VISA                                                                          |
	// ==================================================================================

	public  void creeTableauVisa() throws DocumentException
	{	
		// Four equal columns. Row one holds the date (span 2), the company visa label and its
		// signature. Row two holds the coordinator label and signature, then the visa label and
		// the second signature, so each row adds up to four.
		mLargeursColonnes = new float[4];
		mLargeursColonnes[0] = 25; 
		mLargeursColonnes[1] = 25;		
		mLargeursColonnes[2] = 25;		
		mLargeursColonnes[3] = 25;
		
		Paragraph lParagraph = new Paragraph();

		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);
		lTable.setWidths(mLargeursColonnes);
		lTable.setWidthPercentage(100);

		Phrase lPhrase = new Phrase();
		lPhrase.add(new Chunk("Date : ", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
		// The date shown is the day the PDF is generated, not a date taken from the register.
		SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		lPhrase.add(new Chunk(lDateFormat.format(new Date()), Constantes.FONT_TEXTE));
		PdfPCell lCell = new PdfPCell(lPhrase);
		lCell.setBorderWidthRight(0);
		lCell.setVerticalAlignment(Element.ALIGN_LEFT);
		lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		lCell.setColspan(2);
		lTable.addCell(lCell);
		
		Phrase lPhrase1 = new Phrase();
		lPhrase1.add(new Chunk("Visa du représentant de l’entreprise : ", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
		PdfPCell lCell1 = new PdfPCell(lPhrase1);
		lCell1.setBorderWidthRight(0);
		lCell1.setVerticalAlignment(Element.ALIGN_LEFT);
		lCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(lCell1);
		lCell1.setBorderWidthRight(0);
		PdfPCell lCell2;
		Phrase lPhrase2;
		Image lImagePhoto;

		lCell2 = new PdfPCell();
		lPhrase2 = new Phrase();
		try 
		{
			// Signature directory: application temp directory, current folder name, meeting-report
			// directory, the meeting directory root plus the static meeting number, then a
			// Signatures subdirectory. All three signature lookups below build the same path.
			String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
					+ FacVue.getmNomDossier()
					+ "/" + Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER
					+ "/" + Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + ReunionChantierActivity.mNumero + "/"
					+ "Signatures/"			 
			;

			// The file name includes company and lot. For company X and lot Y it is "F154k - Visa
			// Entreprise - X - Y.jpg", so a renamed company or lot changes the file looked for.
			lImagePhoto = Image.getInstance(lCheminRepertoireSignature + "F154k - Visa Entreprise - " + mLigneReunionChantierBO.mEntreprise + " - "
							+ mLigneReunionChantierBO.mFamille + ".jpg");

			lImagePhoto.setBorderWidth(20f);
			lImagePhoto.setBorder(Image.TOP + Image.BOTTOM + Image.LEFT + Image.RIGHT);
			lImagePhoto.setBorderColor(GrayColor.GRAYWHITE);
			// scaleToFit keeps the aspect ratio within 63 x 21 pt. A 630 x 70 image scales by
			// min(0.1, 0.3) = 0.1 to 63 x 7 pt.
			lImagePhoto.scaleToFit(LARGEUR_SIGNATURE, HAUTEUR_SIGNATURE);
			// Zero offsets put the image on the baseline; the true flag lets the line leading grow
			// to fit the image height.
			lPhrase2.add(new Chunk(lImagePhoto, 0, 0, true)) ;
			
		} catch (MalformedURLException e1)
		{
			// A missing or unreadable file is only printed; the cell is still added below with an
			// empty phrase, so the four-column grid stays intact.
			e1.printStackTrace();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}

		lCell2.setBorderWidthLeft(0);
		lCell2.addElement(lPhrase2);
		// The fixed 31 pt keeps every signature cell the same height whether or not its image
		// loaded.
		lCell2.setFixedHeight(31);

		// The helper resets alignment to middle and center and adds no thick top border, because
		// false is passed.
		formateEtAjouteCellule(lTable, false, lCell2);

		Phrase lPhrase3 = new Phrase();
		lPhrase3.add(new Chunk("Coordonnateur : ", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
		PdfPCell lCell3 = new PdfPCell(lPhrase3);
		lCell3.setBorderWidthRight(0);
		lCell3.setVerticalAlignment(Element.ALIGN_LEFT);
		lCell3.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(lCell3);
		

		PdfPCell lCell4 = new PdfPCell();
		Phrase lPhrase4 = new Phrase();
		try
		{
			String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
					+ FacVue.getmNomDossier()
					+ "/" + Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER
					+ "/" + Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + ReunionChantierActivity.mNumero + "/"
					+ "Signatures/"
			;

			 // The coordinator signature is looked up under a fixed file name in the same
			 // directory.
			 lImagePhoto = Image.getInstance(lCheminRepertoireSignature + "coordonnateur.jpg");
			 lImagePhoto.setBorderWidth(20f);
			 lImagePhoto.setBorder(Image.TOP + Image.BOTTOM + Image.LEFT + Image.RIGHT);
			 lImagePhoto.setBorderColor(GrayColor.GRAYWHITE);
			 lImagePhoto.scaleToFit(LARGEUR_SIGNATURE, HAUTEUR_SIGNATURE);
			 lPhrase4.add(new Chunk(lImagePhoto, 0, 0, true)) ;
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		lCell4.addElement(lPhrase4);
		lCell4.setBorderWidthLeft(0);
		lCell4.setFixedHeight(31);

		formateEtAjouteCellule(lTable, false, lCell4);

		Phrase lPhrase5 = new Phrase();
		lPhrase5.add(new Chunk("Visa : ", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
		PdfPCell lCell5 = new PdfPCell(lPhrase5);
		lCell5.setBorderWidthRight(0);
		lCell5.setVerticalAlignment(Element.ALIGN_LEFT);
		lCell5.setHorizontalAlignment(Element.ALIGN_LEFT);
		lTable.addCell(lCell5);
		

		PdfPCell lCell6 = new PdfPCell();
		Phrase lPhrase6 = new Phrase();
		try
		{
			String lCheminRepertoireSignature = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
					+ FacVue.getmNomDossier()
					+ "/" + Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER
					+ "/" + Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER + ReunionChantierActivity.mNumero + "/"
					+ "Signatures/"
					;

			 // The last signature cell uses a fixed file name too, so it does not depend on the
			 // company line.
			 lImagePhoto = Image.getInstance(lCheminRepertoireSignature + "conducteur.jpg");

			 lImagePhoto.setBorderWidth(20f);
			 lImagePhoto.setBorder(Image.TOP + Image.BOTTOM + Image.LEFT + Image.RIGHT);
			 lImagePhoto.setBorderColor(GrayColor.GRAYWHITE);
			 lImagePhoto.scaleToFit(LARGEUR_SIGNATURE, HAUTEUR_SIGNATURE);
			 lPhrase6.add(new Chunk(lImagePhoto, 0, 0, true)) ;
			 
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		lCell6.addElement(lPhrase6);
		lCell6.setFixedHeight(31);
		lCell6.setBorderWidthLeft(0);
		formateEtAjouteCellule(lTable, false, lCell6);
		
		lParagraph.add(lTable);
		mDocument.add(lParagraph);

	}

	// ==================================================================================
	// | Registre Journal                                                               |
	// ==================================================================================

	public  void creeTableauRegistreJournal() throws DocumentException
	{	
		// Relative widths 30/50/20 for the issuer block, the register title and the generation
		// date and time.
		mLargeursColonnes = new float[3];
		mLargeursColonnes[0] = 30;
		mLargeursColonnes[1] = 50;		
		mLargeursColonnes[2] = 20;		
		Paragraph lParagraph = new Paragraph();

		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);
		lTable.setWidths(mLargeursColonnes);
		lTable.setWidthPercentage(100);

		Phrase lMaisonDEnFrance = new Phrase();
		lMaisonDEnFrance.add(new Chunk("Entreprise Exemple", Constantes.FONT_TEXTE_GRAS));
		lMaisonDEnFrance.add(Chunk.NEWLINE);
		lMaisonDEnFrance.add(new Chunk("1 rue de l'Exemple", Constantes.FONT_TEXTE_GRAS));
		lMaisonDEnFrance.add(Chunk.NEWLINE);
		lMaisonDEnFrance.add(new Chunk("00000 VILLE-EXEMPLE" + Chunk.NEWLINE + "01 00 00 00 00 ", Constantes.FONT_TEXTE_GRAS));
		
		PdfPCell lCell = new PdfPCell(lMaisonDEnFrance);
		lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// All three header cells use a row span of 2, so they sit side by side at the same height.
		lCell.setRowspan(2);
		lTable.addCell(lCell);

		Phrase lTitreRegistreJournal = new Phrase();
		// The number comes from the constructor argument; with mNumeroPV 3 the title reads
		// "Registre – Journal N°3".
		lTitreRegistreJournal.add(new Chunk("Registre – Journal N°" + mNumeroPV + Chunk.NEWLINE, Constantes.FONT_TITRE));
		lTitreRegistreJournal.add(new Chunk("Date d’ouverture du registre : " + mRegistreJournalBO.mDateOuvertureJournal, Constantes.FONT_TEXTE));
		PdfPCell lCell1 = new PdfPCell(lTitreRegistreJournal);
		lCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		lCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		lCell1.setRowspan(2);
		lTable.addCell(lCell1);

		SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Date and time are both read from the clock while the PDF is built, as dd/MM/yyyy and
		// 24-hour HH:mm, for example 14:05.
		Phrase lDateHeure = new Phrase("Date : " + lDateFormat.format(new Date()) + Chunk.NEWLINE, Constantes.FONT_TEXTE);
		SimpleDateFormat lDateFormat1 = new SimpleDateFormat("HH:mm");
		lDateHeure.add(new Chunk("Heure : " + lDateFormat1.format(new Date()), Constantes.FONT_TEXTE));
		PdfPCell lCell2 = new PdfPCell(lDateHeure);
		lCell2.setRowspan(2);
		lCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		lCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(lCell2);

		lParagraph.add(lTable);

		mDocument.add(lParagraph);

	}

	public  void creeEnteteRegistreJournalEtatObservation() throws DocumentException
	{	
		// Column header for the register rows. The widths left here (40/30/30) are the ones
		// uneLigne reuses for every row that follows.
		mLargeursColonnes = new float[3];
		mLargeursColonnes[0] = 40;
		mLargeursColonnes[1] = 30;		
		mLargeursColonnes[2] = 30;		

		Paragraph lParagraph = new Paragraph();

		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);
		lTable.setWidths(mLargeursColonnes);
		lTable.setWidthPercentage(100);
		
		PdfPCell lCell = new PdfPCell(new Phrase("Registre Journal", Constantes.FONT_TEXTE));
		lCell.setBackgroundColor(Constantes.BLEU);
		lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(lCell);
		
		PdfPCell lCell1 = new PdfPCell(new Phrase("Etat", Constantes.FONT_TEXTE));
		lCell1.setBackgroundColor(Constantes.BLEU);
		lCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		lCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(lCell1);
		
		PdfPCell lCell2 = new PdfPCell(new Phrase("Observations", Constantes.FONT_TEXTE));
		lCell2.setBackgroundColor(Constantes.BLEU);
		lCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		lCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(lCell2);

		lParagraph.add(lTable);

		mDocument.add(lParagraph);

	}
	/**
	 * Common finishing for data cells: alignment is centered both ways, overriding any alignment
	 * set earlier on the cell, and the top border becomes 2 pt only when the flag is true.
	 */
	void formateEtAjouteCellule(PdfPTable pTable, boolean pBordHautGras, PdfPCell pCell) 
	{
		pCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		pCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		if (pBordHautGras)
		{
			pCell.setBorderWidthTop(2);
		}
		pTable.addCell(pCell);
	}


}
