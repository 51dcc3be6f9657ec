/*
 * Builds the landscape A4 PDF minutes (PV) of a site meeting. The constructor opens a
 * SevenManagedDocument, page() writes each block in a fixed order, and the document is closed in a
 * finally block. Dossier data is loaded once by polygoneProgrammeAdresse into mDossierBO and read
 * by the later rows. Participant rows read the checkboxes, text fields and date button of the
 * ReunionChantierActivity. Column widths live in the shared field mLargeursColonnes, which each
 * header or row builder overwrites, so the company rows must follow creeEnteteEntreprises.
 * Signatures are JPEG files read from a per-meeting folder, and a missing file leaves its cell
 * blank.
 */
package com.zenvarix.sevenperso.pdf.polygone;

import android.app.Activity;
import android.util.Log;

import com.zenvarix.gestion_contact.ContactsFonctions;
import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.gantt.TableLayoutDesLignesFamille;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.ReunionChantierActivity;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.TableRowFamilleReunionChantier;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Créer le compte rendu (PV) d'une réunion (F183a)
 */
public class PDFF183aPVDeReunion {

	/**
	 * Header text passed to Constantes.titre on the first page and again on every page that
	 * addUneEntreprise opens.
	 */
	private static final String TEXTE_TITRE = "Procédure P18 : Conduite de Travaux - F183a                                       Mise à jour le 22/06/2015";

	private PdfPTable nested;
	private Paragraph paragraph;
	private Image photo;
	/**
	 * Relative column widths shared by the row builders, and each builder overwrites them.
	 * uneEntreprise has no widths of its own and uses whatever is stored here, so it needs the 11
	 * values set by creeEnteteEntreprises.
	 */
	private float[] mLargeursColonnes;
	/**
	 * Day/month/year formatter, used only for the service order date (mDateDROC) in
	 * creeLigneOrdreDeServiceDelaiDExecutionDateDeLivraison.
	 */
	SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");
	private SevenManagedDocument mDocument;
	private boolean mAPhotoAC = false;
	/**
	 * Width of the last company table written, reused to size the next one before its height is
	 * measured. It is 0 until the first company row has been added.
	 */
	private float mAbsoluteWidth = 0;

	private ReunionChantierActivity mReunionChantierActivity;
	/**
	 * Holds one TableRowFamilleReunionChantier per company. page() walks its children in order,
	 * and each child becomes one row of the PDF.
	 */
	private final TableLayoutDesLignesFamille mTableLayoutDesLignesFamille;
	// Nom du dossier
	private String mNomDossier;
	// numéro du compte rendu
	private int mNumeroPV;
	private ArrayList<String> mTabDataXmlFicheEcart;
	private ArrayList<String> mListeDesActionsCorrectives;
	/**
	 * Set by polygoneProgrammeAdresse and read by the contracting-authority, design-office,
	 * service-order and progress rows, so those rows need that method to have run first.
	 */
	private DossierBO mDossierBO;

	private static final float WIDTH_ENTREPRISES = 20;
	private static final float WIDTH_POURCENTAGE_NOM = 10;
	private static final float WIDTH_POURCENTAGE_ADRESSES = 30;
	private static final float WIDTH_POURCENTAGE_SIGNATURE = 10;
	private static final float WIDTH_POURCENTAGE_CONV = 5;
	private static final float WIDTH_POURCENTAGE_PRES = 5;
	private static final float WIDTH_POURCENTAGE_RETARD = 5;
	private static final float WIDTH_POURCENTAGE_ABS = 5;
	private static final float WIDTH_POURCENTAGE_DIFF = 5;
	private static final float WIDTH_POURCENTAGE_VIDE = 5;
	private static final float WIDTH_POURCENTAGE_LOTS = 10;
	/**
	 * Bounding box for signature images. scaleToFit keeps the aspect ratio, so an image ends up at
	 * most 63 wide and at most 21 high.
	 */
	private static final float LARGEUR_SIGNATURE = 63;
	private static final float HAUTEUR_SIGNATURE = 21;

