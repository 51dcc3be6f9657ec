package com.zenvarix.sevenperso.fac.fac;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeEtConfirmation;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.fac.marquage_rapide.MarquageRapideSansObjetSousTraitantActivity;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementRepertoiresCommencantPar;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.ExceptionPasDeDureeTransistionPourCetteDureeDeChantier;
import com.zenvarix.sevenperso.objet_metier.FAC;
import com.zenvarix.sevenperso.objet_metier.PointDeControleBO;
import com.zenvarix.sevenperso.pdf.PDFAlsaceConstructionTriPhoto;
import com.zenvarix.sevenperso.pdf.PDFFac;
import com.zenvarix.sevenperso.pdf.gantt.PDFPlanningGanttSemaineTacheAsynchrone;
import com.zenvarix.sevenperso.pdf.gantt.PDFPlanningGanttTacheAsynchrone;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Fragment that shows the FAC as a table with one LigneFAC per control point. It keeps each line
 * in exactly one of three sets (open deviation, active, finished), saves the lines back to the FAC
 * XML file, and builds the PDF. Several fields are static, so other classes can read the current
 * folder and numbers through the static getters without holding the instance.
 */
public class FacVue extends Fragment implements Initialisation, View.OnClickListener, View.OnTouchListener {

    private static final int FIN_DE_PROGRESS_DIALOG = 200;
    private static final int CONTINUE_PROGRESS_DIALOG = 201;
    private static final int LANCE_MAJ_TAB = 103;
    private static final int LANCE_CREATION_PDF = 105;
    private static final int NUMERO_CR_SAV_COMMENCE_A = 1;
    private static final int NUMERO_FICHE_ECART_COMMENCE_A = 1;

    public static final int PHOTO_RESULT = 0;
    public static final int CONTACT_RESULT_BTN = 1;
    public static final int CONTACT_RESULT_ALERTE = 2;
    public static final int FICHE_ECART_NON_CONFORME = 3;
    public static final int FICHE_ECART_MODIFIER = 4;
    public static final int FICHE_ECART_HORS_PC = 5;
    public static final int MARQUAGE_RAPIDE = 6;
    public static final int VISUALISER_PHOTOS = 7;


    /**
     * Screen width in pixels, written by tailleEcran(). It stays 0 until then, and every width
     * computed in setParam() would then be 0 too.
     */
    public static int LARGEUR_ECRAN;

    float coord_Y;

    /**
     * Next deviation sheet number to hand out. It is shared by every instance and read by other
     * classes through getmNumeroCourantFicheEcart().
     */
    private static int mNumeroCourantFicheEcart;
    /**
     * Next after-sales report number, worked out in chargementFAC() from the existing report
     * folders, or 1 for a new FAC.
     */
    private static int mNumeroCourantCrSav;
    private static String mNomDossier;
    private static FichierXml mFichierXmlPhoto;
    private FichierXml mFichierXmlXmlFac;
    private FichierXml mFichier_Xml_xml_dossier;

    private static FacVue mInstance;

    private SharedPreferences mPrefs;

    // progressDialog du programme
    private ProgressDialog mProgressDialog;
    /**
     * Index the next created line will get. It is kept equal to mTabLigneFacOrdreCreation.size(),
     * because FICHE_ECART_HORS_PC reads the new line back at this index.
     */
    private int mNumeroDeLigneDansTabLigneFacOrdreCreation;

    private TableLayout mTableLayoutDesLigneFAC;
    /**
     * Lines in the same order as the PCs in mFAC.mTableauDesPCClassesParFamille.
     * metAJourPointsDeControle() pairs them by position, and LigneFAC.mLigneCliquee indexes into
     * this list.
     */
    public ArrayList<LigneFAC> mTabLigneFacOrdreCreation;

    public static FAC mFAC;
    private FacMenu mFragmentMenu;
    private TextView enregistrer;

    // classes pour l'alerte Dialog
    Context mContext;
    public Activity mActivity;

    // tableau des lignes à afficher
    private SparseArray<LigneFAC> mLigneAvecFicheEcartEnCours;
    /**
     * The three sets are keyed by line creation index, so valueAt() walks them in creation order.
     * majTable() shows them in the order open deviations, active, finished.
     */
    private SparseArray<LigneFAC> mLigneActive;
    private SparseArray<LigneFAC> mLigneTerminee;

    // textes et images
    private ImageView img_fleche_fac;
    private TextView txt_menu, titre;
    private LinearLayout titre_trvx, titre_autoctrl, titre_ok, titre_nocontrol, titre_sans_objet, titre_nook, row_titre;
    private LinearLayout titre_FE, titre_etatFE, titre_date, titre_heure, titre_gps;
    private View scrollbar;
    private ScrollView sv;

    /**
     * Read when LANCE_CREATION_PDF is handled: true keeps the activity open and marks it saved,
     * false finishes the activity after the PDF is built.
     */
    public boolean mBoolClickEnregistrer = false;

    //gestion de l'animation du move
    private float x1, x2;

    // Accélération de défilement page vue
    private final int VITESSE = 3;

    // Les FichierXml xml
    private final String PATH_XML_DOSSIER = Constantes.REPERTOIRE_DOSSIER_CLIENT + "%s/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + "%s.xml";
    private final String PATH_DOSSIER_FICHE_ECART = Constantes.REPERTOIRE_DOSSIER_CLIENT + "%s/" + Constantes.NOM_REPERTOIRE_FE;
    private final String PATH_DOSSIER_CR_SAV = Constantes.REPERTOIRE_DOSSIER_CLIENT + "%s/" + Constantes.NOM_REPERTOIRE_CR_SAV;

    /**
     * The line sets are created here, not in init(), so they exist before onActivityResult() can
     * fill them.
     */
    public FacVue() {
        super();
        mTabLigneFacOrdreCreation = new ArrayList<LigneFAC>();
        mLigneAvecFicheEcartEnCours = new SparseArray<LigneFAC>();
        mLigneActive = new SparseArray<LigneFAC>();
        mLigneTerminee = new SparseArray<LigneFAC>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fac_vue, container, false);

        // getInstance() returns null until the first view has been created.
        FacVue.mInstance = this;

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("FacVue::onActiv...", "Entrée");

        // The application context is kept for Toasts, which may be shown from the save thread
        // after the activity has moved on.
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();

