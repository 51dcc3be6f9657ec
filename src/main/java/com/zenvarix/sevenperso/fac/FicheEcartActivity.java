/*
 * Edits one deviation sheet for a client: a state, a description, photos and a list of
 * corrective-action rows that grows as rows are completed, saved as an XML file plus a PDF and
 * optionally mailed. onCreate chooses where to read from, preferring the XML in the temporary
 * write directory over the one in the client's definitive directory, then either restores the
 * sheet from that XML or starts a blank one; both paths end with one empty trailing row. Camera,
 * contact and date requests go out through startActivityForResult or a picker and come back in
 * onActivityResult or mDateSetListener, which rely on the shared fields mDestinationImagePath and
 * mLigneActionCorrectiveCliquee to know which file and which row they concern. Saving runs
 * clickSauvegardeConfirmee, which validates, recomputes the state, writes XML and PDF, then may
 * ask about mail, while nettoie undoes the files of a cancelled session. The static
 * Constantes.ECART_SAVE and Constantes.ETAT_ECART carry the outcome to other screens.
 */
package com.zenvarix.sevenperso.fac;

import static com.zenvarix.sevenperso.Constantes.NOM_FICHIER_PARTIE_FICHE_ECART;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_DOSSIER_CLIENT;
import static com.zenvarix.sevenperso.Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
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
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zenvarix.sevenperso.pdf.fiche_ecart.PDFFicheEcart;
import com.zenvarix.sevenperso.preReception.ModifierPhotoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Fiche ecart activity.
 */
