/*
 * Builds a one-deviation PDF report at the given path. The constructor collects the inputs, opens
 * the document, loads the folder's XML file and calls page, then closes the document whatever
 * happens. page lays out a two-column header (sender from shared preferences, recipients and site
 * from the XML), then four single-column sections, then one extra page per photo. Every section
 * builder writes its result into the shared field table, so page must add table to the document
 * right after each builder and before calling the next one. Errors are printed, never rethrown.
 */
package com.zenvarix.sevenperso.pdf.fiche_ecart;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.objet_metier.ActionCorrective;
import com.zenvarix.sevenperso.pdf.FonctionPDF;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PDFFicheEcart {

    /**
     * Fallback text shown when a preference key has no stored value.
     */
    private static final String DEFAUT = "Non renseigné";
    private SharedPreferences prefs;
    private String nom_dossier;
    private Activity activity;
    private SevenManagedDocument mDocument;
    private FichierXml mFichierXmlDossierXML;
    private ArrayList<String> mTabDataXmlFicheEcart;
    private ArrayList<String> mListeDesCheminsImagesFE; // La liste des chemins des photos
    private ArrayList<ActionCorrective> mListeDesActionsCorrectives; // La liste des actions correctives
    private Image photo;
    private Paragraph paragraph;
    /**
     * Set in the constructor as soon as one corrective action has at least one image path.
     * Together with the deviation's own photo list, it decides both the yes/no line in the annex
     * section and whether annex pages are added.
     */
    private boolean mAPhotoAC = false;
    private ArrayList<String> tabUniqueMail;
    /**
     * Shared output slot. cell_expediteur and the four section builders each replace it with a new
     * table, so it only ever holds the most recently built block.
     */
    private PdfPTable table;
    /**
     * Built only by cellDestinataire_Chantier. It is the right-hand column of the header row.
     */
    private PdfPTable nested;

    public PDFFicheEcart(Activity pActivity, String pCheminFichierACreer, String pNomDossier, String pNumeroEcart,
                         ArrayList<String> tabUniqueMail, ArrayList<String> pTabDataXmlFicheEcart,
                         ArrayList<ActionCorrective> pListeDesActionsCorrectives, ArrayList<String> pListeDesCheminsImagesFE) {

        activity = pActivity;
        nom_dossier = pNomDossier;
        mTabDataXmlFicheEcart = pTabDataXmlFicheEcart;
        this.tabUniqueMail = tabUniqueMail;
        mListeDesActionsCorrectives = pListeDesActionsCorrectives;
        mListeDesCheminsImagesFE = pListeDesCheminsImagesFE;

        // On vérifie si il y'a des photos dans les actions correctives
        for (ActionCorrective lAC : mListeDesActionsCorrectives) {
            // The search stops at the first action that has photos, since one is enough to set the
            // flag.
            if(lAC.mListeDesCheminsImages.size() > 0){
                mAPhotoAC = true;
                break;
            }
        }


        // Preferences are loaded before page runs because cell_expediteur reads the sender and
        // user details from them.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Any exception, including one thrown while building the pages, is only printed. The
        // caller is not told, and the document is still closed.
        try {
            // The document is created before the XML file is read. If anything after this fails,
            // the finally block still has a document to close.
            mDocument = new SevenManagedDocument(pCheminFichierACreer, PageSize.A4);
            // Chargement  du fichier xml du dossier
            mFichierXmlDossierXML = new FichierXml(
                    Constantes.REPERTOIRE_DOSSIER_CLIENT
                            + nom_dossier
                            + "/"
                            + Constantes.PREFIX_NOM_FICHIER_DOSSIER
                            + nom_dossier
                            + ".xml");

            // This call must come after the XML file is loaded, because cellDestinataire_Chantier
            // reads the client fields from it.
            page(pNumeroEcart);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // mDocument stays null when the SevenManagedDocument constructor itself throws, so
            // there is nothing to close.
            if (mDocument != null) {
                try {
                    mDocument.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * The order matters. Each builder overwrites table, so each builder call is followed by adding
     * table to the document, and only then does the next builder run.
     */
    public void page(String pNumeroEcart) throws DocumentException {
        Constantes.titre("Fiche Ecart " + pNumeroEcart, mDocument, activity);
        FonctionPDF.insertLogo(activity, mDocument);
        // Two borderless columns: the sender block goes on the left and the recipient/site block
        // on the right.
        PdfPTable table_global = new PdfPTable(2);
        table_global.setWidthPercentage(100);
        table_global.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Both builders must run before the two addCell calls. One fills table and the other fills
        // nested.
        cell_expediteur();
        cellDestinataire_Chantier();
        table_global.addCell(table);
        table_global.addCell(nested);
        mDocument.add(table_global);
        FonctionPDF.addEmptyLine(mDocument, 1);
        // From here on each section is built into table and added immediately, then followed by
        // one empty line.
        pointControle();
        mDocument.add(table);
        FonctionPDF.addEmptyLine(mDocument, 1);
        descriptionEcart();
        mDocument.add(table);
        FonctionPDF.addEmptyLine(mDocument, 1);
        annexePhoto();
        mDocument.add(table);
        FonctionPDF.addEmptyLine(mDocument, 1);
        actionCorrective();
        mDocument.add(table);
        FonctionPDF.addEmptyLine(mDocument, 1);

        // Si une phote existe, créer une page par photo
        if(mListeDesCheminsImagesFE.size() > 0 || mAPhotoAC){
            // Numbers the deviation's photos from 1 in the page titles.
            int i = 1;

            // Boucle les photos lié à la fiche écart
            for(String lCheminImageFE : mListeDesCheminsImagesFE){
                mDocument.newPage();
                Constantes.titre("Annexe Photo : "+"Fiche Ecart, Photo "+i, mDocument, activity);
                try {
                    photo = Image.getInstance(lCheminImageFE);
                    // The image is fitted inside the page width minus 20 and less than half the
                    // page height. On A4 (595 x 842 points) that gives a box of 575 wide by
                    // 842/2.2 - 20 ≈ 362.7 high.
                    photo.scaleToFit(mDocument.getPageSize().getWidth() - 20,(float) ((mDocument.getPageSize().getHeight()/2.2)-20));
                    photo.setAlignment(Element.ALIGN_MIDDLE);
                    paragraph = new Paragraph();
                    paragraph.add(photo);
                    paragraph.setAlignment(Element.ALIGN_MIDDLE);
                    mDocument.add(paragraph);
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                i = i + 1;
            }

            // Boucle les photos lié à une action correctives
            for (ActionCorrective lAC : mListeDesActionsCorrectives) {
                // The counter restarts at 1 for each action, so the action text in the title is
                // what tells two "Photo 1" pages apart.
                int k = 1;
                for(String lCheminImage : lAC.mListeDesCheminsImages){
                    mDocument.newPage();
                    String mAction = lAC.mAction;
                    Constantes.titre("Action corrective : "+mAction+", Photo "+k, mDocument, activity);
                    try {
                        photo = Image.getInstance(lCheminImage);
                        photo.scaleToFit(mDocument.getPageSize().getWidth() - 20,(float) ((mDocument.getPageSize().getHeight()/2.2)-20));
                        photo.setAlignment(Element.ALIGN_MIDDLE);
                        paragraph = new Paragraph();
                        paragraph.add(photo);
                        paragraph.setAlignment(Element.ALIGN_MIDDLE);
                        mDocument.add(paragraph);
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    k = k +1;
                }
            }
        }
    }

    /**
     * Writes one block per corrective action: who, due date, description and done status, plus the
     * completion date only when the action is done. An empty list leaves only the blue heading.
     */
    public void actionCorrective() {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
        cell.add(FonctionPDF.oneCell("Actions de reprises", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));

        for (ActionCorrective lAC : mListeDesActionsCorrectives) {
            cell.add(FonctionPDF.oneCell("Par : "+lAC.mQui, Constantes.FONT_TEXTE, false, false, null));
            cell.add(FonctionPDF.oneCell("Pour le : "+lAC.mPourLe, Constantes.FONT_TEXTE, false, false, null));
            cell.add(FonctionPDF.oneCell("Description : "+lAC.mAction, Constantes.FONT_TEXTE, false, false, null));

            if(lAC.mRealisee){
                cell.add(FonctionPDF.oneCell("Effectuée : Oui", Constantes.FONT_TEXTE, false, false, null));
                cell.add(FonctionPDF.oneCell("Date et heure : "+lAC.mDateHeureRealisee, Constantes.FONT_TEXTE, false, false, null));
            } else {
                cell.add(FonctionPDF.oneCell("Effectuée : Non", Constantes.FONT_TEXTE, false, false, null));
            }

            // Ajouter une ligne pour espacer les différents données
            cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        }
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
    }

    public void annexePhoto() {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();

        cell.add(FonctionPDF.oneCell("Photo(s) en Annexe", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));

        // Uses the same condition as page, so "Oui" appears exactly when annex pages are appended.
        if(mListeDesCheminsImagesFE.size() > 0 || mAPhotoAC){
            cell.add(FonctionPDF.oneCell("Oui, Photo(s) en Annexe", Constantes.FONT_TEXTE, false, false, null));
        }else{
            cell.add(FonctionPDF.oneCell("Non, Pas de Photo(s) en Annexe", Constantes.FONT_TEXTE, false, false, null));
        }

        // Ajouter une ligne pour espacer les différents données
        cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
    }

    public void pointControle() {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();

        cell.add(FonctionPDF.oneCell("Point de Contrôle NON CONFORME", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
        // The constant decides whether field 3 is added after field 4. When it is false, the line
        // keeps a trailing " - ".
        if (Constantes.CLAUDE_RIZZON_GESTION_DELAI_BOOL) {
        	cell.add(FonctionPDF.oneCell(mTabDataXmlFicheEcart.get(4)+" - "+mTabDataXmlFicheEcart.get(3), Constantes.FONT_TEXTE, false, false, null));
        } else {
        	cell.add(FonctionPDF.oneCell(mTabDataXmlFicheEcart.get(4)+" - ", Constantes.FONT_TEXTE, false, false, null));
        }
        	

        // Ajouter une ligne pour espacer les différents données
        cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));

    }

    public void descriptionEcart() {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
        cell.add(FonctionPDF.oneCell("Description de l'Ecart", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
        // The literal "defaut" in field 7 marks a description that was never filled in, and it is
        // replaced by a fixed text.
        if (!mTabDataXmlFicheEcart.get(7).equals("defaut")) {
            cell.add(FonctionPDF.oneCell(mTabDataXmlFicheEcart.get(7), Constantes.FONT_TEXTE, false, false, null));
        } else {
            cell.add(FonctionPDF.oneCell("Non Renseigné.", Constantes.FONT_TEXTE, false, false, null));
        }

        // Ajouter une ligne pour espacer les différents données
        cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));
    }

    public void cellDestinataire_Chantier() {
        nested = new PdfPTable(1);
        nested.setWidthPercentage(100);
        nested.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        ArrayList<PdfPCell> cell = new ArrayList<PdfPCell>();
        /*Tableau Destinataire*/
        cell.add(FonctionPDF.oneCell("Destinataire", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
        // One line per recipient address, each prefixed with "M. ". An empty list leaves only the
        // heading and the spacer.
        for (int i = 0; i < tabUniqueMail.size(); i++) {
            cell.add(FonctionPDF.oneCell("M. " + tabUniqueMail.get(i), Constantes.FONT_TEXTE, false, false, null));
        }

        // Ajouter une ligne pour espacer les différents données
        cell.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        nested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell, BaseColor.BLACK));

    /*Tableau Chantier*/
        ArrayList<PdfPCell> cell1 = new ArrayList<PdfPCell>();
        cell1.add(FonctionPDF.oneCell("Chantier", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
        // The client's last name is upper-cased and followed by the first name. All client values
        // are read from the "dossier" section.
        cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_nom", "dossier").toUpperCase() + " " + mFichierXmlDossierXML.litFichier("client_prenom", "dossier"), Constantes.FONT_TEXTE, false, false, null));
        cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_adr1", "dossier"), Constantes.FONT_TEXTE, false, false, null));
        // The second address line is left out when it holds the "defaut" marker.
        if (!mFichierXmlDossierXML.litFichier("client_adr2", "dossier").equals("defaut")) {
            cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_adr2", "dossier"), Constantes.FONT_TEXTE, false, false, null));
        }
        cell1.add(FonctionPDF.oneCell(mFichierXmlDossierXML.litFichier("client_cp", "dossier") + " " + mFichierXmlDossierXML.litFichier("client_ville", "dossier"), Constantes.FONT_TEXTE, false, false, null));
        // nested ends up with two stacked blocks: the recipients, then the site.
        nested.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell1, BaseColor.BLACK));
    }

    public void cell_expediteur() {
        table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // The date printed is the date the PDF is generated, in day/month/year form, for example
        // 05/03/2024.
        SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date lDate = new Date();

        ArrayList<PdfPCell> cell_expediteur = new ArrayList<PdfPCell>();
        cell_expediteur.add(FonctionPDF.oneCell("Expéditeur", Constantes.FONT_SOUS_TITRE, true, true, Constantes.BLEU));
        cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_nom", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
        cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_adresse", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
        // Postcode and city are trimmed before being joined with one space.
        cell_expediteur.add(FonctionPDF.oneCell(prefs.getString("cmi_cp", DEFAUT).toString().trim() + " " + prefs.getString("cmi_ville", DEFAUT).toString().trim() + "", Constantes.FONT_TEXTE, false, false, null));

        // Ajouter une ligne pour espacer les différents données
        cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));

        cell_expediteur.add(FonctionPDF.oneCell("Le : " + lDateFormat.format(lDate), Constantes.FONT_TEXTE, false, false, null));

        // Ajouter une ligne pour espacer les différents données
        cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));

        cell_expediteur.add(FonctionPDF.oneCell("Conducteur : M. " + prefs.getString("utilisateur_nom", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
        cell_expediteur.add(FonctionPDF.oneCell("Tél : " + prefs.getString("utilisateur_tel", DEFAUT), Constantes.FONT_TEXTE, false, false, null));
        cell_expediteur.add(FonctionPDF.oneCell("Mail : " + prefs.getString("utilisateur_mail", DEFAUT).toString().trim(), Constantes.FONT_TEXTE, false, false, null));

        // Ajouter une ligne pour espacer les différents données
        cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        // Two spacer cells pad the bottom of the sender column.
        cell_expediteur.add(FonctionPDF.oneCell(" ", Constantes.FONT_TEXTE, false, false, null));
        table.addCell(FonctionPDF.tableWithMultipleCell(1, 100, cell_expediteur, BaseColor.BLACK));
    }
}
