/*
 * Quick-marking screen that lists every checkpoint family of the current FAC as a
 * LigneMarquageRapide row under a header line. The user can tick "sans objet" per family and pick
 * a sub-contractor from contacts. onCreate stores the activity in a static field, then init finds
 * views, measures the screen width, builds the header and rows, and starts change tracking. A
 * picked contact comes back through onActivityResult, which writes the name onto the clicked row.
 * Saving copies each row's choices onto every checkpoint of the matching family, then closes the
 * screen with RESULT_OK.
 */
package com.zenvarix.sevenperso.fac.marquage_rapide;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.GPSManager;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.gantt.TableLayoutDesLignesFamille;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.objet_metier.PointDeControleBO;

import java.util.ArrayList;

public class MarquageRapideSansObjetSousTraitantActivity extends ActiviteAvecSauvegardeSurveilleAuto implements Initialisation, View.OnClickListener {

    /**
     * Row cells use 55 + 10 + 15 + 15 = 95 % of the screen width; the header uses 55, 10 and 30,
     * the last spanning both button columns.
     */
    public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE = 55;
    public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_SANS_OBJET = 10;
    public static final int POURCENTAGE_LARGEUR_ECRAN_COLONNE_SOUS_TRAITANT = 15;


    LinearLayout mLayoutFamille;
    private LinearLayout mLayoutSansObjet;
    private LinearLayout mLayoutSousTraitant;

    private TextView mTitreFamille;
    private TextView mTitreSansObjet;
    private TextView mTitreSousTraitant;

    private LinearLayout mLinearLayoutTitresColonnes;

    private TextView mTVEnregistrer;

    private ScrollView sv;

    private View scrollbar;

    public static final int CONTACT_RESULT_BTN = 1;

    /**
     * Static so that every row's "Appliquer Dernier" button reads the name from the latest contact
     * pick, whichever row it was made on.
     */
    public static String mDernierSousTraitant = "Sous-traitant";

    /**
     * Set in onCreate before init, because getViews, tailleEcran and onActivityResult all reach
     * views and services through it.
     */
    static Activity mActivity;

    private static TableLayoutDesLignesFamille mTableLayoutDesLignesMarquageRapide;