	/**
	 * Constructeur pour préparer les éléments de création du PDF
	 *
	 * @param pActivite                    l'activité de la réunion de chantier
	 * @param pNomFichier                  le chemin du fichier à créer
	 * @param pNomMoFacturable             le nom du dossier
	 * @param pNumeroPV                    le numéro du compte rendu
	 * @param pTableLayoutDesLignesFamille la liste des entreprises concernées
	 */
	public PDFF183aPVDeReunion(ReunionChantierActivity pActivite, String pNomFichier, String pNomMoFacturable	,
			int pNumeroPV, TableLayoutDesLignesFamille pTableLayoutDesLignesFamille) {
		// Only the constructor does any work: it keeps the inputs, builds the whole PDF and closes
		// it, so creating the object writes the file.
		mReunionChantierActivity = pActivite;
		mNomDossier = pNomMoFacturable;
		mNumeroPV = pNumeroPV;
		mTableLayoutDesLignesFamille = pTableLayoutDesLignesFamille;
		
	    try {
	    	// A4.rotate() swaps width and height, which gives the landscape page that the wide
	    	// 11-column company table needs.
	    	mDocument = new SevenManagedDocument(pNomFichier,PageSize.A4.rotate());
	    	
	
			try {
				// Everything is written during this call, and the finally block closes the
				// document even when page() throws.
				page();
			
			} finally {
				mDocument.close();
			}
			
        } catch (Exception e) {
            // Any failure, including the IllegalStateException thrown when the dossier lookup
            // fails, is printed here and not passed to the caller, so the caller gets no signal
            // that the PDF is incomplete.
            e.printStackTrace();
        }
	}	
	
	/**
	 * Writes the blocks in an order that matters. The programme block loads mDossierBO for the
	 * rows after it. creeEnteteEntreprises sets the 11 column widths that each company row reuses.
	 * Each later block then replaces the widths with its own.
	 */
	public void page() throws DocumentException
    {
        Constantes.titre(TEXTE_TITRE, mDocument, mReunionChantierActivity);
        
        PdfPTable table_global = new PdfPTable(2);
        table_global.setWidthPercentage(100);
        table_global.getDefaultCell().setBorder(0);

        table_global.addCell(nested);
        mDocument.add(table_global);
        
        // Must run before creeLigneMaitreOuvrage and creeLigneBureauDEtude, because it is the call
        // that fills mDossierBO.
        mDocument.add(polygoneProgrammeAdresse());	// programme
        FonctionPDF.addEmptyLine(mDocument, 1);
        
        mDocument.add(titreCompteRendu());	// titre du compte rendu
        FonctionPDF.addEmptyLine(mDocument, 1);
        creeEnteteGlobale();
        // maitre d'ouvrage
        creeLigneMaitreOuvrage();
        // Ligne du BE
        creeLigneBureauDEtude();
        //
        creeEnteteEntreprises();
        
        for(int i = 0; i< mTableLayoutDesLignesFamille.getChildCount();i++)
        {
        	// The cast expects every child of the layout to be a TableRowFamilleReunionChantier;
        	// any other child type throws ClassCastException.
        	TableRowFamilleReunionChantier lLigneCourante = (TableRowFamilleReunionChantier) mTableLayoutDesLignesFamille.getChildAt(i);
        	
        	addUneEntreprise(lLigneCourante);
        	
        }
       
  		FonctionPDF.addEmptyLine(mDocument, 1);
  		creeLigneProchaineReunionDeChantier();
  		
  		// This and the following block define their own column widths, so they do not depend on
  		// the company layout above.
  		creeLigneOrdreDeServiceDelaiDExecutionDateDeLivraison();
  		
  		creeLigneAvancementDesTravauxConformeRetard();
       
    }

    	
	/**
	 * Ajoute une ligne le pdf
	 * @param pLigne
	 * @throws DocumentException
	 */
	private void addUneEntreprise(TableRowFamilleReunionChantier pLigne) throws DocumentException
	{
		// crée la ligne
		PdfPTable lUE = uneEntreprise(pLigne);
		
		// Space left on the current page: the writer's current vertical position minus the bottom
		// margin.
		float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin();
		
		// For the first row mAbsoluteWidth is still 0, so no total width is set before the height
		// is measured. Later rows reuse the width of the previous table.
		if (mAbsoluteWidth!= 0)
			lUE.setTotalWidth(mAbsoluteWidth);		
		// The row height plus a 40-point reserve. Example: with 100 points left and a row 70 high,
		// 110 is needed, which is more than 100, so the row goes to a new page.
		float lAMettre = lUE.getTotalHeight() + 40;
		// pas assez de place : nouvelle page avec titre et entête des entreprises
		if(lReste < lAMettre)
		{
			// After a page break the title and the company header are repeated, which also resets
			// mLargeursColonnes to the same 11 widths.
			mDocument.newPage();
		    Constantes.titre(TEXTE_TITRE, mDocument, mReunionChantierActivity);
		    creeEnteteEntreprises();
		}
		
		mDocument.add(lUE);
		// Stores the width the table got after layout so the next row can be measured at the same
		// width.
		mAbsoluteWidth = lUE.getTotalWidth();
	}

	
	/**
	 * Pousse une ligne entreprise dans le PDF
	 * @param pLigne
	 */
	private PdfPTable uneEntreprise(TableRowFamilleReunionChantier pLigne) throws DocumentException{

        
        // Needs mLargeursColonnes to hold the 11 widths from creeEnteteEntreprises. The 11 cells
        // added below, LOTS through VIDE, must match that count or the row stays incomplete.
        PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);	// initialise la table
        lTable.setWidths(mLargeursColonnes);
	    lTable.setWidthPercentage(100);

