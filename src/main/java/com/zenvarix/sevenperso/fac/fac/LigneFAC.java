/*
 * Shows one control point of an inspection checklist as a table row, and records the user's
 * verdict on it. The constructor builds every widget from a PointDeControleBO, and onClick routes
 * each click. A verdict box goes to checkBoxClicked. The subcontractor button opens the contact
 * picker. The deviation button opens the deviation form or its PDF. Child activities are started
 * on mFacVue with request codes 0 (photo), 1 and 2 (contact picker), 3 (new deviation) and 4
 * (existing deviation). Before each launch the row id is stored in the static mLigneCliquee or
 * Constantes.NUM_ECART, so the returning result can be matched to its row. mActivity and mFacVue
 * are static, so every row shares the values set by the last constructor call.
 */
package com.zenvarix.sevenperso.fac.fac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.GPSManager;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeEtConfirmation;
import com.zenvarix.sevenperso.fac.FicheEcartActivity;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.PointDeControleBO;
import com.zenvarix.sevenperso.pdf.PdfFormFiller;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A TableRow that is also the click listener for its own checkboxes and buttons, so onClick
 * compares the clicked view by identity.
 */
public class LigneFAC extends TableRow implements View.OnClickListener {
    /**
     * Static and overwritten by every constructor, so dialogs and toasts of all rows use the
     * activity of the most recently built row.
     */
    public static Activity mActivity;
    private static final int TEXT_SIZE  = 17;
    private static final int TEXT_COLOR = Color.BLACK;
    /**
     * Static host view used to start every child activity; the last constructed row's value wins
     * for all rows.
     */
    public static FacVue mFacVue;
    /**
     * Starts with the stored coordinates of the control point and is replaced by the GPSManager
     * reading each time setGPSFac runs.
     */
    public String mLatitude;
    public String mLongitude;
    // permet de connaitre l'identifiant de la ligne dans laquelle s'est produit l'evenement (appuie de
    // bouton, photo...)
    public static int mLigneCliquee;
    /**
     * Row id supplied by the caller; copied into mLigneCliquee or Constantes.NUM_ECART just before
     * a child activity starts.
     */
    public int mIdentifiantLigne;
    private CheckBox cb_conforme;
    private CheckBox cb_non_vu;
    private CheckBox cb_sans_objet;
    private CheckBox cb_non_conforme;
    /**
     * Its text holds the deviation number; an empty text means no deviation exists yet, which
     * checkBoxClicked uses to decide whether a new number is needed.
     */
    private Button   btn_ecart;
    private String num_fiche;
    private TextView tv_travaux;
    private Button mBoutonSousTraitant;
    private TextView tv_pc;
    private TextView tv_etat_ecart;
    private TextView tv_date;
    private TextView tv_heure;
    private TextView tv_gps;
    private EditText ed_commentaire;
    private Button btn_fiche;
    private LinearLayout layout_travaux;
    private LinearLayout layout_pc;
    /**
     * When false, the deviation button shows the archived PDF instead of reopening the editable
     * deviation form.
     */
    private boolean mActif;
    private boolean a_photo;
    private final String mSousTraitantEmail;
    private final boolean mNecessitePhoto;
    private final boolean mNecessiteSignature;
    private final String mDocumentSignature;
    public final boolean mAnachronisme;
    private String mCodePC;

