/*
 * Drives the editing screen of one CR SAV sheet, which holds a state label, a work summary, a
 * description, a sheet photo gallery and a growing list of corrective-action rows. onCreate builds
 * the sheet folder from the intent extras and then fills the screen, from the sheet's XML file
 * when one exists and blank otherwise. Row clicks store the row index in
 * mLigneActionCorrectiveCliquee and launch a contact picker, a date picker or the camera, and
 * onActivityResult or the date listener writes the answer back into that row. The list always ends
 * with one blank row, and filling in its action, person and date appends the next one. Saving
 * checks the dates, recomputes the state, writes the XML and the PDF, and may then offer to mail
 * the PDF.
 */
package com.zenvarix.sevenperso.cr.cr_sav;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.gestion_contact.ContactsFonctions;
import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.FixedDatePickerDialog;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.GPSManager;
import com.zenvarix.sevenperso.ImageAdapter;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementFichiers;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.ActionCorrective;
import com.zenvarix.sevenperso.pdf.cr_sav.PdfCrSav;
import com.zenvarix.sevenperso.preReception.ModifierPhotoActivity;
import com.minetra.multimager.activities.GalleryActivity;
import com.minetra.multimager.utils.Image;
import com.minetra.multimager.utils.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Every LigneActionCorrective's mId equals its index in mArrayListLignesActionCorrective, and
 * nb_actions_correctives equals the list size, so a row id can be used directly as a list index.
 */
public class CrSavActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, View.OnClickListener, AdapterView.OnItemClickListener {

    // variables controls XML cr_sav_activity
    private TextView cr_sav_enregistrer, cr_sav_etat, cr_sav_travaux_concernes, cr_sav_titre;
    private EditText cr_sav_description;
    private Button cr_sav_btn_prendre_photo, cr_sav_btn_joindre_photo;
    /**
     * Shows the sheet-level photos through mImageAdapterFE, which is built from the thumbnail list
     * and the path list declared below.
     */
    private Gallery mFicheEcartGalerie;
    // intent pour la prise de photo
    private Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    /**
     * These thumbnails match mListeDesCheminsImagesFE index by index. metAJourGaleries and
     * insertPhotosFE rebuild them from the paths, so the path list is the one to change.
     */
    private ArrayList<Bitmap> mListeDesImagesFE;
    private ImageAdapter mImageAdapterFE;
// CONSTANTES :

    // requestCode de la prise de photo de l'écart
    private static final int PHOTO_FE_RESULT = 0;

    // requestCode de la prise de photo d'une action corrective réalisée
    private static final int PHOTO_ACTION_REALISEE_RESULT = 1;

    // label du bouton detemrinant les dates de relance quand lla fiche est vierge.
    private static final String LABEL_BOUTON_DATE = "Date demandée ...";

    // initialise le type de requete lors de l'activité du picker de contact android
    private static final int CONTACT_RESULT = 2;

    // valid le requetCode envoyer par l'appel à l'activité de modification d'une photo
    private static final int MODIFICATION_IMAGE_GALERIE = 3;

    /**
     * Request code for the multi-image picker opened by initiateMultiPicker. Its result carries
     * the chosen images under the key BUNDLE_LIST.
     */
    private static final int AJOUTE_PHOTO_FAC_RESULT = 4;

    /**
     * Absolute paths of the sheet photos. This list is what gets saved to the PDF and what
     * rebuilds the gallery after every camera or picker return.
     */
    private ArrayList<String> mListeDesCheminsImagesFE = new ArrayList<>();

    /**
     * Destination file of the photo the camera is currently taking. It is read back when the
     * camera returns, so onSaveInstanceState keeps it in case the activity is recreated while the
     * camera is in front.
     */
    private String mDestinationImagePath;
    /**
     * Rows are only ever appended with nb_actions_correctives++ as their id, and initFromXml sets
     * it to loaded count plus one, so it stays equal to the row list size.
     */
    private int nb_actions_correctives; // nb d'ACs actuelles, utilisé pour générer automatiquement un id pour chaque LigneACtionCorrective.
    private String mNomDossier;
    private String mNumeroCr;
    private LinearLayout cr_sav_layout_action; // layout où tous les LACs seront ajoutés
    /**
     * Rows in display order. The index of each row here equals its mId, which row callbacks rely
     * on.
     */
    private ArrayList<LigneActionCorrective> mArrayListLignesActionCorrective = new ArrayList<>();
    /**
     * True only while a save started by the Save button is running. When clickSauvegardeConfirmee
     * is reached another way, answering the mail dialog finishes the activity instead of staying
     * on the sheet.
     */
    private boolean mBoolClickEnregistrer = false;
    /**
     * Set by enregistrementXmlPdf when the XML write throws. clickSauvegardeConfirmee checks it to
     * abort the save and report it as not saved.
     */
    private boolean mEchecEcritureXml = false;
    /**
     * Filled rows converted to ActionCorrective objects. It is rebuilt on every save and passed to
     * both the XML writer and the PDF.
     */
    private ArrayList<ActionCorrective> mListeDesActionsCorrectivesASauvegarder = new ArrayList<>();

    /**
     * Folder of this sheet, ending with a slash. Photo folders and the XML and PDF file names are
     * all built by appending to it.
     */
    private String mRepertoireSavCourant;
    /**
     * It is set in the row's onClick before any picker or dialog opens, and read back as a list
     * index by the contact result, the action-photo result and mDateSetListener.
     */
    private int mLigneActionCorrectiveCliquee; // la ligne sur laquelle l'utilisateur a cliqué, pour modifier la bonne LAC.
    /**
     * State read when the screen opened. nettoie puts it back into Constantes.ETAT_ECART so that a
     * discarded edit does not leak a changed state.
     */
    private String etat_ecart_initial;
    /**
     * True until the first successful save. While true, nettoie deletes the whole sheet folder,
     * including photos already taken.
     */
    private boolean mNouvelleFicheJamaisSauvegardee;
    private int mIdPhotoActionRealisee; // id right onlt the LAC for wich a pictrue will be taken when user has clicked yes to add a picture when indicate an action has been done.

    /**
     * Sheet header values in a fixed positional order, rebuilt by
     * gerenereTableauDesDonneesXMLDelaEEtPlaceLaDescriptonDansLeBundleDeLIntent and read by the
     * XML writer and the PDF.
     */
    private ArrayList<String> mXMLFEASauvegarder = new ArrayList<>();


    /**
     * Camera output file. Uri.fromFile accepts it, so FichierXml is a File.
     */
    FichierXml fichierXmlPhoto;


    /**
     * The intent must carry nom_dossier and id_CR, because every path is built from them. The
     * existence of the XML file decides between a blank sheet (init) and a reload (initFromXml).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera destination after recreation, so a photo taken just before
        // it is still added to the gallery.
        if (savedInstanceState != null) {
            mDestinationImagePath = savedInstanceState.getString("DestinationPath");
        }
        setContentView(R.layout.cr_sav_activity);

        // Marks the FAC screen's activity unsaved, since adding or editing a CR SAV changes what
        // that screen has to save.
        FacVue lFacVue = FacVue.getInstance();
        ((ActiviteAvecSauvegardeSurveilleAuto) lFacVue.mActivity).mSaved = false;

        // récup des extras dans l'intent
        mNomDossier = getIntent().getStringExtra("nom_dossier");
        mNumeroCr = getInfosDeLIntent("id_CR");

        // chemin vers le fichier xml de l'écart.
        final String s = Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_CR_SAV + "/" +
                Constantes.RACINE_NOM_REPERTOIRE_CR_SAV + mNumeroCr +
                "/" +
                Constantes.PREFIX_NOM_FICHIER_CR + mNomDossier + "_" + Constantes.RACINE_NOM_REPERTOIRE_CR_SAV + mNumeroCr +
                ".xml";

        mRepertoireSavCourant = Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_CR_SAV + "/" +
                Constantes.RACINE_NOM_REPERTOIRE_CR_SAV + mNumeroCr + "/";

        // Stays false until clickSauvegardeConfirmee succeeds, and nettoie resets it to false on
        // exit.
        Constantes.ECART_SAVE = false;

        FichierXml fichierXml = new FichierXml(mRepertoireSavCourant + Constantes.PREFIX_NOM_FICHIER_CR + mNomDossier + "_" +
                Constantes.RACINE_NOM_REPERTOIRE_CR_SAV + mNumeroCr + ".xml",
                getApplicationContext());
        // The presence of the XML file alone tells a reload from a brand-new sheet.
        if (fichierXml.exists()) {
            mNouvelleFicheJamaisSauvegardee = false;
            initFromXml();
        } else {
            mNouvelleFicheJamaisSauvegardee = true;
            init();
        }
        surveilleModifications();
        // A sheet with no XML yet is flagged unsaved whatever surveilleModifications left in
        // mSaved, so the parent still treats it as pending.
        if (mNouvelleFicheJamaisSauvegardee) mSaved = false;
        // The result is RESULT_OK from the start. clickSauvegardeConfirmee sets it again after a
        // save.
        setResult(RESULT_OK, getIntent());
    }

    /**
     * Publishes the currently shown state for the calling screen before the normal back handling,
     * which may run the parent's save logic.
     */
    public void onBackPressed() {
        Constantes.ETAT_ECART = cr_sav_etat.getText().toString();

        super.onBackPressed();
    }