	       // LOTS :
	        PdfPCell lCell = new PdfPCell(new Phrase(pLigne.mTextViewFamille.getText().toString(), Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // ENTREPRISES :
	        lCell = new PdfPCell(new Phrase(pLigne.mLigneReunionChantierBO.mEntreprise.isEmpty() ?
	        				pLigne.mLigneReunionChantierBO.mSousTraitant : pLigne.mLigneReunionChantierBO.mEntreprise, Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	           
	        // ADRESSE TEL FAX MAIL
	        lCell = new PdfPCell(new Phrase(pLigne.mLigneReunionChantierBO.mAdressePostale + " - " +
	        				pLigne.mLigneReunionChantierBO.mTel + " - " + pLigne.mLigneReunionChantierBO.mFax + " - " +
	        				pLigne.mLigneReunionChantierBO.mMail, Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // NOM
	        lCell = new PdfPCell(new Phrase(pLigne.mLigneReunionChantierBO.mSousTraitant, Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // CONV
	        lCell = new PdfPCell(new Phrase(pLigne.mCheckBoxConv.isChecked() ? "O" : "N", Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // PRES
	        lCell = new PdfPCell(new Phrase(pLigne.mCheckBoxPres.isChecked() ? "O" : "N", Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // RET
	        lCell = new PdfPCell(new Phrase(pLigne.mCheckBoxRetard.isChecked() ? "O" : "N", Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // ABS
	        lCell = new PdfPCell(new Phrase(pLigne.mCheckBoxPres.isChecked() ? "N" : "O", Constantes.FONT_ID_TEXTE));	// ABS == Contraire de présent...
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // SIGNATURE (image)
	        lCell = new PdfPCell();
	        Phrase lPhrase = new Phrase();

	        try {
	        	
	        	// Folder for this meeting's signatures: temp directory, dossier name, PV folder,
	        	// then the PV root name followed by the static ReunionChantierActivity.mNumero
	        	// (not mNumeroPV), then Signatures. Each company's file is named after the row
	        	// view's id plus .jpg.
	        	String lCheminRepertoireSignature  = 
	        			Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
						+ FacVue.getmNomDossier() + "/"
						+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER + "/"
						+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER+ ReunionChantierActivity.mNumero
						+"/Signatures/";
					Image lImagePhoto = Image.getInstance(lCheminRepertoireSignature + pLigne.getId()+".jpg");
					
					// Adds a wide white frame around the image before it is scaled into the 63 by
					// 21 box.
					lImagePhoto.setBorderWidth(20);
					lImagePhoto.setBorder(Image.BOX);
					lImagePhoto.setBorderColor(GrayColor.GRAYWHITE);
					lImagePhoto.scaleToFit(LARGEUR_SIGNATURE, HAUTEUR_SIGNATURE);
					// The last argument of Chunk lets the line height follow the image instead of
					// the font.
					lPhrase.add(new Chunk(lImagePhoto, 0, 0, true));
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					// A missing signature file is logged and the phrase stays empty, so the cell
					// is drawn blank.
					Log.d("PDFF183aPVDeReunion","::uneEntreprise Pas de fichier de signature " + pLigne.getId() + ".jpg pour " +
										pLigne.mTextViewFamille.getText().toString());
				} catch (BadElementException e1) {
					e1.printStackTrace();
				}		        
	        lCell.addElement(lPhrase);
	        // The fixed 31-point height keeps rows with and without a signature the same height.
	        lCell.setFixedHeight(31);
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // DIFF
	        lCell = new PdfPCell(new Phrase(pLigne.mCheckBoxDiff.isChecked() ? "O" : "N", Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	        
	        // VIDE
	        lCell = new PdfPCell(new Phrase(" ", Constantes.FONT_ID_TEXTE));
	        formateEtAjouteCellule(lTable,false, lCell );
	        
		return lTable;
	}
	
    
	/**
	 * Trace une ligne horizontale (fin d'un bloc)
	 * @return
	 */
	private PdfPTable ligneHorizontale()
	{
		// A one-column, full-width table whose only cell is empty and has just a bottom border,
		// which draws a horizontal rule.
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		
	    PdfPCell lCell = new PdfPCell(new Paragraph(""));
	    lCell.setBorder(PdfPCell.BOTTOM);
	    lTable.addCell(lCell);
	    
	    return lTable;
	}
	
	/**
	 * Cree le cadre avec programme et adresse
	 * @return
	 */
	private PdfPTable polygoneProgrammeAdresse()
    {
        // Single-column table with no default border that wraps the programme and address cells.
        PdfPTable lTable = new PdfPTable(1);
    	     
  	    lTable.setWidthPercentage(100);
	    lTable.getDefaultCell().setBorder(0);

        
        // nettoie les listes
      	ArrayList<PdfPCell> lCellList = new ArrayList<PdfPCell>();

        try {
        	// mDossierBO is kept for the later rows. If the lookup throws, the error is passed on
        	// and generation stops.
        	mDossierBO = FacVue.mFAC.getmDossier(mNomDossier);
        	
        	// Address summary made of first name, client name, both address lines, postcode and
        	// city, each followed by a space, so empty parts leave double spaces.
        	String lResume = new String(mDossierBO.mPrenom + " " + 
        			mDossierBO.mNomClient	+	" " + 
      			  mDossierBO.mAdresse1	+  " " +
        			mDossierBO.mAdresse2 + " " +
        			mDossierBO.mCodePostal + " " + 
        			mDossierBO.mVille + " ");
        		
      	    // programme
      	    PdfPCell cell = new PdfPCell(new Phrase("Programme : " + mDossierBO.mReferenceDossier, Constantes.FONT_TEXTE_GRAS));
      	    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
      	    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
      	    // Only the top border is drawn, so the two cells are separated by a line.
      	    cell.setBorder(PdfPCell.TOP);
      	    lCellList.add(cell);
      	    
      	    cell = new PdfPCell(new Phrase("Adresse : " + lResume, Constantes.FONT_TEXTE_GRAS));
      	    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
      	    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
      	    cell.setBorder(PdfPCell.TOP);
      	    lCellList.add(cell);
        
        	
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// The three parse and read failures are all wrapped in IllegalStateException, which
			// reaches the constructor's catch, so the rest of the page is not written.
			throw new IllegalStateException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}


    	// The two cells are passed to FonctionPDF.tableWithMultipleCell with one column, 100
    	// percent width and black.
    	lTable.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lCellList, BaseColor.BLACK));

    	return lTable;        
    }

	/**
	 * Crée le titre du compte rendu
	 * @return
	 */
	
	private PdfPTable titreCompteRendu()
    {
        // One-column, full-width table with no default border that holds the minutes title.
        PdfPTable lTable = new PdfPTable(1);	     
  	    lTable.setWidthPercentage(100);
	    lTable.getDefaultCell().setBorder(0);

        
        // nettoie les listes
      	ArrayList<PdfPCell> lCellList = new ArrayList<PdfPCell>();

        	// The date printed is the date the PDF is generated, in dd/MM/yyyy format, not a date
        	// taken from the meeting screen.
        	SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        	Date lDate = new Date();
      	
      	    // The title is built from the PV number given to the constructor and today's date.
      	    PdfPCell cell =   (FonctionPDF.oneCell("PROCES VERBAL DE REUNION N°" + mNumeroPV +"  DU " + lDateFormat.format(lDate), Constantes.FONT_SOUS_TITRE,true,true, Constantes.BLEU));
      	    lCellList.add(cell);        
        	
        lTable.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lCellList, BaseColor.BLACK));

    	return lTable;        
    }
	
	/**
	 * Cree une ligne de rmaitre d'ouvrage
	 * @throws DocumentException 
	 */
	public void creeLigneMaitreOuvrage() throws DocumentException
	{
	    
		// Five relative widths summing to 110, matching the five columns of creeEnteteGlobale:
		// participant, presence, signature, distribution and a blank column.
		mLargeursColonnes = new float []{85,5,10,5,5};
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);

		lTable.setWidths(mLargeursColonnes);
	    lTable.setWidthPercentage(100);
	    
	    // Ligne MOA
	    Phrase lMOA = new Phrase();
	    lMOA.add(new Chunk("MAITRE D'OUVRAGE", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
	    // Reads mDossierBO, which is only set once polygoneProgrammeAdresse has run.
	    lMOA.add(new Chunk(" : "+ " Programme  " + mDossierBO.mReferenceDossier + ". " +
	    						mDossierBO.mPrenom + " " +
	    						mDossierBO.mNomClient + " chez ", Constantes.FONT_TEXTE));
	    lMOA.add(new Chunk("Société Exemple d’Habitat", Constantes.FONT_TEXTE_GRAS));
	    
	    
	    PdfPCell lCell = new PdfPCell(lMOA);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(lCell);
	    
	    // PRESENCE
	    lCell = new PdfPCell(new Phrase(mReunionChantierActivity.mCBMOAPresent.isChecked() ? "O" : "N", Constantes.FONT_ID_TEXTE));
        formateEtAjouteCellule(lTable,false, lCell);
        
        
        // SIGNATURE (image)
        lCell = new PdfPCell();
        Phrase lPhrase = new Phrase();

        try {
        	
        	// Same signature folder as the company rows, with the fixed file name MOA.jpg.
        	String lCheminRepertoireSignature  = 
        			Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
					+ FacVue.getmNomDossier() + "/"
					+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER + "/"
					+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER+ ReunionChantierActivity.mNumero
					+"/Signatures/";
				Image lImagePhoto = Image.getInstance(lCheminRepertoireSignature +"MOA.jpg");
				
				lImagePhoto.setBorderWidth(20);
				lImagePhoto.setBorder(Image.BOX);
				lImagePhoto.setBorderColor(GrayColor.GRAYWHITE);
				lImagePhoto.scaleToFit(LARGEUR_SIGNATURE, HAUTEUR_SIGNATURE);
				lPhrase.add(new Chunk(lImagePhoto, 0, 0, true));
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				// A missing MOA.jpg is only logged, and the signature cell stays blank at its
				// fixed height.
				Log.d("PDFF183aPVDeReunion","::creeLigneMOA Pas de fichier de signature MOA");
			} catch (BadElementException e1) {
				e1.printStackTrace();
			}		        
        lCell.addElement(lPhrase);
        lCell.setFixedHeight(31);
        formateEtAjouteCellule(lTable,false, lCell );
        
        // DIFF
	    lCell = new PdfPCell(new Phrase(mReunionChantierActivity.mCBMOADiffusion.isChecked() ? "O" : "N", Constantes.FONT_ID_TEXTE));
        formateEtAjouteCellule(lTable,false, lCell);
        
	    // The two-line blank cell fills the fifth column so that the row is complete.
	    lCell = new PdfPCell(new Phrase(" \n ", Constantes.FONT_TEXTE));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(lCell);
	    
	    
	    lParagraph.add(lTable);
		mDocument.add(lParagraph);
		


	}

	
	/**
	 * Cree une ligne du bureau d'étude
	 * @throws DocumentException 
	 */
	public void creeLigneBureauDEtude() throws DocumentException
	{
	    
		// Same five widths as the participant header, so this row lines up under it.
		mLargeursColonnes = new float []{85,5,10,5,5};
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);

		lTable.setWidths(mLargeursColonnes);
	    lTable.setWidthPercentage(100);
	    
	 // Ligne BE
	    Phrase lBE = new Phrase();
	    lBE.add(new Chunk("Bureau d'Etudes : ", Constantes.FONT_TEXTE_GRAS));
	    // The design-office contact name comes from the dossier. getDescriptionBureauEtude adds
	    // company, phone and mail from the device contacts when it finds a match.
	    lBE.add(new Chunk(getDescriptionBureauEtude(mDossierBO.mBureauDEtudePolygone, mReunionChantierActivity), Constantes.FONT_TEXTE));
	    
	    
	    PdfPCell lCell = new PdfPCell(lBE);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(lCell);
	    
	    // PRESENCE
	    lCell = new PdfPCell(new Phrase(mReunionChantierActivity.mCBBEPresent.isChecked() ? "O" : "N", Constantes.FONT_ID_TEXTE));
        formateEtAjouteCellule(lTable,false, lCell);
        
        
        // SIGNATURE (image)
        lCell = new PdfPCell();
        Phrase lPhrase = new Phrase();

        try {
        	
        	String lCheminRepertoireSignature  = 
        			Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION
					+ FacVue.getmNomDossier() + "/"
					+ Constantes.NOM_REPERTOIRE_PV_REUNION_CHANTIER + "/"
					+ Constantes.RACINE_NOM_REPERTOIRE_PV_REUNION_CHANTIER+ ReunionChantierActivity.mNumero
					+"/Signatures/";
				// The design-office signature uses the fixed file name BE.jpg in the same folder
				// as the other signatures.
				Image lImagePhoto = Image.getInstance(lCheminRepertoireSignature +"BE.jpg");
				
				lImagePhoto.setBorderWidth(20);
				lImagePhoto.setBorder(Image.BOX);
				lImagePhoto.setBorderColor(GrayColor.GRAYWHITE);
				lImagePhoto.scaleToFit(LARGEUR_SIGNATURE, HAUTEUR_SIGNATURE);
				lPhrase.add(new Chunk(lImagePhoto, 0, 0, true));
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				// A missing BE.jpg is only logged, and the cell is left blank.
				Log.d("PDFF183aPVDeReunion","::creeLigneBureauDEtude Pas de fichier de signature BE");
			} catch (BadElementException e1) {
				e1.printStackTrace();
			}		        
        lCell.addElement(lPhrase);
        lCell.setFixedHeight(31);
        formateEtAjouteCellule(lTable,false, lCell );
        
        // DIFF
	    lCell = new PdfPCell(new Phrase(mReunionChantierActivity.mCBBEDiffusion.isChecked() ? "O" : "N", Constantes.FONT_ID_TEXTE));
        formateEtAjouteCellule(lTable,false, lCell );
	    
	    lCell = new PdfPCell(new Phrase(" \n ", Constantes.FONT_TEXTE));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(lCell);
	   	 
	    
	    lParagraph.add(lTable);
		mDocument.add(lParagraph);		
	}

	/**
	 * Renvoie la description du BE avec son entreprise, et ses contacts
	 * @param pContact le nom du contact
	 * @return la chaine
	 */
	public String getDescriptionBureauEtude(String pContact, Activity pActivite)
	{
		// Looks up the contact by name in the device contacts. An id of 0 means no match, and then
		// only the name is filled. Example: with no match for a name N, the result is " - N -  -
		// ".
		String pEntreprise = "";
		String lMail = "";
		String lTel = "";
		// recherche dans les contacts du BE :
		int lId = ContactsFonctions.queryContactIDFromName(pContact, pActivite);

		// Mail, phone and company are queried only when a contact was found; otherwise they keep
		// their empty defaults.
		if(lId != 0)
		{
			lMail = ContactsFonctions.queryBestEmailAddressForContact(lId, pActivite);
			lTel = ContactsFonctions.queryBestPhoneNumberForContact(lId, pActivite);
			pEntreprise = ContactsFonctions.queryOrganizationForContact(lId, pActivite);
			// Only the company is defaulted back to an empty string when the query returns null;
			// mail and phone are used as returned.
			if (pEntreprise == null) pEntreprise="";
		}

		// The four parts are always joined with " - " in the order company, contact, phone, mail.
		String lRet = pEntreprise + " - " + pContact + " - " + lTel + " - " + lMail;
		return lRet;
	}
	
	
	/**
	 * Crée la ligne de la prochaine réunion
	 * @throws DocumentException 
	 */
	public void creeLigneProchaineReunionDeChantier() throws DocumentException
	{
	    
		// Single full-width cell that shows the next meeting date.
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(1);

		lTable.setWidths(new int[] {100});
	    lTable.setWidthPercentage(100);
	    
	    // Ligne prochaine réunion
	    Phrase lMOA = new Phrase();
	    lMOA.add(new Chunk("LA PROCHAINE REUNION DE CHANTIER AURA LIEU LE : ", Constantes.FONT_TEXTE));
	    // The date is read from the label of the date-picker button as it stands, so it is printed
	    // exactly as the screen shows it.
	    lMOA.add(new Chunk(mReunionChantierActivity.mButtonChoisirDate.getText().toString(), Constantes.FONT_TEXTE));

	    PdfPCell lCell = new PdfPCell(lMOA);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    lTable.addCell(lCell);

	    lParagraph.add(lTable);
		mDocument.add(lParagraph);
		

	}
	
	
	/**
	 * Cree l'entete des participants à la réunion
	 * @throws DocumentException
	 */
	public void creeEnteteGlobale() throws DocumentException
	{

		// Five relative widths, 85, 5, 10, 5 and 5 (sum 110), which the MOA and BE rows reuse so
		// their columns line up.
		mLargeursColonnes = new float []{85,5,10,5,5};
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);

        lTable.setWidths(mLargeursColonnes);
	    lTable.setWidthPercentage(100);
	    
	    // The five header cells, in order participant, PRES, SIGNATURE, DIFF and blank, all use
	    // the blue background.
	    PdfPCell lCell = new PdfPCell(new Phrase("PARTICIPANTS A LA REUNION", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(lCell);
        
	    lCell = new PdfPCell(new Phrase("PRES", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(lCell);
	    
	    lCell = new PdfPCell(new Phrase("SIGNATURE", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(lCell);
	    
	    lCell = new PdfPCell(new Phrase("DIFF", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(lCell);
	    
	    lCell = new PdfPCell(new Phrase(" ", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	    lTable.addCell(lCell);
	    
	    lParagraph.add(lTable);
		mDocument.add(lParagraph);
		
		
	}

	
	/**
	 * Crée la ligne ordre de service délai d'exécution date de livraison
	 * @throws DocumentException 
	 */
	public void creeLigneOrdreDeServiceDelaiDExecutionDateDeLivraison() throws DocumentException
	{
	    
		// Three columns with relative widths 40, 30 and 30, which replace the company widths for
		// this row.
		mLargeursColonnes = new float []{40,30,30};
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);

		lTable.setWidths(mLargeursColonnes);
	    lTable.setWidthPercentage(100);
	    
	    // DROC
	    PdfPCell lCell = new PdfPCell(new Phrase("Ordre de Service : " +mFormater.format(mDossierBO.mDateDROC), Constantes.FONT_TEXTE));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	   	lTable.addCell(lCell);
	   	
	    // Delai d'exécution
	    lCell = new PdfPCell(new Phrase("Délai d'exécution : " + mDossierBO.getDelaiContractuel() + " mois", Constantes.FONT_TEXTE));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	   	lTable.addCell(lCell);
	   	
	    // Date de livraison
	    lCell = new PdfPCell(new Phrase("Date de livraison : " + mDossierBO.mDateReel, Constantes.FONT_TEXTE));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);   	
	   	
		lParagraph.add(lTable);
		mDocument.add(lParagraph);
	}

	
	/**
	 * Crée la ligne Avancement des travaux conformes ->
	 * @throws DocumentException 
	 */
	public void creeLigneAvancementDesTravauxConformeRetard() throws DocumentException
	{
	    
		// Four columns. The fourth holds the legal notice, which spans all four rows, so rows two
		// to four each add only three cells.
		mLargeursColonnes = new float []{20,10,10,60};
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);

		lTable.setWidths(mLargeursColonnes);
	    lTable.setWidthPercentage(100);
	    
	    // Avancement des Travaux
	    PdfPCell lCell = new PdfPCell(new Phrase("Avancement des Travaux", Constantes.FONT_TEXTE_GRAS));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	   	lTable.addCell(lCell);
	   	
	    // conforme
	    lCell = new PdfPCell(new Phrase("Conforme", Constantes.FONT_TEXTE_GRAS));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	   	lTable.addCell(lCell);
	   	
	   	// Retard
	    lCell = new PdfPCell(new Phrase("Retard", Constantes.FONT_TEXTE_GRAS));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
	   	// Mention contractuelle sur la contestation du compte rendu
	    lCell = new PdfPCell(new Phrase("Compte-tenu du caractère contractuel et particulièrement important du présent document, tout participant à la réunion qui ne sera pas d’accord avec la rédaction des copies qui sont diffusées, devra en dénoncer les termes par pli recommandé dans les 48 Heures qui suivront leur diffusion.", Constantes.FONT_TEXTE));
	    lCell.setVerticalAlignment(Element.ALIGN_TOP);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	    // A rowspan of 4 keeps the notice in the last column for all four rows of this table.
	    lCell.setRowspan(4);
	   	lTable.addCell(lCell);
	   	
	   	// ligne avancement travaux, conforme, retard
	   	lCell = new PdfPCell(new Phrase(mReunionChantierActivity.mETAvancementDesTravaux.getText().toString()+ " ", Constantes.FONT_TEXTE));
	   	lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	   	lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	   	lTable.addCell(lCell);
	   	
	   	// Prints Oui when the yes button is checked, otherwise Non when the no button is checked,
	   	// and "Non déterminé" when neither is checked.
	   	if (mReunionChantierActivity.mRBConformeOui.isChecked()) {
			lCell = new PdfPCell(new Phrase("Oui", Constantes.FONT_TEXTE));
		} else {
			if (mReunionChantierActivity.mRBConformeNon.isChecked()) {
				lCell = new PdfPCell(new Phrase("Non", Constantes.FONT_TEXTE));
			} else {
				lCell = new PdfPCell(new Phrase("Non déterminé", Constantes.FONT_TEXTE));
			}
		}
    	lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    	lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    	lTable.addCell(lCell);	
    	
	   	lCell = new PdfPCell(new Phrase(mReunionChantierActivity.mETRetard.getText().toString(), Constantes.FONT_TEXTE));
	   	lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	   	lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);	   	
	   	
	   	
	   	// Intempéries
	   	lCell = new PdfPCell(new Phrase("Intempéries", Constantes.FONT_TEXTE_GRAS));
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	   	lTable.addCell(lCell);
	   		   	
	   	// De la semaine
	   	lCell = new PdfPCell(new Phrase("De la semaine", Constantes.FONT_TEXTE_GRAS));
	   	lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	   	lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);	
	   	
	   	// cumulées
	   	lCell = new PdfPCell(new Phrase("Cumulées", Constantes.FONT_TEXTE_GRAS));
	   	lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	   	lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);	   	
	   	
	   	// 3eme ligne ->intempéries, nb jours et cumulées
	   	
	   	lCell = new PdfPCell(new Phrase(mReunionChantierActivity.mETDescriptionIntemperies.getText().toString(), Constantes.FONT_TEXTE));
	   	lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	   	lCell.setHorizontalAlignment(Element.ALIGN_LEFT);
	   	lTable.addCell(lCell);
	   	
	   	// Prints the text of the item selected in the bad-weather days spinner.
	   	lCell = new PdfPCell(new Phrase(mReunionChantierActivity.mSpinnerNbJoursIntemperie.getSelectedItem().toString(), Constantes.FONT_TEXTE));
	   	lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	   	lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
	   	// The cumulated figure comes from mDossierBO.mDecompteDelai, not from the meeting screen.
	   	lCell = new PdfPCell(new Phrase(String.valueOf(mDossierBO.mDecompteDelai ), Constantes.FONT_TEXTE));
	   	lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	   	lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);	 
	   	   	
	   	
	    lParagraph.add(lTable);
		mDocument.add(lParagraph);
		
	}
	
	
	/**
	 * Cree l'entete des entreprises
	 * @throws DocumentException
	 */
	public void creeEnteteEntreprises() throws DocumentException
	{

		// The 11 relative widths (sum 110) for LOTS, ENTREPRISES, addresses, NOM, CONV, PRES, RET,
		// ABS, SIGNATURE, DIFF and blank. They stay in mLargeursColonnes for the company rows that
		// follow.
		mLargeursColonnes = new float []{10,20, 30,10,5,5,5,5,10,5,5};
		Paragraph lParagraph = new Paragraph();
		PdfPTable lTable = new PdfPTable(mLargeursColonnes.length);

        lTable.setWidths(mLargeursColonnes);
	    lTable.setWidthPercentage(100);

	    
	    // LOTS :
	    PdfPCell lCell = new PdfPCell(new Phrase("LOTS", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	    
	    // ENTREPRISES :
	    lCell = new PdfPCell(new Phrase("ENTREPRISES", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
	    // ADRESSE TEL FAX MAIL
	    lCell = new PdfPCell(new Phrase("ADRESSES - TEL. - FAX - MAIL", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
	   	
	    // NOM
	    lCell = new PdfPCell(new Phrase("NOM", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   
	    // CONV
	    lCell = new PdfPCell(new Phrase("CONV", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
	    // PRES.
	    lCell = new PdfPCell(new Phrase("PRES.", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
	   	// RET.
	    lCell = new PdfPCell(new Phrase("RET.", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
		// ABS.
	    lCell = new PdfPCell(new Phrase("ABS.", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   		   	
	    // SIGNATURE
	    lCell = new PdfPCell(new Phrase("SIGNATURE", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
	   	// DIFF
	    lCell = new PdfPCell(new Phrase("DIFF", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	   	
	   	// VIDE
	    lCell = new PdfPCell(new Phrase(" ", Constantes.FONT_TEXTE));
	    lCell.setBackgroundColor(Constantes.BLEU);
	    lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
	   	lTable.addCell(lCell);
	    
	    
	    lParagraph.add(lTable);
		mDocument.add(lParagraph);
		
		
	}

	

/**
 * Formate une cellule et la rajoute à la table donnée
 * @param pTable
 * @param pBordHautGras
 * @param pCell
 */
void formateEtAjouteCellule(PdfPTable pTable, boolean pBordHautGras, PdfPCell pCell)
{
	
	// Centers the cell both ways. The top border is set to 2 points only when pBordHautGras is
	// true, and every call in this class passes false.
	pCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	pCell.setHorizontalAlignment(Element.ALIGN_CENTER);

	if (pBordHautGras) pCell.setBorderWidthTop(2);
	
	pTable.addCell(pCell);
}



}