    /**
     * Columns are added left to right: work family with subcontractor, control point with comment,
     * the four verdict boxes (conforme, non vu, sans objet, non conforme), deviation button,
     * deviation state, date, time, GPS. Widths are fractions of FacVue.LARGEUR_ECRAN; with a width
     * of 1280 the work column is (int)(1280*0.15) = 192 px.
     */
    public LigneFAC(FacVue pFacVue, Activity pActivity, int id, PointDeControleBO pPC) {
        super(pActivity);
        mSousTraitantEmail = pPC.mSousTraitantEmail;
        mCodePC = pPC.mCodePC;
        mNecessitePhoto = pPC.mNecessitePhoto;
        mNecessiteSignature = pPC.mNecessiteSignature;
        mDocumentSignature = pPC.getDocumentSignature();
        mAnachronisme = pPC.mAnachronisme;
        mLatitude = pPC.mLatitude;
        mLongitude = pPC.mLongitude;

        mActivity = pActivity;
        mFacVue = pFacVue;
        mIdentifiantLigne = id;
        num_fiche = pPC.mFiche;
        mActif = pPC.mIsActif;
        setA_photo(pPC.mAPhoto);
        this.setGravity(Gravity.BOTTOM);
        // Shared match-parent parameters that make the subcontractor button and the comment field
        // fill their vertical column.
        LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                       LayoutParams.MATCH_PARENT);
        this.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                                                       LayoutParams.WRAP_CONTENT));
        // colonne travaux

        layout_travaux = new LinearLayout(getContext());
        LinearLayout.LayoutParams lll_param = new LinearLayout.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.15),
                                                                            LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.15),
                                                                    LayoutParams.WRAP_CONTENT);
        row_param.setMargins(10, 10, 10, 10);
        layout_travaux.setOrientation(LinearLayout.VERTICAL);
        layout_travaux.setLayoutParams(lll_param);
        tv_travaux = new TextView(getContext());
        tv_travaux.setTextColor(TEXT_COLOR);
        tv_travaux.setTextSize(TEXT_SIZE);
        tv_travaux.setText(pPC.mFamille);
        // The button label is the subcontractor name. The label "Sous-traitant" is treated as
        // "none chosen" by checkBoxClicked.
        mBoutonSousTraitant = new Button(getContext());
        mBoutonSousTraitant.setOnClickListener(this);
        mBoutonSousTraitant.setText(pPC.mSousTraitant);
        // Only points whose subcontractor may be changed get an enabled button; setInactive
        // disables it again regardless.
        mBoutonSousTraitant.setEnabled(pPC.mIsSousTraitantModifiable);
        mBoutonSousTraitant.setLayoutParams(FILL);
        layout_travaux.addView(tv_travaux);
        layout_travaux.addView(mBoutonSousTraitant);
        layout_travaux.setLayoutParams(row_param);
        this.addView(layout_travaux);

        // le bouton fiche est cree mais n'est pas ajoute a la ligne
        btn_fiche = new Button(getContext());
        row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.05),
                                              LayoutParams.WRAP_CONTENT);
        row_param.setMargins(10, 10, 10, 10);
        btn_fiche.setLayoutParams(row_param);
        btn_fiche.setText(num_fiche);

        layout_pc = new LinearLayout(getContext());
        LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.5),
                                                                            LayoutParams.WRAP_CONTENT);
        layout_pc.setOrientation(LinearLayout.VERTICAL);
        layout_pc.setLayoutParams(ll_param);
        row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.5),
                                              LayoutParams.WRAP_CONTENT);
        row_param.setMargins(10, 10, 10, 10);
        tv_pc = new TextView(getContext());
        tv_pc.setTextColor(TEXT_COLOR);
        tv_pc.setTextSize(TEXT_SIZE);
        tv_pc.setText(pPC.mPointDeControle);
        // The comment field receives focus after each verdict change and before each contact pick,
        // through ligneFacModifiee and the picker branches.
        ed_commentaire = new EditText(getContext());

        ed_commentaire.setLayoutParams(FILL);
        ed_commentaire.setFocusableInTouchMode(true);
        ed_commentaire.setSelected(false);
        ed_commentaire.setText(pPC.mCommentaire);
        layout_pc.addView(tv_pc);
        layout_pc.addView(ed_commentaire);
        layout_pc.setLayoutParams(row_param);
        this.addView(layout_pc);

        cb_conforme = new CheckBox(getContext());
        // The same parameter object is reused by all four checkboxes; with a 1280 px screen each
        // is (int)(1280*0.0525) = 67 px wide.
        row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.0525),
                                              LayoutParams.WRAP_CONTENT);
        row_param.setMargins(5, 10, 5, 10);
        cb_conforme.setChecked(pPC.mIsOk);
        cb_conforme.setOnClickListener(this);
        cb_conforme.setLayoutParams(row_param);
        this.addView(cb_conforme);

        cb_non_vu = new CheckBox(getContext());
        cb_non_vu.setChecked(pPC.mIsNoControle);
        cb_non_vu.setOnClickListener(this);
        cb_non_vu.setLayoutParams(row_param);
        this.addView(cb_non_vu);

        cb_sans_objet = new CheckBox(getContext());
        cb_sans_objet.setChecked(pPC.mIsSansObjet);
        cb_sans_objet.setOnClickListener(this);
        cb_sans_objet.setLayoutParams(row_param);
        this.addView(cb_sans_objet);

        cb_non_conforme = new CheckBox(getContext());
        cb_non_conforme.setChecked(pPC.mIsNoOk);
        cb_non_conforme.setOnClickListener(this);
        cb_non_conforme.setLayoutParams(row_param);
        this.addView(cb_non_conforme);

        btn_ecart = new Button(getContext());
        // Hidden until the point is non conforme; invisible rather than gone, so its column keeps
        // its width and the row stays aligned with the others.
        btn_ecart.setVisibility(View.INVISIBLE);
        row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.06),
                                              LayoutParams.WRAP_CONTENT);
        row_param.setMargins(10, 10, 10, 10);
        btn_ecart.setOnClickListener(this);
        btn_ecart.setText(pPC.mNumeroEcart);
        btn_ecart.setLayoutParams(row_param);
        this.addView(btn_ecart);

        tv_etat_ecart = new TextView(getContext());
        row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.1),
                                              LayoutParams.WRAP_CONTENT);
        row_param.setMargins(10, 10, 10, 10);
        tv_etat_ecart.setTextColor(TEXT_COLOR);
        tv_etat_ecart.setTextSize(TEXT_SIZE);
        tv_etat_ecart.setText(pPC.mEtatEcart);
        tv_etat_ecart.setLayoutParams(row_param);
        this.addView(tv_etat_ecart);

        tv_date = new TextView(getContext());
        row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.1),
                                              LayoutParams.WRAP_CONTENT);
        row_param.setMargins(10, 10, 10, 10);
        tv_date.setTextColor(TEXT_COLOR);
        tv_date.setTextSize(TEXT_SIZE);
        tv_date.setText(pPC.mDate);
        tv_date.setLayoutParams(row_param);
        this.addView(tv_date);

        tv_heure = new TextView(getContext());
        row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.1),
                                              LayoutParams.WRAP_CONTENT);
        row_param.setMargins(10, 10, 10, 10);
        tv_heure.setTextColor(TEXT_COLOR);
        tv_heure.setTextSize(TEXT_SIZE);
        tv_heure.setText(pPC.mHeure);
        tv_heure.setLayoutParams(row_param);
        this.addView(tv_heure);

        // The GPS cell is kept but set GONE, so it takes no space while setGPSFac still updates
        // its text.
        setTv_gps(new TextView(getContext()));
        row_param = new TableRow.LayoutParams((int) (FacVue.LARGEUR_ECRAN*0.1),
                                              LayoutParams.WRAP_CONTENT);
        row_param.setMargins(10, 10, 10, 10);
        getTv_gps().setTextColor(TEXT_COLOR);
        getTv_gps().setTextSize(TEXT_SIZE);
        getTv_gps().setText(pPC.mStatutGPS);
        getTv_gps().setLayoutParams(row_param);
        getTv_gps().setVisibility(View.GONE);
        this.addView(getTv_gps());
        // Must come last because it disables the four checkboxes and reveals btn_ecart, which only
        // exist at this point; a point already non conforme opens locked.
        testNonConforme(pPC.mNumeroEcart);
    }

    @Override
    public String toString() {
        // Debug text; btn_fiche and btn_ecart are concatenated as View objects, so their labels do
        // not appear.
        return "\t, btn_contact=" + mBoutonSousTraitant.getText() + "\t, btn_fiche=" + btn_fiche +
                "\t, btn_ecart=" + btn_ecart + "\t, tv_travaux=" + tv_travaux.getText() + "\t, " +
                "tv_pc=" + tv_pc.getText() + "\t, mActif=" + mActif + "\t, a_photo=" + a_photo +
                "\t, id=" + mIdentifiantLigne;
    }

    /**
     * Locks all four boxes, including non conforme itself, when non conforme is ticked. The status
     * can then only change through the deviation flow. The gray background is undone by
     * removeBackground.
     */
    public void testNonConforme(String pNumEcart) {
        if (getCb_non_conforme().isChecked()) {
            cb_non_conforme.setEnabled(false);
            cb_conforme.setEnabled(false);
            cb_non_vu.setEnabled(false);
            cb_sans_objet.setEnabled(false);
            btn_ecart.setVisibility(View.VISIBLE);
            btn_ecart.setText(pNumEcart);
            setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cb_sans_objet) {
            checkBoxClicked(cb_sans_objet);
        }
        else if (v == cb_conforme) {
            if (testAnachronismeOK())
                checkBoxClicked(cb_conforme);
            else
                cb_conforme.setChecked(false);
        }
        else if (v == cb_non_conforme) {
            if (testAnachronismeOK())
                checkBoxClicked(cb_non_conforme);
            else
                cb_non_conforme.setChecked(false);
        }
        else if (v == cb_non_vu) {
            if (testAnachronismeOK())
                checkBoxClicked(cb_non_vu);
            else
                cb_non_vu.setChecked(false);
        }
        else if (v == mBoutonSousTraitant) {
            // Request code 1 marks a subcontractor change chosen from the button, as opposed to
            // code 2 from the missing-subcontractor dialog.
            mLigneCliquee = getmIdentifiantLigne();
            ed_commentaire.requestFocus();
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                                                    ContactsContract.Contacts.CONTENT_URI);
            mFacVue.startActivityForResult(contactPickerIntent, 1);
        }
        // A separate if rather than else-if; because btn_ecart is none of the earlier views, at
        // most one branch still runs per click.
        if (v == btn_ecart) {
            // For an inactive row the PDF is looked up first in the client folder, then in the
            // temporary folder. With dossier D and deviation 12 the name is D +
            // NOM_FICHIER_PARTIE_FICHE_ECART + "12.pdf", inside PREFIX_NOM_REPERTOIRE_FE + "12"
            // under NOM_REPERTOIRE_FE. trim() removes stray spaces from the number.
            if (!isActif()) {
                // ligne inactive : on affiche le pdf de la fiche d'ecart
                File lPdfFile = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/"
                                                 + Constantes.NOM_REPERTOIRE_FE + "/" + Constantes.PREFIX_NOM_REPERTOIRE_FE + btn_ecart.getText().toString().trim()
                                                 + "/" + FacVue.getmNomDossier()
                                                 + Constantes.NOM_FICHIER_PARTIE_FICHE_ECART
                                                 + btn_ecart.getText().toString().trim() + ".pdf");
                if (!lPdfFile.exists()) {
                    lPdfFile =
                    new File(Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + FacVue.getmNomDossier() + "/"
                                     + Constantes.NOM_REPERTOIRE_FE + "/" + Constantes.PREFIX_NOM_REPERTOIRE_FE + btn_ecart
                            .getText().toString().trim()
                                     + "/" + FacVue.getmNomDossier()
                                     + Constantes.NOM_FICHIER_PARTIE_FICHE_ECART
                                     + btn_ecart.getText().toString().trim() + ".pdf");
                }
                // A missing viewer is caught here as ActivityNotFoundException, whereas
                // afficheDocAvecGestionPdf checks resolveActivity before starting.
                if (lPdfFile.exists()) {
                    Uri path = Uri.fromFile(lPdfFile);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(path, "application/pdf");
                    try {
                        mFacVue.startActivity(pdfIntent);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(mActivity, "Aucune application disponible pour voir le " +
                                               "PDF",
                                       Toast.LENGTH_LONG)
                                .show();
                    }
                }
                else {
                    Toast.makeText(mActivity, "Le fichier PDF correspondant n'existe pas.",
                                   Toast.LENGTH_LONG).show();
                }
            }
            else {
                // For an active row the existing deviation form is reopened with request code 4,
                // carrying the row's current texts and the subcontractor e-mail.
                Intent intent_fiche_ecart = new Intent(getContext(), FicheEcartActivity.class);
                intent_fiche_ecart.putExtra("date", tv_date.getText().toString());
                intent_fiche_ecart.putExtra("famille", tv_travaux.getText().toString());
                intent_fiche_ecart.putExtra("pc", tv_pc.getText().toString());
                intent_fiche_ecart.putExtra("code_pc", mCodePC);
                intent_fiche_ecart.putExtra("num_ecart",
                                            btn_ecart.getText().toString());
                intent_fiche_ecart.putExtra("etat_ecart", tv_etat_ecart.getText().toString());
                intent_fiche_ecart.putExtra("nom_client", FacVue.getmNomDossier());
                intent_fiche_ecart.putExtra("sous_traitant",
                                            mBoutonSousTraitant.getText().toString());
                intent_fiche_ecart.putExtra("st_email", mSousTraitantEmail);
                //permet de retrouver la ligne au retour de la fiche d'ecart
                Constantes.NUM_ECART = mIdentifiantLigne;
                mFacVue.startActivityForResult(intent_fiche_ecart, 4);
            }
        }
    }

    /**
     * Delegates to FacVue, which decides by row id whether earlier control points are already
     * filled; a refusal shows a toast and returns false.
     */
    private boolean testAnachronismeOK() {
        boolean lRetour = true;
        if (!mFacVue.testAnachronismeOK(getmIdentifiantLigne()))
        {
            Toast.makeText(mActivity, "Vous devez d'abord renseigner les points de contrôle précédents",
                           Toast.LENGTH_LONG).show();
            lRetour = false;
        }
        return lRetour;
    }

    /**
     * Sans objet clears the three other boxes, re-enables them and hides the deviation number and
     * state, without asking for a subcontractor. Unlike unticking non conforme, it deletes no
     * temporary deviation folder. It also does not change its own ticked state.
     */
    private void checkBoxClicked(CheckBox cb_clicked) {
        if (cb_clicked == cb_sans_objet)
        {
            cb_non_conforme.setEnabled(true);
            cb_conforme.setEnabled(true);
            cb_non_vu.setEnabled(true);
            cb_conforme.setChecked(false);
            cb_non_conforme.setChecked(false);
            cb_non_vu.setChecked(false);
            if (btn_ecart.getVisibility() == View.VISIBLE) {
                btn_ecart.setVisibility(View.INVISIBLE);
                btn_ecart.setText("");
                tv_etat_ecart.setText("");
            }
            ligneFacModifiee();
        }
        else {
            // Both checks can fail; the second message then replaces the first, because the later
            // assignment wins.
            boolean lASoustraitantDefini = true;
            String lMessageDeDemandeSoustraitant = null;// quel message donner a l'utilisateur
            if (mBoutonSousTraitant.getText().equals("Sous-traitant"))
            {
                lASoustraitantDefini = false;
                lMessageDeDemandeSoustraitant = "Le sous-traitant n'est pas selectionné ! " +
                        "Voulez-vous en selectionner un ?";
            }
            // With the delay-management flag on, a subcontractor label starting with '?' counts as
            // a company without a chosen contact.
            if (Constantes.CLAUDE_RIZZON_GESTION_DELAI_BOOL && mBoutonSousTraitant.getText()
                    .charAt(0) == '?')
            {
                lASoustraitantDefini = false;
                lMessageDeDemandeSoustraitant = "\t\t\t\tContact de l\u0092entreprise absent.\n" +
                        "Veuillez sélectionner un Contact au sein de l\u0092entreprise indiquée";
            }
            if (lASoustraitantDefini)
            {
                // Date, time and GPS are stamped for every click on these three boxes, whether the
                // box was ticked or unticked.
                ligneFacModifiee();

                if (cb_clicked == cb_non_conforme) {
                    // Ticking non conforme only opens the deviation form with request code 3; the
                    // row is locked later by majApresMajFicheEcart when the form comes back.
                    if (cb_non_conforme.isChecked()) {//cb_non_conforme vient d'etre coche
                        Intent lIntentFicheEcart = new Intent(mActivity, FicheEcartActivity.class);
                        lIntentFicheEcart.putExtra("date", tv_date.getText().toString());
                        lIntentFicheEcart.putExtra("famille", tv_travaux.getText().toString());
                        lIntentFicheEcart.putExtra("pc", tv_pc.getText().toString());
                        lIntentFicheEcart.putExtra("code_pc", mCodePC);
                        lIntentFicheEcart.putExtra("sous_traitant",
                                                   mBoutonSousTraitant.getText().toString());
                        lIntentFicheEcart.putExtra("st_email", mSousTraitantEmail);
                        // With an empty number, FacVue's current counter becomes the deviation
                        // number; for example, a counter of 7 is sent as "7". Otherwise the
                        // existing number is reused.
                        if (btn_ecart.getText().toString().equals(""))
                        {
                            // nouvelle fiche d'ecart : on prend le numero courant
                            lIntentFicheEcart.putExtra("num_ecart",
                                                       Integer.valueOf(FacVue
                                                                               .getmNumeroCourantFicheEcart())
                                                               .toString());
                        }
                        else
                            lIntentFicheEcart.putExtra("num_ecart",
                                                       btn_ecart.getText().toString());
                        lIntentFicheEcart.putExtra("etat_ecart",
                                                   tv_etat_ecart.getText().toString());
                        lIntentFicheEcart.putExtra("nom_client", FacVue.getmNomDossier());
                        //permet de retrouver la ligne au retour de la fiche d'ecart
                        Constantes.NUM_ECART = mIdentifiantLigne;
                        mFacVue.startActivityForResult(lIntentFicheEcart, 3);
                    }
                    else {
                        // la case vient d'etre decochee : on supprime la fiche d'ecart temporaire
                        FacVue.deleteRecursive(new File(Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + FacVue.getmNomDossier() +
                                                                "/" + Constantes.NOM_REPERTOIRE_FE + "/" + Constantes.PREFIX_NOM_REPERTOIRE_FE + btn_ecart.getText().toString().trim()));
                        // After the temporary deviation folder for that number is deleted, the
                        // number and state are cleared and all four boxes become usable again.
                        getBtn_ecart().setText("");
                        getBtn_ecart().setVisibility(View.INVISIBLE);
                        getTv_etat_ecart().setText("");
                        cb_non_conforme.setEnabled(true);
                        cb_conforme.setEnabled(true);
                        cb_non_vu.setEnabled(true);
                        cb_sans_objet.setEnabled(true);
                    }
                }
                else {
                    // Makes the boxes behave like radio buttons without forcing a choice: the
                    // other three are unticked and the clicked one keeps its new state, so
                    // unticking leaves none ticked.
                    if (cb_conforme != cb_clicked)
                    {
                        cb_conforme.setChecked(false);
                    }
                    if (cb_non_vu != cb_clicked)
                    {
                        cb_non_vu.setChecked(false);
                    }
                    if (cb_non_conforme != cb_clicked)
                    {
                        cb_non_conforme.setChecked(false);
                    }
                    if (cb_sans_objet != cb_clicked)
                    {
                        cb_sans_objet.setChecked(false);
                    }
                    if (cb_clicked == cb_conforme) {
                        cb_non_conforme.setEnabled(true);
                        cb_non_vu.setEnabled(true);
                        cb_sans_objet.setEnabled(true);
                        // The signature flow runs only when conforme is being ticked and the point
                        // requires a signature; unticking skips it.
                        if (mNecessiteSignature && cb_clicked.isChecked()) {
                            File lDocRef = new File(mDocumentSignature);
                            // The document to sign is named after the work and the point. For work
                            // "Mur", point "Dalle" and reference ".../modele.pdf", it is the
                            // normalised "Mur_Dalle_" followed by "modele.pdf" in the client's
                            // document-to-complete folder.
                            String lCheminDocASigner =
                            Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/" + Constantes.NOM_REPERTOIRE_DOCUMENT_A_COMPLETER + "/" +
                                    Constantes.normalisePourNomDeFichierOuRepertoire(tv_travaux.getText().toString() + "_" +
                                                           tv_pc.getText().toString() + "_") +
                                    lDocRef.getName();
                            File lDocASigner = new File(lCheminDocASigner);
                            // An existing document is reused as is, so a later tick does not
                            // overwrite an earlier filled copy.
                            if (!lDocASigner.exists()) {
                                try {
                                    // creation du document a signer a partir du document de reference
                                    PdfFormFiller lPdfFormFiller =
                                            new PdfFormFiller(mActivity, mDocumentSignature, lCheminDocASigner);
                                    try {
                                        // A failure to read the dossier is only printed; filling
                                        // continues without dossier data.
                                        DossierBO lDossier = FacVue.mFAC.getmDossier(FacVue.getmNomDossier());
                                        lPdfFormFiller.setDossier(lDossier);
                                    }
                                    catch (ParserConfigurationException pE) {
                                        pE.printStackTrace();
                                    }
                                    catch (SAXException pE) {
                                        pE.printStackTrace();
                                    }
                                    // The file is checked again after filling, because creation
                                    // does not guarantee the output exists.
                                    lPdfFormFiller.createAndfill();
                                    if (!lDocASigner.exists()) {
                                        ((ActiviteAvecSauvegardeEtConfirmation)mActivity).toast("Le fichier " + lDocASigner.getAbsolutePath() + " est introuvable !", Toast.LENGTH_LONG);
                                    }
                                    else {
                                        afficheDocAvecGestionPdf(lDocASigner, mActivity);
                                    }
                                }
                                catch (IOException e) {
                                    ((ActiviteAvecSauvegardeEtConfirmation)mActivity).toast("Le fichier " + lDocRef.getAbsolutePath() + " est introuvable !", Toast.LENGTH_LONG);
                                }
                            }
                            else {
                                // This branch is only reached when the file already existed, so it
                                // always opens the document.
                                if (!lDocASigner.exists()) {
                                    ((ActiviteAvecSauvegardeEtConfirmation)mActivity).toast("Le fichier " + lDocASigner.getAbsolutePath() + " est introuvable !", Toast.LENGTH_LONG);
                                }
                                else {
                                    afficheDocAvecGestionPdf(lDocASigner, mActivity);
                                }
                            }
                        }
                    }
                    if (cb_clicked == cb_non_vu)
                    {
                        cb_non_conforme.setEnabled(true);
                        cb_conforme.setEnabled(true);
                        cb_sans_objet.setEnabled(true);
                    }
                    // Leaving the non conforme state hides the deviation number and state; the
                    // temporary deviation folder is left on disk here.
                    if (btn_ecart.getVisibility() == View.VISIBLE) {
                        btn_ecart.setVisibility(View.INVISIBLE);
                        btn_ecart.setText("");
                        tv_etat_ecart.setText("");
                    }
                    // The photo prompt appears after any conforme or non vu click on a point
                    // needing photos, including an untick.
                    if (mNecessitePhoto) {
                        setAlertDialogPhoto(this).show();
                    }
                }
            }
            else {
                // The click is reverted and the row remembered, so the contact chosen in the
                // dialog's picker (code 2) can be assigned to this row.
                mLigneCliquee = getmIdentifiantLigne();
                cb_clicked.setChecked(false);
                setAlertDialogSousTraitant(lMessageDeDemandeSoustraitant).show();
            }
        }
    }

    public static void afficheDocAvecGestionPdf(final File pDoc,
                                                final Activity pActivity) {
        Uri lPath = Uri.fromFile(pDoc);
        String lCheminFichier = pDoc.getAbsolutePath();
        String lExtension =
                lCheminFichier.substring(lCheminFichier.lastIndexOf(".") + 1);
        Log.v("LigneFac::afficheDoc...",
              "extension du fichier : " + lExtension + "\n");
        if (lExtension.contentEquals("pdf")) {
            Log.v("LigneFac::afficheDoc...",
                  "gestion de l'ouverture d'un pdf\n");
            Intent lIntent = new Intent(Intent.ACTION_VIEW, lPath);
            lIntent.setDataAndType(lPath, "application/pdf");
            // resolveActivity checks for a viewer before starting, so no ActivityNotFoundException
            // is expected here.
            if (lIntent.resolveActivity(pActivity.getPackageManager()) != null) {
                pActivity.startActivity(lIntent);
            }
            else {
                pActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(pActivity, "Merci d'installer une application pouvant visualiser des pdf telle Adobe Acrobat " +
                                                               "Reader pour pouvoir visualiser le fichier." +
                                                  pDoc.getAbsolutePath(),
                                       Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        else {
            Log.v("LigneFac::afficheDoc...",
                  "gestion de l'ouverture d'un NON pdf\n");
            Intent lIntent = new Intent(Intent.ACTION_VIEW, lPath);
            lIntent.setDataAndType(lPath, "application/*");
            if (lIntent.resolveActivity(pActivity.getPackageManager()) != null) {
                pActivity.startActivity(lIntent);
            }
            else {
                pActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(pActivity, "Merci d'installer une application susceptible de pouvoir visualiser le fichier." +
                                                  pDoc.getAbsolutePath(),
                                       Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Common stamp for any verdict change: current date, current time and GPS status, then focus
     * on the comment field.
     */
    void ligneFacModifiee() {
        setDateEtHeureFac();
        setGPSFac();
        ed_commentaire.requestFocus();
    }

    /**
     * Applied when the deviation form returns. It forces the non conforme state and disables the
     * three other boxes. Non conforme stays enabled, so unticking it can still discard the
     * deviation. The "En cours" text is replaced at once by Constantes.ETAT_ECART. When that state
     * is "Traité", conforme is ticked as well, leaving two boxes ticked. Passing true takes the
     * number from FacVue's current counter, as for a new deviation.
     */
    void majApresMajFicheEcart(final boolean pModifierLeNumeroDeFiche) {
        cb_conforme.setChecked(false);
        cb_non_conforme.setChecked(true);
        cb_non_vu.setChecked(false);
        cb_sans_objet.setChecked(false);
        cb_conforme.setEnabled(false);
        cb_non_vu.setEnabled(false);
        cb_sans_objet.setEnabled(false);
        tv_etat_ecart.setText("En cours");
        getTv_etat_ecart().setText(Constantes.ETAT_ECART);
        getBtn_ecart().setVisibility(View.VISIBLE);
        if (Constantes.ETAT_ECART.equals("Traité")) {
            getCb_conforme().setChecked(true);
            getBtn_ecart().setEnabled(true);
        }
        if (pModifierLeNumeroDeFiche)
            btn_ecart.setText(String.valueOf(FacVue.getmNumeroCourantFicheEcart()));
    }

    /**
     * The lF argument is the row itself; answering "Oui" starts the capture for that row.
     */
    private AlertDialog setAlertDialogPhoto(final LigneFAC lF) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Photo");
        builder.setIcon(R.drawable.photo);
        builder.setMessage("Voulez-vous justifier avec des photos ?");
        builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prendPhoto(lF);
            }
        });
        builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Photos go to the temporary folder of the dossier, under the FAC folder, in "Photos/", which
     * is created if missing. With the date flag on, the name starts with the date and time so
     * files sort chronologically; otherwise it starts with the normalised work name.
     */
    public void prendPhoto(final LigneFAC lF) {
        String path_photo = Constantes.REPERTOIRE_TEMPORAIRE_APPLICATION + FacVue.getmNomDossier() + "/" + Constantes.NOM_REPERTOIRE_FAC +
                "/Photos/";
        if (!new File(path_photo).exists())
            new File(path_photo).mkdirs();
        String lNomPhoto;
        if (Constantes.UTILISER_FONCTION_PHOTO_PAR_DATE_BOOL)
            lNomPhoto = Fonctions.getDateCompleteVidePourTri() + "_" +Fonctions.getHeureCompleteVide() + "_" + Constantes.normalisePourNomDeFichierOuRepertoire(tv_travaux.getText().toString().trim()) + ".jpg";
        else
            lNomPhoto = Constantes.normalisePourNomDeFichierOuRepertoire(tv_travaux.getText().toString().trim()) + "_" + Fonctions.getDateCompleteVide() + "_" + Fonctions.getHeureCompleteVide() + ".jpg";

        final String destinationImagePath = path_photo + lNomPhoto;
        // The target file is kept statically in FacVue, and the camera writes into it through
        // EXTRA_OUTPUT, so the result handler for request code 0 can find it.
        FacVue.setmFichierXmlPhoto(new FichierXml(destinationImagePath, mActivity));
        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FacVue.getmFichierXmlPhoto()));
        mLigneCliquee = lF.getmIdentifiantLigne();//pour la ligne ou il y a eu la capture photo !
        mFacVue.startActivityForResult(intent_photo, 0);
    }

    /**
     * Confirming opens the contact picker with request code 2; cancelling leaves the box unticked.
     */
    private AlertDialog setAlertDialogSousTraitant(final String pMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Sous-traitant");
        builder.setMessage(pMessage);
        builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ed_commentaire.requestFocus();
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                                                        ContactsContract.Contacts.CONTENT_URI);
                mFacVue.startActivityForResult(contactPickerIntent, 2);
            }
        });
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        return alert;
    }

    void setDateEtHeureFac() {
        tv_date.setText(Fonctions.getDateComplete());
        tv_heure.setText(Fonctions.getHeureComplete());
    }

    /**
     * "No signal" appears only when both coordinates are null; if only one is null, the status
     * still reads "OK".
     */
    void setGPSFac() {
        mLatitude = GPSManager.getmLatitude();
        mLongitude = GPSManager.getmLongitude();
        if (mLatitude == null && mLongitude == null)
            getTv_gps().setText("No signal");
        else
            getTv_gps().setText("OK");
    }


    /**
     * Colour 0 is fully transparent, which undoes the gray set by testNonConforme.
     */
    void removeBackground() {
        this.setBackgroundColor(0);
    }

    /**
     * Returns the subcontractor button under its contact-oriented name.
     */
    public Button getBtn_contact() {
        return mBoutonSousTraitant;
    }

    public TextView getTv_travaux() {
        return tv_travaux;
    }

    public int getmIdentifiantLigne() {
        return mIdentifiantLigne;
    }

    public TextView getTv_etat_ecart() {
        return tv_etat_ecart;
    }

    public TextView getTv_date() {
        return tv_date;
    }

    public TextView getTv_heure() {
        return tv_heure;
    }

    public CheckBox getCb_conforme() {
        return cb_conforme;
    }

    public CheckBox getCb_non_conforme() {
        return cb_non_conforme;
    }

    public CheckBox getCb_non_vu() {
        return cb_non_vu;
    }

    public CheckBox getCb_sans_objet() {
        return cb_sans_objet;
    }

    public Button getBtn_ecart() {
        return btn_ecart;
    }

    public EditText getEd_commentaire() {
        return ed_commentaire;
    }

    public Button getBtn_fiche() {
        return btn_fiche;
    }

    /**
     * Disables every input except btn_ecart, so a deviation can still be viewed. mActif is
     * unchanged, and setActif decides whether that button shows the PDF or the form.
     */
    public void setInactive() {
        cb_conforme.setEnabled(false);
        cb_non_conforme.setEnabled(false);
        cb_non_vu.setEnabled(false);
        cb_sans_objet.setEnabled(false);
        mBoutonSousTraitant.setEnabled(false);
        btn_fiche.setEnabled(false);
        ed_commentaire.setEnabled(false);
    }

    public boolean isActif() {
        return mActif;
    }

    public void setActif(boolean actif) {
        mActif = actif;
    }

    public TextView getTv_gps() {
        return tv_gps;
    }

    public void setTv_gps(TextView tv_gps) {
        this.tv_gps = tv_gps;
    }

    /**
     * Only stored and returned here; no method in this class reads it.
     */
    public boolean isA_photo() {
        return a_photo;
    }

    public void setA_photo(boolean a_photo) {
        this.a_photo = a_photo;
    }

    public TextView getTv_pc() {
        return tv_pc;
    }

    /**
     * Set once from the control point and never updated, even when the deviation number changes.
     */
    public String getNum_fiche() {
        return num_fiche;
    }

    public String getmCodePC() {
        return mCodePC;
    }

    /**
     * A new code is sent as code_pc the next time a deviation form is opened from this row.
     */
    public void setmCodePC(String mCodePC) {
        this.mCodePC = mCodePC;
    }
}
