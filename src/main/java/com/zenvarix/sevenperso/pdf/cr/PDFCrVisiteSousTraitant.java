/*
 * Builds a subcontractor visit report as a PDF and then stamps page numbers onto it. The
 * constructor does all the work: it computes the file path, opens a SevenManagedDocument, calls
 * page() to lay out the content, and closes the document. It then re-reads the finished file with
 * PdfReader and PdfStamper, writes a numbered copy to a temporary file and renames that copy over
 * the original. The builder methods share state through the table and mNested fields: each builder
 * replaces table, and page() adds it to the document right after, so the call order matters.
 */
package com.zenvarix.sevenperso.pdf.cr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.CRVisiteSousTraitantBO;
import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.LigneCRVisiteSousTraitantBO;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PDFCrVisiteSousTraitant
{
    /**
     * Fallback text shown for any preference key that has no stored value in the sender block.
     */
    private static final String DEFAUT = "Non renseigné";
    private Activity activity;
    private String nom_dossier;
    private boolean photo = false;
    private Image img_photo;
    private Paragraph paragraph;
    private ArrayList<String> tab_path_photos;
    private SharedPreferences prefs;

    /**
     * table is rebuilt by each builder method and holds only the latest block; mNested holds the
     * right-hand column with the recipients and the site address.
     */
    private PdfPTable table, mNested;
    private float mAbsoluteWidth;
    private DossierBO mDossier;
    private CRVisiteSousTraitantBO mCRVisiteSousTraitantBO;
    private String mIDCR;
    
    /**
     * Public so the location of the generated PDF can be read once the constructor returns.
     */
    public String mCheminComplet;

    private SevenManagedDocument mDocument;

    /**
     * All generation happens here. Any exception is printed and swallowed, so the constructor
     * always returns an object, even if the PDF is missing or has no page numbers.
     */
    public PDFCrVisiteSousTraitant(final Activity activity, final String nom_dossier, String pIDCR, final boolean photo, final ArrayList<String> tab_path_photos, CRVisiteSousTraitantBO pCRVisiteSousTraitantBO)
    {

        this.activity       = activity;
        this.nom_dossier    = nom_dossier;
        this.mIDCR          = pIDCR;
        this.photo          = photo;
        this.tab_path_photos= tab_path_photos;
        this.mCRVisiteSousTraitantBO = pCRVisiteSousTraitantBO;

        //Utilisation des préférences
        this.prefs          = PreferenceManager.getDefaultSharedPreferences(this.activity);
        
        try
        {
            // For an ID of 12, the path ends in the CR visit root name followed by "12/CR Visite
            // Sous-Traitant  - 12.pdf" (note the two spaces), inside the client folder named
            // nom_dossier.
            mCheminComplet = Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier +"/" + 
                                                                    Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + 
                                                                    Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT + mIDCR +"/CR Visite Sous-Traitant  - " + mIDCR  + ".pdf";
            
            mDocument = new SevenManagedDocument( mCheminComplet, PageSize.A4);
            // mDossier must exist before page() runs, because cellDestinataire_Chantier reads the
            // client name and address from it.
            mDossier = new DossierBO(nom_dossier);
            
            // The finally block closes the document even when page() throws. That exception then
            // skips the page numbering and lands in the outer catch.
            try
            {
                this.page(pIDCR);
            }
            finally
            {
                mDocument.close();
            }
            
            // Numbering runs only after close(), because PdfReader needs the complete, flushed
            // file.
            ajouteNumeroDePage(mCheminComplet);


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public void page(String pIDCR) throws DocumentException
    {
        Constantes.titre("Compte Rendu de Visite Sous-Traitant " + pIDCR, mDocument, this.activity);
        FonctionPDF.insertLogo(this.activity, mDocument);

        // Header row with two columns: the sender block on the left and the recipients and site
        // stack on the right.
        final PdfPTable table_global = new PdfPTable(2);
        table_global.setWidthPercentage(100);
        table_global.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            
            // Fills table with the sender block. It must be added to table_global before
            // uneFamille overwrites the table field.
            cell_expediteur();

            cellDestinataire_Chantier();
            
            table_global.addCell(table);
            table_global.addCell(mNested);
            
        mDocument.add(table_global);
        
        FonctionPDF.addEmptyLine(mDocument, 1);
        
        // Each line of the report is rebuilt into table and added at once. With an empty mLignes,
        // no blocks are written at all.
        for (LigneCRVisiteSousTraitantBO lFamille : mCRVisiteSousTraitantBO.mLignes)
        {
            uneFamille(lFamille);
            mDocument.add(table);
        }
        
        mAbsoluteWidth = table.getTotalWidth();
    
        
        commentaireGeneral();
        mDocument.add(table);
        
        FonctionPDF.addEmptyLine(mDocument, 1);
        
        annexePhoto();
        mDocument.add(table);
        
        FonctionPDF.addEmptyLine(mDocument, 1);
        
        // tab_path_photos must not be null here, because size() is called on it unguarded. With no
        // paths, no annex page is added.
        if(this.tab_path_photos.size()>0)
        {
            mDocument.newPage();
            Constantes.titre("Compte Rendu de Visite : Annexe Photo", mDocument, this.activity);
            
            for(int i=0; i<this.tab_path_photos.size(); i++)
            {
                try 
                {
                    img_photo=Image.getInstance(this.tab_path_photos.get(i));
                    // Each image fits within page width minus 20 and about 45% of page height
                    // minus 20. On A4 (595 by 842 points) that is 575 by about 363, so roughly two
                    // photos fit per page.
                    img_photo.scaleToFit(mDocument.getPageSize().getWidth() - 20,(float) (mDocument.getPageSize().getHeight()/2.2 - 20));
                    img_photo.setAlignment(Element.ALIGN_MIDDLE);
                    paragraph=new Paragraph();
                    paragraph.add(img_photo);
                    paragraph.setAlignment(Element.ALIGN_MIDDLE);
                    mDocument.add(paragraph);
                } 
                catch (MalformedURLException e) 
                {
                    e.printStackTrace();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Replaces table with one bordered box holding a blue title, the general comment text and a
     * blank spacer line.
     */
    public void commentaireGeneral()
    {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
            cell.add(FonctionPDF.oneCell("Commentaire Général", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU));
            cell.add(FonctionPDF.oneCell(mCRVisiteSousTraitantBO.mCommentaireGeneral, Constantes.FONT_TEXTE, false, false, null));
            cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell,BaseColor.BLACK));
    }
    
    /**
     * Replaces table with one box titled "family, subcontractor" (for example "Plomberie, Dupont")
     * and the line's details below it.
     */
    public void uneFamille(LigneCRVisiteSousTraitantBO pLigneFamille)
    {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
            cell.add(FonctionPDF.oneCell(pLigneFamille.mFamille + ", " + pLigneFamille.mSousTraitant, Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
            cell.add(FonctionPDF.oneCell(pLigneFamille.mPrecisions, Constantes.FONT_TEXTE, false, false, null));
            cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
    }
    
    /**
     * Replaces table with a box saying "Oui" when at least one photo path was given and "Non"
     * otherwise. This agrees with whether page() adds an annex page.
     */
    public void annexePhoto()
    {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
            cell.add(FonctionPDF.oneCell("Photo(s) en Annexe", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU));
            if(this.tab_path_photos.size()>0)
                cell.add(FonctionPDF.oneCell("Oui", Constantes.FONT_TEXTE, false, false, null));
            else
                cell.add(FonctionPDF.oneCell("Non", Constantes.FONT_TEXTE, false, false, null));
            cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell,BaseColor.BLACK));
    }

    /**
     * Met en place les cellules "Destinataires" et "Chantier" dans mNested.
     */
    public void cellDestinataire_Chantier()
    {
        mNested = new PdfPTable(1);
        mNested.setWidthPercentage(100);
        mNested.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        
            ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
            cell.add(FonctionPDF.oneCell("Destinataires", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
            
            // On a une liste des sous-traitants dont on veut une diffusion.
            // Toutefois, il se peut que deux lignes avec la même entreprise aient des diffusions vraies.
            // On a donc besoin d'une liste des sous-traitants déjà affichés,
            // pour vérifier que la ligne ne corresponde pas à un sous-traitant précédent.
            ArrayList<String> lListeDesDejaAffiches = new ArrayList<String>();

            for (LigneCRVisiteSousTraitantBO lSousTraitant : mCRVisiteSousTraitantBO.mLignes)
            {
                // Case-sensitive de-duplication by subcontractor name. For lines A (diffusion on),
                // B (diffusion off) and A (diffusion on), only "- A" is written, once.
                if (lSousTraitant.mDiffusion && !estDansLaListe(lListeDesDejaAffiches, lSousTraitant.mSousTraitant))
                {
                    cell.add(FonctionPDF.oneCell("- " + lSousTraitant.mSousTraitant, Constantes.FONT_TEXTE, false, false, null));
                    
                    lListeDesDejaAffiches.add(lSousTraitant.mSousTraitant);
                }
            }

            cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));

        mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
        
        
                        // On met en place la cellule "Chantier".
                        ArrayList<PdfPCell> cell1 = new ArrayList<PdfPCell>();
                        // The second box stacked in mNested, built from the DossierBO fields: the
                        // upper-cased client name with the first name, two address lines, then
                        // postcode and town.
                        cell1.add(FonctionPDF.oneCell("Chantier", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
                        cell1.add(FonctionPDF.oneCell(mDossier.mNomClient.toUpperCase() + " " + mDossier.mPrenom, 
                                      Constantes.FONT_TEXTE, 
                                      false, 
                                      false, 
                                      null));
                        cell1.add(FonctionPDF.oneCell(mDossier.mAdresse1, Constantes.FONT_TEXTE, false, false, null));
                        cell1.add(FonctionPDF.oneCell(mDossier.mAdresse2, Constantes.FONT_TEXTE, false, false, null));
                        cell1.add(FonctionPDF.oneCell(mDossier.mCodePostal + " " + mDossier.mVille, Constantes.FONT_TEXTE, false, false, null));
                    mNested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell1, BaseColor.BLACK));
    }

    
    /**
     * retourne vrai si pPotentielNouveau a été rencontré dans la liste.
     */
    private boolean estDansLaListe(ArrayList<String> pListeDesDeja, String pPotentielNouveau)
    {
        // Linear scan using String.equals, so each call costs the current list size, and the list
        // grows by one per distinct recipient.
        for (String unElement : pListeDesDeja)
        {
            if (unElement.equals(pPotentielNouveau))
            {
                return true;
            }
        }
        
        return false;
    }


    /**
     * Sender block, taken from the shared preferences keys cmi_* and utilisateur_*, each falling
     * back to DEFAUT. The date is the current day formatted as day/month/four-digit year.
     */
    public void cell_expediteur()
    {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        
        SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date lDate = new Date();

            ArrayList<PdfPCell> cell_expediteur = new ArrayList<PdfPCell>();
            cell_expediteur.add(FonctionPDF.oneCell("Expéditeur", Constantes.FONT_SOUS_TITRE, true,true, Constantes.BLEU));
            cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_nom", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_adresse", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
            // Postcode and town are trimmed separately and joined with one space, so stray
            // whitespace in either preference does not widen the line.
            cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_cp", DEFAUT).toString().trim() + " " + prefs.getString("cmi_ville", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell("Le : " + lDateFormat.format(lDate), Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell("Conducteur : M. " + prefs.getString("utilisateur_nom", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell("Tél : " + prefs.getString("utilisateur_tel", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell("Mail : " + prefs.getString("utilisateur_mail", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
            cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell_expediteur,BaseColor.BLACK));
    }

    
    /**
     * Copies the PDF page by page to pPathOriginal plus ".tmp", then moves the copy over the
     * original.
     */
    private void ajouteNumeroDePage(String pPathOriginal) throws FileNotFoundException, DocumentException, IOException
    {
        String lPathTmp = pPathOriginal + ".tmp";

        PdfReader lPdfReader = new PdfReader(pPathOriginal);
        FileOutputStream lSortieTmp = null;
        // Becomes true only once the stamper has closed successfully. Otherwise the finally block
        // deletes the partial temporary file.
        boolean lTermine = false;
        try {
        lSortieTmp = new FileOutputStream(lPathTmp);
        PdfStamper lPdfStamper = new PdfStamper(lPdfReader, lSortieTmp);

        int lNombreTotalDePages = lPdfReader.getNumberOfPages();

        for (int i = 1; i <= lNombreTotalDePages; i++)
        {
            // Text goes into the under-content layer, so it is drawn beneath the existing page
            // content.
            PdfContentByte background = lPdfStamper.getUnderContent(i);

            // Centred at x=540 and y=18 with no rotation. Page 2 of a 5-page file reads "2 sur 5".
            ColumnText.showTextAligned(background,
                    Element.ALIGN_CENTER,
                    new Phrase(String.format("%d sur %d", i, lNombreTotalDePages)),
                    540, 18, 0);
        }

        // Closing the stamper is what writes the stamped PDF to the temporary stream.
        lPdfStamper.close();
        lTermine = true;
        } finally {
            lPdfReader.close();
            if (lSortieTmp != null) {
                lSortieTmp.close();
            }
            if (!lTermine) {
                new File(lPathTmp).delete();
            }
        }

        // Reached only when stamping finished without an exception, because any exception leaves
        // the method before this line.
        renameTo(lPathTmp, pPathOriginal);

    }
    
    
    /**
     * 
     * Permet de renommer en laissant tomber l'ancienne destination.
     */
    public void renameTo(String pSourceFilePath, String pTargetFilePath)
    {
        // Deletes the target before renaming, since File.renameTo may refuse to replace an
        // existing file.
        File lSourceFile = new File(pSourceFilePath);
        File lTargetFile = new File(pTargetFilePath);
        
        // il faut supprimer le fichier de destination existant
        lTargetFile.delete();
        
        // A failed rename is only written to the debug log. By then the original file at the
        // target path has already been deleted.
        if (!lSourceFile.renameTo(lTargetFile))
        {
            Log.d("PDFCrVisite", "::renameTo, n'a pas pu fonctionner" + pSourceFilePath + "->" + pTargetFilePath);
        }
    }
}