    /**
     * Rebuilds every gallery from its path list: the sheet gallery first, then each row's gallery.
     * Each file is decoded again, so the cost grows with the total number of photos.
     */
    protected void metAJourGaleries() {
        mListeDesImagesFE = new ArrayList<>();
        for (int i = 0; i < mListeDesCheminsImagesFE.size(); i++) {
            mListeDesImagesFE.add(creePetiteImage(mListeDesCheminsImagesFE.get(i)));
        }
        mImageAdapterFE = new ImageAdapter(getApplicationContext(), mListeDesImagesFE, mListeDesCheminsImagesFE);
        mFicheEcartGalerie.setAdapter(mImageAdapterFE);
        // The size is divided as an integer before Math.round, so 5 thumbnails select index 2, the
        // middle one.
        mFicheEcartGalerie.setSelection(Math.round(mListeDesImagesFE.size() / 2));


        // Thumbnails for each row are regenerated from that row's own path list, which may have
        // gained a camera photo.
        for (LigneActionCorrective lAC : mArrayListLignesActionCorrective) {
            lAC.mLACListeDesImages = new ArrayList<>();
            for (int i = 0; i < lAC.mLACListeDesCheminsImages.size(); i++) {
                lAC.mLACListeDesImages.add(creePetiteImage(lAC.mLACListeDesCheminsImages.get(i)));
            }
            lAC.mLACImageAdapter = new ImageAdapter(getApplicationContext(), lAC.mLACListeDesImages, lAC.mLACListeDesCheminsImages);
            lAC.mLACGalerie.setAdapter(lAC.mLACImageAdapter);
            lAC.mLACGalerie.setSelection(Math.round(lAC.mLACListeDesImages.size() / 2));
        }

    }

    /**
     * Only the Save button sets mBoolClickEnregistrer before saving, which keeps the activity open
     * after the mail dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cr_sav_enregistrer:
                mBoolClickEnregistrer = true;
                clickSauvegardeConfirmee();
                break;
            case R.id.cr_sav_btn_prendre_photo:
                prendrePhotoEcart();
                break;
            case R.id.cr_sav_btn_joindre_photo:
                initiateMultiPicker();
                break;
        }
    }

    /**
     * Opens the multi-image picker on the client folder's Photos_AC directory. The chosen files
     * are copied into this sheet in onActivityResult.
     */
    private void initiateMultiPicker() {
        Intent intent;
        intent = new Intent(this, GalleryActivity.class);
        Params params = new Params();
        // At most 10 images can be chosen in one pass.
        params.setPickerLimit(10);
        String lPath = Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + "Photos_AC" +
                "/";
        params.setmRepertoire(lPath);
        intent.putExtra("PARAMS", params);
        startActivityForResult(intent, AJOUTE_PHOTO_FAC_RESULT);
    }