        init();
    }

    @Override
    public void getViews() {

        // Horizontal swipe on the header: a swipe to the left hides the side menu and a swipe to
        // the right shows it. A release with no horizontal move changes nothing.
        final View.OnTouchListener lGlisseHorizontal = new View.OnTouchListener() {

            @Override

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //va commencer a se déplacer
                        x1 = event.getX();
                        // ACTION_DOWN must be consumed, otherwise the matching ACTION_UP is never
                        // delivered to this listener.
                        return true;
                    case MotionEvent.ACTION_UP: // s'est déplacé
                        x2 = event.getX();
                        //a gauche
                        float deltaX = x2 - x1;

                        if (deltaX < 0) { // change de page
                            hideMenu();
                        } else if (deltaX > 0) {
                            showMenu();
                        }
                        break;
                }
                return false;
            }
        };

        mFragmentMenu = (FacMenu) getFragmentManager().findFragmentById(R.id.fac_menu);

        LinearLayout entete = (LinearLayout) mActivity.findViewById(R.id.text_domaine_application);
        LinearLayout en_tete = (LinearLayout) mActivity.findViewById(R.id.bandeau_du_haut);
        entete.setOnTouchListener(lGlisseHorizontal);
        en_tete.setOnTouchListener(lGlisseHorizontal);

        scrollbar = mActivity.findViewById(R.id.btn_up);
        // The scroll handle is almost transparent at rest; onTouch() raises it to 50 while
        // pressed.
        scrollbar.getBackground().setAlpha(10);
        sv = (ScrollView) mActivity.findViewById(R.id.mascrollview);

        row_titre = (LinearLayout) mActivity.findViewById(R.id.row_titre);
        enregistrer = (TextView) mActivity.findViewById(R.id.valider_dossier);

        titre_trvx = (LinearLayout) mActivity.findViewById(R.id.titre_FAC_Travaux);
        titre_autoctrl = (LinearLayout) mActivity.findViewById(R.id.titre_FAC_Autocontrole);
        titre_ok = (LinearLayout) mActivity.findViewById(com.zenvarix.sevenperso.R.id.titre_FAC_Ok);
        titre_nocontrol = (LinearLayout) mActivity.findViewById(com.zenvarix.sevenperso.R.id.titre_FAC_NoControl);
        titre_sans_objet = (LinearLayout) mActivity.findViewById(R.id.titre_FAC_sans_objet);
        titre_nook = (LinearLayout) mActivity.findViewById(com.zenvarix.sevenperso.R.id.titre_FAC_NoOk);

        titre_FE = (LinearLayout) mActivity.findViewById(com.zenvarix.sevenperso.R.id.titre_FAC_FicheEcart);
        titre_etatFE = (LinearLayout) mActivity.findViewById(com.zenvarix.sevenperso.R.id.titre_FAC_EtatFicheEcart);
        titre_date = (LinearLayout) mActivity.findViewById(R.id.titre_FAC_Date);
        titre_heure = (LinearLayout) mActivity.findViewById(R.id.titre_FAC_Heure);
        titre_gps = (LinearLayout) mActivity.findViewById(R.id.titre_FAC_GPS);


        img_fleche_fac = (ImageView) mActivity.findViewById(com.zenvarix.sevenperso.R.id.fleche_fac);
        txt_menu = (TextView) mActivity.findViewById(com.zenvarix.sevenperso.R.id.texte_fleche_fac);


        mTableLayoutDesLigneFAC = (TableLayout) mActivity.findViewById(com.zenvarix.sevenperso.R.id.global_fac);
        titre = (TextView) mActivity.findViewById(R.id.fac_vue_titre);


    }

    @Override
    public void setListener() {
        scrollbar.setOnTouchListener(this);
        img_fleche_fac.setOnClickListener(this);
        txt_menu.setOnClickListener(this);
        enregistrer.setOnClickListener(this);
        row_titre.setOnClickListener(this);


    }

    @Override
    public void init() {

        // The folder name must be read before FAC, the XML paths and the title are built, since
        // all of them are formatted with it.
        setmNomDossier();

        mFAC = null;
        try {
            mFAC = new FAC(mNomDossier);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mFAC == null) {
            Toast.makeText(mContext, "Problème - Lecture du dossier - FacVue  : init()", Toast.LENGTH_LONG).show();
            mActivity.finish();
            return;
        }


        // onActivityCreated() already runs on the UI thread, so this block runs straight away. Its
        // order matters: views are looked up before hideMenu() and setListener() use them, and
        // tailleEcran() fills LARGEUR_ECRAN before setParam() divides it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());


                getViews();

                hideMenu();

                setListener();

                tailleEcran();

                setParam();

                titre.setText("FICHE AUTOCONTROLE : " + mNomDossier);

                fichierXmlFAC();


                // If no FAC file exists yet for this folder, a new FAC is built from the
                // preferences. Otherwise the saved one is reloaded.
                if (!mFichierXmlXmlFac.exists()) {
                    creationFAC();


                } else {

                    chargementFAC();
                }
            }
        });
    }

    /**
     * prépare le fichier xml du dossier, charge les PC depuis les préférences et lance le marquage rapide
     */
    public void creationFAC() {
        // The PC list is filled before the quick-marking screen opens.
        // onActivityResult(MARQUAGE_RAPIDE) then builds the lines from
        // mFAC.mTableauDesPCClassesParFamille. The result code is not checked there.
        fichierXmlDossier();
        initialiseTabPCAvecPreference();

        Intent lIntent = new Intent(getActivity().getApplicationContext(), MarquageRapideSansObjetSousTraitantActivity.class);
        startActivityForResult(lIntent, MARQUAGE_RAPIDE);


    }

    /**
     * chargement du fichier FAC, détermine les numéros courants de fiche d'écart et de CR SAV puis affiche les lignes
     */
    public void chargementFAC() {
        // The working folder is emptied first, so that deviation sheets left over from a session
        // that was never saved are not merged in by the next enregistrer().
        try {


            // On vide le dossier de travail au cas où il restait des trucs dedans
            deleteRecursive(new File(Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FE + "/"));

            mTabLigneFacOrdreCreation = new ArrayList<LigneFAC>();

            /************** recherche le numéro d'écart courant **************/
            
            // Détection du repertoire fiche d'écart portant le numéro le plus grand, c'est à dire celui qui contient l'écart courant à prendre en compte
            if (new FichierXml(String.format(PATH_DOSSIER_FICHE_ECART, mNomDossier)).exists()) {
                // Récupération de la liste des fichiers contenus dans le répertoire fiche d'écart
                String[] lListeDesRepEcart = new FichierXml(String.format(PATH_DOSSIER_FICHE_ECART, mNomDossier)).list(
                        new FiltreSeulementRepertoiresCommencantPar(Constantes.PREFIX_NOM_REPERTOIRE_FE));
                // Si c'est le premier écart à prendre en compte # le répertoire fiche d'écart est vide, on attribut 1
                if (lListeDesRepEcart.length == 0) {
                    mNumeroCourantFicheEcart = 1;
                } else {
                    // The next number is one above the highest suffix among folders named with the
                    // prefix. For example, folders with suffixes 3 and 7 give 8. Because the
                    // search starts at 1, any non-empty folder gives at least 2. A suffix that is
                    // not an integer makes parseInt throw NumberFormatException, which only the
                    // Gantt exception handler below does not cover.
                    int lIntPlusGrand = 1;
                    int lIntCandidatPlusGrand;
                    for (String lRep : lListeDesRepEcart) {
                        lIntCandidatPlusGrand = Integer.parseInt(lRep.substring(Constantes.PREFIX_NOM_REPERTOIRE_FE.length()));
                        if (lIntCandidatPlusGrand > lIntPlusGrand)
                            lIntPlusGrand = lIntCandidatPlusGrand;
                    }
                    mNumeroCourantFicheEcart = lIntPlusGrand + 1;
                }
            } else {
                mNumeroCourantFicheEcart = 1;
            }


            /************** recherche du numero Cr SAV courant **************/
                        
            // Détection du répertoire cr sav portant le numero le plus grand, c'est à dire celui qui contient le CR SAV à prendre en compte pour les actions correctives à réaliser du dossier
            if (new FichierXml(String.format(PATH_DOSSIER_CR_SAV, mNomDossier)).exists()) {
                // Récupération de la liste des fichiers contenus dans le répertoire cr sav
                String[] lListeDesRepEcart = new FichierXml(String.format(PATH_DOSSIER_CR_SAV, mNomDossier)).list(
                        new FiltreSeulementRepertoiresCommencantPar(Constantes.RACINE_NOM_REPERTOIRE_CR_SAV));
                // Si c'est le premier répertoire CR_SAV à prendre en compte # le répertoire cr sav est vide, on attribut 1
                if (lListeDesRepEcart.length == 0) {
                    mNumeroCourantCrSav = 1;
                } else {
                    // Same rule as for deviation sheets. For example, report folders with suffixes
                    // 1 and 2 give 3.
                    int lIntPlusGrand = 1;
                    int lIntCandidatPlusGrand;
                    for (String lRep : lListeDesRepEcart) {
                        lIntCandidatPlusGrand = Integer.parseInt(lRep.substring(Constantes.RACINE_NOM_REPERTOIRE_CR_SAV.length()));
                        if (lIntCandidatPlusGrand > lIntPlusGrand)
                            lIntPlusGrand = lIntCandidatPlusGrand;
                    }
                    mNumeroCourantCrSav = lIntPlusGrand + 1;
                }
            } else {
                mNumeroCourantCrSav = 1;

                // The report folder is created when missing, so later writes into it find their
                // parent.
                File lTempFile = new File(String.format(PATH_DOSSIER_CR_SAV, mNomDossier));
                lTempFile.mkdirs();
            }


            /************** Charge dans la mémoire de l'application les PC présents dans le xml FAC.xml **************/
            mFAC.mTableauDesPC = mFichierXmlXmlFac.litFichierFac(mFichierXmlXmlFac);

                        
            /************** Classe les PC par famille et génère le planning Gantt des familles **************/
            mFAC.genereListePCClassesParFamilleEtPlanningGanttFamille(mContext, false, mNomDossier);

            // Lines are numbered in family order, the same order metAJourPointsDeControle() walks
            // at save time.
            mNumeroDeLigneDansTabLigneFacOrdreCreation = 0;

            for (ArrayList<PointDeControleBO> lUneFamilleDePC : mFAC.mTableauDesPCClassesParFamille) {
                for (PointDeControleBO lUnPC : lUneFamilleDePC) {
                    LigneFAC lLigneFac = new LigneFAC(this, mActivity, mNumeroDeLigneDansTabLigneFacOrdreCreation, lUnPC);

                    // An open deviation wins over the active flag. Each line goes into exactly one
                    // of the three sets.
                    if (lUnPC.mEtatEcart.equals("En cours")) { // s'il y a une ecart non traité
                        mLigneAvecFicheEcartEnCours.append(mNumeroDeLigneDansTabLigneFacOrdreCreation, lLigneFac);
                    } else  if (lUnPC.mIsActif){// le pc est actif
                        mLigneActive.append(mNumeroDeLigneDansTabLigneFacOrdreCreation, lLigneFac);
                    }
                    else {
                        mLigneTerminee.append(mNumeroDeLigneDansTabLigneFacOrdreCreation, lLigneFac);
                        lLigneFac.setInactive();
                    }
                    // stockage des lignes pour la mise à jour des données XML
                    mTabLigneFacOrdreCreation.add(lLigneFac);
                    mNumeroDeLigneDansTabLigneFacOrdreCreation++;
                }
            }

            // Views are cleared before majTable() re-adds them, so nothing is listed twice.
            mTableLayoutDesLigneFAC.removeAllViews();
            majTable();
            
            // Déplacement du curseur au début de la première édittext commntaire pour ouvrir le clavier
            ((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(0)).getEd_commentaire().requestFocus();

            ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).surveilleModifications();

            // The dialog is dismissed through the handler, which is bound to the thread that
            // created the fragment.
            mHandler.sendEmptyMessage(FIN_DE_PROGRESS_DIALOG);

        } catch (ExceptionPasDeDureeTransistionPourCetteDureeDeChantier e) {
            Toast.makeText(mContext, "Problème - Parametre de Gantt - FacVue  : chargementFAC()", Toast.LENGTH_LONG).show();
            mActivity.finish();
        }

    }

    // evenement de mise à jour de l'interface graphique du Progress dialog
    private final Handler mHandler = new Handler() {

        // Runs on the thread that created the fragment. This lets the save thread post view
        // updates and the PDF build back to the UI thread. Messages run in the order they were
        // sent.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIN_DE_PROGRESS_DIALOG:
                    endProgressDialog();
                    break;
                case CONTINUE_PROGRESS_DIALOG:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {

                        String is = (String) msg.obj;

                        mProgressDialog.setMessage((String) msg.obj);
                    }
                    break;
                case LANCE_MAJ_TAB:
                    majTable();
                    break;
                // This relies on LANCE_MAJ_TAB having been handled just before. creationPDF()
                // reads the rows back from the table layout, which clickSauvegardeConfirmee()
                // emptied.
                case LANCE_CREATION_PDF:

                    creationPDF();

                    if (Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL) {
                        PDFAlsaceConstructionTriPhoto lPdfAlsaceConstructionTriPhoto = new PDFAlsaceConstructionTriPhoto(getActivity());
                    }

                    mActivity.setResult(Activity.RESULT_OK);

                    // A save requested by the user keeps the screen open. Any other save closes
                    // the activity once the PDF is built.
                    if (mBoolClickEnregistrer) {
                        mBoolClickEnregistrer = false;
                        ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = true;
                    } else {
                        ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).finish();
                    }
                    break;
            }
        }
    };

    /**
     * affiche une barre de progression
     *
     * @param pTitre   le titre du Progress Dialog
     * @param pMessage le message du Progress Dialog
     */
    public void startProgressDialog(String pTitre, String pMessage) {

        // The dialog cannot be cancelled by the user. Only FIN_DE_PROGRESS_DIALOG closes it.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(pMessage);
        mProgressDialog.setTitle(pTitre);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Termine la barre de progression
     */
    public void endProgressDialog() {
        // mProgressDialog is set to null by onStop(), so a late FIN_DE_PROGRESS_DIALOG message
        // does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showMenu() {
        txt_menu.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fragment_fade_enter, R.animator.fragment_fade_exit);

        // This reads the first PC and assumes mTableauDesPC is not empty. The delay button is only
        // hidden here, never shown again.
        if(mFAC.mTableauDesPC.get(0).mPlanningGanttFamilleBO.mFamilleLiee == null){
            mFragmentMenu.mBtnGestionDelai.setVisibility(View.INVISIBLE);
        }

        ft.show(mFragmentMenu);
        titre_trvx.setVisibility(View.GONE);
        // With the menu open, the work column is hidden so the table fits beside the menu.
        // hideMenu() shows columns 0 and 1 again.
        mTableLayoutDesLigneFAC.setColumnCollapsed(0, true);
        img_fleche_fac.setBackgroundResource(R.drawable.fleche_gauche);
        txt_menu.setVisibility(View.GONE);
        ft.commit();
    }

    public void hideMenu() {
        txt_menu.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fragment_fade_enter, R.animator.fragment_fade_exit);
        ft.hide(mFragmentMenu);
        titre_trvx.setVisibility(View.VISIBLE);
        mTableLayoutDesLigneFAC.setColumnCollapsed(0, false);
        mTableLayoutDesLigneFAC.setColumnCollapsed(1, false);
        img_fleche_fac.setBackgroundResource(R.drawable.fleche_droite);
        txt_menu.setVisibility(View.VISIBLE);
        ft.commit();
    }

    public void fichierXmlFAC() {
        String path = String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, mNomDossier, mNomDossier);
        mFichierXmlXmlFac = new FichierXml(path);
    }

    public void fichierXmlDossier() {
        String path = String.format(PATH_XML_DOSSIER, mNomDossier, mNomDossier);
        mFichier_Xml_xml_dossier = new FichierXml(path);

    }

    /**
     * recherche la taille de l'écran
     */
    public void tailleEcran() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point lSize = new Point();
        display.getSize(lSize);
        LARGEUR_ECRAN = lSize.x;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Press feedback and drag-to-scroll on the handle. Returning true keeps receiving
        // ACTION_MOVE and ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:    // Lorsque l'utilisateur scroll a l'aide d'un scrollbar ou d'une fleche
                coord_Y = event.getY(); // prend la coordonnées Y du clique
                scrollbar.getBackground().setAlpha(50);
                break;

            case MotionEvent.ACTION_UP:
                scrollbar.getBackground().setAlpha(10);
                break;

            // The step is measured from the ACTION_DOWN point, not from the last move, so holding
            // the finger farther away keeps scrolling faster on every move event. For example, 2
            // px below scrolls 3, and 10 px below scrolls 13 per event.
            case MotionEvent.ACTION_MOVE: // scroll de 3 si le déplacement est juste en dessous, de plus en plus rapide si le
                // déplacement est plus grand
                if (event.getY() > coord_Y && Math.abs(coord_Y - event.getY()) < 3) {
                    sv.scrollBy(0, 3);
                } else if (event.getY() > coord_Y && Math.abs(coord_Y - event.getY()) > 3) {
                    sv.scrollBy(0, (int) (3 + Math.abs(coord_Y - event.getY())));
                } else if (event.getY() < coord_Y && Math.abs(coord_Y - event.getY()) < 3) {
                    sv.scrollBy(0, -3);
                } else if (event.getY() < coord_Y && Math.abs(coord_Y - event.getY()) > 3) {
                    sv.scrollBy(0, (int) (-3 - Math.abs(coord_Y - event.getY())));
                }

                break;

        }

        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zenvarix.sevenperso.R.id.valider_dossier:
                mBoolClickEnregistrer = true; // dans le cas où l'utilisateur veux enregistrer, plutot que de quitter simplement la FAC
                clickSauvegardeConfirmee();

                break;
            case com.zenvarix.sevenperso.R.id.texte_fleche_fac: {// Si le texte du menu gauche est cliqué
                if (mFragmentMenu.isHidden() == true) {
                    showMenu();
                } else {
                    hideMenu();
                }
                break;
            }

            case com.zenvarix.sevenperso.R.id.fleche_fac: {  // Si la fleche du menu gauche est cliquée
                if (mFragmentMenu.isHidden() == true) {
                    showMenu();
                } else {
                    hideMenu();
                }

                break;
            }
            case R.id.row_titre: { // scroll tout en haut si le titre est cliqué
                sv.fullScroll(ScrollView.FOCUS_UP);
                break;
            }
        }

    }


    /**
     * définit la taille d'affichage pour les textes
     */
    public void setParam() {
        // Header widths are fixed fractions of the screen width. For example, on a 1280 px screen:
        // works 192, self-check 640, each of the four status columns 67, deviation 76, and
        // deviation state, date, time and GPS 128 each.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.15), LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(10, 10, 10, 10);

        titre_trvx.setLayoutParams(param);

        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.50), LinearLayout.LayoutParams.WRAP_CONTENT);
        param1.setMargins(10, 10, 10, 10);

        titre_autoctrl.setLayoutParams(param1);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.0525), LinearLayout.LayoutParams.WRAP_CONTENT);
        param2.setMargins(5, 10, 5, 10);

        titre_ok.setLayoutParams(param2);
        titre_nocontrol.setLayoutParams(param2);
        titre_sans_objet.setLayoutParams(param2);
        titre_nook.setLayoutParams(param2);

        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.06), LinearLayout.LayoutParams.WRAP_CONTENT);
        param3.setMargins(10, 10, 10, 10);

        titre_FE.setLayoutParams(param3);

        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.1), LinearLayout.LayoutParams.WRAP_CONTENT);
        param4.setMargins(10, 10, 10, 10);

        titre_etatFE.setLayoutParams(param4);

        LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.1), LinearLayout.LayoutParams.WRAP_CONTENT);
        param5.setMargins(10, 10, 10, 10);

        titre_date.setLayoutParams(param5);

        LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.1), LinearLayout.LayoutParams.WRAP_CONTENT);
        param6.setMargins(10, 10, 10, 10);

        titre_heure.setLayoutParams(param6);

        LinearLayout.LayoutParams param7 = new LinearLayout.LayoutParams((int) (LARGEUR_ECRAN * 0.1), LinearLayout.LayoutParams.WRAP_CONTENT);
        param7.setMargins(10, 10, 10, 10);

        titre_gps.setLayoutParams(param7);

    }


    /**
     * initialise la liste des points de controle de la FAC à partir des préférences
     *
     * @see Fonctions#chargeTabParametrePC(Context)
     */
    public void initialiseTabPCAvecPreference() {
        // récupère le tableau des valeurs dans les préférences
        ArrayList<String[]> lListeParamPC = Fonctions.chargeTabParametrePC(getActivity());

        /*
         * Pour Polygone :
		 * 
		 * Idée générale :
		 * 		> Je récupère la liste des points de contrôle les uns à la suite des autres dans l'ordre de création des points de contrôle dans le menu Paramètres.
		 * 		> Je fractionne cette liste de points de contrôle une nouvelle fois mais sur des critères de familles de points de contrôle. 
		 * L'objectif est d'obtenir le même principe d'ajout des lignes sur la FAC mais avec un réagencement permettant de réunir les lignes appartenant aux mêmes familles.
		 */
        ArrayList<String[]> lListeParamPCForPolygone; // L'objet qui contiendra la liste réagencée des points de contrôle
        // Preference columns used here: [1] family, [2] label, [3] needs signature, [4] needs
        // photo, [5] signature document, [6] anachronism flag.
        ArrayList<ArrayList<String[]>> mListeDesListeDeFamillesFractionnees;  // L'objet utiliser afin de créer un nouveau paramètrage afin d'obtenir un réagencement en fonction des familles
        ArrayList<String> mListeLigneFamille;
        ArrayList<PointDeControleBO> lTableauDesPCOrdreNormal;

        // variable uniquement utilisées dans le cadre de la gestion des polygones
        if (Constantes.POLYGONE_BOOL) {
            lListeParamPCForPolygone = new ArrayList<String[]>(); // On initialise la nouvelle liste des paramètres de points de contrôle
            mListeDesListeDeFamillesFractionnees = new ArrayList<ArrayList<String[]>>(); // On initialise la liste des familles fractionnées générées lors des contrôles des familles existantes au sein de la liste des paramètres
            mListeLigneFamille = new ArrayList<String>(); // On initialise la liste des noms des familles
            lTableauDesPCOrdreNormal = new ArrayList<PointDeControleBO>(); // Utiliser uniquement dans le cadre de Polygone afin de générer la bonne structure de données avec l'ordre réelle des points de contrôle.

            for (String[] lParametrePointCourant : lListeParamPC) {

                // A family written as "-x-Name" is grouped under "Name", whatever character x is.
                // For example, "-1-Roof" and "-2-Roof" share a group. The family text must have at
                // least three characters after trimming, otherwise substring(2, 3) throws.
                if (lParametrePointCourant[1].trim().substring(0, 1).equals("-") && lParametrePointCourant[1].trim().substring(2, 3).equals("-")) { // si la famille du pc commence par un préfixe de la forme "-x-"

                    String lFamille = lParametrePointCourant[1].trim().substring(3).trim(); // valeur de la famille courante pour le point de contrôle en cours, sans le préfixe

                    int i;
                    // Groups keep the order in which each family first appears, and PCs keep their
                    // preference order inside a group. For example, A(-1-X), B, C(-2-X) becomes A,
                    // C, B.
                    for (i = 0; i < mListeLigneFamille.size(); i++) {
                        if (lFamille.equals(mListeLigneFamille.get(i))) {
                            mListeDesListeDeFamillesFractionnees.get(i).add(lParametrePointCourant);
                            break;
                        }
                    }

                    if (i == mListeLigneFamille.size()) {
                        mListeLigneFamille.add(lFamille);
                        ArrayList<String[]> lNewList = new ArrayList<String[]>();
                        lNewList.add(lParametrePointCourant);
                        mListeDesListeDeFamillesFractionnees.add(lNewList);
                    }

                } else { // PC sans préfixe : il forme sa propre liste
                    // A PC without a prefix always opens a new group, even when an earlier PC
                    // without a prefix has the same family.
                    mListeLigneFamille.add(lParametrePointCourant[1]);
                    ArrayList<String[]> lNewList = new ArrayList<String[]>();
                    lNewList.add(lParametrePointCourant);
                    mListeDesListeDeFamillesFractionnees.add(lNewList);
                }
            }

            for (ArrayList<String[]> lList : mListeDesListeDeFamillesFractionnees) {
                for (String[] lParam : lList) {
                    lListeParamPCForPolygone.add(lParam);
                }
            }


            for (String[] lParametrePointCourant : lListeParamPC) {
                // Instanciation d'un nouveaux PC
                PointDeControleBO lNouveauPointControle = new PointDeControleBO();
                // Récupération des données envoyé depuis le fichierXMl des Paramètres de PC
                lNouveauPointControle.mPointDeControle = lParametrePointCourant[2];

                lNouveauPointControle.mFamille = lParametrePointCourant[1]; // valeur de la famille courante pour le point de contrôle en cours

                lNouveauPointControle.mNecessitePhoto = Boolean.parseBoolean(lParametrePointCourant[4]);
                lNouveauPointControle.mNecessiteSignature = Boolean.parseBoolean(lParametrePointCourant[3]);

                lNouveauPointControle.setDocumentSignature(lParametrePointCourant[5], getmNomDossier());

                lNouveauPointControle.mAnachronisme = Boolean.parseBoolean(lParametrePointCourant[6]);

                // On ajoute le point de controle ainsi créé à la liste des points de contrôle suivant l'ordre établie dans les préférences.
                lTableauDesPCOrdreNormal.add(lNouveauPointControle);

            }

            // From here on, the regrouped order replaces the preference order for building
            // mFAC.mTableauDesPC.
            lListeParamPC = lListeParamPCForPolygone;
        }

        // Every PC is added to mFAC.mTableauDesPC, which
        // genereListePCClassesParFamilleEtPlanningGanttFamille() then splits by family.
        for (String[] lParametrePointCourant : lListeParamPC) {

            // Instanciation d'un nouveaux PC
            PointDeControleBO lNouveauPointControle = new PointDeControleBO();
            // Récupération des données envoyé depuis le fichierXMl des paramètres de PC
            lNouveauPointControle.mPointDeControle = lParametrePointCourant[2];
            lNouveauPointControle.mFamille = lParametrePointCourant[1];
            lNouveauPointControle.mNecessitePhoto = Boolean.parseBoolean(lParametrePointCourant[4]);
            lNouveauPointControle.mNecessiteSignature = Boolean.parseBoolean(lParametrePointCourant[3]);
            lNouveauPointControle.setDocumentSignature(lParametrePointCourant[5], getmNomDossier());
            lNouveauPointControle.mAnachronisme = Boolean.parseBoolean(lParametrePointCourant[6]);

            // On ajoute le point de controle ainsi créé à la liste des points de contrôle
            mFAC.mTableauDesPC.add(lNouveauPointControle);

        }

        try {
            mFAC.genereListePCClassesParFamilleEtPlanningGanttFamille(mContext, true, mNomDossier);

        } catch (ExceptionPasDeDureeTransistionPourCetteDureeDeChantier e) {
            // Without a valid Gantt transition for the site duration, or with a family that
            // reappears after another, the FAC cannot be built, so the activity is closed.
            Toast.makeText(mContext, "Vous devez avoir une durée de chantier cohérente avec les possibilités des paramètres de Gantt", Toast.LENGTH_LONG).show();
            mActivity.finish();
        }

    }

    /**
     * affiche les différentes ligne contenues dans la variable tablelayout à l'écran
     */
    public void majTable() {
        // Ajout des lignes de FAC en cours
        for (int i = 1; i <= mNumeroCourantFicheEcart; i++) { // ajout de la ligne par rapport à mNumeroCourantFicheEcart.

            for (int j = 0; j < mLigneAvecFicheEcartEnCours.size(); j++) {
                if (Integer.parseInt(mLigneAvecFicheEcartEnCours.valueAt(j).getBtn_ecart().getText().toString()) == i) {

                    // A View can only have one parent, so each line is detached before it is added
                    // again. Otherwise addView throws IllegalStateException.
                    if (mLigneAvecFicheEcartEnCours.valueAt(j).getParent() != null) {
                        ((ViewGroup) mLigneAvecFicheEcartEnCours.valueAt(j).getParent()).removeView(mLigneAvecFicheEcartEnCours.valueAt(j));
                    }

                    mTableLayoutDesLigneFAC.addView(mLigneAvecFicheEcartEnCours.valueAt(j), new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                    mLigneAvecFicheEcartEnCours.valueAt(j).getBtn_contact().setVisibility(View.VISIBLE);
                    mLigneAvecFicheEcartEnCours.valueAt(j).getTv_travaux().setVisibility(View.VISIBLE);
                    break;  // on sort dès qu'il a trouver l'écart à afficher

                }

            }

        }


        for (int i = 0; i < mLigneActive.size(); i++) { // Ajout des lignes non validées
            if (mLigneActive.valueAt(i).getParent() != null) {
                ((ViewGroup) mLigneActive.valueAt(i).getParent()).removeView(mLigneActive.valueAt(i));
            }
            mTableLayoutDesLigneFAC.addView(mLigneActive.valueAt(i), new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            // Repeated values are blanked. When a line has the same works text as the active line
            // before it, the works text is hidden, and the contact is hidden too if it also
            // matches. The first active line always shows both.
            if (i >= 1) {

                if (mLigneActive.valueAt(i).getTv_travaux().getText().toString().trim()
                        .equals(mLigneActive.valueAt(i - 1).getTv_travaux().getText().toString().trim())) {
                    if (mLigneActive.valueAt(i).getBtn_contact().getText().toString().trim()
                            .equals(mLigneActive.valueAt(i - 1).getBtn_contact().getText().toString().trim())) {
                        mLigneActive.valueAt(i).getBtn_contact().setVisibility(View.INVISIBLE);
                    }
                    mLigneActive.valueAt(i).getTv_travaux().setVisibility(View.INVISIBLE);

                } else {
                    mLigneActive.valueAt(i).getBtn_contact().setVisibility(View.VISIBLE);
                    mLigneActive.valueAt(i).getTv_travaux().setVisibility(View.VISIBLE);
                }
            } else {
                mLigneActive.valueAt(i).getBtn_contact().setVisibility(View.VISIBLE);
                mLigneActive.valueAt(i).getTv_travaux().setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < mLigneTerminee.size(); i++) { // Ajout des lignes terminees
            if (mLigneTerminee.valueAt(i).getParent() != null) {
                ((ViewGroup) mLigneTerminee.valueAt(i).getParent()).removeView(mLigneTerminee.valueAt(i));
            }
            mTableLayoutDesLigneFAC.addView(mLigneTerminee.valueAt(i), new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // Finished lines are greyed out and marked inactive every time the table is rebuilt.
            mLigneTerminee.valueAt(i).setBackgroundColor(Color.GRAY);
            mLigneTerminee.valueAt(i).getBtn_contact().setVisibility(View.VISIBLE);
            mLigneTerminee.valueAt(i).setActif(false);
            mLigneTerminee.valueAt(i).getTv_travaux().setVisibility(View.VISIBLE);
        }
    }

    /**
     * cree le FAC au format PDF à partir du tableau des lignes
     *
     * @see PDFFac
     */
    public void creationPDF() {
        // creation des PDF
        ArrayList<ArrayList<String>> lTableauDesDonnesPasseesAuPDF = new ArrayList<ArrayList<String>>();
        // Each row is read back from the table in its display order. The column order is: works,
        // contact, label, OK, not seen, not applicable, not OK, deviation number, deviation state,
        // date, time, GPS, photo, comment, and the PC code when that flag is set. PDFFac depends
        // on this order.
        for (int i = 0; i < mTableLayoutDesLigneFAC.getChildCount(); i++) {

            ArrayList<String> temp = new ArrayList<String>();

            temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getTv_travaux().getText().toString()); // Travaux

            temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getBtn_contact().getText().toString()); // contact sous-traitants
            temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getTv_pc().getText().toString());// libelle du pc

            if (((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getCb_conforme().isChecked()) {
                temp.add("x");
            } else {
                temp.add("");
            }

            if (((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getCb_non_vu().isChecked()) {
                temp.add("x");
            } else {
                temp.add("");
            }

            if (((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getCb_sans_objet().isChecked()) {
                temp.add("x");
            } else {
                temp.add("");
            }

            if (((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getCb_non_conforme().isChecked()) {
                temp.add("x");
            } else {
                temp.add("");
            }

            if (((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getBtn_ecart().getText().toString().isEmpty()) {
                temp.add("");
            } else {
                temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getBtn_ecart().getText().toString());// fiche d'écart
            }

            if (((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getTv_etat_ecart().getText().toString().isEmpty()) {
                temp.add("");
            } else {
                temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getTv_etat_ecart().getText().toString());
            }
            temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getTv_date().getText().toString());


            temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getTv_heure().getText().toString());

            temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getTv_gps().getText().toString());

            // The photo column holds "P" when the line has a photo and is empty otherwise. The
            // four status columns use "x" in the same way.
            if (((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).isA_photo()) {
                temp.add("P");
            } else {
                temp.add("");
            }
            temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getEd_commentaire().getText().toString());

            if (Constantes.CLAUDE_RIZZON_GESTION_DELAI_BOOL) {
                temp.add(((LigneFAC) mTableLayoutDesLigneFAC.getChildAt(i)).getmCodePC());
            }

            lTableauDesDonnesPasseesAuPDF.add(temp);
        }

        try {
            new PDFFac(mNomDossier, lTableauDesDonnesPasseesAuPDF, null, mActivity);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Problème - Le PDF de la FAC n'a pas pu être créé - FacVue  : creationPDF()", Toast.LENGTH_LONG).show();
        } catch (DocumentException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Problème - Le PDF de la FAC n'a pas pu être créé - FacVue  : creationPDF()", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * retourne l'instance de la FAC
     *
     * @return instance de la FAC
     */
    public static FacVue getInstance() {
        return mInstance;
    }

    /**
     * lance l'enregistrement
     *
     * @see #LANCE_MAJ_TAB
     * @see #LANCE_CREATION_PDF
     * @see Handler#sendEmptyMessage(int)
     */
    public void enregistrer() {
        try {
            /************ Déplace les eventuels Fiches d'écart non enregistrées ************/
            File lDir = new File(Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FE + "/");
            if (lDir.exists()) {
                if(Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL) {
                    Fonctions.creeRepertoireTRIE_PHOTO(mNomDossier);


                    // When photo sorting is enabled, every photo is also copied into the sorted
                    // photo folder. This goes one level deep into corrective action sub-folders. A
                    // failed copy is reported and the loop goes on.
                    for (File lRepFE : lDir.listFiles()) {
                        File lRepPhoto = new File(lRepFE.getAbsolutePath() + "/" + Constantes.NOM_REPERTOIRE_PHOTO_FICHE_ECART);
                        if (lRepPhoto.exists()) {
                            for (File lFichierPhoto : lRepPhoto.listFiles()) {
                                try {
                                    if (lFichierPhoto.isDirectory()) {
                                        File lRepertoireActionCorrective = lFichierPhoto;
                                        for (File lFichierPhotoAC : lRepertoireActionCorrective.listFiles()) {
                                            Fonctions.copy(lFichierPhotoAC, new File(Constantes.REPERTOIRE_PHOTOS + mNomDossier + "/" + lFichierPhotoAC.getName()));
                                        }

                                    } else {
                                        Fonctions.copy(lFichierPhoto, new File(Constantes.REPERTOIRE_PHOTOS + mNomDossier + "/" + lFichierPhoto.getName()));
                                    }
                                } catch (IOException e) {
                                    Log.d("FacVue::enregister", "Le lFichierXml " + lFichierPhoto.getAbsolutePath() + " n'a pas pu être dupliqué.");
                                    ((ActiviteAvecSauvegardeEtConfirmation) getActivity()).toast("Le lFichierXml " + lFichierPhoto.getAbsolutePath() + " n'a pas pu être dupliqué.",
                                            Toast.LENGTH_LONG);

                                }
                            }
                        }
                    }


                }

                for (File lSource : lDir.listFiles()) {


                    File lDestination = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FE + "/" + lSource.getName());
                    // A sheet folder not yet in the client folder is moved whole. Otherwise its
                    // content is merged: files replace those with the same name, and sub-folders
                    // are merged down to the corrective action level.
                    if (!lDestination.exists()) {
                        lSource.renameTo(lDestination);
                    } else {

                        for (File lSourceFE : lSource.listFiles()) {
                            File lDestinationItem = new File(lDestination.getAbsolutePath() + "/" + lSourceFE.getName());

                            if (lSourceFE.isDirectory()) {
                                if (lDestinationItem.exists()) {

                                    for (File lFichierSource : lSourceFE.listFiles()) {
                                        if (lFichierSource.isDirectory()) {
                                            File lRepertoireActionCorrective = lFichierSource;
                                            File lDestinationItem1 = new File(lDestinationItem.getAbsolutePath() + "/" + lRepertoireActionCorrective.getName());

                                            if (lDestinationItem1.exists()) {
                                                for (File lFichierPhotoAC : lRepertoireActionCorrective.listFiles()) {
                                                    File lFichierDestination = new File(lDestinationItem.getAbsolutePath() + "/" + lRepertoireActionCorrective.getName() + "/" + lFichierPhotoAC.getName());
                                                    if (lFichierDestination.exists()) {
                                                        lFichierDestination.delete();

                                                    }
                                                    lFichierPhotoAC.renameTo(lFichierDestination);
                                                }

                                            } else {
                                                lRepertoireActionCorrective.renameTo(lDestinationItem1);

                                            }

                                        } else {
                                            File lFichierDestination = new File(lDestinationItem.getAbsolutePath() + "/" + lFichierSource.getName());
                                            if (lFichierDestination.exists()) {
                                                lFichierDestination.delete();
                                            }
                                            lFichierSource.renameTo(lFichierDestination);
                                        }
                                    }
                                } else {
                                    lSourceFE.renameTo(lDestinationItem);
                                }
                            } else {
                                if (lDestinationItem.exists()) {
                                    lDestinationItem.delete();
                                }
                                lSourceFE.renameTo(lDestinationItem);
                            }
                        }
                    }
                }

                // The temporary deviation folder is only removed once its content has been moved
                // out.
                lDir.delete();
            }

            /************ Déplace les eventuels photos prise sans FE associé ************/

            String lCheminPhotos = Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FAC + "/" + "Photos";
            if (!new File(lCheminPhotos).exists()) {
                new File(lCheminPhotos).mkdirs();
            }
            String lCheminTempPhotos = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FAC + "/Photos/";
            File lCheminPhotoTempDir = new File(lCheminTempPhotos);
            if (lCheminPhotoTempDir.exists()) {
                // Photos taken without a deviation sheet go into the FAC photo folder. A failed
                // move only shows a message; the other photos are still processed.
                for (File lChild : lCheminPhotoTempDir.listFiles()) {
                    if (!lChild.renameTo(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FAC + "/" + "Photos", lChild.getName()))) {
                        Toast.makeText(mContext, "La sauvegarde définitive des photos a échouée.", Toast.LENGTH_LONG).show();
                        Log.d("FacVue", "Le Déplacement de " + lChild.getAbsolutePath() + " vers "
                                + (new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FAC + "/" + "Photos", lChild.getName())).getAbsolutePath()
                                + "a échoué");
                    } else {
                        if(Constantes.ALSACE_CONSTRUCTION_TRI_PHOTO_BOOL){

                            Fonctions.creeRepertoireTRIE_PHOTO(mNomDossier);


                            File lFichierPhoto = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FAC + "/" + "Photos/" + lChild.getName());
                            try {
                                Fonctions.copy(lFichierPhoto, new File(Constantes.REPERTOIRE_PHOTOS + mNomDossier + "/" + lFichierPhoto.getName()));
                            } catch (IOException e) {
                                Log.d("FacVue::enregister", "Le lFichierXml " + lFichierPhoto.getAbsolutePath() + " n'a pas pu être dupliqué.");
                                ((ActiviteAvecSauvegardeEtConfirmation) getActivity()).toast("Le lFichierXml " + lFichierPhoto.getAbsolutePath() + " n'a pas pu être dupliqué.",
                                        Toast.LENGTH_LONG);

                            }

                        }
                    }
                }
            }

            /************ Enregistrement de la FAC ************/
            String chemin_fichier = Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FAC + "/";

            // Mise à jour des informations dans la liste des points de controle
            metAJourPointsDeControle();
            // Enregistrement de la FAC dans le fichier xml
            FichierXml lFichierXml = new FichierXml(chemin_fichier, mActivity, Constantes.PREFIX_NOM_FICHIER_FAC + mNomDossier + Constantes.SUFFIX_NOM_FICHIER_FAC);
            // startXML, ecritDonneesFac and fermeXML must run in this order, with the same root
            // name "FAC".
            lFichierXml.startXML("FAC");
            lFichierXml.ecritDonneesFac(mFAC.mTableauDesPCClassesParFamille, mFAC.mTableauDesFamillesDePC);
            lFichierXml.fermeXML("FAC");


            // reset de la variable mSaved pour éviter une demande d'enregistrement
            ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = false;


            // The table is rebuilt before the PDF because creationPDF() reads the rows back from
            // it. Both run on the UI thread through the handler.
            mHandler.sendEmptyMessage(LANCE_MAJ_TAB);
            mHandler.sendEmptyMessage(LANCE_CREATION_PDF);

            if(Constantes.UTILISER_FONCTION_PLANNING_GANTT_JOUR_BOOL){
                PDFPlanningGanttTacheAsynchrone lPDFPlanningGantt = new PDFPlanningGanttTacheAsynchrone(mActivity, getmNomDossier());
                lPDFPlanningGantt.execute(mActivity);
            }
            if(Constantes.UTILISER_FONCTION_PLANNING_GANTT_SEMAINE_BOOL) {
                PDFPlanningGanttSemaineTacheAsynchrone lPDFPlanningGanttSemaine = new PDFPlanningGanttSemaineTacheAsynchrone(mActivity, getmNomDossier());
                lPDFPlanningGanttSemaine.execute(mActivity);
            }

        } catch (IllegalArgumentException lIAException) {

            Toast.makeText(mContext, "Problème - IllegalArgumentException - FacVue  : enregister()", Toast.LENGTH_LONG).show();
        } catch (IllegalStateException lISException) {

            Toast.makeText(mContext, "Problème - IllegalStateException - FacVue  : enregister()", Toast.LENGTH_LONG).show();
        } catch (IOException lIOException) {

            Toast.makeText(mContext, "Problème - IOException - FacVue  : enregister()", Toast.LENGTH_LONG).show();
        } finally {
            // The dialog is closed even when saving fails with one of the caught exceptions.
            mHandler.sendEmptyMessage(FIN_DE_PROGRESS_DIALOG);
        }
    }

    /**
     * mise à jour à partir des informations tabLigneFacOrdreCreation des points de contrôles de la liste de point de contrôle de la Fiche d'AutoContrôle
     */
    private void metAJourPointsDeControle() {
        // iLF walks mTabLigneFacOrdreCreation alongside the PCs in family order, so both lists
        // must hold the same number of entries in the same order.
        int iLF = 0;

        for (ArrayList<PointDeControleBO> lUneFamilleDePC : mFAC.mTableauDesPCClassesParFamille) {
            if (lUneFamilleDePC.size() > 0) {

                for (PointDeControleBO lUnPC : lUneFamilleDePC) {

                    // Rule for each line: OK, not seen or not applicable finishes it. Not OK alone
                    // keeps it open as a deviation. Anything else leaves it active.
                    if (mTabLigneFacOrdreCreation.get(iLF).getCb_conforme().isChecked() || mTabLigneFacOrdreCreation.get(iLF).getCb_non_vu().isChecked()
                            || mTabLigneFacOrdreCreation.get(iLF).getCb_sans_objet().isChecked()) {

                        // Mise à jour du contenu du point de contrôle
                        mTabLigneFacOrdreCreation.get(iLF).setActif(false);
                        metAJourPointDeControle(lUnPC, mTabLigneFacOrdreCreation.get(iLF));
                        mLigneActive.delete(mTabLigneFacOrdreCreation.get(iLF).getmIdentifiantLigne());
                        mLigneAvecFicheEcartEnCours.delete(mTabLigneFacOrdreCreation.get(iLF).getmIdentifiantLigne());
                        mLigneTerminee.put(mTabLigneFacOrdreCreation.get(iLF).getmIdentifiantLigne(), mTabLigneFacOrdreCreation.get(iLF));

                    } else if (mTabLigneFacOrdreCreation.get(iLF).getCb_non_conforme().isChecked() && !mTabLigneFacOrdreCreation.get(iLF).getCb_conforme().isChecked()) {    // un écart est en cours
                        mLigneActive.delete(mTabLigneFacOrdreCreation.get(iLF).getmIdentifiantLigne());
                        mLigneAvecFicheEcartEnCours.put(mTabLigneFacOrdreCreation.get(iLF).getmIdentifiantLigne(), mTabLigneFacOrdreCreation.get(iLF));
                        mTabLigneFacOrdreCreation.get(iLF).setActif(true);
                        metAJourPointDeControle(lUnPC, mTabLigneFacOrdreCreation.get(iLF));
                        // on bloque l’accès à l'utilisateur aux checkbox
                        mTabLigneFacOrdreCreation.get(iLF).getCb_conforme().setEnabled(false);
                        mTabLigneFacOrdreCreation.get(iLF).getCb_sans_objet().setEnabled(false);
                        mTabLigneFacOrdreCreation.get(iLF).getCb_non_vu().setEnabled(false);
                    } else {   // la ligne est toujours active car il n'y a pas d'ecart

                        lUnPC.mSousTraitant = mTabLigneFacOrdreCreation.get(iLF).getBtn_contact().getText().toString();
                        // Mise à jour du contenu du point de contrôle
                        metAJourPointDeControle(lUnPC, mTabLigneFacOrdreCreation.get(iLF));
                    }
                    iLF++;
                }
            }
        }
    }

    /**
     * recupere les informations des lignes pour les placer dans les points de controles
     *
     * @param pPC le point de controle de la FAC
     * @param pLF la ligne de la FAC
     */

    private void metAJourPointDeControle(PointDeControleBO pPC, LigneFAC pLF) {

        pPC.mSousTraitant = pLF.getBtn_contact().getText().toString();
        pPC.mIsActif = pLF.isActif();
        pPC.mFiche = pLF.getBtn_fiche().getText().toString();
        pPC.mCommentaire = pLF.getEd_commentaire().getText().toString();
        pPC.mIsOk = pLF.getCb_conforme().isChecked();
        pPC.mIsNoOk = pLF.getCb_non_conforme().isChecked();
        pPC.mIsSansObjet = pLF.getCb_sans_objet().isChecked();
        pPC.mIsNoControle = pLF.getCb_non_vu().isChecked();
        pPC.mNumeroEcart = pLF.getBtn_ecart().getText().toString();
        pPC.mEtatEcart = pLF.getTv_etat_ecart().getText().toString();
        pPC.mDate = pLF.getTv_date().getText().toString();
        pPC.mHeure = pLF.getTv_heure().getText().toString();
        pPC.mLatitude = pLF.mLatitude;
        pPC.mLongitude = pLF.mLongitude;
        pPC.mAPhoto = pLF.isA_photo();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pData) {
        if (requestCode == MARQUAGE_RAPIDE) {
            // A new FAC starts numbering deviation sheets and CR SAV at 1.
            mNumeroCourantFicheEcart = 1;
            mNumeroCourantCrSav = 1;

            if (Constantes.POLYGONE_BOOL) {
                FacMenu lFacMenu = (FacMenu) getFragmentManager().findFragmentById(R.id.fac_menu);
                lFacMenu.setBoutonMenuReunionChantierDisable();
            }
            boolean lFaireUneSauvegarde = false;
            mNumeroDeLigneDansTabLigneFacOrdreCreation = 0;
            for (int i = 0; i < mFAC.mTableauDesPCClassesParFamille.size(); i++) {
                for (int j = 0; j < mFAC.mTableauDesPCClassesParFamille.get(i).size(); j++) {
                    // Lines follow the family order, matching what metAJourPointsDeControle()
                    // expects.
                    LigneFAC lLigneFac = new LigneFAC(this, mActivity, mNumeroDeLigneDansTabLigneFacOrdreCreation, mFAC.mTableauDesPCClassesParFamille.get(i).get(j));

                    // Le contact et les travaux ne sont affichés que sur la première ligne de la famille
                    if (j > 0) {
                        lLigneFac.getBtn_contact().setVisibility(View.INVISIBLE);
                        lLigneFac.getTv_travaux().setVisibility(View.INVISIBLE);
                    }

                    mLigneActive.append(mNumeroDeLigneDansTabLigneFacOrdreCreation, lLigneFac);
                    // Ajout peu importe si le sous-traitant est défini
                    mTabLigneFacOrdreCreation.add(lLigneFac);
                    mNumeroDeLigneDansTabLigneFacOrdreCreation++;

                    // Savegarde systématique si au moins PC importé en Sans objet ou si un sous traitant a été identifié
                    if (mFAC.mTableauDesPCClassesParFamille.get(i).get(j).mIsSansObjet || !mFAC.mTableauDesPCClassesParFamille.get(i).get(j).mSousTraitant.equals("Sous-traitant")) {
                        lFaireUneSauvegarde = true;
                    }
                }
            }

            majTable();

            ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).surveilleModifications();

            if (lFaireUneSauvegarde) {
                // Set first so that the LANCE_CREATION_PDF handler marks the activity saved
                // instead of closing it. Here enregistrer() runs on the UI thread, not in
                // ThreadEnregistrement.
                mBoolClickEnregistrer = true;
                enregistrer();
            } else {
                ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = false;
            }
            mHandler.sendEmptyMessage(FIN_DE_PROGRESS_DIALOG);

        }


        // LigneFAC.mLigneCliquee must still point at the line that started the photo request.
        if (requestCode == PHOTO_RESULT && resultCode == Activity.RESULT_OK) {

            Toast.makeText(mContext, mTabLigneFacOrdreCreation.get(LigneFAC.mLigneCliquee).getTv_pc().getText().toString() + " : Photo enregistrée.", Toast.LENGTH_SHORT)
                    .show();
            mTabLigneFacOrdreCreation.get(LigneFAC.mLigneCliquee).setA_photo(true);
            mTabLigneFacOrdreCreation.get(LigneFAC.mLigneCliquee).prendPhoto(mTabLigneFacOrdreCreation.get(LigneFAC.mLigneCliquee));

        }

        if (requestCode == CONTACT_RESULT_BTN && resultCode == Activity.RESULT_OK) {

            Log.d("FacVue", "CONTACT_RESULT_BTN");
            ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = false;
            // Le contact à été sélectionné
            Uri contactData = pData.getData();
            Cursor c = mActivity.getContentResolver().query(contactData, null, null, null, null);
            String name = null;

            // A contact without a display name leaves name null and is refused below.
            if (c.moveToFirst()) {
                name = c.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
            }
            c.close();

            Log.d("FacVue", "mLigneCliquee=" + LigneFAC.mLigneCliquee);
            Log.d("FacVue", "Contact séléctionné : " + name);
            if (name == null) {
                Toast.makeText(mContext, "Merci de séléctionner un contact non vide.", Toast.LENGTH_LONG).show();
            } else {

                mTabLigneFacOrdreCreation.get(LigneFAC.mLigneCliquee).getBtn_contact().setText(name);

                CharSequence lTravauxLigneCliquee = mTabLigneFacOrdreCreation.get(LigneFAC.mLigneCliquee).getTv_travaux().getText();

                // On parcours l'ensemble de la liste à la recherche de travaux similaire
                for (int i = LigneFAC.mLigneCliquee + 1; i < mTabLigneFacOrdreCreation.size(); i++) {
                    CharSequence lTravauxLigneConsideree = mTabLigneFacOrdreCreation.get(i).getTv_travaux().getText();
                    if (lTravauxLigneConsideree.equals(lTravauxLigneCliquee)) {
                        mTabLigneFacOrdreCreation.get(i).getBtn_contact().setText(name);
                    } else {
                        CharSequence lContactLigneConsideree = mTabLigneFacOrdreCreation.get(i).getBtn_contact().getText();

                        if (mPrefs.getBoolean("PREF_REPORT_SOUS_TRAITANT_ACTIVE", false)) {
                            mTabLigneFacOrdreCreation.get(i).getBtn_contact().setText(name);
                        } else {
                            // Setting i to the size ends the loop.
                            i = mTabLigneFacOrdreCreation.size();
                        }
                    }
                }

            }
        }

        if (requestCode == CONTACT_RESULT_ALERTE && resultCode == Activity.RESULT_OK) {
            ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = false;
            // Le contact à été sélectionné
            Uri contactData = pData.getData();
            // Je créé la requette qui va nous servir pour la résolution
            Cursor lC = mActivity.getContentResolver().query(contactData, null, null, null, null);

            // Je récupère le contact
            String name = null;

            if (lC.moveToFirst()) {
                name = lC.getString(lC.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
            }
            lC.close();

            if (name == null) {
                Toast.makeText(mContext, "Merci de séléctionner un contact non vide.", Toast.LENGTH_LONG).show();
            } else {

                // Unlike the button path, every line with the same trimmed works text gets the
                // contact, both before and after the clicked line.
                for (int i = 0; i < mTabLigneFacOrdreCreation.size(); i++) {

                    if (mTabLigneFacOrdreCreation.get(i).getTv_travaux().getText().toString().trim()
                            .equals(mTabLigneFacOrdreCreation.get(LigneFAC.mLigneCliquee).getTv_travaux().getText().toString().trim())) {
                        mTabLigneFacOrdreCreation.get(i).getBtn_contact().setText(name);
                    }

                }

            }

        }
        if (requestCode == FICHE_ECART_HORS_PC && Constantes.ECART_SAVE) {
            // Creation d'une fiche d'écart du cas ou le PC ne ne trouve pas dans la FAC /////////

            // On récupère le texte de la modal dialog.. de reporting d'une non-conformité
            Bundle lExtras = pData.getExtras();

            // Nothing is created when the sheet returns no extras.
            if (lExtras != null) {
                String lDescEcart = (String) lExtras.getString("description_ecart");

                // Instanciation d'un nouveaux PC
                PointDeControleBO lPointControleCourant = new PointDeControleBO();

                // The current number is used for the label before it is incremented below. For
                // example, with the counter at 4 the label starts with "Fiche d'écart n°4." and
                // the counter becomes 5.
                lPointControleCourant.mPointDeControle = "Fiche d'écart n°" + mNumeroCourantFicheEcart + ". " + lDescEcart;
                lPointControleCourant.mFamille = "Hors famille";
                lPointControleCourant.mSousTraitant = "Sans objet";
                lPointControleCourant.mNumeroEcart = String.valueOf(mNumeroCourantFicheEcart);
                lPointControleCourant.mEtatEcart = "En cours";
                lPointControleCourant.mIsSousTraitantModifiable = false;

                // Et on ajoute le PC créé à la liste des PC
                mFAC.mTableauDesPC.add(lPointControleCourant);
                // Et on le place dans la liste des PC classés
                mFAC.placeHPCListePointsDeControleClassesParFamille(lPointControleCourant);
                // Création de la ligne avec le nouveau PC
                LigneFAC lLigneFac = new LigneFAC(this, mActivity, mNumeroDeLigneDansTabLigneFacOrdreCreation, lPointControleCourant);
                // Ajout de la ligne à la liste des FAC
                mLigneAvecFicheEcartEnCours.append(mNumeroDeLigneDansTabLigneFacOrdreCreation, lLigneFac);
                // The new line goes in at index mNumeroDeLigneDansTabLigneFacOrdreCreation. It is
                // read back at that index, and the counter is only incremented after that.
                mTabLigneFacOrdreCreation.add(lLigneFac);
                // Mise à jour de l'objet PC suite à la modification
                mTabLigneFacOrdreCreation.get(mNumeroDeLigneDansTabLigneFacOrdreCreation).majApresMajFicheEcart(true);
                // La ligne a été modifié
                mTabLigneFacOrdreCreation.get(mNumeroDeLigneDansTabLigneFacOrdreCreation).ligneFacModifiee();
                // Mise à jour des données dans les objets sources
                metAJourPointsDeControle();
                // Suppresion de la FAC
                mTableLayoutDesLigneFAC.removeAllViews();
                // Affichage de la FAC mis à jour
                majTable();
                // Increment du numero d'ecart courant
                mNumeroCourantFicheEcart++;
                // Increment du nombre de ligne dans la FAC
                mNumeroDeLigneDansTabLigneFacOrdreCreation++;
                ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = false;
            }
        }

        if (requestCode == FICHE_ECART_NON_CONFORME) {

            // Constantes.NUM_ECART is the index of the line that opened the sheet.
            if (Constantes.ECART_SAVE) {
                ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = false;

                mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART).majApresMajFicheEcart(true);
                mNumeroCourantFicheEcart++;
                mLigneAvecFicheEcartEnCours.append(Constantes.NUM_ECART, mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART));

                metAJourPointsDeControle();
            } else {
                // Fiche d'écart non enregistrée : on décoche les checkbox et on vide l'écart
                mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART).getCb_conforme().setChecked(false);
                mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART).getCb_non_conforme().setChecked(false);
                mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART).getTv_etat_ecart().setText("");
                mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART).getBtn_ecart().setText("");
                mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART).getBtn_ecart().setVisibility(View.INVISIBLE);

                mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART).removeBackground();
            }
        }

        if (requestCode == FICHE_ECART_MODIFIER && Constantes.ECART_SAVE) {
            ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = false;
            // Mise à jour de l'interface :
            mTabLigneFacOrdreCreation.get(Constantes.NUM_ECART).majApresMajFicheEcart(false);
        }
    }

    protected boolean clickSauvegardeConfirmee() {

        startProgressDialog("Enregistrement.", "Veuillez patienter... Cela peut durer plusieurs secondes !");
        // The rows are cleared before saving. The LANCE_MAJ_TAB message posted by enregistrer()
        // adds them back.
        mTableLayoutDesLigneFAC.removeAllViews();
        // Lancement de l'enregistrement dans un thread différent pour pas bloquer l'UI
        ThreadEnregistrement thread_enregistrer = new ThreadEnregistrement();

        thread_enregistrer.start();
        // The save runs in the background, so false is always returned before it finishes.
        return false;
    }

    /**
     * Nettoie le dossier de travaille s'il existe
     */
    protected void nettoie() {

        // This discards the unsaved deviation sheets and FAC photos still in the working folder.
        deleteRecursive(new File(Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FE + "/"));
        deleteRecursive(new File(Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + "/" + mNomDossier + "/" + Constantes.NOM_REPERTOIRE_FAC + "/Photos/"));
    }

    /**
     * supprimer un repertoire et sa hierarchie
     *
     * @param fileOrDirectory répertoire à supprimer
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // A path that does not exist is neither a directory nor deletable, so it is passed over
        // without error.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * classe de Thread Enregistrement
     *
     */
    public class ThreadEnregistrement extends Thread {
        @Override
        public void run() {
            // enregistrer() calls Toast.makeText, which needs a Looper on the calling thread.
            // Without prepare() it throws.
            Looper.prepare();
            enregistrer();
        }
    }

    /**
     * arret de la barré de progression
     */
    @Override
    public void onStop() {
        super.onStop();
        // Later handler messages check for null, so they no longer touch the dialog.
        mProgressDialog = null;

    }

    /**
     * récupère le numero de l'écart courant
     *
     * @return le numero de l'écart courant
     */

    public static int getmNumeroCourantFicheEcart() {
        return mNumeroCourantFicheEcart;
    }

    public static int getmNumeroCourantCrSav() {
        return mNumeroCourantCrSav;
    }

    public static void setmNumeroCourantCrSav(int pNumeroCourantCrSav) {
        mNumeroCourantCrSav = pNumeroCourantCrSav;
    }

    /**
     * renvoi le nom du dossier
     *
     * @return le nom du dossier courant
     */
    public static String getmNomDossier() {
        return mNomDossier;
    }

    /**
     * recupere le nom du Dossier contenu dans le l'Intent pour chercher l'adresse du fichier où est le .xml dossier
     *
     */
    private void setmNomDossier() {
        // The folder name comes from the "nom_dossier" extra of the activity's intent. Every path
        // in this class is formatted with it.
        mNomDossier = mActivity.getIntent().getStringExtra("nom_dossier");
    }

    /**
     * recupere le fichier xml photo créé
     *
     * @return le fichier xml photo créé
     */
    public static FichierXml getmFichierXmlPhoto() {
        return mFichierXmlPhoto;
    }

    /**
     * definit le fichier xml photo créé
     *
     * @param pMFichierXmlPhoto le fichier xml photo créé
     */
    public static void setmFichierXmlPhoto(FichierXml pMFichierXmlPhoto) {
        FacVue.mFichierXmlPhoto = pMFichierXmlPhoto;
    }

    public boolean testAnachronismeOK(int pLigneCliquee) {

        boolean lUneLigneNonCochee = false;
        boolean lAnachronismeOK = true;

        int i;
        // The loop stops at the first active line whose identifier is not below pLigneCliquee, so
        // such a line must exist in mLigneActive.
        for (i = 0; mLigneActive.valueAt(i).mIdentifiantLigne < pLigneCliquee; i++) {
            if (mLigneActive.valueAt(i).getCb_conforme().isChecked() || mLigneActive.valueAt(i).getCb_non_conforme().isChecked()
                    || mLigneActive.valueAt(i).getCb_non_vu().isChecked() || mLigneActive.valueAt(i).getCb_sans_objet().isChecked()) {
                // ne fait rien
            } else {
                lUneLigneNonCochee = true;
            }

            if (mLigneActive.valueAt(i).mAnachronisme && lUneLigneNonCochee) {
                lAnachronismeOK = false;
                break;
            }
        }

        // The line where the loop stopped, normally the clicked line itself, is checked with the
        // same rule.
        if (mLigneActive.valueAt(i).mAnachronisme && lUneLigneNonCochee) {
            lAnachronismeOK = false;
        }

        return lAnachronismeOK;

    }
}