public class FicheEcartActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, OnClickListener, OnItemClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the answers apart only by
     * these values, so each must stay distinct.
     */
    private static final int PHOTO_FE_RESULT                = 0;
    private static final int PHOTO_ACTION_REALISEE_RESULT   = 1;
    private static final int CONTACT_RESULT                 = 2;
    private static final int MODIFICATION_IMAGE_GALERIE     = 3;

    private       TextView  fiche_ecart_titre;
    private       TextView  fiche_ecart_enregistrer;
    private       TextView  fiche_ecart_etat;
    private       TextView  fiche_ecart_travaux_concernes;
    private       EditText  fiche_ecart_description;
    private       Button    fiche_ecart_btn_photo;
    /**
     * Full path of the photo the camera is currently writing; set just before each capture and
     * read back in onActivityResult, so it is also kept in onSaveInstanceState in case the
     * activity is recreated while the camera is open.
     */
    private       String    mDestinationImagePath;
    private       LinearLayout fiche_ecart_layout_action;
    /**
     * One capture intent is reused for every photo; each capture call overwrites its EXTRA_OUTPUT
     * with the new target file.
     */
    private       Intent intent_photo         = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    private       String nom_client;
    private       Gallery mFicheEcartGalerie;
    /**
     * Row id whose photo subfolder receives action photos; set from the "Oui" photo dialog and
     * used with +1 in the folder and file names, so row 0 uses suffix 1.
     */
    private       int mIdPhotoActionRealisee;
    /**
     * Number of rows created so far and also the id of the next row; rows are appended in id
     * order, so an id equals the row's index in mArrayListLignesActionCorrective.
     */
    private       int nb_actions_correctives;
    /**
     * Id of the row last clicked; used directly as an index into mArrayListLignesActionCorrective
     * when a contact, date or photo result returns, which works because ids match indexes.
     */
    private       int mLigneActionCorrectiveCliquee;
    FichierXml    mFichierXmlPhoto;
    private       ArrayList<Bitmap> mListeDesImagesFE;
    private       ArrayList<String> mListeDesCheminsImagesFE                 = new ArrayList<String>();
    /**
     * Photos taken since the last successful save; nettoie deletes them on cancel and
     * clickSauvegardeConfirmee empties the list once a save succeeds.
     */
    private final ArrayList<String> mListeDesFichiersADetruireEnCasDAnnulation = new ArrayList<String>();
    private       ImageAdapter  mImageAdapterFE;

    private String mNumeroEcart;
    private ArrayList<LigneActionCorrective> mArrayListLignesActionCorrective = new ArrayList<LigneActionCorrective>();
    private String mRepertoireDefinitif;
    private String mRepertoireEcriture;
    private String mRepertoireLecture;
    /**
     * True when no XML existed at startup; while still true, nettoie deletes the whole write
     * directory, not just the new photos.
     */
    private boolean mNouvelleFicheJamaisSauvegardee;
    /**
     * Placeholder shown on every "Pour le" button until a date is picked; testDate, testLigne and
     * verifBoutonsActionCorr compare against this exact text to know whether a date was chosen.
     */
    private static final String LABEL_BOUTON_DATE = "Date demand\u00e9e ...";
    /**
     * State read at opening, from the intent or from the XML; nettoie puts it back into
     * Constantes.ETAT_ECART when the user abandons the changes.
     */
    private String              etat_ecart_initial;
    /**
     * True only while a save started from the on-screen save button is running; envoyerMail then
     * keeps the activity open instead of finishing it.
     */
    private boolean mBoolClickEnregistrer = false;
    /**
     * Set by enregistrementXmlPdf when any XML write exception is caught; clickSauvegardeConfirmee
     * checks it to stop before marking the sheet saved.
     */
    private boolean mEchecEnregistrementXml = false;

    /**
     * Output buffers for the XML and PDF writers; both are cleared and rebuilt on every save.
     */
    private ArrayList<ActionCorrective> mListeDesActionsCorrectivesASauvegarder = new ArrayList<ActionCorrective>();
    private ArrayList<String> mXMLFEASauvegarder = new ArrayList<String>();

    /** {@inheritDoc} */
    @Override
    protected void onCreate (final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        if (pSavedInstanceState != null) {
            // Restores the pending photo path so that a camera result arriving after the activity
            // was recreated still refers to the right file.
            mDestinationImagePath = pSavedInstanceState.getString("DestinationPath");
        }
        setContentView(R.layout.fiche_ecart);
        // Both directories end in Fiche_Ecart_<num>/: the write directory lives under the
        // temporary application folder, the definitive one under the client folder.
        mRepertoireEcriture  = REPERTOIRE_TEMPORAIRE_APPLICATION + getInfosDeLIntent("nom_client") + "/" + Constantes.NOM_REPERTOIRE_FE
            + "/Fiche_Ecart_" + getInfosDeLIntent("num_ecart") + "/";
        mRepertoireDefinitif = REPERTOIRE_DOSSIER_CLIENT         + getInfosDeLIntent("nom_client") + "/" + Constantes.NOM_REPERTOIRE_FE
            + "/Fiche_Ecart_" + getInfosDeLIntent("num_ecart") + "/";
        // Reading defaults to the definitive directory and switches to the write directory only
        // when its XML is found below.
        mRepertoireLecture   = mRepertoireDefinitif;
        // Cleared on opening; only a successful save sets it back to true.
        Constantes.ECART_SAVE = false;
        // The write-directory XML is checked first, so a sheet already saved there is reopened
        // from that copy rather than from the definitive one.
        if (new FichierXml(mRepertoireEcriture + Constantes.PREFIX_NOM_FICHIER_FICHE_ECART + getInfosDeLIntent("nom_client")
            + NOM_FICHIER_PARTIE_FICHE_ECART + getInfosDeLIntent("num_ecart") + ".xml", getApplicationContext()).exists()) {
            mRepertoireLecture = mRepertoireEcriture;
            mNouvelleFicheJamaisSauvegardee = false;
            initFromXml();
        }
        else if (new FichierXml(mRepertoireLecture + Constantes.PREFIX_NOM_FICHIER_FICHE_ECART  + getInfosDeLIntent("nom_client")
            + NOM_FICHIER_PARTIE_FICHE_ECART + getInfosDeLIntent("num_ecart") + ".xml", getApplicationContext() ).exists()) {
            mNouvelleFicheJamaisSauvegardee = false;
            initFromXml();
        }
        else {
            mNouvelleFicheJamaisSauvegardee = true;
            init();
        }
        // Starts the base class's change watching after the views have been filled by init or
        // initFromXml.
        surveilleModifications();
        if (mNouvelleFicheJamaisSauvegardee) {
            // A sheet with no XML yet starts in the unsaved state, so leaving it goes through the
            // base class's unsaved-changes handling.
            mSaved = false;
        }
        // The result is OK from the start, so the caller gets RESULT_OK even when the user simply
        // backs out.
        setResult(android.app.Activity.RESULT_OK);
    }

    /** {@inheritDoc} */
    public void onBackPressed() {
        // Publishes the state currently on screen before the activity closes.
        Constantes.ETAT_ECART = fiche_ecart_etat.getText().toString();
        super.onBackPressed();
    }


    /**
     * Rebuilds every thumbnail, for the main gallery and for each row, from the path lists, so
     * galleries match the files after a capture or an edit. The selection goes to the middle item:
     * the integer division happens before Math.round, so 5 photos select index 2.
     */
    protected void metAJourGaleries() {
        int i;
        mListeDesImagesFE = new ArrayList<Bitmap>();
        for (i = 0; i < mListeDesCheminsImagesFE.size(); i++) {
            mListeDesImagesFE.add(creePetiteImage(mListeDesCheminsImagesFE.get(i)));
        }
        mImageAdapterFE = new ImageAdapter(getApplicationContext(), mListeDesImagesFE, mListeDesCheminsImagesFE);
        mFicheEcartGalerie.setAdapter(mImageAdapterFE);
        mFicheEcartGalerie.setSelection(Math.round(mListeDesImagesFE.size() / 2));
        for (final LigneActionCorrective lAC : mArrayListLignesActionCorrective) {
            lAC.mLACListeDesImages = new ArrayList<Bitmap>();
            for (i = 0; i < lAC.mLACListeDesCheminsImages.size(); i++) {
                lAC.mLACListeDesImages.add(creePetiteImage(lAC.mLACListeDesCheminsImages.get(i)));
            }
            lAC.mLACImageAdapter = new ImageAdapter(getApplicationContext(), lAC.mLACListeDesImages, lAC.mLACListeDesCheminsImages);
            lAC.mLACGalerie.setAdapter(lAC.mLACImageAdapter);
            lAC.mLACGalerie.setSelection(Math.round(lAC.mLACListeDesImages.size() / 2));

        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View pView) {
        switch (pView.getId()) {
            // The flag is set before saving so that envoyerMail knows the save came from the
            // button.
            case R.id.fiche_ecart_enregistrer   :   mBoolClickEnregistrer = true;clickSauvegardeConfirmee();break;
            case R.id.fiche_ecart_btn_photo     :   prendrePhotoEcart();                                 break;
            default                             :                                                        break;
        }
    }

    private void prendrePhotoEcart() {
        // Sheet photos go to Photos_Ecart/ in the write directory; the folder is created on first
        // use.
        final String lCheminPhoto = mRepertoireEcriture + "Photos_Ecart/";
        if (!new File(lCheminPhoto).exists()) {
            new File(lCheminPhoto).mkdirs();
        }
        final String lNomPhoto;
        // The flag picks the name pattern; the date-first form makes names sort in time order, and
        // date plus time to the second keeps names distinct between shots.
        if (Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL) {
            lNomPhoto = Fonctions.getDateCompleteVidePourTri() + "_" + Fonctions.getHeureCompleteVide() + "_" + nom_client
                + "_Photos_Fiche_Ecart.jpg";
        } else {
            lNomPhoto = "Photos_Fiche_Ecart_" + nom_client + "_" + Fonctions.getDateCompleteVide() + "_" + Fonctions.getHeureCompleteVide() + ".jpg";
        }
        mDestinationImagePath = lCheminPhoto + lNomPhoto;
        mFichierXmlPhoto = new FichierXml(mDestinationImagePath, getApplicationContext());
        // The camera writes the full-size image straight into the chosen file, which
        // onActivityResult then adds to the gallery.
        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFichierXmlPhoto));
        startActivityForResult(intent_photo, PHOTO_FE_RESULT);

    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId) {
        // Shared by the main gallery and every row gallery: the adapter of the clicked gallery
        // gives the file path, and the returned MODIFICATION_IMAGE_GALERIE result redraws all
        // galleries.
        final String ceub = ((ImageAdapter)pParent.getAdapter()).getChemin(pPosition);
        final Intent lIntentModificationPhoto = new Intent(getApplicationContext(), ModifierPhotoActivity.class);
        lIntentModificationPhoto.putExtra("nom_fichier", ceub);
        lIntentModificationPhoto.putExtra("from", "from_cr_visite");
        startActivityForResult(lIntentModificationPhoto, MODIFICATION_IMAGE_GALERIE);
    }

    /** {@inheritDoc} */
    @Override
    public void getViews() {
        fiche_ecart_titre                = (TextView)  findViewById(R.id.fiche_ecart_titre);
        fiche_ecart_enregistrer          = (TextView)  findViewById(R.id.fiche_ecart_enregistrer);
        fiche_ecart_etat                 = (TextView)  findViewById(R.id.fiche_ecart_etat);
        fiche_ecart_travaux_concernes    = (TextView)  findViewById(R.id.fiche_ecart_travaux_concernes);
        fiche_ecart_description          = (EditText)  findViewById(R.id.fiche_ecart_description);
        fiche_ecart_btn_photo            = (Button)    findViewById(R.id.fiche_ecart_btn_photo);
        mFicheEcartGalerie               = (Gallery)   findViewById(R.id.fiche_ecart_gallerie);
        fiche_ecart_layout_action        = (LinearLayout)findViewById(R.id.fiche_ecart_layout_action);
    }

    /** {@inheritDoc} */
    @Override
    public void setListener() {
        fiche_ecart_enregistrer.setOnClickListener(this);
        fiche_ecart_btn_photo.setOnClickListener(this);
        mFicheEcartGalerie.setOnItemClickListener (this);
    }

    /** {@inheritDoc} */
    @Override
    public void init() {
        // Blank sheet: the counter starts at 0 and a single empty row is created; title, state and
        // "travaux concernés" come from the intent extras.
        nb_actions_correctives = 0;
        mListeDesImagesFE = new ArrayList<Bitmap>();
        nom_client = getInfosDeLIntent("nom_client");
        getViews();
        setListener();
        // Post-increment gives the first row id 0 and leaves the counter at 1.
        final LigneActionCorrective lLAC = new LigneActionCorrective(this, null, nb_actions_correctives++);
        mArrayListLignesActionCorrective.add(lLAC);
        fiche_ecart_layout_action.addView(lLAC);
        mNumeroEcart = getInfosDeLIntent("num_ecart");
        fiche_ecart_titre.setText("FICHE ECART N\u00b0 "  + mNumeroEcart);
        fiche_ecart_etat.setText(getInfosDeLIntent("etat_ecart"));
        final SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        final Date lDate = new Date();
        // Builds "famille - pc - today's date", with the date in dd/MM/yyyy form.
        fiche_ecart_travaux_concernes.setText(getInfosDeLIntent("famille") + " - " + getInfosDeLIntent("pc") + " - " + lDateFormat.format(lDate));
        etat_ecart_initial = getInfosDeLIntent("etat_ecart");
    }

    /**
     * Restores a saved sheet from the XML in mRepertoireLecture. Loaded rows get ids 0..n-1 and
     * one empty trailing row gets id n, leaving the counter at n+1; for example two saved actions
     * give rows 0 and 1, blank row 2, and a counter of 3.
     */
    public void initFromXml() {
        nom_client = getInfosDeLIntent("nom_client");
        final FichierXml lFichierXmlXmlEcart = new FichierXml(mRepertoireLecture + Constantes.PREFIX_NOM_FICHIER_FICHE_ECART + nom_client
            + NOM_FICHIER_PARTIE_FICHE_ECART + getInfosDeLIntent("num_ecart") + ".xml", getApplicationContext());
        final ArrayList<ActionCorrective> lListeActionCorrective = lFichierXmlXmlEcart.getListeActionCorrective();
        getViews();
        setListener();
        if (!lListeActionCorrective.isEmpty()) {
            // onCreate runs on the UI thread, where runOnUiThread runs the task at once, so the
            // loaded rows are in the list before the trailing blank row is added.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    int i = 0;
                    for (ActionCorrective lActionCorrective : lListeActionCorrective) {
                        LigneActionCorrective lLAC;
                        lLAC = new LigneActionCorrective(lActionCorrective, i++);
                        fiche_ecart_layout_action.addView(lLAC);
                        mArrayListLignesActionCorrective.add(lLAC);
                    }
                }
            });
        }
        // The counter is taken from the XML list size, matching the ids 0..n-1 given to the loaded
        // rows.
        nb_actions_correctives = lListeActionCorrective.size();
        final LigneActionCorrective lDerniereLigneAction = new LigneActionCorrective(this, null, nb_actions_correctives++);
        fiche_ecart_layout_action.addView(lDerniereLigneAction);
        mArrayListLignesActionCorrective.add(lDerniereLigneAction);
        mNumeroEcart = lFichierXmlXmlEcart.litFichier("num_fiche", "fiche_ecart");
        fiche_ecart_titre.setText("FICHE ECART N \u00b0 "  + mNumeroEcart);
        etat_ecart_initial = lFichierXmlXmlEcart.litFichier("etat_ecart", "fiche_ecart");
        fiche_ecart_etat.setText(etat_ecart_initial);
        fiche_ecart_travaux_concernes.setText(lFichierXmlXmlEcart.litFichier("travaux_concernes", "fiche_ecart"));
        fiche_ecart_description.setText(lFichierXmlXmlEcart.litFichier("description_ecart", "fiche_ecart"));
        mListeDesImagesFE = new ArrayList<Bitmap>();
        mListeDesCheminsImagesFE = new ArrayList<String>();
        // Sheet photos are listed from the definitive directory first, then from the write
        // directory, each appended to the same path and thumbnail lists.
        String lStringRepertoirePhoto = mRepertoireDefinitif + "/Photos_Ecart";
        File lRepertoirePhoto = new File(lStringRepertoirePhoto);
        if (lRepertoirePhoto.exists()) {
            insertPhotosFE(lRepertoirePhoto);
        }
        lStringRepertoirePhoto = mRepertoireEcriture + "/Photos_Ecart";
        final File lRepertoirePhoto1 = new File(lStringRepertoirePhoto);
        if (lRepertoirePhoto1.exists()) {
            insertPhotosFE(lRepertoirePhoto1);
        }
    }

    /**
     * Gets the infos de l intent.
     *
     * @param  pExtra le string extra
     * @return        infos de l intent
     */
    public String getInfosDeLIntent(final String pExtra) {
        // Returns null when the intent has no extra with that key.
        return getIntent().getStringExtra(pExtra);
    }

    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState(final Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
        // Keeps the pending camera target across activity recreation; onCreate reads it back under
        // the same key.
        pOutState.putString("DestinationPath", mDestinationImagePath);
    }


    /**
     * True only when the checked line is the last one (num equals nb_actions_correctives - 1), its
     * action text is not blank, "Qui" is not blank and "Pour le" no longer shows LABEL_BOUTON_DATE. Callers then
     * append a fresh empty line. This keeps exactly one trailing input line, and completing an
     * earlier line never adds another.
     */
    private boolean verifBoutonsActionCorr(final EditText action, final Button qui, final Button PourLe, final int num){
        // All four checks must pass: Qui filled, date picked, row is the last one and action text
        // filled.
        boolean res = false;
        if (!qui.getText().toString().trim().isEmpty()){
            if (!PourLe.getText().toString().equals(LABEL_BOUTON_DATE)){
                if (num == (nb_actions_correctives - 1)){
                    if (!action.getText().toString().trim().isEmpty()) {
                        res = true;
                    }
                }
            }
        }
        return res;
    }


    /**
     * The action list must be built before the header list, because the header's last entry is the
     * action count. An XML failure shows a toast and sets mEchecEnregistrementXml; it does not stop the PDF step. Both files go to
     * the write directory.
     */
    public void enregistrementXmlPdf() {
        // Creates the write directory on the first save, since both output files go there.
        if (!new File(mRepertoireEcriture).exists()){
            new File(mRepertoireEcriture).mkdirs();
        }
        construitDonneesActionCorrEffectivePourXmlEtPdf();
        gerenereTableauDesDonneesXMLDelaEEtPlaceLaDescriptonDansLeBundleDeLIntent();
        // Reset at each save so that a failure from an earlier attempt is not reported again.
        mEchecEnregistrementXml = false;
        try {
            // The XML name is the sheet prefix, client, fixed part and sheet number, matching the
            // name onCreate and initFromXml look for.
            final FichierXml lFichierXmlXml = new FichierXml(mRepertoireEcriture, getApplicationContext(), Constantes.PREFIX_NOM_FICHIER_FICHE_ECART
                + nom_client + NOM_FICHIER_PARTIE_FICHE_ECART + getInfosDeLIntent("num_ecart"));
            lFichierXmlXml.startXML("fiche_ecart");
            lFichierXmlXml.ecritDonneesFicheEcart(mListeDesActionsCorrectivesASauvegarder, mXMLFEASauvegarder);
            lFichierXmlXml.fermeXML("fiche_ecart");
        } catch (final FileNotFoundException e) {
            mEchecEnregistrementXml = true;
            Toast.makeText(getApplicationContext(), "Problème - FileNotFoundException - Fiche Ecart  : "
                + "Echec de l'enregistrement fichier xml  : " + mRepertoireEcriture + Constantes.PREFIX_NOM_FICHIER_FICHE_ECART + nom_client
                + NOM_FICHIER_PARTIE_FICHE_ECART + getInfosDeLIntent("num_ecart"), Toast.LENGTH_LONG).show();
        }  catch (final IllegalArgumentException e) {
            mEchecEnregistrementXml = true;
            Toast.makeText(getApplicationContext(), "Problème - IllegalArgumentException - Fiche Ecart  : "
                + "Enregistrement fichier xml : ", Toast.LENGTH_LONG).show();
        }  catch (final IllegalStateException e) {
            mEchecEnregistrementXml = true;
            Toast.makeText(getApplicationContext(), "Problème - IllegalStateException - Fiche Ecart  : "
                + "Enregistrement fichier xml : ", Toast.LENGTH_LONG).show();
        }  catch (final IOException e) {
            mEchecEnregistrementXml = true;
            Toast.makeText(getApplicationContext(), "Problème - IOException - Fiche Ecart  : "
                + "Fiche Ecart  : Echec de l'enregistrement fichier xml   : " + mRepertoireEcriture + Constantes.PREFIX_NOM_FICHIER_FICHE_ECART
                + nom_client + NOM_FICHIER_PARTIE_FICHE_ECART + getInfosDeLIntent("num_ecart"), Toast.LENGTH_LONG).show();
        }
        try {
            // The PDF name has no sheet prefix: client, fixed part, number and ".pdf". triMail
            // attaches the file by building this same path, so the two must stay in step. The mail
            // recipient names come from tabUniqueNomMail.
            new PDFFicheEcart(this, mRepertoireEcriture + nom_client + NOM_FICHIER_PARTIE_FICHE_ECART  + getInfosDeLIntent("num_ecart") + ".pdf",
                nom_client, mNumeroEcart, tabUniqueNomMail(),
                mXMLFEASauvegarder, mListeDesActionsCorrectivesASauvegarder, mListeDesCheminsImagesFE);
        } catch (final IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), "Problème - IllegalArgumentException - Fiche Ecart  : "
                + "Enregistrement fichier xml", Toast.LENGTH_LONG).show();
        } catch (final IllegalStateException e) {
            Toast.makeText(getApplicationContext(), "Problème - IllegalStateException - Fiche Ecart  : "
                + "Enregistrement fichier pdf", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Header list in a fixed order: sheet number, today's date, state, code_pc, travaux concernés,
     * "false", "defaut", description, "defaut", "defaut", and the action count, which makes eleven
     * entries.
     */
    private void gerenereTableauDesDonneesXMLDelaEEtPlaceLaDescriptonDansLeBundleDeLIntent() {
        mXMLFEASauvegarder.clear();
        mXMLFEASauvegarder.add(getInfosDeLIntent("num_ecart"));
        SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        final Date lDate = new Date();
        mXMLFEASauvegarder.add(lDateFormat.format(lDate));
        mXMLFEASauvegarder.add(fiche_ecart_etat.getText().toString().trim());
        mXMLFEASauvegarder.add(getInfosDeLIntent("code_pc"));
        mXMLFEASauvegarder.add(fiche_ecart_travaux_concernes.getText().toString().trim());
        mXMLFEASauvegarder.add("false");
        mXMLFEASauvegarder.add("defaut");
        if (!fiche_ecart_description.getText().toString().trim().isEmpty()) {
            mXMLFEASauvegarder.add(fiche_ecart_description.getText().toString().trim());
            // The trimmed description is also stored on the activity's own intent, which
            // clickSauvegardeConfirmee returns to the caller through setResult.
            getIntent().putExtra("description_ecart", fiche_ecart_description.getText().toString().trim());
        } else {
            mXMLFEASauvegarder.add("");
            getIntent().putExtra("description_ecart", "");
        }
        mXMLFEASauvegarder.add("defaut");
        mXMLFEASauvegarder.add("defaut");
        mXMLFEASauvegarder.add(String.valueOf(mListeDesActionsCorrectivesASauvegarder.size()));
    }

    /**
     * A date set during this session by clicking "Oui" takes priority; otherwise the displayed
     * text is used, which holds the saved value for a reloaded row and is empty after "Non".
     */
    private String getDateHeure(final LigneActionCorrective pLAC) {
        String lRetDateHeure;
        if (pLAC.mDateRealisee != null){
            lRetDateHeure = pLAC.mDateRealisee + " " + pLAC.mHeureRealisee;
        } else {
            lRetDateHeure = pLAC.mLACDateHeureRelalisee.getText().toString();
        }
        return lRetDateHeure;
    }

    /**
     * When a position was captured in this session it is written as the two values separated by a
     * space; otherwise the GPS text reloaded from XML is used, which is null after "Non".
     */
    private String getGPS(final LigneActionCorrective pLAC) {
        String lRetGPS;
        if (pLAC.mLatitudeRealisee != null) {
            lRetGPS = pLAC.mLongitudeRealisee + " " + pLAC.mLatitudeRealisee;
        } else {
            lRetGPS = pLAC.mGPSConcatene;
        }
        return lRetGPS;
    }

    /**
     * Only rows whose action, Qui and "Pour le" texts are all non-blank are saved. The trailing
     * row's "Pour le" still shows the placeholder, which is not blank, so it is kept out only by
     * its empty action text.
     */
    private void construitDonneesActionCorrEffectivePourXmlEtPdf() {
        mListeDesActionsCorrectivesASauvegarder.clear();
        for (final LigneActionCorrective lLAC : mArrayListLignesActionCorrective) {
            if (!lLAC.getAction().getText().toString().trim().isEmpty()
                && !lLAC.getQui().getText().toString().trim().isEmpty()
                && !lLAC.getPourLe().getText().toString().trim().isEmpty()) {

                ActionCorrective lUneLigneACtemp = new ActionCorrective(
                    lLAC.getAction().getText().toString().trim(),
                    lLAC.getQui().getText().toString().trim(),
                    lLAC.getPourLe().getText().toString().trim(),
                    Boolean.toString(lLAC.getRb_oui().isChecked()),
                    getDateHeure(lLAC),
                    getGPS(lLAC));
                // The row's own path list object is handed to the action, not a copy, so photos
                // added to the row later also show up in it.
                lUneLigneACtemp.mListeDesCheminsImages = lLAC.mLACListeDesCheminsImages;
                mListeDesActionsCorrectivesASauvegarder.add(lUneLigneACtemp);
            }
        }
    }

    public void envoyerMail() {
        // The state is published before the prompt, whatever answer follows.
        Constantes.ETAT_ECART = fiche_ecart_etat.getText().toString();
        final AlertDialog.Builder lAlert = new AlertDialog.Builder(this);
        lAlert.setTitle("Voulez-vous envoyer le PDF par mail ? ");
        lAlert.setMessage("Si NON, vous pourrez l'envoyer plus tard !");
        lAlert.setCancelable(false);
        lAlert.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface pDialog, final int pId) {
            pDialog.dismiss();
            triMail();
            // Both answers follow the same rule: after a save started from the button, the flag is
            // reset and the screen stays open; otherwise the activity finishes.
            if (mBoolClickEnregistrer) {
                mBoolClickEnregistrer = false;
            } else {
                finish();
            }
        }
    });
        lAlert.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface pDialog, final int pId) {
                pDialog.dismiss();
                if (mBoolClickEnregistrer) {
                    mBoolClickEnregistrer = false;
                } else {
                    finish();
                }
            }
        });
        lAlert.show();
    }


    /**
     * Collects the trimmed Qui names of rows with action, Qui and "Pour le" all filled, then
     * passes them through Fonctions.GetUniqueValues; the result is passed to the PDF.
     */
    public ArrayList<String> tabUniqueNomMail() {
        final ArrayList<String> temp = new ArrayList<String>();
        ArrayList<String> tabUniqueNom = new ArrayList<String>();
        for (int i = 0; i < mArrayListLignesActionCorrective.size(); i++) {
            if (!mArrayListLignesActionCorrective.get(i).getAction().getText().toString().trim().isEmpty()
                && !mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim().isEmpty()
                && !mArrayListLignesActionCorrective.get(i).getPourLe().getText().toString().trim().isEmpty()) {
                temp.add(mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim());
            }
        }
        tabUniqueNom = Fonctions.GetUniqueValues(temp);
        return tabUniqueNom;
    }

    /**
     * Loops over the rows and keeps the outcome of the last row that has both action and Qui. A
     * row with a date sets true. A row without a date sets false and ends the loop by moving i to
     * the end. Rows missing action or Qui change nothing. For example, [complete, complete, blank]
     * gives true, [complete, action and Qui without date] gives false, and all-blank rows give
     * false, so a sheet with no action cannot be saved.
     */
    public boolean testDate() {
        boolean res = false;
        for (int i = 0; i < mArrayListLignesActionCorrective.size(); i++) {
            if (!mArrayListLignesActionCorrective.get(i).getAction().getText().toString().trim().isEmpty()
                && !mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim().isEmpty()
                && !mArrayListLignesActionCorrective.get(i).getPourLe().getText().toString().trim().equals(LABEL_BOUTON_DATE)) {
                res = true;
            } else if (!mArrayListLignesActionCorrective.get(i).getAction().getText().toString().trim().isEmpty()
                && !mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim().isEmpty()
                && mArrayListLignesActionCorrective.get(i).getPourLe().getText().toString().trim().equals(LABEL_BOUTON_DATE)) {
                res = false;
                i  = mArrayListLignesActionCorrective.size();
            }
        }
        return res;
    }

    /**
     * Recipients are the email addresses of contacts whose display name exactly matches the Qui of
     * a complete row still marked "Non", followed by row 0's mQuiEmail when it is not empty.
     */
    public void triMail() {
        int i;
        final ArrayList<String> lTabEmailDansContact  = new ArrayList<String>();
        final ArrayList<String> lTabEmailDansXmlFac = new ArrayList<String>();
        final ArrayList<String> temp = new ArrayList<String>();
        for (i = 0; i < mArrayListLignesActionCorrective.size(); i++) {
            if (!mArrayListLignesActionCorrective.get(i).getAction().getText().toString().trim().isEmpty()
                && !mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim().isEmpty()
                && !mArrayListLignesActionCorrective.get(i).getPourLe().getText().toString().trim().isEmpty()
                && mArrayListLignesActionCorrective.get(i).getRb_non().isChecked()) {
                temp.add(mArrayListLignesActionCorrective.get(i).getQui().getText().toString().trim());
            }
        }
        // Duplicate names are removed first, so each contact is queried once.
        final ArrayList<String> tab_temp = Fonctions.GetUniqueValues(temp);
        final String[] temp_nom = new String[tab_temp.size()];
        for (i = 0; i < tab_temp.size(); i++) {
            temp_nom[i] = tab_temp.get(i);
        }
        final ContentResolver cr2 = getContentResolver();
        for (i = 0; i < temp_nom.length; i++) {
            // One Email-table query per name, matching the display name exactly; every address of
            // every matching contact is added.
            final Cursor emailCur = cr2.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.Data.DISPLAY_NAME + " = ?",
                new String[] {temp_nom[i]}, null);
            while (emailCur.moveToNext()) {
                lTabEmailDansContact.add(emailCur.getString(
                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
            }
            emailCur.close();
        }
        if (!mArrayListLignesActionCorrective.get(0).mQuiEmail.isEmpty()) {
            lTabEmailDansXmlFac.add(mArrayListLignesActionCorrective.get(0).mQuiEmail);
        }
        // The array holds the contact addresses followed by the mQuiEmail entry; that second list
        // has at most one element, so it lands right after the contact addresses.
        final String[] t = new String[lTabEmailDansContact.size() + lTabEmailDansXmlFac.size()];
        for (i = 0; i < lTabEmailDansContact.size(); i++) {
            t[i] = lTabEmailDansContact.get(i);
        }
        for (int j = 0; j < lTabEmailDansXmlFac.size(); j++) {
            t[i + j] = lTabEmailDansXmlFac.get(j);
            i++;
        }
        // Attaches the PDF that enregistrementXmlPdf just wrote in the write directory.
        Fonctions.envoieMail(FacVue.getmNomDossier(), 5, "Fiche Ecart n\u00b0" + mNumeroEcart + " - ", t,
            Uri.fromFile(new File(mRepertoireEcriture + nom_client + NOM_FICHIER_PARTIE_FICHE_ECART  + getInfosDeLIntent("num_ecart") + ".pdf")),
            null,
            this, null);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
        // Every branch acts only on RESULT_OK, so a cancelled capture or pick changes neither the
        // lists nor mSaved.
        if ((pRequestCode == MODIFICATION_IMAGE_GALERIE) && (pResultCode == android.app.Activity.RESULT_OK)) {
            metAJourGaleries();
        }
        if ((pRequestCode == PHOTO_FE_RESULT) && (pResultCode == android.app.Activity.RESULT_OK)) {
            // The new photo goes both into the gallery and into the list of files deleted if the
            // session is cancelled.
            mListeDesCheminsImagesFE.add(mDestinationImagePath);
            mListeDesFichiersADetruireEnCasDAnnulation.add(mDestinationImagePath);
            metAJourGaleries();
            Toast.makeText(getApplicationContext(), "Photo enregistrée", Toast.LENGTH_SHORT).show();
            // The camera is reopened right away for another shot; the sequence ends when the user
            // cancels the camera.
            prendrePhotoEcart();
            mSaved = false;
        }
        if ((pRequestCode == PHOTO_ACTION_REALISEE_RESULT) && (pResultCode == android.app.Activity.RESULT_OK)) {
            // The photo joins the row chosen by the last row click; prendrePhotoActionRealisee put
            // it in that row's numbered subfolder.
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).mLACListeDesCheminsImages.add(mDestinationImagePath);
            mListeDesFichiersADetruireEnCasDAnnulation.add(mDestinationImagePath);
            metAJourGaleries();
            Toast.makeText(getApplicationContext(), "Photo enregistrée", Toast.LENGTH_SHORT).show();
            // Same sequence as the sheet photos: reopen the camera until the user cancels.
            prendrePhotoActionRealisee();
            mSaved = false;
        }
        if ((pRequestCode == CONTACT_RESULT) && (pResultCode == android.app.Activity.RESULT_OK)) {
            String name = null;
            final Uri contactData = pData.getData();
            final Cursor lCursor = getContentResolver().query(contactData, null, null, null, null);
            if (lCursor.moveToFirst()) {
                // The name is taken from the first row of the picked contact; it stays null when
                // the cursor is empty.
                name = lCursor.getString(lCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            }
            lCursor.close();
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getQui().setText(name);
            // Filling Qui can complete the last row; when it does, a new empty row is appended so
            // one blank input row stays at the end.
            if (verifBoutonsActionCorr(mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getAction(),
                mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getQui(),
                mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getPourLe(),
                mLigneActionCorrectiveCliquee)) {
                final LigneActionCorrective aac = new LigneActionCorrective(this, null, nb_actions_correctives++);
                fiche_ecart_layout_action.addView(aac);
                mArrayListLignesActionCorrective.add(aac);
            }
            mSaved = false;
        }
    }

    /**
     * Sets "Traité" only when every row except the last has "Oui" checked; the first row without
     * "Oui" gives "En cours". With only the trailing row the loop never runs, so the result is "En
     * cours". For example, with three rows, rows 0 and 1 both on "Oui" give "Traité".
     */
    private void metAJourEtatEcart() {
        boolean lRes  = false;
        for (int i = 0; i < mArrayListLignesActionCorrective.size() - 1; i++) { // -1 car ne compte pas la dernière ligne
            if (mArrayListLignesActionCorrective.get(i).mLACRadioButtonOui.isChecked()) {
                lRes = true;
            } else {
                lRes = false;
                break;
            }
        }
        if (lRes) {
            fiche_ecart_etat.setText("Traité");
        } else {
            fiche_ecart_etat.setText("En cours");
        }
    }

    /**
     * Gets the path.
     *
     * @param  pUri l uri
     * @return      path
     */
    public String getPath(final Uri pUri) {
        // Reads the file-path column from the first row of the media query; returns null when the
        // query returns no cursor.
        final String[] projection = {MediaStore.Images.Media.DATA};
        final Cursor lCcursor = getContentResolver().query(pUri, projection, null, null, null);
        String lRet = null;
        if (lCcursor != null) {
            final int column_index = lCcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            lCcursor.moveToFirst();
            lRet = lCcursor.getString(column_index);
            lCcursor.close();
        }
        return lRet;
    }


    /**
     * Cree petite image.
     *
     * @param  pUri l uri
     * @return      bitmap
     */
    public Bitmap creePetiteImage(final String pUri){
        // Decodes in two passes: a bounds-only pass reads the size, then a sampled pass builds the
        // thumbnail. A size of -1 means the file could not be decoded, and null is returned.
        final File lImage = new File (pUri);
        final BitmapFactory.Options lBounds = new BitmapFactory.Options();
        lBounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(lImage.getPath(), lBounds);
        Bitmap bitmap1;
        if ((lBounds.outWidth == -1) || (lBounds.outHeight == -1)) {
            bitmap1 = null;
        } else {
            final int i = lBounds.outHeight > lBounds.outWidth ? lBounds.outHeight : lBounds.outWidth;
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // Samples by the longer side divided by 150. BitmapFactory rounds this down to a power
            // of two and treats values of 1 or less as 1, so a 4000x3000 photo gives 26, then 16,
            // about 250x187 pixels; images under 150 pixels load at full size.
            opts.inSampleSize = i / 150;
            bitmap1 = BitmapFactory.decodeFile(lImage.getPath(), opts);
        }
        return bitmap1;
    }

    /**
     * Appends the entries accepted by FiltreSeulementFichiers, as thumbnail and path at the same
     * index, then installs a fresh adapter on the main gallery.
     */
    public void insertPhotosFE(final File pRepertoire) {
        for (final String lFichierPhoto : pRepertoire.list(new FiltreSeulementFichiers())) {
            final String lDestinationImagePath = pRepertoire.getAbsolutePath() + "/" + lFichierPhoto;
            mListeDesImagesFE.add(creePetiteImage(lDestinationImagePath));
            mListeDesCheminsImagesFE.add(lDestinationImagePath);
        }
        mImageAdapterFE = new ImageAdapter(this, mListeDesImagesFE, mListeDesCheminsImagesFE);
        mFicheEcartGalerie.setAdapter(mImageAdapterFE);
        mFicheEcartGalerie.setSelection(Math.round(mListeDesImagesFE.size() / 2));
    }

    /**
     * Each row's photos go into its own subfolder of Photos_Ecart/, numbered by row id + 1 (row 0
     * uses 1), the same folder LigneActionCorrective.init scans when the sheet is reopened.
     */
    private void prendrePhotoActionRealisee() {
        final String lCheminPhoto = mRepertoireEcriture + "Photos_Ecart/"
            + Constantes.PREFIX_NOM_REPERTOIRE_PHOTOS_REPRISE + (mIdPhotoActionRealisee + 1) + "/";
        if (!new File(lCheminPhoto).exists()) {
            new File(lCheminPhoto).mkdirs();
        }
        final String lNomPhoto;
        if (Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL) {
            lNomPhoto = Fonctions.getDateCompleteVidePourTri() + "_" + Fonctions.getHeureCompleteVide() + "_" + nom_client + "_"
                + Constantes.PREFIX_NOM_FICHIER_PHOTO_REPRISE + (mIdPhotoActionRealisee + 1) + ".jpg";
        } else {
            lNomPhoto = Constantes.PREFIX_NOM_FICHIER_PHOTO_REPRISE + (mIdPhotoActionRealisee + 1) + "_" + nom_client + "_"
                + Fonctions.getDateCompleteVide() + "_" + Fonctions.getHeureCompleteVide() + ".jpg";
        }
        mDestinationImagePath = lCheminPhoto + lNomPhoto;
        mFichierXmlPhoto = new FichierXml(mDestinationImagePath, getApplicationContext());
        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFichierXmlPhoto));
        startActivityForResult(intent_photo, PHOTO_ACTION_REALISEE_RESULT);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean clickSauvegardeConfirmee() {
        // Order of the save: validate the dates, publish the state shown on screen, recompute the
        // state from the radio buttons, then write XML and PDF.
        if (testDate()) {
            Constantes.ETAT_ECART = fiche_ecart_etat.getText().toString();
            metAJourEtatEcart();
            enregistrementXmlPdf();
            // An XML failure ends the save here: mSaved stays false, the deletion list is kept and
            // ECART_SAVE is not set.
            if (mEchecEnregistrementXml) {
                mBoolClickEnregistrer = false;
                mSaved = false;
                return mSaved;
            }
            // A treated sheet counts as saved with no mail prompt. Otherwise the mail dialog
            // opens, and the sheet counts as saved only when the save came from the on-screen
            // button.
            if (fiche_ecart_etat.getText().equals("Traité")) {
                mSaved = true;
                mBoolClickEnregistrer = false;
            } else {
                if (!mBoolClickEnregistrer){
                    mSaved = false;
                } else {
                    mSaved = true;
                }
                envoyerMail();
            }
            Constantes.ECART_SAVE = true;
            // After a successful save, photos taken so far are no longer deleted by a later
            // cancel.
            mListeDesFichiersADetruireEnCasDAnnulation.clear();
            // From now on, nettoie no longer deletes the write directory, which now holds the
            // saved files.
            mNouvelleFicheJamaisSauvegardee = false;
            Toast.makeText(getApplicationContext(), "Fiche d'Ecart enregistrée.",
                Toast.LENGTH_LONG).show();
            // Returns the intent, which now carries description_ecart set during the save.
            setResult(android.app.Activity.RESULT_OK, getIntent());
        } else {
            // Validation failed: a dialog explains the rule, and nothing is written or marked
            // saved.
            final AlertDialog.Builder lAlert = new AlertDialog.Builder(this);
            lAlert.setTitle("Attention");
            lAlert.setMessage("Vous devez renseigner une description et une date pour chaque Action Corrective !");
            lAlert.setCancelable(false);
            lAlert.setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface pDialog, final int pWhichButton) {
                    pDialog.dismiss();
                }
            });
            lAlert.show();
            mSaved = false;
            mBoolClickEnregistrer = false;
        }
        return mSaved;
    }

    /** {@inheritDoc} */
    @Override
    protected void nettoie() {
        // Cancel path: resets the shared flags, restores the initial state, deletes this session's
        // photos and, for a sheet never saved, the whole write directory, before the base class's
        // own clean-up.
        Constantes.ECART_SAVE = false;
        Constantes.ETAT_ECART = etat_ecart_initial;
        for (final String lCheminFichier : mListeDesFichiersADetruireEnCasDAnnulation) {
            final File lFichierADetruire = new File(lCheminFichier);
            lFichierADetruire.delete();
        }
        if (mNouvelleFicheJamaisSauvegardee) {
            FacVue.deleteRecursive(new File(mRepertoireEcriture));
        }
        super.nettoie();
    }

    /**
     * One corrective-action row. The first horizontal line holds the action text (weight 3), the
     * Qui and "Pour le" buttons, the Oui/Non group and the realised date text; the second line
     * holds the row's photo gallery. The row id is its index in the activity's row list.
     */
    public class LigneActionCorrective extends LinearLayout implements OnClickListener {

        private RadioGroup mLACRadioGroupRealise;
        private EditText mLACEditTextAction;
        private Button mLACButtonQui;
        private Button mLACButtonPourLe;
        private RadioButton mLACRadioButtonOui;
        private RadioButton mLACRadioButtonNon;
        /**
         * Realised date, time and position, set when "Oui" is clicked and cleared by "Non";
         * mGPSConcatene holds the position text reloaded from XML.
         */
        String mLongitudeRealisee;
        String mLatitudeRealisee;
        String mDateRealisee;
        String mHeureRealisee;
        String mGPSConcatene;
        private TextView mLACDateHeureRelalisee;
        Gallery mLACGalerie;
        ArrayList<Bitmap> mLACListeDesImages;
        ArrayList<String> mLACListeDesCheminsImages;
        ImageAdapter mLACImageAdapter;
        private Context mContext;
        private int mId;
        private int mJour;
        private int mMois;
        private int mAnnee;
        /**
         * Filled in init from the st_email intent extra; triMail reads it from row 0 only.
         */
        private String mQuiEmail = "";

        public LigneActionCorrective(final Context pContext, final AttributeSet pAttrs, final int pId) {
            super(pContext, pAttrs);
            // Full width, wrapped height and a 15-pixel bottom margin separate the rows in the
            // vertical container.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 15);
            super.setLayoutParams(lp);
            this.setOrientation(LinearLayout.VERTICAL);
            mContext = pContext;
            mId = pId;
            init();
        }

        /**
         * Rebuilds a row from a saved ActionCorrective. The realised date and time are restored
         * into the display text and the GPS into mGPSConcatene, which getDateHeure and getGPS
         * fall back to on the next save.
         */
        public LigneActionCorrective(final ActionCorrective pActionCorrective, final int pId) {
            this(FicheEcartActivity.this, null, pId);
            getAction().setText(pActionCorrective.mAction);
            getQui().setText(pActionCorrective.mQui);
            getPourLe().setText(pActionCorrective.mPourLe);
            getRb_oui().setChecked(pActionCorrective.mRealisee);
            getRb_non().setChecked(!pActionCorrective.mRealisee); // 2 reponses possibles. Si oui alors non par défaut sinon inverse
            mLACDateHeureRelalisee.setText(pActionCorrective.mDateHeureRealisee);
            mGPSConcatene = pActionCorrective.mGPSRealisee;
        }

        /**
         * Builds the row's child views and then loads any photos already stored in the row's
         * numbered subfolder.
         */
        public void init() {
            mLACListeDesImages = new ArrayList<Bitmap>();
            mLACListeDesCheminsImages = new ArrayList<String>();
            final LinearLayout lLayoutPremiereLigne = new LinearLayout(mContext);
            final LinearLayout.LayoutParams lLayoutPremiereLigneParam = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
            lLayoutPremiereLigneParam.setMargins(0, 0, 0, 15);
            lLayoutPremiereLigne.setLayoutParams(lLayoutPremiereLigneParam);
            lLayoutPremiereLigne.setOrientation(HORIZONTAL);
                mLACEditTextAction = new EditText(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
                mLACEditTextAction.setLayoutParams(lp);
                mLACEditTextAction.setGravity(Gravity.CENTER);
                mLACEditTextAction.setFocusableInTouchMode(true);
                mLACEditTextAction.setSelected(false);
                lLayoutPremiereLigne.addView(mLACEditTextAction);
                mLACButtonQui = new Button(mContext);
                lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                mLACButtonQui.setLayoutParams(lp);
                mLACButtonQui.setGravity(Gravity.CENTER);
                // Qui starts with the intent's sous_traitant name, so a row can be completed
                // without using the contact picker.
                mLACButtonQui.setText(getInfosDeLIntent("sous_traitant"));
                mQuiEmail = getInfosDeLIntent("st_email");
                mLACButtonQui.setOnClickListener(this);
                lLayoutPremiereLigne.addView(mLACButtonQui);
                mLACButtonPourLe = new Button(mContext);
                lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                mLACButtonPourLe.setLayoutParams(lp);
                mLACButtonPourLe.setGravity(Gravity.CENTER);
                mLACButtonPourLe.setText(LABEL_BOUTON_DATE);
                mLACButtonPourLe.setOnClickListener(this);
                lLayoutPremiereLigne.addView(mLACButtonPourLe);
                mLACRadioGroupRealise = new RadioGroup(mContext);
                mLACRadioGroupRealise.setGravity(Gravity.CENTER);
                lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.2f);
                mLACRadioGroupRealise.setLayoutParams(lp);
                mLACRadioGroupRealise.setOrientation(HORIZONTAL);
                    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp4.setMargins(0, 0, 15, 0);
                    mLACRadioButtonOui = new RadioButton(mContext);
                    mLACRadioButtonOui.setOnClickListener(this);
                    mLACRadioButtonOui.setTextColor(Color.BLACK);
                    mLACRadioButtonOui.setText("Oui");
                    mLACRadioButtonOui.setLayoutParams(lp4);
                    LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp5.setMargins(15, 0, 0, 0);
                    mLACRadioButtonNon = new RadioButton(mContext);
                    mLACRadioButtonNon.setOnClickListener(this);
                    mLACRadioButtonNon.setTextColor(Color.BLACK);
                    mLACRadioButtonNon.setText("Non");
                    mLACRadioButtonNon.setLayoutParams(lp5);
                mLACRadioGroupRealise.addView(mLACRadioButtonOui);
                mLACRadioGroupRealise.addView(mLACRadioButtonNon);
                // Every new row starts on "Non"; the reload constructor then sets the saved
                // choice.
                mLACRadioGroupRealise.check(mLACRadioButtonNon.getId());
                lLayoutPremiereLigne.addView(mLACRadioGroupRealise);
                mLACDateHeureRelalisee = new TextView(mContext);
                lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                mLACDateHeureRelalisee.setTextColor(Color.BLACK);
                mLACDateHeureRelalisee.setLayoutParams(lp);
                mLACDateHeureRelalisee.setGravity(Gravity.CENTER);
                lLayoutPremiereLigne.addView(mLACDateHeureRelalisee);
            this.addView(lLayoutPremiereLigne);

            final LinearLayout lLayoutTroisiemeLigne = new LinearLayout(mContext);
            final LinearLayout.LayoutParams lLayoutTroisiemeLigneParam = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
            lLayoutTroisiemeLigneParam.setMargins(0, 0, 0, 15);
            lLayoutTroisiemeLigne.setLayoutParams(lLayoutTroisiemeLigneParam);
            lLayoutTroisiemeLigne.setOrientation(HORIZONTAL);
            mLACGalerie = new Gallery(getContext());
            lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
            mLACGalerie.setLayoutParams(lp);
            mLACGalerie.setSpacing(10);
            mLACGalerie.setFocusableInTouchMode(true);
            mLACGalerie.setSelected(false);
            // Row galleries share the activity's item-click handler with the main gallery, so a
            // tap opens the same photo editor.
            mLACGalerie.setOnItemClickListener (FicheEcartActivity.this);
            lLayoutTroisiemeLigne.addView(mLACGalerie);
            this.addView(lLayoutTroisiemeLigne);
            // Photos are read from the definitive directory first and then from the write
            // directory, using the same id + 1 subfolder as prendrePhotoActionRealisee.
            String lStringRepertoirePhoto = mRepertoireDefinitif + "/Photos_Ecart/" + Constantes.PREFIX_NOM_REPERTOIRE_PHOTOS_REPRISE + (mId + 1) + "/";
            File lRepertoirePhoto = new File(lStringRepertoirePhoto);
            if (lRepertoirePhoto.exists()) {
                insertPhotosAC(lRepertoirePhoto);
            }
            lStringRepertoirePhoto = mRepertoireEcriture + "/Photos_Ecart/" + Constantes.PREFIX_NOM_REPERTOIRE_PHOTOS_REPRISE + (mId + 1) + "/";
            final File lRepertoirePhoto1 = new File(lStringRepertoirePhoto);
            if (lRepertoirePhoto1.exists()) {
                insertPhotosAC(lRepertoirePhoto1);
            }
        }

        private void insertPhotosAC(final File lRepertoire) {
            // Thumbnail and path are appended at the same index, which ImageAdapter and
            // onItemClick rely on to match a tap to its file.
            for (final String lFichierPhoto : lRepertoire.list(new FiltreSeulementFichiers())) {
                final String lDestinationImagePath = lRepertoire.getAbsolutePath() + "/" + lFichierPhoto;
                mLACListeDesImages.add(creePetiteImage(lDestinationImagePath));
                mLACListeDesCheminsImages.add(lDestinationImagePath);
            }
            mLACImageAdapter = new ImageAdapter(FicheEcartActivity.this, mLACListeDesImages, mLACListeDesCheminsImages);
            mLACGalerie.setAdapter(mLACImageAdapter);
            mLACGalerie.setSelection(Math.round(mLACListeDesImages.size() / 2));
        }

        /** {@inheritDoc} */
        @Override
        public void onClick(final View pView) {
            // The row is recorded before any branch, so the contact result, the date listener and
            // the photo result all update this row.
            mLigneActionCorrectiveCliquee = mId;
            if (pView == mLACButtonQui) {
                // Picks a contact; its display name becomes Qui in onActivityResult.
                final Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
                FicheEcartActivity.this.startActivityForResult(contactPickerIntent, CONTACT_RESULT);
                mSaved = false;
            } else if (pView == mLACButtonPourLe) {
                // A date can be picked only after the action text is filled.
                if (!mLACEditTextAction.getText().toString().trim().isEmpty()) {
                    // The picker opens on today's year, month and day of month plus two, with the
                    // day passed as a raw number.
                    final FixedDatePickerDialog dpd = new FixedDatePickerDialog(FicheEcartActivity.this, mDateSetListener,
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 2);
                    dpd.show();
                    mSaved = false;
                } else {
                    Toast.makeText(getApplicationContext(), "Vous devez renseigner la description de l'Action Corrective.",
                        Toast.LENGTH_LONG).show();
                }
            } else if (pView == mLACRadioButtonOui) {
                // "Oui" is accepted only when the row has action text and a date. It recomputes
                // the sheet state, stamps the current date, time and GPS position, shows them, and
                // offers to take proof photos.
                if (testLigne()) {
                    metAJourEtatEcart();
                    mSaved = false;
                    mHeureRealisee = Fonctions.getHeureComplete();
                    mDateRealisee  = Fonctions.getDateComplete();
                    mLongitudeRealisee = GPSManager.getmLatitude();
                    mLatitudeRealisee  = GPSManager.getmLongitude();
                    mLACDateHeureRelalisee.setText(mDateRealisee + " " + mHeureRealisee);
                    final AlertDialog.Builder lBuilder = new AlertDialog.Builder(mContext);
                    lBuilder.setTitle("Photo");
                    lBuilder.setIcon(R.drawable.photo);
                    lBuilder.setMessage("Voulez-vous justifier avec des photos ?");

                    lBuilder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        @SuppressWarnings("synthetic-access")
                        public void onClick(final DialogInterface pDialog, final int pId) {
                            // Stores the row id for the photo folder before the capture sequence
                            // starts.
                            mIdPhotoActionRealisee = mId;
                            prendrePhotoActionRealisee();
                        }
                    });
                    lBuilder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface pDialog, final int pId) {
                            pDialog.dismiss();
                        }
                    });
                    final AlertDialog lAlert = lBuilder.create();
                    lAlert.show();
                } else {
                    Toast.makeText(mContext, "Vous devez renseigner toutes les informations de la ligne avant !", Toast.LENGTH_LONG).show();
                    // On an incomplete row, "Oui" is refused and the choice goes back to "Non".
                    mLACRadioButtonNon.setChecked(true);
                }
            } else if (pView == mLACRadioButtonNon) {
                // Non clears the realised time and position. On an incomplete row that was
                // realised, the choice goes back to Oui.
                if (testLigne()) {
                    // The sheet state is recomputed from the radio buttons before the row's
                    // realised data is cleared.
                    metAJourEtatEcart();
                    mHeureRealisee     = null;
                    mDateRealisee      = null;
                    mLongitudeRealisee = null;
                    mLatitudeRealisee  = null;
                    mGPSConcatene      = null;
                    mLACDateHeureRelalisee.setText("");
                } else {
                    Toast.makeText(mContext, "Vous devez renseigner toutes les informations de la ligne avant !", Toast.LENGTH_LONG).show();
                    if (!mLACDateHeureRelalisee.getText().toString().isEmpty()) {
                        mLACRadioButtonOui.setChecked(true);
                    }
                }
                mSaved = false;
            }
        }

        /**
         * Checks only the action text and the date; unlike verifBoutonsActionCorr it does not look
         * at Qui or at the row's position.
         */
        public boolean testLigne() {
            boolean res = false;
            if ( !mLACEditTextAction.getText().toString().trim().isEmpty()
                && !mLACButtonPourLe.getText().toString().equals(LABEL_BOUTON_DATE)) {
                res = true;
            }
            return res;
        }

        public EditText getAction() {
            return mLACEditTextAction;
        }

        /**
         * Day, month (stored 1 to 12) and year of the chosen "Pour le" date, written by
         * mDateSetListener.
         */
        public void setJour(final int pJour) {
            mJour = pJour;
        }

        public int getJour() {
            return mJour;
        }

        public void setMois(final int pMois) {
            mMois = pMois;
        }

        public int getMois() {
            return mMois;
        }

        public int getAnnee() {
            return mAnnee;
        }

        public void setAnnee(final int pAnnee) {
            mAnnee = pAnnee;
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

    // L'écouteur de la date choisie pour la ligne d'action corrective cliquée
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Shows the date as d/M/yyyy without zero padding, adding 1 to the picker's 0-based month,
        // so 5 March 2024 shows "5/3/2024".
        public void onDateSet(final DatePicker pView2, final int pYear, final int pMonthOfYear, final int pDayOfMonth) {
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getPourLe().setText(
                String.valueOf(pDayOfMonth) + "/" + String.valueOf(pMonthOfYear + 1) + "/" + String.valueOf(pYear));
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).setJour(pDayOfMonth);
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).setMois((pMonthOfYear + 1));
            mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).setAnnee(pYear);
            // Only a last row that is now complete gets a new empty row after it; completing an
            // earlier row adds nothing.
            if (verifBoutonsActionCorr(mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getAction(),
                                       mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getQui(),
                                       mArrayListLignesActionCorrective.get(mLigneActionCorrectiveCliquee).getPourLe(),
                                       mLigneActionCorrectiveCliquee)) {
                // Si cela retourne vrai, nous ajoutons un action corrective au ficher ecart
                final LigneActionCorrective aac = new LigneActionCorrective(FicheEcartActivity.this, null, nb_actions_correctives++);
                fiche_ecart_layout_action.addView(aac);
                mArrayListLignesActionCorrective.add(aac);
                // The sheet is marked unsaved only when a row was appended.
                mSaved = false;
            }
        }
    };


}