    /**
     * Creates a fresh file name in Photos_CR_SAV and asks the camera to write there.
     * onActivityResult adds that path on success and then calls this method again, so shooting
     * continues until the user cancels.
     */
    private void prendrePhotoEcart() {
        mDestinationImagePath = prepareRepertoireEtNomNouvellePhoto();
        fichierXmlPhoto = new FichierXml(mDestinationImagePath,
                this.getApplicationContext());
        // The same intent_photo object is reused, so EXTRA_OUTPUT is replaced here before each
        // launch.
        intent_photo.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(fichierXmlPhoto));
        startActivityForResult(intent_photo, PHOTO_FE_RESULT);
    }

    /**
     * Handles taps in the sheet gallery and in every row gallery, because each row registers this
     * activity as its listener. The tapped adapter supplies the file path.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {

        String ceub = ((ImageAdapter) parent.getAdapter()).getChemin(position);
        Intent lIntentModificationPhoto = new Intent(getApplicationContext(),
                ModifierPhotoActivity.class);
        lIntentModificationPhoto.putExtra("nom_fichier", ceub);
        // ModifierPhotoActivity receives the file path and this origin tag. A RESULT_OK return
        // makes onActivityResult rebuild every gallery.
        lIntentModificationPhoto.putExtra("from", "from_cr_visite");
        startActivityForResult(lIntentModificationPhoto, MODIFICATION_IMAGE_GALERIE);

    }

    /**
     * Must run before setListener and before anything touches the fields, since both init and
     * initFromXml depend on these references.
     */
    @Override
    public void getViews() {
        cr_sav_titre = (TextView) findViewById(R.id.cr_sav_titre);
        cr_sav_enregistrer = (TextView) findViewById(R.id.cr_sav_enregistrer);
        cr_sav_etat = (TextView) findViewById(R.id.cr_sav_etat);
        cr_sav_travaux_concernes = (TextView) findViewById(R.id.cr_sav_travaux_concernes);
        cr_sav_description = (EditText) findViewById(R.id.cr_sav_description);
        cr_sav_btn_prendre_photo = (Button) findViewById(R.id.cr_sav_btn_prendre_photo);
        cr_sav_btn_joindre_photo = (Button) findViewById(R.id.cr_sav_btn_joindre_photo);
        mFicheEcartGalerie = (Gallery) findViewById(R.id.cr_sav_gallerie);
        cr_sav_layout_action = (LinearLayout) findViewById(R.id.cr_sav_layout_action);

    }

    /**
     * Only the Save button, the two photo buttons and the sheet gallery are wired here. Row
     * widgets wire themselves in LigneActionCorrective.init.
     */
    @Override
    public void setListener() {
        cr_sav_enregistrer.setOnClickListener(this);
        cr_sav_btn_prendre_photo.setOnClickListener(this);
        cr_sav_btn_joindre_photo.setOnClickListener(this);
        mFicheEcartGalerie.setOnItemClickListener(this);

    }

    /**
     * Sets up a blank sheet: one empty row, the title, the state taken from the etat_ecart extra,
     * and a work line made from the famille and pc extras plus today's date.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void init() {
        nb_actions_correctives = 0;
        mListeDesImagesFE = new ArrayList<>();
        // On récupère tous les widgets
        getViews();

        // On met en place les listener sur actuellement ces widgets
        setListener();

        // premiere ligne LAC vierge
        LigneActionCorrective lLAC = new LigneActionCorrective(this, null, nb_actions_correctives++);
        // The first blank row gets id 0, which leaves nb_actions_correctives at 1.
        mArrayListLignesActionCorrective.add(lLAC);
        cr_sav_layout_action.addView(lLAC);


        cr_sav_titre.setText("CR SAV N° " + mNumeroCr);
        // A blank sheet takes its starting state from the caller, and the same value is kept as
        // etat_ecart_initial below.
        cr_sav_etat.setText(getInfosDeLIntent("etat_ecart"));
        SimpleDateFormat lDateFormat = new SimpleDateFormat(
                "dd/MM/yyyy");
        Date lDate = new Date();
        // With famille X and pc Y this reads "X - Y - " followed by today's date as dd/MM/yyyy.
        cr_sav_travaux_concernes.setText(getInfosDeLIntent("famille") + " - " + getInfosDeLIntent("pc") + " - " + lDateFormat.format(lDate));

        // on conserve l'etat de depart de l'écart
        etat_ecart_initial = getInfosDeLIntent("etat_ecart");
    }

    /**
     * Reloads a saved sheet. It rebuilds one row per stored corrective action, appends a blank
     * row, restores the state, work line and description, and loads the photos under
     * Photos_CR_SAV.
     */
    public void initFromXml( ) {

        // This name (prefix, folder, part, number, .xml) matches the name enregistrementXmlPdf
        // writes to, with the .xml extension added here.
        FichierXml lFichierXmlEcart = new FichierXml(mRepertoireSavCourant + Constantes.PREFIX_NOM_FICHIER_CR_SAV +
                mNomDossier + Constantes.NOM_FICHIER_PARTIE_CR_SAV + mNumeroCr + ".xml",
                getApplicationContext());

        // récup des actions correctives
        ArrayList<ActionCorrective> lListeActionCorrective = lFichierXmlEcart.getListeActionCorrective();

        // On récupère tous les widgets
        getViews();
        // On met en place les listener sur actuellement ces widgets
        setListener();

        if (!lListeActionCorrective.isEmpty()) {
            // onCreate calls this on the UI thread, and there runOnUiThread executes the runnable
            // at once. The loaded rows therefore get indexes 0 to n-1 before the blank row is
            // added.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Loaded rows get ids 0, 1, 2 and so on in file order, which keeps id equal to
                    // list index.
                    int i = 0;
                    for (ActionCorrective lActionCorrective : lListeActionCorrective) {
                        LigneActionCorrective lLAC = new LigneActionCorrective(
                                lActionCorrective, i++);
                        cr_sav_layout_action.addView(lLAC);
                        mArrayListLignesActionCorrective.add(lLAC);

                    }
                }

            });

        }
        // on rajoute une action corrective virgine apres celle ou celles récupérées dans le fichier xml
        LigneActionCorrective lDerniereLigneAction =
                new LigneActionCorrective(this, null, lListeActionCorrective.size());
        cr_sav_layout_action.addView(lDerniereLigneAction);
        mArrayListLignesActionCorrective.add(lDerniereLigneAction);
        // With 3 stored actions, the rows have ids 0 to 2, the blank row has id 3, and
        // nb_actions_correctives becomes 4.
        nb_actions_correctives = lListeActionCorrective.size() + 1;

        cr_sav_titre.setText("CR SAV  N ° " + mNumeroCr);
        // The values are read from children of the fiche_ecart root, the same root name
        // enregistrementXmlPdf writes.
        etat_ecart_initial = lFichierXmlEcart.litFichier("etat_ecart",
                "fiche_ecart");

        cr_sav_etat.setText(etat_ecart_initial);
        cr_sav_travaux_concernes.setText(lFichierXmlEcart
                .litFichier("travaux_concernes", "fiche_ecart"));
        cr_sav_description.setText(lFichierXmlEcart.litFichier(
                "description_ecart", "fiche_ecart"));

        // récupération des photos
        mListeDesImagesFE = new ArrayList<>(); // Reset de la liste des images
        // Both lists are reset before insertPhotosFE appends, so the thumbnails and paths stay
        // index-aligned.
        mListeDesCheminsImagesFE = new ArrayList<>(); // Reset de la liste des chemins d'images

        /*********
         * Récupération des photos
         ****************/
        // on récupère le path des photos
        String lStringRepertoirePhoto = mRepertoireSavCourant + "/Photos_CR_SAV";
        File lRepertoirePhoto = new File(lStringRepertoirePhoto);
        // pour chaque photo, on récupère le path,
        // on crée la bitmap correspondante et on l'ajoute dans la galerie
        if (lRepertoirePhoto.exists()) {
            // Only files directly in Photos_CR_SAV are listed by the filter. Action photos live in
            // subfolders there and are loaded by each row.
            insertPhotosFE(lRepertoirePhoto);
        }

    }

    /**
     * Returns null when the extra is absent, so the text fields built from it then show "null".
     */
    public String getInfosDeLIntent(String pExtra) {
        return getIntent().getStringExtra(pExtra);
    }

    /**
     * Keeps the pending camera destination across recreation. onCreate reads it back under the
     * same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("DestinationPath", mDestinationImagePath);

    }


    // retourne vrai si on peut ajouter une ligne d'action correctrice   apres résolution d'un écart.
    private boolean verifBoutonsActionCorr(EditText action, Button qui, Button PourLe, int num) {

        // Returns true only for the last row (num equals nb_actions_correctives minus 1) when its
        // action is not blank, its person is set and its date is no longer the placeholder label.
        // For example, with 3 rows a fully filled row 2 returns true, while refilling row 0
        // returns false, so only the trailing row spawns a new one.
        boolean res = false;
        if (!qui.getText().toString().trim().isEmpty()
                && !PourLe.getText().toString().equals(LABEL_BOUTON_DATE) && num == nb_actions_correctives - 1) {
            if (!action.getText().toString().trim().isEmpty()) res = true;
        }
        return res;
    }




    // enregistrement du fichier xml
    public void enregistrementXmlPdf() {

        // Writes the sheet's XML and then its PDF into the sheet folder, creating the folder
        // first. Both steps read the lists rebuilt just before them.
        String lRepertoireEcriture = mRepertoireSavCourant;

        // si le chemin n'existe pas on créera un nouveau répertoire
        if (!new File(lRepertoireEcriture).exists()) {
            new File(lRepertoireEcriture).mkdirs();

        }

        // The actions are built first because the header array's last entry is their count.
        construitDonneesActionCorrEffectivePourXmlEtPdf();

        gerenereTableauDesDonneesXMLDelaEEtPlaceLaDescriptonDansLeBundleDeLIntent();


        // Base name without extension. initFromXml reads the same name with .xml appended.
        String lFichierXml = Constantes.PREFIX_NOM_FICHIER_CR_SAV + mNomDossier + Constantes.NOM_FICHIER_PARTIE_CR_SAV + mNumeroCr;


        // A failing XML write shows a toast and sets mEchecEcritureXml. The PDF step below still runs.
        mEchecEcritureXml = false;
        // The root element is opened, the data is written, then the root is closed. The order
        // matters for a well-formed file.
        try {
            FichierXml fichierXml = new FichierXml(lRepertoireEcriture,
                    getApplicationContext(), lFichierXml);
            // balise ouvrante racine
            fichierXml.startXML("fiche_ecart");
            // Ecriture des donnees de la fiche d'ecart dans un fichier xml.
            fichierXml.ecritDonneesFicheEcart(mListeDesActionsCorrectivesASauvegarder, mXMLFEASauvegarder);
            // balise fermante racine
            fichierXml.fermeXML("fiche_ecart");

        } catch (FileNotFoundException e) {
            mEchecEcritureXml = true;
            Toast.makeText(
                    getApplicationContext(),
                    "Problème - FileNotFoundException - Fiche Ecart  : Echec de l'enregistrement fichier xml  : "
                            + lRepertoireEcriture + lFichierXml, Toast.LENGTH_LONG)
                    .show();
        } catch (IllegalArgumentException e) {
            mEchecEcritureXml = true;
            Toast.makeText(
                    getApplicationContext(),
                    "Problème - IllegalArgumentException - Fiche Ecart  : Enregistrement fichier xml : ",
                    Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            mEchecEcritureXml = true;
            Toast.makeText(
                    getApplicationContext(),
                    "Problème - IllegalStateException - Fiche Ecart  : Enregistrement fichier xml : ",
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            mEchecEcritureXml = true;
            Toast.makeText(
                    getApplicationContext(),
                    "Problème - FileNotFoundException - Fiche Ecart  : Echec de l'enregistrement fichier xml  : "
                            + lRepertoireEcriture + lFichierXml, Toast.LENGTH_LONG)
                    .show();

        }

        // enregistrement du fichier pdf
        try {

            // The constructor writes the PDF as a side effect, so the object is not kept. The file
            // name matches the attachment path that triMail sends.
            @SuppressWarnings("unused")
            PdfCrSav ignored = new PdfCrSav(CrSavActivity.this, lRepertoireEcriture + mNomDossier +
                    Constantes.NOM_FICHIER_PARTIE_CR_SAV
                    + mNumeroCr + ".pdf",
                    mNomDossier, mNumeroCr, tabUniqueNomMail(), mXMLFEASauvegarder, mListeDesActionsCorrectivesASauvegarder, mListeDesCheminsImagesFE);

        } catch (IllegalArgumentException e) {
            Toast.makeText(
                    getApplicationContext(),
                    "Problème - IllegalArgumentException - Fiche Ecart  : Enregistrement fichier xml",
                    Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(
                    getApplicationContext(),
                    "Problème - IllegalStateException - Fiche Ecart  : Enregistrement fichier pdf",
                    Toast.LENGTH_LONG).show();
        }


    }

    // ajout des données de la boite au bundle de l'intent

    private void gerenereTableauDesDonneesXMLDelaEEtPlaceLaDescriptonDansLeBundleDeLIntent() {

        // The array holds 11 entries in fixed order: number, today's date, state, "0", work line,
        // "false", "defaut", description, "defaut", "defaut", and the action count.
        mXMLFEASauvegarder.clear();
        mXMLFEASauvegarder.add(mNumeroCr);
        SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date lDate = new Date();
        mXMLFEASauvegarder.add(lDateFormat.format(lDate));// date
        mXMLFEASauvegarder.add(cr_sav_etat.getText().toString().trim());
        mXMLFEASauvegarder.add("0");
        mXMLFEASauvegarder.add(cr_sav_travaux_concernes.getText().toString().trim());
        mXMLFEASauvegarder.add("false");
        mXMLFEASauvegarder.add("defaut");
        if (!cr_sav_description.getText().toString().trim().isEmpty()) {
            mXMLFEASauvegarder.add(cr_sav_description.getText().toString().trim());
            // The trimmed description, or an empty string, is also stored in this activity's
            // intent under description_ecart.
            getIntent().putExtra("description_ecart",
                    cr_sav_description.getText().toString().trim()); // on place la description dans le bundle de l'intent pourle pdf
        } else {
            mXMLFEASauvegarder.add("");
            getIntent().putExtra("description_ecart",
                    ""); // on place la description dans le bundle de l'intent pourle pdf
        }

        mXMLFEASauvegarder.add("defaut");
        mXMLFEASauvegarder.add("defaut");
        mXMLFEASauvegarder.add(String.valueOf(mListeDesActionsCorrectivesASauvegarder.size()));
    }

    /**
     * Rows marked done in this session use the fields set at click time, while rows loaded from
     * XML fall back to the text shown in the row. An empty string results when neither exists.
     */
    private String getDateHeure(LigneActionCorrective pLAC) {
        String lRetDateHeure;
        if (pLAC.mDateRealisee != null) {
            lRetDateHeure = pLAC.mDateRealisee + " " +
                    pLAC.mHeureRealisee;
        } else {
            lRetDateHeure = pLAC.mLACDateHeureRelalisee.getText().toString();
        }
        return lRetDateHeure;
    }

    /**
     * Joins mLongitudeRealisee and mLatitudeRealisee with a space, in that order. When they are
     * unset it returns the string loaded from the XML, which can be null for a fresh row.
     */
    private String getGPS(LigneActionCorrective pLAC) {
        String lRetGPS;
        if (pLAC.mLatitudeRealisee != null) {
            lRetGPS = pLAC.mLongitudeRealisee + " " +
                    pLAC.mLatitudeRealisee;
        } else {
            lRetGPS = pLAC.mGPSConcatene;
        }
        return lRetGPS;
    }

    // construction des actions correctives renseignées à enregistrer dans le xml et le pdf
    private void construitDonneesActionCorrEffectivePourXmlEtPdf() {
        // Keeps only rows whose action, person and date text are all non-blank. The placeholder
        // date label counts as non-blank here, but testDate has already refused any row with an
        // action and a person that still shows it.
        mListeDesActionsCorrectivesASauvegarder.clear();
        for (LigneActionCorrective lLAC : mArrayListLignesActionCorrective) {
            if (!lLAC.getAction().getText().toString().trim().isEmpty() &&
                    !lLAC.getQui().getText().toString().trim().isEmpty() &&
                    !lLAC.getPourLe().getText().toString().trim().isEmpty()) {
                ActionCorrective lUneLigneACtemp = new ActionCorrective(lLAC.getAction()
                        .getText().toString().trim(),
                        lLAC.getQui().getText().toString().trim(),
                        lLAC.getPourLe().getText().toString().trim(),
                        Boolean.toString(lLAC.getRb_oui().isChecked()),
                        getDateHeure(lLAC), getGPS(lLAC));

                // The row's path list is shared by reference, not copied, so the saved action sees
                // the row's current photos.
                lUneLigneACtemp.mListeDesCheminsImages = lLAC.mLACListeDesCheminsImages;
                mListeDesActionsCorrectivesASauvegarder.add(lUneLigneACtemp);
            }
        }
    }

    // envoi mail
    public void envoyerMail() {
        // Shows a mandatory Yes/No dialog. Yes builds and sends the mail through triMail. Either
        // answer finishes the activity unless the save came from the Save button, in which case
        // the flag is just cleared.
        Constantes.ETAT_ECART = cr_sav_etat.getText().toString();

        // initialisation de la dialog pour demander à l'utilisateur si il veut envoyer la fiche mail.
        AlertDialog.Builder lAlert = new AlertDialog.Builder(this);
        lAlert.setTitle("Voulez-vous envoyer le PDF par mail ? ");
        lAlert.setMessage("Si NON, vous pourrez l'envoyer plus tard !");
        lAlert.setCancelable(false);
        lAlert.setPositiveButton("Oui",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        triMail();
                        // The flag is cleared after use, so a later save not started by the button
                        // will finish the activity.
                        if (mBoolClickEnregistrer) {
                            mBoolClickEnregistrer = false;
                        } else finish();
                    }
                });

        lAlert.setNegativeButton("Non",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mBoolClickEnregistrer) {
                            mBoolClickEnregistrer = false;
                        } else finish();
                    }
                });

        lAlert.show();
    }

    // renvoie la liste des adresses mails correspondant à la liste des noms & mails des s/traitants des ActionsCorrectives
    public ArrayList<NomMail> tabUniqueNomMail() {

        // Builds one NomMail per distinct person name among the filled rows, in first-seen order,
        // with the e-mail found through the contact helpers. A name that appears on 3 rows is
        // looked up once.
        ArrayList<String> temp = new ArrayList<>();
        ArrayList<NomMail> lRes = new ArrayList<>();
        for (int i = 0; i < mArrayListLignesActionCorrective.size(); i++) {

            String lStringAjoutable = mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim();
            if (!mArrayListLignesActionCorrective.get(i).getAction().getText().toString().trim().isEmpty() &&
                    !lStringAjoutable.isEmpty() &&
                    !mArrayListLignesActionCorrective.get(i).getPourLe().getText().toString().trim().isEmpty()) {
                if (!temp.contains(lStringAjoutable)) {
                    temp.add(lStringAjoutable);

                    int lId = ContactsFonctions.queryContactIDFromName(lStringAjoutable, this);
                    String lEmail = ContactsFonctions.queryBestEmailAddressForContact(lId, this);
                    lRes.add(new NomMail(lStringAjoutable, lEmail));
                }
            }
        }
        return lRes;
    }

    // test si toutes les actions correctrices ont bien une date.
    public boolean testDate() {
        // Returns true when at least one row has an action and a person, and no such row still
        // shows the placeholder date. Rows with a blank action or person are ignored. If no row
        // qualifies, the result is false.
        boolean res = false;
        for (int i = 0; i < mArrayListLignesActionCorrective.size(); i++) {
            if (!mArrayListLignesActionCorrective.get(i).getAction().getText().toString().trim().isEmpty() &&
                    !mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim().isEmpty() &&
                    !mArrayListLignesActionCorrective.get(i).getPourLe().getText()
                            .toString().trim().equals(LABEL_BOUTON_DATE)) {
                res = true;
            } else if (!mArrayListLignesActionCorrective.get(i).getAction().getText().toString().trim().isEmpty() &&
                    !mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim().isEmpty() &&
                    mArrayListLignesActionCorrective.get(i).getPourLe().getText()
                            .toString().trim().equals(LABEL_BOUTON_DATE)) {
                // Forcing i to the list size ends the loop, so the first undated filled row
                // decides the result as false. For rows [dated, undated, dated] the result is
                // false.
                res = false;
                i = mArrayListLignesActionCorrective.size();
            }
        }
        return res;
    }


    // tri des mails
    public void triMail() {

        // Collects the people of filled rows still marked Non, turns their names into every
        // contact e-mail stored under that display name, and adds the first row's mQuiEmail. It
        // then opens the mail composer with the sheet's PDF attached.
        ArrayList<String> lTabEmailDansContact = new ArrayList<>();
        ArrayList<String> lTabEmailDansXmlFac = new ArrayList<>();
        ArrayList<String> temp = new ArrayList<>();
        // collecte des intervenants des actions non réalisées
        for (int i = 0; i < mArrayListLignesActionCorrective.size(); i++) {
            // Only rows not yet done count, so people whose action is finished are not mailed.
            if (!mArrayListLignesActionCorrective.get(i).getAction().getText().toString().trim().isEmpty() &&
                    !mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim().isEmpty() &&
                    !mArrayListLignesActionCorrective.get(i).getPourLe().getText().toString().trim().isEmpty() &&
                    mArrayListLignesActionCorrective.get(i).getRb_non().isChecked()) {
                temp.add(mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim());
            }
        }

        // rajout des destinataires dans un tableau
        ArrayList<String> tab_temp = Fonctions.GetUniqueValues(temp);
        // The names returned by Fonctions.GetUniqueValues are copied into an array, which is used
        // as the query argument below.
        String[] temp_nom = new String[tab_temp.size()];

        for (int i = 0; i < tab_temp.size(); i++) {
            temp_nom[i] = tab_temp.get(i);
        }

        // ajout des mails dans une liste
        for (int i = 0; i < temp_nom.length; i++) {
            // Matches on exact display name. A name with no contact adds nothing, and a contact
            // with two addresses adds both.
            Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, ContactsContract.Data.DISPLAY_NAME + " = ?",
                    new String[]{temp_nom[i]}, null);
            while (emailCur.moveToNext()) {
                lTabEmailDansContact.add(emailCur.getString(
                        emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
            }
            emailCur.close();
        }

        // ajout du mail de la première action
        if (mArrayListLignesActionCorrective.get(0).mQuiEmail != null && !mArrayListLignesActionCorrective.get(0).mQuiEmail.isEmpty()) {
            // Every row's mQuiEmail comes from the st_email extra, so the first row's value stands
            // for all of them.
            lTabEmailDansXmlFac.add(mArrayListLignesActionCorrective.get(0).mQuiEmail);
        }
        // fusion des deux tableaux.
        String[] lTableEmailToSend = new String[lTabEmailDansContact.size() + lTabEmailDansXmlFac.size()];
        // lTabEmailDansXmlFac holds at most one address, so the second loop writes once, at index
        // lTabEmailDansContact.size(), which is the array's last slot.
        int i;
        for (i = 0; i < lTabEmailDansContact.size(); i++) {
            lTableEmailToSend[i] = lTabEmailDansContact.get(i);
        }
        int j;
        for (j = 0; j < lTabEmailDansXmlFac.size(); j++) {
            lTableEmailToSend[i + j] = lTabEmailDansXmlFac.get(j);
            i++;
        }

        // envoi du mail
        Fonctions.envoieMail(FacVue.getmNomDossier(), 10, "CR SAV n°" + mNumeroCr + " - "
                , lTableEmailToSend, Uri.fromFile(new File(mRepertoireSavCourant + mNomDossier +
                        Constantes.NOM_FICHIER_PARTIE_CR_SAV
                        + mNumeroCr + ".pdf")), null, this, null);


    }

    /**
     * Each request code is tested separately and only RESULT_OK is acted on. A cancelled camera,
     * picker or contact choice therefore changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pData) {
        if (requestCode == MODIFICATION_IMAGE_GALERIE
                && resultCode == RESULT_OK) {
            metAJourGaleries();
        }

        // The photo path is appended, the galleries are rebuilt, and the camera is launched again
        // for the next shot.
        if (requestCode == PHOTO_FE_RESULT
                && resultCode == RESULT_OK) {

            mListeDesCheminsImagesFE.add(mDestinationImagePath);
            metAJourGaleries();

            Toast.makeText(getApplicationContext(), "Photo enregistrée", Toast.LENGTH_SHORT).show();
            prendrePhotoEcart();
            mSaved = false;
        }

        if (requestCode == PHOTO_ACTION_REALISEE_RESULT
                && resultCode == RESULT_OK) {
            // mLigneActionCorrectiveCliquee was set by the row's click. The photo was written into
            // that row's numbered subfolder by prendrePhotoActionRealisee.
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).
                    mLACListeDesCheminsImages.add(mDestinationImagePath);
            metAJourGaleries();
            Toast.makeText(getApplicationContext(), "Photo enregistrée", Toast.LENGTH_SHORT).show();
            // The camera is relaunched into the same row folder. mIdPhotoActionRealisee has not
            // changed, so the next shots go there too.
            prendrePhotoActionRealisee();
            mSaved = false;

        }

        // si c'est l'utilisateur a sélectionné le raccourci "contact" après avoir appuyé sur le bouton "Qui"
        // dans une ligne d'action corrective
        if (requestCode == CONTACT_RESULT && resultCode == RESULT_OK) {

            // The picked contact's URI is queried for its display name. lName stays null if the
            // cursor is empty, and the Qui button then shows no text.
            Uri contactData = pData.getData();
            String lName = null;
            // récup du nom du contact dans la db
            Cursor lCursor = getContentResolver().query(contactData, null, null, null, null);
            if (lCursor.moveToFirst()) {
                lCursor.getColumnIndex(ContactsContract.Contacts._ID);
                int lIndex = lCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                // le nom trouvé dans la DB est placé dans le textView cliqué par
                // l'utilisateur
                lName = lCursor.getString(lIndex);
            }
            lCursor.close();

            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getQui().setText(lName);

            // Setting the person can complete the trailing row. In that case a blank row is
            // appended with the next id.
            if (verifBoutonsActionCorr(mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getAction(),
                    mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getQui(),
                    mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getPourLe(),
                    mLigneActionCorrectiveCliquee)) {
                // on ajoute une ligne vierge sous les lignes d'AC
                LigneActionCorrective aac = new LigneActionCorrective(this, null, nb_actions_correctives++);
                cr_sav_layout_action.addView(aac);
                mArrayListLignesActionCorrective.add(aac);

            }
            mSaved = false;
        }
        if (requestCode == AJOUTE_PHOTO_FAC_RESULT && resultCode == RESULT_OK) {
            // Each picked image is copied into this sheet's photo folder under a newly generated
            // name, numbered by its rank since the names only go down to the second. Sources that
            // no longer exist are skipped.
            ArrayList<Image> imagesList = pData.getParcelableArrayListExtra("BUNDLE_LIST");

            // Each picked file that still exists is copied under a new name in Photos_CR_SAV, its
            // path is appended, and the galleries are rebuilt after each copy.
            for (Image lI : imagesList) {
                Log.d("----> ", lI.imagePath);
                File lFilePhotoDeFac = new File(lI.imagePath);
                // prepareRepertoireEtNomNouvellePhoto also creates the folder. The suffix turns a
                // name ending in .jpg into one ending in _0.jpg, _1.jpg and so on.
                String lDestinationImagePath = prepareRepertoireEtNomNouvellePhoto().replace(".jpg", "_" + imagesList.indexOf(lI) + ".jpg");

                File lFichierDestination = new File(lDestinationImagePath);
                if (lFilePhotoDeFac.exists()) {

                    try {
                        this.copy(lFilePhotoDeFac, lFichierDestination);
                        mListeDesCheminsImagesFE.add(lDestinationImagePath);
                        metAJourGaleries();
                        Toast.makeText(getApplicationContext(), "Photo ajout\u00E9e", Toast.LENGTH_SHORT).show();
                        mSaved = false;
                    } catch (IOException e) {
                        // A failed copy is only logged. Its path is not added, so the gallery
                        // never lists a missing file.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets the state to Traité only when every row except the last has Oui checked. The first
     * unchecked one stops the loop. With 3 rows, rows 0 and 1 done gives Traité. With a single
     * row, the loop does not run and the state is En cours.
     */
    private void metAJourEtatEcart() {
        boolean lRes = false;
        for (int i = 0; i < mArrayListLignesActionCorrective.size() - 1; i++) {
            if (!mArrayListLignesActionCorrective.get(i).mLACRadioButtonOui.isChecked()) {
                lRes = false;
                break;
            } else {
                lRes = true;
            }

        }

        if (lRes == true) {
            cr_sav_etat.setText("Traité");
        } else {
            cr_sav_etat.setText("En cours");
        }
    }

    /**
     * Returns the MediaStore DATA column of the first row for the URI, or null when the query
     * returns no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor lCcursor = getContentResolver().query(uri, projection, null, null, null);
        String lRet = null;
        if (lCcursor != null) {
            int column_index = lCcursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            lCcursor.moveToFirst();
            lRet = lCcursor.getString(column_index);
            lCcursor.close();
        }
        return lRet;
    }

    /**
     * Reads the image size first without decoding the pixels, then decodes with a sample size of
     * the longer side divided by 150. A 4000 by 3000 photo gives 26, which the decoder lowers to a
     * power of two. It returns null when the file cannot be read as an image.
     */
    public Bitmap creePetiteImage(String uri) {
        File lImage = new File(uri);
        BitmapFactory.Options lBounds = new BitmapFactory.Options();
        lBounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(lImage.getPath(), lBounds);

        Bitmap bitmap;
        if ((lBounds.outWidth != -1) && (lBounds.outHeight != -1)) {
            int i = lBounds.outHeight > lBounds.outWidth ? lBounds.outHeight
                    : lBounds.outWidth;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Images under 150 pixels give 0, which the decoder treats as 1, so small images load
            // at full size.
            opts.inSampleSize = i / 150;
            bitmap = BitmapFactory.decodeFile(lImage.getPath(), opts);
        } else {
            bitmap = null;
        }

        return bitmap;

    }

    /**
     * Appends every plain file in the folder to the sheet lists and installs a new adapter.
     * Callers reset the lists first to avoid duplicates.
     */
    public void insertPhotosFE(File lRepertoire) {
        for (String lFichierPhoto : lRepertoire
                .list(new FiltreSeulementFichiers())) {
            String lDestinationImagePath = lRepertoire.getAbsolutePath() + "/"
                    + lFichierPhoto;
            mListeDesImagesFE.add(creePetiteImage(lDestinationImagePath));
            mListeDesCheminsImagesFE.add(lDestinationImagePath);
        }

        mImageAdapterFE = new ImageAdapter(this, mListeDesImagesFE,
                mListeDesCheminsImagesFE);
        mFicheEcartGalerie.setAdapter(mImageAdapterFE);
        mFicheEcartGalerie.setSelection(Math.round(mListeDesImagesFE.size()
                / 2));
    }

    /**
     * @return chemin complet de la prochaine photo pour le répertoire courant
     */
    private String prepareRepertoireEtNomNouvellePhoto() {

        // The Photos_CR_SAV folder is created on demand, and the name comes from the current date
        // and time in one of two layouts chosen by
        // Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL.
        String lCheminPhoto = mRepertoireSavCourant + "Photos_CR_SAV/";
        // création du répertoire s'il n'existe pas

        if (!new File(lCheminPhoto).exists()) {
            new File(lCheminPhoto).mkdirs();
        }

        String lNomPhoto;


        if (Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL) {
            lNomPhoto = Fonctions.getDateCompleteVidePourTri() + "_"
                    + Fonctions.getHeureCompleteVide() + "_"
                    + mNomDossier + "_" + "Photos_CR_SAV" + ".jpg";
        } else {
            lNomPhoto = "Photos_CR_SAV_" + mNomDossier + "_"
                    + Fonctions.getDateCompleteVide() + "_"
                    + Fonctions.getHeureCompleteVide() + ".jpg";
        }

        return lCheminPhoto + lNomPhoto;
    }

    /**
     * Takes a proof photo for row mIdPhotoActionRealisee into the subfolder numbered id plus one.
     * Row 0 uses the prefix followed by 1, the same folder that LigneActionCorrective.init reloads
     * for that row.
     */
    private void prendrePhotoActionRealisee() {

        String lCheminPhoto = mRepertoireSavCourant + "Photos_CR_SAV/" + Constantes.PREFIX_NOM_REPERTOIRE_PHOTOS_REPRISE +
                (mIdPhotoActionRealisee + 1) + "/";
        // création du répertoire s'il n'existe pas
        if (!new File(lCheminPhoto).exists()) {
            new File(lCheminPhoto).mkdirs();
        }

        String lNomPhoto;
        if (Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL) {
            lNomPhoto = Fonctions.getDateCompleteVidePourTri() + "_"
                    + Fonctions.getHeureCompleteVide() + "_"
                    + mNomDossier + "_" + Constantes.PREFIX_NOM_FICHIER_PHOTO_REPRISE +
                    (mIdPhotoActionRealisee + 1) + ".jpg";
        } else {
            lNomPhoto = Constantes.PREFIX_NOM_FICHIER_PHOTO_REPRISE
                    + (mIdPhotoActionRealisee + 1) + "_" + mNomDossier + "_"
                    + Fonctions.getDateCompleteVide() + "_"
                    + Fonctions.getHeureCompleteVide() + ".jpg";
        }

        // The destination is kept in the field, so that onActivityResult and onSaveInstanceState
        // can see it.
        mDestinationImagePath = lCheminPhoto + lNomPhoto;
        fichierXmlPhoto = new FichierXml(mDestinationImagePath,
                this.getApplicationContext());
        intent_photo.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(fichierXmlPhoto));
        startActivityForResult(intent_photo, PHOTO_ACTION_REALISEE_RESULT);

    }

    /**
     * Saves only when testDate passes. Otherwise it shows a blocking alert and reports not saved.
     * On success it writes the files, sets mSaved, may start the mail flow, and advances the FAC's
     * next CR SAV number after the first save. It returns mSaved to the caller.
     */
    @Override
    protected boolean clickSauvegardeConfirmee() {

        if (testDate()) {

            // The global state is published before metAJourEtatEcart recomputes the label, so it
            // holds the state shown before this save.
            Constantes.ETAT_ECART = cr_sav_etat.getText().toString();

            metAJourEtatEcart();
            enregistrementXmlPdf();
            // After an XML failure, nothing below runs: ECART_SAVE, the numbering and the
            // never-saved flag stay as they were.
            if (mEchecEcritureXml) {
                mBoolClickEnregistrer = false;
                mSaved = false;
                return mSaved;
            }

            // A sheet that is Traité is saved without offering to mail, since triMail would only
            // target rows still marked Non.
            if (cr_sav_etat.getText().equals("Traité")) {
                mSaved = true;
                mBoolClickEnregistrer = false;
            } else {
                // A save not started by the button is reported unsaved, and envoyerMail then
                // finishes the activity once the dialog is answered.
                if (mBoolClickEnregistrer) {
                    mSaved = true;
                } else {
                    mSaved = false;
                }
                envoyerMail();
            }

            Constantes.ECART_SAVE = true;


            // After the first successful save, nettoie no longer deletes the sheet folder, and the
            // next new CR SAV of this FAC visit takes the following number.
            if (mNouvelleFicheJamaisSauvegardee) FacVue.setmNumeroCourantCrSav(Integer.parseInt(mNumeroCr) + 1);
            mNouvelleFicheJamaisSauvegardee = false;
            Toast.makeText(getApplicationContext(), "CR SAV enregistré.", Toast.LENGTH_LONG)
                    .show();
            // The result is refreshed so the caller sees the intent, which now carries
            // description_ecart.
            setResult(RESULT_OK, getIntent());

        } else {
            // The message lists the requirement, but testDate only rejects a filled row with no
            // date, or a sheet without any dated filled row.
            AlertDialog.Builder lAlert = new AlertDialog.Builder(this);
            lAlert.setTitle("Attention");
            lAlert.setMessage("Vous devez renseigner une description et une date pour chaque Action Corrective !");
            lAlert.setCancelable(false);
            lAlert.setPositiveButton("Fermer",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                        }
                    });
            lAlert.show();
            mSaved = false;
            mBoolClickEnregistrer = false;

        }

        return mSaved;
    }

    /**
     * Copies the file in 1024-byte chunks, overwriting dst. The output closes first and the input
     * last, even when a write fails.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the file, so the loop stops there. A 2500-byte
                // file takes chunks of 1024, 1024 and 452.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Runs when the sheet is left without saving. It clears the saved flag, restores the opening
     * state, removes the folder of a never-saved sheet, and then hands over to the parent.
     */
    @Override
    protected void nettoie() {
        Constantes.ECART_SAVE = false;
        Constantes.ETAT_ECART = etat_ecart_initial;
        // Only a sheet never saved loses its folder. Once saved, unsaved edits and new photo files
        // stay on disk.
        if (mNouvelleFicheJamaisSauvegardee) {
            FacVue.deleteRecursive(new File(mRepertoireSavCourant));
        }
        super.nettoie();
    }

    /**
     * One corrective-action row made of two horizontal lines: action text, person button, date
     * button, a Oui/Non group and the done time, then a photo gallery. It reports its clicks to
     * the activity through mLigneActionCorrectiveCliquee.
     */
    public class LigneActionCorrective extends LinearLayout implements
            View.OnClickListener {

        /**
         * mId is the row's list index and names its photo subfolder as mId plus one. Day, month
         * and year are stored by mDateSetListener, with month from 1 to 12.
         */
        private int mId, mJour, mMois, mAnnee; // Pour permettre de remplacer une ACs en cas de modifications
        private Context mContext;

        /**
         * Done-time GPS text loaded from XML. Rows marked done in this session use the latitude
         * and longitude fields instead.
         */
        public String mGPSConcatene;
        private EditText mLACEditTextAction;

        private Button mLACButtonQui, mLACButtonPourLe;
        private RadioGroup mLACRadioGroupRealise; //  le radion group contenant les 2 radio button ci dessous
        private RadioButton mLACRadioButtonOui, mLACRadioButtonNon; // 2 radio buttons, un pour indiquer si l'acton a déjà été réalisée ou non.

        public TextView mLACDateHeureRelalisee; // affichera la date et l'heure où l'action corrective correspondate a été indiquée comme réalisée par l'utilisateur
        Gallery mLACGalerie; // pour afficher les photes justifiant l'action corrective réalisée
        ArrayList<Bitmap> mLACListeDesImages; // liste des images pour cette ligne d'action corrective
        ArrayList<String> mLACListeDesCheminsImages; // liste des chemins d'accès des images pour cette ligne d'action corrective
        ImageAdapter mLACImageAdapter; // l'adapter permettant de créer la galerie de photo au bon format

        // date, heure et position GPS au moment où l'action a été indiquée comme réalisée
        String mDateRealisee;
        String mHeureRealisee;
        String mLatitudeRealisee;
        String mLongitudeRealisee;

        private String mQuiEmail = ""; // mail du sous traitant transmis dans l'intent



        /**
         * Builds an empty row with a bottom margin of 15. init fills it with the person from the
         * sous_traitant extra, the Non default, and any photos already in its subfolder.
         */
        public LigneActionCorrective(Context context, AttributeSet attrs, int id) {
            super(context, attrs);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 15);
            super.setLayoutParams(lp);

            setOrientation(LinearLayout.VERTICAL);

            mContext = context;
            mId = id;
            init();

        }

        /**
         * Builds the blank row first, then overwrites its text, radio state, done time and GPS
         * text from the stored action, so the person from the extras is replaced.
         */
        public LigneActionCorrective(ActionCorrective pActionCorrective, int pId) {
            this(CrSavActivity.this, null, pId);
            getAction().setText(pActionCorrective.mAction);
            getQui().setText(pActionCorrective.mQui);
            getPourLe().setText(pActionCorrective.mPourLe);

            getRb_oui().setChecked(pActionCorrective.mRealisee);
            getRb_non().setChecked(!pActionCorrective.mRealisee);
            mLACDateHeureRelalisee.setText(pActionCorrective.mDateHeureRealisee);

            mGPSConcatene = pActionCorrective.mGPSRealisee;

        }

        /**
         * Creates both path and image lists before insertPhotosAC can append to them. The first
         * line's widths are weighted 3, 1, 1, 1.2 and 1 across action, person, date, Oui/Non and
         * done time.
         */
        public void init() {
            mLACListeDesImages = new ArrayList<>();
            mLACListeDesCheminsImages = new ArrayList<>();

            LinearLayout lLayoutPremiereLigne = new LinearLayout(mContext);
            LayoutParams lLayoutPremiereLigneParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lLayoutPremiereLigneParam.setMargins(0, 0, 0, 15);
            lLayoutPremiereLigne.setLayoutParams(lLayoutPremiereLigneParam);
            lLayoutPremiereLigne.setOrientation(LinearLayout.HORIZONTAL);


            // création de la zone de texte d'une action à entreprendre

            mLACEditTextAction = new EditText(getContext());
            LayoutParams lp = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 3f);
            mLACEditTextAction.setLayoutParams(lp);
            mLACEditTextAction.setGravity(Gravity.CENTER); // on positionne la gravitier au centre
            mLACEditTextAction.setFocusableInTouchMode(true);// on initialise la mLACEditTextAction d'une action avec le focus possible
            mLACEditTextAction.setSelected(false);

            // ajout de l'edittext au layout de la premiere ligne
            lLayoutPremiereLigne.addView(mLACEditTextAction);

            // création du button "qui"
            mLACButtonQui = new Button(mContext);
            LayoutParams lp1 = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1f);
            mLACButtonQui.setLayoutParams(lp1);
            mLACButtonQui.setGravity(Gravity.CENTER); // on positionne la gravitier au centre

            // Every new row starts with the subcontractor and e-mail passed to the activity. A
            // blank row can therefore already have a person before the user picks one.
            mLACButtonQui.setText(getInfosDeLIntent("sous_traitant"));
            mQuiEmail = getInfosDeLIntent("st_email");


            mLACButtonQui.setOnClickListener(this);

            // ajout du button "qui" au layout de la premiere ligne
            lLayoutPremiereLigne.addView(mLACButtonQui);

            // création du button pour le choix de la date de relance.
            mLACButtonPourLe = new Button(mContext);
            LayoutParams lp2 = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1f);
            mLACButtonPourLe.setLayoutParams(lp2);
            mLACButtonPourLe.setGravity(Gravity.CENTER); // on positionne la gravitier au centre
            mLACButtonPourLe.setText(LABEL_BOUTON_DATE);
            mLACButtonPourLe.setOnClickListener(this);
            // ajout du button "Pour le" au layout de la premiere ligne
            lLayoutPremiereLigne.addView(mLACButtonPourLe);

            //===========================================================
            // création du RadioGroup permettant d'indiquer si l'action corrective a été réalisée ou pas
            mLACRadioGroupRealise = new RadioGroup(mContext);
            mLACRadioGroupRealise.setGravity(Gravity.CENTER); // on positionne la gravitier au centre
            LayoutParams lp3 = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1.2f);
            mLACRadioGroupRealise.setLayoutParams(lp3);
            mLACRadioGroupRealise.setOrientation(RadioGroup.HORIZONTAL);

            // on affecte les paramètres au RadioButton OUI
            LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp4.setMargins(0, 0, 15, 0);
            mLACRadioButtonOui = new RadioButton(mContext);
            mLACRadioButtonOui.setOnClickListener(this);
            mLACRadioButtonOui.setTextColor(Color.BLACK);
            mLACRadioButtonOui.setText("Oui");
            mLACRadioButtonOui.setLayoutParams(lp4);
            // on affecte les paramètres au RadioButton NON
            LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp5.setMargins(15, 0, 0, 0);
            mLACRadioButtonNon = new RadioButton(mContext);
            mLACRadioButtonNon.setOnClickListener(this);
            mLACRadioButtonNon.setTextColor(Color.BLACK);
            mLACRadioButtonNon.setText("Non");
            mLACRadioButtonNon.setLayoutParams(lp5);

            // ajout des radiobuttons
            mLACRadioGroupRealise.addView(mLACRadioButtonOui);
            // Non is checked by default, so a new row counts as not done in metAJourEtatEcart and
            // triMail.
            mLACRadioGroupRealise.addView(mLACRadioButtonNon);

            // on place non par défaut
            mLACRadioGroupRealise.check(mLACRadioButtonNon.getId());

            // ajout du RadioGroup "oui", "non" au layout de la premiere ligne
            lLayoutPremiereLigne.addView(mLACRadioGroupRealise);


            mLACDateHeureRelalisee = new TextView(mContext);
            LayoutParams lp6 = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1f);
            mLACDateHeureRelalisee.setTextColor(Color.BLACK);
            mLACDateHeureRelalisee.setLayoutParams(lp6);
            mLACDateHeureRelalisee.setGravity(Gravity.CENTER); // on positionne la gravitier au centre
            lLayoutPremiereLigne.addView(mLACDateHeureRelalisee);

            // ajout de la premiere ligne d'action dans le linearlayout principal
            addView(lLayoutPremiereLigne);

            //===========================================================================================
            //======================================================================
            // création de la troisiemme ligne: galerie de la photo justifiant l'action corrective réalisée
            LinearLayout lLayoutTroisiemeLigne = new LinearLayout(mContext);
            LayoutParams lLayoutTroisiemeLigneParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lLayoutTroisiemeLigneParam.setMargins(0, 0, 0, 15);
            lLayoutTroisiemeLigne.setLayoutParams(lLayoutTroisiemeLigneParam);
            lLayoutTroisiemeLigne.setOrientation(LinearLayout.HORIZONTAL);

            mLACGalerie = new Gallery(getContext());
            LayoutParams lp7 = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 2f);
            mLACGalerie.setLayoutParams(lp7);
            mLACGalerie.setSpacing(10);
            mLACGalerie.setFocusableInTouchMode(true);// on initialise la galerie avec le focus possible
            mLACGalerie.setSelected(false);
            // listener de la galerie
            mLACGalerie.setOnItemClickListener(CrSavActivity.this);

            // ajout de la Gallery au layout de la troisieme ligne
            lLayoutTroisiemeLigne.addView(mLACGalerie);
            // ajout de la troisiemme ligne  dans le linearLayout principal
            addView(lLayoutTroisiemeLigne);
            //=============================================================================================

            String lStringRepertoirePhoto = mRepertoireSavCourant + "/Photos_CR_SAV/" + Constantes.PREFIX_NOM_REPERTOIRE_PHOTOS_REPRISE + (mId + 1) + "/";
            // The same folder prendrePhotoActionRealisee writes to, so a reload shows photos taken
            // earlier for the row with this id.
            File lRepertoirePhoto = new File(lStringRepertoirePhoto);
            if (lRepertoirePhoto.exists()) {
                insertPhotosAC(lRepertoirePhoto);
            }


        }

        /**
         * Same logic as insertPhotosFE, applied to this row's lists and gallery.
         */
        private void insertPhotosAC(File lRepertoire) {
            for (String lFichierPhoto : lRepertoire
                    .list(new FiltreSeulementFichiers())) {
                String lDestinationImagePath = lRepertoire.getAbsolutePath() + "/"
                        + lFichierPhoto;
                mLACListeDesImages.add(creePetiteImage(lDestinationImagePath));
                mLACListeDesCheminsImages.add(lDestinationImagePath);
            }

            mLACImageAdapter = new ImageAdapter(CrSavActivity.this, mLACListeDesImages,
                    mLACListeDesCheminsImages);
            mLACGalerie.setAdapter(mLACImageAdapter);
            mLACGalerie.setSelection(Math.round(mLACListeDesImages.size()
                    / 2));

        }

        /**
         * It first records mId as the clicked row, so that asynchronous results land on this row.
         * It then dispatches on the widget: the person opens the contact picker, the date opens a
         * picker two days ahead, and Oui or Non change the done state.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View pView) {
            // on indique l'id de la boite d'action corrective sur laquelle on clique.
            mLigneActionCorrectiveCliquee = mId;
            if (pView == mLACButtonQui) { // Si l'utilisateur appuie sur le button "Qui"."

                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                CrSavActivity.this.startActivityForResult(contactPickerIntent, CONTACT_RESULT);

                mSaved = false;
            } else if (pView == mLACButtonPourLe) {
                // A date can be chosen only once the action text is filled in, which keeps the
                // placeholder label on rows with no action.
                if (!mLACEditTextAction.getText().toString().trim().isEmpty()) {

                    // The picker opens on the current day of the month plus 2.
                    FixedDatePickerDialog dpd = new FixedDatePickerDialog(CrSavActivity.this,
                            mDateSetListener, Calendar.getInstance().get(Calendar.YEAR), Calendar
                            .getInstance().get(Calendar.MONTH), Calendar.getInstance().get(
                            Calendar.DAY_OF_MONTH) + 2);
                    dpd.show();
                    mSaved = false;

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Vous devez renseigner la description de l'Action Corrective.", Toast.LENGTH_LONG).show();
                }
            } else if (pView == mLACRadioButtonOui) {

                // A RadioButton is already checked when its click listener runs, so
                // metAJourEtatEcart sees the new Oui. If testLigne fails, Non is checked again.
                if (testLigne()) {
                    // mise a jour de l'état de l'écart
                    metAJourEtatEcart();
                    // l'écart vient d'être modifié
                    mSaved = false;
                    // récupération de la date et de l'heure actuelle.
                    mHeureRealisee = Fonctions.getHeureComplete();
                    mDateRealisee = Fonctions.getDateComplete();


                    // The values fetched from GPSManager are stored in these two fields. getGPS
                    // joins them in the order longitude field, then latitude field.
                    mLongitudeRealisee = GPSManager.getmLatitude();
                    mLatitudeRealisee = GPSManager.getmLongitude();
                    // on affiche la date et l'heure dans la boite d'actino corrective
                    mLACDateHeureRelalisee.setText(mDateRealisee + " " + mHeureRealisee);

                    // déclaration du builder de la dialog
                    AlertDialog.Builder lBuilder = new AlertDialog.Builder(mContext);
                    lBuilder.setTitle("Photo");
                    lBuilder.setIcon(R.drawable.photo);
                    lBuilder.setMessage("Voulez-vous justifier avec des photos ?");
                    lBuilder.setPositiveButton("Oui",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    // The row id is stored for the camera callback, which uses it
                                    // as the list index and to name the folder.
                                    mIdPhotoActionRealisee = mId;
                                    prendrePhotoActionRealisee();
                                }

                            });

                    lBuilder.setNegativeButton("Non",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog lAlert = lBuilder.create();
                    lAlert.show();

                } else {
                    Toast.makeText(mContext,
                            "Vous devez renseigner toutes les informations de la ligne avant !", Toast.LENGTH_LONG).show();
                    // The refused Oui is undone by checking Non, and the done time and GPS stay
                    // unchanged.
                    mLACRadioButtonNon.setChecked(true);

                }

            } else if (pView == mLACRadioButtonNon) {
                // Going back to Non clears the done time and GPS, so getDateHeure then falls back
                // to the now empty label.
                if (testLigne()) {
                    metAJourEtatEcart();
                    mHeureRealisee = null;
                    mDateRealisee = null;
                    mLongitudeRealisee = null;
                    mLatitudeRealisee = null;
                    mLACDateHeureRelalisee.setText("");
                } else {
                    Toast.makeText(mContext,
                            "Vous devez renseigner toutes les informations de la ligne avant !", Toast.LENGTH_LONG).show();
                    // Mirror of the "Oui" case: the change to "Non" is refused and "Oui" is
                    // restored when the row had been marked done.
                    if (!mLACDateHeureRelalisee.getText().toString().isEmpty()) {
                        mLACRadioButtonOui.setChecked(true);
                    }
                }
                // Any Non tap marks the sheet unsaved, including a refused one.
                mSaved = false;

            }

        }

        /**
         * A row is complete enough to mark done when its action is not blank and a date has
         * replaced the placeholder. The person is not checked here.
         */
        public boolean testLigne() {
            boolean res = false;
            if (!mLACEditTextAction.getText().toString().trim().isEmpty() &&
                    !mLACButtonPourLe.getText().toString().equals(LABEL_BOUTON_DATE)) {
                res = true;
            } else res = false;


            return res;
        }

        /**
         * Save, mail and validation code read the row's values through these widget accessors
         * rather than through copies of the values.
         */
        public EditText getAction() {
            return mLACEditTextAction;
        }

        public void setJour(int jour) {
            this.mJour = jour;
        }

        public int getJour() {
            return mJour;
        }

        public void setMois(int mois) {
            this.mMois = mois;
        }

        public int getMois() {
            return mMois;
        }

        public int getAnnee() {
            return mAnnee;
        }

        public void setAnnee(int annee) {
            this.mAnnee = annee;
        }

        public Button getQui() {
            return mLACButtonQui;
        }

        public Button getPourLe() {
            return mLACButtonPourLe;
        }

        public int getIdAction() {
            return mId;
        }

        public RadioButton getRb_oui() {
            return mLACRadioButtonOui;
        }

        public RadioButton getRb_non() {
            return mLACRadioButtonNon;
        }

    }

    /**
     * Évènements utiles à la manipulation des DatePickers
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Writes the chosen date onto the clicked row's date button as day/month/year, without
        // zero padding. monthOfYear is zero-based, so 0 is shown and stored as 1. The date may
        // complete the trailing row, which then gets a new blank row.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {


            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).
                    getPourLe().setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" +
                    String.valueOf(year));

            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).setJour(dayOfMonth);
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).setMois(monthOfYear + 1);
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).setAnnee(year);

            // Because of the last-row check in verifBoutonsActionCorr, redating an earlier row
            // never adds a row.
            if (verifBoutonsActionCorr(mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getAction(),
                    mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getQui(),
                    mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getPourLe(),
                    mLigneActionCorrectiveCliquee)) {
                // on ajoute une ligne vierge sous les lignes d'AC

                LigneActionCorrective aac = new LigneActionCorrective(CrSavActivity.this, null, nb_actions_correctives++);
                cr_sav_layout_action.addView(aac);
                mArrayListLignesActionCorrective.add(aac);
                mSaved = false;
            }

        }

    };

    /**
     * Pairs a person's name with the e-mail the contact lookup returned for it. tabUniqueNomMail
     * builds these for the PDF.
     */
    public class NomMail {
        public String mNom, mMail;

        public NomMail(String pNom, String pMail) {
            mNom = pNom;
            mMail = pMail;
        }
    }
}
