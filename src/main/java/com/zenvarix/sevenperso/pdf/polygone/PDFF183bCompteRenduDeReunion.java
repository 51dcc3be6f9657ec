/*
 * Builds an A4 PDF report of a site meeting, numbered by the given minutes number and dated on the
 * day it is generated. The constructor stores its inputs, opens the document at the given path and
 * runs page(), which adds fixed blocks in a set order: title, company and client header, report
 * title, next-meeting date, safety reminder and works to do. It then adds one block per row of the
 * passed table layout, followed by observations and rules for all companies. Each per-company
 * block is measured against the space left on the page and may force a new page that repeats the
 * title. mAbsoluteWidth carries the laid-out width from one company block to the next.
 */
package com.zenvarix.sevenperso.pdf.polygone;

import android.app.Activity;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.gantt.TableLayoutDesLignesFamille;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.TableRowFamilleReunionChantier;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.zenvarix.sevenperso.pdf.util.PositionedArrow;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PDFF183bCompteRenduDeReunion {
	private Activity mActivity;
	/**
	 * Printed at the top of the first page and again on every page break that addUneEntreprise
	 * forces.
	 */
	private final static String TEXTE_TITRE = "Procédure P18 : Conduite de Travaux - F183b            Mise à jour le 22/06/2015"; 
	private PdfPTable		nested;
	private Paragraph	paragraph;
	private Image		photo;
	private SevenManagedDocument mDocument;
	private String mNomDossier;
	private int mNumeroPV;
	private final String mDateProchaineReunion;
	private String mTravauxARealiser;
	private final TableLayoutDesLignesFamille mTableLayoutDesLignesFamille;
	/**
	 * Laid-out width of the previous company block; zero until the first one is added, so that
	 * first block is measured without a preset width.
	 */
	private float mAbsoluteWidth = new Float(0.0);
	
	public PDFF183bCompteRenduDeReunion(Activity pActivity
			, String pCheminFichierACreer
			, String pNomDossier
			, int pNumeroPV
			, String pDateProchaineReunion
			, String pTravauxARealiser
			, TableLayoutDesLignesFamille pTableLayoutDesLignesFamille)
    {
		mActivity = pActivity;
		mNomDossier = pNomDossier;
		mNumeroPV = pNumeroPV;
		mDateProchaineReunion = pDateProchaineReunion;
		mTravauxARealiser = pTravauxARealiser;
		mTableLayoutDesLignesFamille = pTableLayoutDesLignesFamille;
		
		// Any exception, from opening the file or from page(), is only printed, so the caller gets
		// no exception and cannot tell whether the PDF was written.
		try
        {
            mDocument = new SevenManagedDocument(pCheminFichierACreer, PageSize.A4);
            try
            {
                page();
            } finally
            {
                // Runs even when page() throws, so the document is closed on every path after it
                // was opened.
                mDocument.close();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } 
	}
	
	/**
	 * Needs mDocument open, which only the constructor does, and relies on document order: each
	 * add() appends below the previous block, so reordering these calls reorders the PDF.
	 */
	public void page() throws DocumentException {
		Constantes.titre(TEXTE_TITRE, mDocument, mActivity);
	    
		PdfPTable table_global = new PdfPTable(2);
		table_global.setWidthPercentage(100);
		table_global.getDefaultCell().setBorder(0);
		table_global.addCell(nested);
		
		mDocument.add(table_global);
		mDocument.add(polygoneProgrammeAdresse());
		FonctionPDF.addEmptyLine(mDocument, 1);
		
		mDocument.add(titreCompteRendu());
		FonctionPDF.addEmptyLine(mDocument, 1);
		
		mDocument.add(datePochaineReunion());
		FonctionPDF.addEmptyLine(mDocument, 1);
		
		mDocument.add(hygieneEtSecurite());
		FonctionPDF.addEmptyLine(mDocument, 1);

		mDocument.add(travauxARealiser(mTravauxARealiser));
		FonctionPDF.addEmptyLine(mDocument, 1);

		mDocument.add(ligneHorizontale());
		
		mDocument.add(entrepises());
		FonctionPDF.addEmptyLine(mDocument, 1);
		
		// Every child of the layout is cast to TableRowFamilleReunionChantier; a child of any
		// other type throws ClassCastException, which stops the report and is swallowed by the
		// constructor.
		for (int i = 0; i < mTableLayoutDesLignesFamille.getChildCount(); i++) {
			TableRowFamilleReunionChantier lLigneCourante = (TableRowFamilleReunionChantier) mTableLayoutDesLignesFamille.getChildAt(i);
			addUneEntreprise(lLigneCourante);
		}
		
		mDocument.add(ligneHorizontale());
		mDocument.add(observations());
		FonctionPDF.addEmptyLine(mDocument, 1);
		mDocument.add(ensemble_des_entreprises());
	}
	
	/**
	 * Builds one company block from a meeting row, moves to a fresh titled page if it does not
	 * fit, then records its width for the next call.
	 */
	private void addUneEntreprise(TableRowFamilleReunionChantier lLigneCourante) throws DocumentException {
		// The company name falls back to the sub-contractor when mEntreprise is null or empty; for
		// example mEntreprise "" with mSousTraitant "Dupont" gives the heading "lot : Dupont". The
		// details are read from the row's edit field as it stands at export time.
		PdfPTable lUE = uneEntrepise(lLigneCourante.mLigneReunionChantierBO.mFamille
				, lLigneCourante.mLigneReunionChantierBO.mEntreprise != null && !lLigneCourante.mLigneReunionChantierBO.mEntreprise.isEmpty() ? lLigneCourante.mLigneReunionChantierBO.mEntreprise : lLigneCourante.mLigneReunionChantierBO.mSousTraitant
				, lLigneCourante.mEditTextPrecisions.getText().toString());
		
		
		// Space left on the current page in points: the writer's current vertical position minus
		// the bottom margin.
		float lReste = mDocument.getWriter().getVerticalPosition(true) - mDocument.bottomMargin();

		// Giving the table an absolute width lets getTotalHeight below compute row heights before
		// the table is placed.
		if (mAbsoluteWidth != 0) {
			lUE.setTotalWidth(mAbsoluteWidth);
		}
		
		// Nouvelle page (avec titre) si le bloc ne tient pas dans l'espace restant
		float lAMettre = lUE.getTotalHeight() + 40;
		// Example: a block 100 points high needs 140; with 120 points left it goes to a new page,
		// with 150 left it stays.
		if (lReste < lAMettre)
        {
			mDocument.newPage();
			Constantes.titre(TEXTE_TITRE, mDocument, mActivity);
		}
		
		mDocument.add(lUE);
		// Read after add(), once layout has given the table its real width, so the next block can
		// be sized the same way.
		mAbsoluteWidth = lUE.getTotalWidth();
	}
	
	/**
	 * Three arrow-led reminders (site cleanliness, quality of work, where invoices go), all in one
	 * borderless cell.
	 */
	private Element observations() {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		
		Phrase lPhrase = new Phrase();
        lPhrase.add(new Chunk("OBSERVATIONS :\n", Constantes.FONT_ID_TEXTE_GRAS_SOULIGNE));
        
        lPhrase.add(new PositionedArrow(true));
        lPhrase.add(new Chunk("Il est rappelé que les chantiers doivent rester propres et que chacun " +
        		"des intervenants doit ramasser les gravats générés par son lot de travail. " +
        		"En aucun cas, les déchets de quelque nature qu'ils soient ne doivent être " +
        		"enterrés sur place, mais conduits dans une décharge appropriée.\n" +
        		"*** Il appartient donc à chacun des intervenants de mettre en œuvre les moyens " +
        		"nécessaires à la bonne marche du chantier. Chaque entreprise est " +
        		"responsable du chantier, ainsi que de la sécurité passive qui y est " +
        		"attachée.\n", Constantes.FONT_ID_TEXTE));
        
        lPhrase.add(new PositionedArrow(true));
        lPhrase.add(new Chunk("Il est rappelé à chaque intervenant que les travaux réalisés doivent " +
        		" l'être dans le respect des règles de l'art, des règles de la " +
        		"profession, ainsi que des normes en vigueur afin de garantir une " +
        		"qualité d'exécution commercialement acceptable. Tout travail ne " +
        		"répondant pas à ces critères de base pourra être refusé sans autre " +
        		"forme de justification.\n", Constantes.FONT_ID_TEXTE));
        
        lPhrase.add(new PositionedArrow(true));
        lPhrase.add(new Chunk("Attention, les factures doivent être envoyées à", Constantes.FONT_ID_TEXTE));
        lPhrase.add(new Chunk(" Société Exemple.", Constantes.FONT_ID_TEXTE_GRAS));
        
        PdfPCell lC = FonctionPDF.oneCell(lPhrase, false, false, null);
        // Leading of 0 fixed plus 1.2 times the font size, so line spacing follows the font of
        // each chunk.
        lC.setLeading(0, 1.2f);
        lTable.addCell(lC);

		return lTable;		
	}
	
	/**
	 * Closing block restating the safety rules that apply to every company.
	 */
	private Element ensemble_des_entreprises() {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		
		Phrase lPhrase = new Phrase();
        lPhrase.add(new Chunk("ENSEMBLE DES ENTREPRISES :\n", Constantes.FONT_ID_TEXTE_GRAS_SOULIGNE));
        lPhrase.add(new Chunk("SECURITE : ", Constantes.FONT_ID_TEXTE_GRAS));
        lPhrase.add(new Chunk("respecter la réglementation en vigueur. Nettoyer le " +
        		"chantier à la fin de chaque intervention.\n", Constantes.FONT_ID_TEXTE));
        lPhrase.add(new Chunk("Concernant l'hygiène et la sécurité propre à chaque " +
        		"entreprise, chacun doit respecter les articles du décret du ", Constantes.FONT_ID_TEXTE));
        lPhrase.add(new Chunk("du 8 JANVIER 1965 ", Constantes.FONT_ID_TEXTE_GRAS));
        lPhrase.add(new Chunk("modifié par le décret du ", Constantes.FONT_ID_TEXTE));
        lPhrase.add(new Chunk("6 MAI 1995 ", Constantes.FONT_ID_TEXTE_GRAS));
        lPhrase.add(new Chunk("et le Code du Travail.", Constantes.FONT_ID_TEXTE));
        
        PdfPCell lC = FonctionPDF.oneCell(lPhrase, false, false, null);
        lC.setLeading(0, 1.2f);
        lTable.addCell(lC);

		return lTable;		
	}
	
	/**
	 * Two stacked cells, the lot and company heading then the free text. A null lot or null text
	 * becomes an empty string, while a null company name is concatenated as the text "null".
	 */
	private PdfPTable uneEntrepise(String pLot
			, String pNomEntreprise
			, String pTexte) {
		
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		lTable.getDefaultCell().setBorder(0);

		if (pLot == null) pLot = "";
		
		String lTexte = pTexte == null ? "" : pTexte;
		
		Phrase lPhrase = new Phrase();
		lPhrase.add(new PositionedArrow(true));
		lPhrase.add(new Chunk(pLot + " : " + pNomEntreprise, Constantes.FONT_TEXTE_GRAS_SOULIGNE));
		

		ArrayList<PdfPCell> lCellList = new ArrayList<PdfPCell>();
		lCellList.add(FonctionPDF.oneCell(pLot + " : " + pNomEntreprise
				, Constantes.FONT_TEXTE_GRAS_SOULIGNE
				, false
				, false
				, null)); 
		
		lCellList.add(FonctionPDF.oneCell(lTexte
				, Constantes.FONT_TEXTE
				, false
				, false
				, null)); 

		// The heading and text cells go into one nested single-column table, so they are kept
		// together as one cell of lTable.
		lTable.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lCellList, null));

		return lTable;		
	}
	
	/**
	 * A cell with an empty paragraph whose border value 2 is the bottom side only, giving a
	 * full-width horizontal rule.
	 */
	private PdfPTable ligneHorizontale() {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		
		PdfPCell lCell = new PdfPCell(new Paragraph(""));
		lCell.setBorder(2);
		lTable.addCell(lCell);
		
		return lTable;
	}

	/**
	 * Header block with the fixed company lines, a blank spacer, then the programme reference and
	 * client address taken from the dossier.
	 */
	private PdfPTable polygoneProgrammeAdresse() {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		lTable.getDefaultCell().setBorder(0);

		ArrayList<PdfPCell> lCellList = new ArrayList<PdfPCell>();
		
		lCellList.add(FonctionPDF.oneCell("Société Exemple"
				, Constantes.FONT_SOUS_TITRE 
				, true
				, true
				, Constantes.BLEU)); 
		
		lCellList.add(FonctionPDF.oneCell("1 rue de l'Exemple - BP000 00000 VILLE CEDEX"
				, Constantes.FONT_TEXTE 
				, false
				, true
				, null)); 

		lCellList.add(FonctionPDF.oneCell("Tél. 00-00-00-00-00 Télécopie 00-00-00-00-00 Email : contact@exemple.example"
				, Constantes.FONT_TEXTE 
				, false
				, true
				, null)); 

		lCellList.add(FonctionPDF.oneCell(" "
				, Constantes.FONT_TEXTE 
				, false
				, true
				, null)); 
		
		try {
			// The dossier is looked up by name through FacVue.mFAC; on a parser, SAX or I/O error
			// the trace is printed and the two dossier cells are left out, but the company lines
			// are still returned.
			DossierBO lDossier = FacVue.mFAC.getmDossier(mNomDossier);
			
			// Fields are joined with spaces as they are, so a null field shows as "null" and an
			// empty one leaves a double space.
			String lResume = new String ( lDossier.mPrenom + " " + lDossier.mNomClient + " " + lDossier.mAdresse1 + " " + lDossier.mAdresse2 + " " + lDossier.mCodePostal + " " + lDossier.mVille + " ");
			PdfPCell lCell = new PdfPCell(new Phrase("Programme : " + lDossier.mReferenceDossier, Constantes.FONT_TEXTE_GRAS));
			lCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			// Border value 1 is the top side only, separating each dossier line from the one above
			// it.
			lCell.setBorder(1);
			lCellList.add(lCell);
			
			PdfPCell lCell1 = new PdfPCell(new Phrase("Adresse : " + lResume, Constantes.FONT_TEXTE_GRAS));
			lCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
			lCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			lCell1.setBorder(1);
			lCellList.add(lCell1);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// All cells are stacked in one nested table whose border colour is black.
		lTable.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lCellList, BaseColor.BLACK));
	
		return lTable;
	}
	
	/**
	 * Title with the minutes number and the generation date, not a stored meeting date.
	 */
	private PdfPTable titreCompteRendu() {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		lTable.getDefaultCell().setBorder(0);

		ArrayList<PdfPCell> lCellList = new ArrayList<PdfPCell>();
		// Formats the current date as day/month/four-digit year, for example "COMPTE RENDU N°3 DE
		// LA REUNION DU 05/03/…" with the year in full.
		SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date lDate = new Date();
		
		lCellList.add(FonctionPDF.oneCell("COMPTE RENDU N°"+ mNumeroPV + " DE LA REUNION DU " + lDateFormat.format(lDate)
				, Constantes.FONT_SOUS_TITRE 
				, true
				, true
				, Constantes.BLEU)); 
		
		lTable.addCell(FonctionPDF.tableWithMultipleCell(1, 100, lCellList, BaseColor.BLACK));
	
		return lTable;
	}

	private PdfPTable datePochaineReunion() {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		lTable.getDefaultCell().setBorder(0);

		// The next-meeting date is inserted exactly as the caller passed it, with no parsing or
		// formatting.
		lTable.addCell(FonctionPDF.oneCell("LA PROCHAINE REUNION DE CHANTIER AURA LIEU LE " + mDateProchaineReunion
				, Constantes.FONT_SOUS_TITRE 
				, true
				, true
				, null)); 
		
		return lTable;
	}
	
	private PdfPTable hygieneEtSecurite() {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		
		Phrase lPhrase = new Phrase();
		lPhrase.add(new PositionedArrow(true));
		lPhrase.add(new Chunk("HYGIENE ET SECURITE", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
        lPhrase.add(new Chunk(" : RAPPEL : ", Constantes.FONT_TEXTE_GRAS));
        lPhrase.add(new Chunk("l'entreprise devra respecter et appliquer les lois et décrets en vigueur, en particulier le décret du ", Constantes.FONT_TEXTE));
        lPhrase.add(new Chunk("8 JANVIER 1965", Constantes.FONT_TEXTE_GRAS));
        lPhrase.add(new Chunk(" modifié le ", Constantes.FONT_TEXTE));
        lPhrase.add(new Chunk("6 MAI 1995", Constantes.FONT_TEXTE_GRAS));
        lPhrase.add(new Chunk(" et le Code du Travail.", Constantes.FONT_TEXTE));

        PdfPCell lC = FonctionPDF.oneCell(lPhrase, false, false, null);
        lC.setLeading(0, 1.2f);
        lTable.addCell(lC);

		return lTable;		
	}
	
	/**
	 * The works text is placed after a bold heading and a line break, in the same arrow-led style
	 * as the other sections.
	 */
	private PdfPTable travauxARealiser(String pLesTravaux) {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		
		Phrase lPhrase = new Phrase();
        lPhrase.add(new PositionedArrow(true));
        lPhrase.add(new Chunk("TRAVAUX A REALISER", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
        lPhrase.add(new Chunk(" : \n", Constantes.FONT_TEXTE_GRAS));
        lPhrase.add(new Chunk(pLesTravaux, Constantes.FONT_TEXTE));

        PdfPCell lC = FonctionPDF.oneCell(lPhrase, false, false, null);
        lC.setLeading(0, 1.2f);
        lTable.addCell(lC);

		return lTable;		
	}
	
	/**
	 * Heading only; page() adds the per-company blocks right after it, so the heading and the
	 * first block may fall on different pages.
	 */
	private PdfPTable entrepises() {
		PdfPTable lTable = new PdfPTable(1);
		lTable.setWidthPercentage(100);
		
		Phrase lPhrase = new Phrase();
        lPhrase.add(new PositionedArrow(true));
        lPhrase.add(new Chunk("ENTREPRISES", Constantes.FONT_TEXTE_GRAS_SOULIGNE));
        lPhrase.add(new Chunk(" : \n", Constantes.FONT_TEXTE_GRAS));

        lTable.addCell(FonctionPDF.oneCell(lPhrase, false, false, null));

		return lTable;		
	}
}