    /**
     * Screen width in pixels, written by tailleEcran; it must be set before any header or row
     * width is computed.
     */
    public static int LARGEUR_ECRAN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.marquage_rapide_sans_objet_sous_traitant__activity);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constantes.FROM = true;
    }

    @Override
    protected boolean clickSauvegardeConfirmee() {
        // enregistre sets mSaved to true again, then finishes the screen, so the value returned is
        // the one it leaves.
        mSaved = true;

        // a exécuter si la sauvegarde est confirmée
        enregistre();

        return mSaved;
    }

    @Override
    public void getViews() {
        scrollbar = mActivity.findViewById(R.id.marquage_rapide_PC_btn_up);
        // Alpha 10 of 255 leaves the button's background almost fully transparent over the list.
        scrollbar.getBackground().setAlpha(10);

        sv = (ScrollView) mActivity.findViewById(R.id.marquage_rapide_scrollview);

        mLinearLayoutTitresColonnes = (LinearLayout) mActivity.findViewById(R.id.marquage_rapide_row_titre);

        // Références des bouton
        mTVEnregistrer = (TextView) findViewById(R.id.marquage_rapide_enregistrer);
    }

    @Override
    public void setListener() {
        // Ajout du listener sur les contrôles
        mTVEnregistrer.setOnClickListener(this);
    }

    @Override
    public void init() {
        getViews();
        setListener();
        // The scroll view found in getViews must exist before this call, which also measures the
        // screen for the row widths built next.
        creeObjetsGraphiquesTableauColonne();


        int i = 0;
        for (String lFamille : FacVue.mFAC.mTableauDesFamillesDePC) {
            LigneMarquageRapide lLigneMarquageRapide = new LigneMarquageRapide(this, lFamille);
            // Ids run 0, 1, 2… in the same order as the families, so each id equals the row's
            // child index. enregistre pairs child i with the i-th list of checkpoints, and
            // onActivityResult finds a row by its id as index.
            lLigneMarquageRapide.setId(i++);
            mTableLayoutDesLignesMarquageRapide.addView(lLigneMarquageRapide);
        }

        surveilleModifications();
    }

    /**
     * Fonction créant la ligne du tableau indiquant le title des colonnes
     */
    private void creeObjetsGraphiquesTableauColonne() {
        // Création du layout permettant d'afficher les lignes de familles
        mTableLayoutDesLignesMarquageRapide = new TableLayoutDesLignesFamille(this);

        // Définition des dimensions de mTableLayoutDesLignesMarquageRapide
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

        mTableLayoutDesLignesMarquageRapide.setLayoutParams(lp);

        // Rajout de mTableLayoutDesLignesMarquageRapide dans la vue scrollView
        sv.addView(mTableLayoutDesLignesMarquageRapide);


        // Measured here, before any width below or in the rows built after this method returns.
        tailleEcran();

        // Création du layout et TextView de l'en-tête des familles
        LinearLayout.LayoutParams WRAP10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by all three header layouts, giving each 10 px margins.
        WRAP10.setMargins(10, 10, 10, 10);

        mLayoutFamille = new LinearLayout(this);

        mTitreFamille = new TextView(this);
        mTitreFamille.setText("Famille");
        mTitreFamille.setGravity(Gravity.BOTTOM);
        mTitreFamille.setTextColor(getResources().getColor(R.color.noir));
        mTitreFamille.setTextSize(20);
        mTitreFamille.setWidth(LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE / 100);


        mLayoutFamille.setLayoutParams(WRAP10);
        mLinearLayoutTitresColonnes.addView(mLayoutFamille);
        mLayoutFamille.addView(mTitreFamille);


        // Création du layout et TextView de l'en-tête des sans objet
        mLayoutSansObjet = new LinearLayout(this);

        mTitreSansObjet = new TextView(this);
        mTitreSansObjet.setText("Sans Objet");
        mTitreSansObjet.setGravity(Gravity.CENTER);
        mTitreSansObjet.setTextColor(getResources().getColor(R.color.noir));
        mTitreSansObjet.setTextSize(20);
        mTitreSansObjet.setWidth(LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_SANS_OBJET / 100);

        mLayoutSansObjet.setLayoutParams(WRAP10);
        mLayoutSansObjet.setGravity(Gravity.CENTER);
        mLayoutSansObjet.addView(mTitreSansObjet);
        mLinearLayoutTitresColonnes.addView(mLayoutSansObjet);


        // Création du layout et TextView de l'en-tête des compatibles sous-traitan
        mLayoutSousTraitant = new LinearLayout(this);

        mTitreSousTraitant = new TextView(this);
        mTitreSousTraitant.setText("Sous-traitant");
        mTitreSousTraitant.setGravity(Gravity.BOTTOM);
        mTitreSousTraitant.setTextColor(getResources().getColor(R.color.noir));
        mTitreSousTraitant.setTextSize(20);
        // Doubled to 30 % so this header spans both button columns: on a 1080 px screen,
        // 1080*15*2/100 = 324.
        mTitreSousTraitant.setWidth(LARGEUR_ECRAN * POURCENTAGE_LARGEUR_ECRAN_COLONNE_SOUS_TRAITANT*2 / 100);
        mTitreSousTraitant.setGravity(Gravity.CENTER);

        mLayoutSousTraitant.addView(mTitreSousTraitant);
        mLayoutSousTraitant.setLayoutParams(WRAP10);
        mLinearLayoutTitresColonnes.addView(mLayoutSousTraitant);

        mLinearLayoutTitresColonnes.invalidate();


    }

    @Override
    public void onClick(View v) {
        // Only the save view is handled. clickSauvegardeConfirmee already calls setResult and
        // finish through enregistre; the check below repeats the result code.
        switch (v.getId()) {
            case R.id.marquage_rapide_enregistrer:
                clickSauvegardeConfirmee();
                if (mSaved) {
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    /**
     * Fonction qui enregistre les informations
     */
    public void enregistre() {
        // On dit qu'on vient de sauvegarder
        mSaved = true;

        // Boucle sur chacune des lignes familles
        for (int i = 0; i < mTableLayoutDesLignesMarquageRapide.getChildCount(); i++) {
            // Child i is the row for family i, since init added rows in family order and nothing
            // here reorders them.
            LigneMarquageRapide lLigneMarquageRapide = (LigneMarquageRapide) mTableLayoutDesLignesMarquageRapide.getChildAt(i);

            // Sélection de la famille de point de contrôle
            ArrayList<PointDeControleBO> lListePC = FacVue.mFAC.mTableauDesPCClassesParFamille.get(i);

            // Parcours de la liste des points de contrôle
            for (PointDeControleBO lPC : lListePC) {

                // La case sans objet est cochée
                if (lLigneMarquageRapide.mCBSansObjet.isChecked()) {
                    // An unticked box leaves mIsSansObjet and the date, time and GPS fields as
                    // they were; nothing resets them.
                    lPC.mIsSansObjet = true;

                    // Enregistrement de la date et de l'heure lors du checkage du sans objet
                    lPC.mDate = Fonctions.getDateComplete();
                    lPC.mHeure = Fonctions.getHeureComplete();

                    // Test de la position GPS
                    if (GPSManager.getmLatitude() == null && GPSManager.getmLongitude() == null)
                        lPC.mStatutGPS = "No signal";
                    else {
                        // On récupère les coordonnées de la latitude et longitude
                        lPC.mLatitude = GPSManager.getmLatitude();
                        lPC.mLongitude = GPSManager.getmLongitude();

                        // On change le staut du gps à "OK"
                        lPC.mStatutGPS = "OK";
                    }
                }

                // Enregistrement du STU compatible
                lPC.mSousTraitant = lLigneMarquageRapide.mBoutonSousTraitant.getText().toString();
            }
        }

        toast("Informations enregistr\u00e9es !", Toast.LENGTH_LONG);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Définie la taille de l'écran
     */
    public static void tailleEcran() {
        // Reads the default display's size in pixels through the static activity, so it works only
        // after onCreate has set mActivity.
        WindowManager wm = (WindowManager) mActivity.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        LARGEUR_ECRAN = width;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pData) {
        // Vérifie que le code de retour de STU contact est OK
        if (requestCode == CONTACT_RESULT_BTN && resultCode == RESULT_OK) {
            ((ActiviteAvecSauvegardeSurveilleAuto) mActivity).mSaved = false;

            // Récup du nom du contact
            Uri contactData = pData.getData();
            // The picker returns one contact's URI; DISPLAY_NAME is read from the first row of
            // this query.
            Cursor lCursor = mActivity.getContentResolver().query(contactData, null, null, null, null);

            // Si on a trouvé un contact
            if (lCursor.moveToFirst()) {
                // An empty cursor keeps the previous name, which is still written to the clicked
                // row below.
                mDernierSousTraitant = lCursor.getString(lCursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
            }

            lCursor.close();
            // The stored row id is used as a child index, which holds because init gave row n the
            // id n.
            LigneMarquageRapide lLigneMarquageRapide = (LigneMarquageRapide) mTableLayoutDesLignesMarquageRapide.getChildAt(LigneMarquageRapide.mLigneCliquee);
            lLigneMarquageRapide.mBoutonSousTraitant.setText(mDernierSousTraitant);
        }
    }
}
