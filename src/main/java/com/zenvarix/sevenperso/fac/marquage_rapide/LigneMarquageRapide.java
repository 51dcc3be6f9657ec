/*
 * Builds one table row per checkpoint family for quick marking: a family label, a "sans objet"
 * check box, a button that opens the contacts picker to choose a sub-contractor, and a button that
 * copies the last chosen name. Column widths come from the activity's screen width and
 * percentages. A click on the sub-contractor button stores this row's id in a static field and
 * starts the picker from the owning activity, whose result handler writes the picked name back
 * onto this row's button.
 */
package com.zenvarix.sevenperso.fac.marquage_rapide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class LigneMarquageRapide extends TableRow implements View.OnClickListener {
    private static final int TEXT_COLOR = Color.BLACK;
    private static final int TEXT_SIZE = 17;

    LinearLayout mLayoutFamille;
    TextView mTextViewFamille;

    private LinearLayout mLayoutSansObjet;
    public CheckBox mCBSansObjet;
    private LinearLayout mLayoutSousTraitant;
    public Button mBoutonSousTraitant;
    private LinearLayout mLayoutAppliquerDernierSousTraitant;
    public Button mAppliquerDernierSousTraitant;

    private Activity mMarquageRapideSansObjetSousTraitantActivity;

    /**
     * Id of the row whose sub-contractor button was clicked last, read by the activity's result
     * handler to find that row again; it is static because the picker result arrives at the
     * activity, not at the row.
     */
    public static int mLigneCliquee;

    /**
     * LARGEUR_ECRAN must already be measured, or every column width computes to 0. Widths multiply
     * before dividing to keep integer precision: on a 1080 px screen the family column is
     * 1080*55/100 = 594, sans objet 108, and each of the two button columns 162.
     */
    public LigneMarquageRapide(Activity pActivity, String pFamille) {
        super(pActivity);
        mMarquageRapideSansObjetSousTraitantActivity = pActivity;

        // These two params objects are set on more than one child below: MATCH on the label and
        // both buttons, WRAP on the check box.
        LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams WRAP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // Le contenu de la ligne est aligné en bas
        setGravity(Gravity.BOTTOM);
        TableRow.LayoutParams lTableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lTableRowParams);

        // Création colonne FAMILLE
        TableRow.LayoutParams lFamilleLayoutParams = new TableRow.LayoutParams(MarquageRapideSansObjetSousTraitantActivity.LARGEUR_ECRAN
                * MarquageRapideSansObjetSousTraitantActivity.POURCENTAGE_LARGEUR_ECRAN_COLONNE_FAMILLE / 100, TableRow.LayoutParams.MATCH_PARENT);
        // Same 10 px margins on all four cells, so each cell's width is the percentage width plus
        // 20 px.
        lFamilleLayoutParams.setMargins(10, 10, 10, 10);

        mLayoutFamille = new LinearLayout(getContext());

        mTextViewFamille = new TextView(getContext());
        mTextViewFamille.setTextColor(TEXT_COLOR);
        mTextViewFamille.setTextSize(TEXT_SIZE);
        mTextViewFamille.setText(pFamille);
        mTextViewFamille.setLayoutParams(MATCH);
        mLayoutFamille.addView(mTextViewFamille);
        mLayoutFamille.setLayoutParams(lFamilleLayoutParams);

        addView(mLayoutFamille);


        // Création colonne SANS OBJET
        TableRow.LayoutParams lSansObjetLayoutParams = new TableRow.LayoutParams(MarquageRapideSansObjetSousTraitantActivity.LARGEUR_ECRAN
                * MarquageRapideSansObjetSousTraitantActivity.POURCENTAGE_LARGEUR_ECRAN_COLONNE_SANS_OBJET / 100, TableRow.LayoutParams.WRAP_CONTENT);
        lSansObjetLayoutParams.setMargins(10, 10, 10, 10);

        mLayoutSansObjet = new LinearLayout(getContext());

        mCBSansObjet = new CheckBox(getContext());
        mCBSansObjet.setOnClickListener(this);
        // Every row starts unchecked, so enregistre only marks families whose box the user ticked
        // in this screen.
        mCBSansObjet.setChecked(false);
        mCBSansObjet.setGravity(Gravity.CENTER);
        mCBSansObjet.setLayoutParams(WRAP);
        mLayoutSansObjet.setGravity(Gravity.CENTER);
        mLayoutSansObjet.addView(mCBSansObjet);
        mLayoutSansObjet.setLayoutParams(lSansObjetLayoutParams);

        addView(mLayoutSansObjet);


        // Création colonne STU Possible
        TableRow.LayoutParams lSousTraitantLayoutParams = new TableRow.LayoutParams(MarquageRapideSansObjetSousTraitantActivity.LARGEUR_ECRAN
                * MarquageRapideSansObjetSousTraitantActivity.POURCENTAGE_LARGEUR_ECRAN_COLONNE_SOUS_TRAITANT / 100, TableRow.LayoutParams.WRAP_CONTENT);
        lSousTraitantLayoutParams.setMargins(10, 10, 10, 10);

        mLayoutSousTraitant = new LinearLayout(getContext());

        mBoutonSousTraitant = new Button(getContext());
        mBoutonSousTraitant.setOnClickListener(this);
        mBoutonSousTraitant.setTextColor(TEXT_COLOR);
        mBoutonSousTraitant.setTextSize(TEXT_SIZE);
        // This default label equals the initial value of the activity's last-sub-contractor name,
        // so an untouched row and "Appliquer Dernier" before any pick both give the same text.
        mBoutonSousTraitant.setText("Sous-traitant");
        mBoutonSousTraitant.setLayoutParams(MATCH);
        mLayoutSousTraitant.addView(mBoutonSousTraitant);
        mLayoutSousTraitant.setLayoutParams(lSousTraitantLayoutParams);

        addView(mLayoutSousTraitant);

        // Création colonne APPLIQUER DERNIER
        TableRow.LayoutParams lAppliquerDernierSousTraitantLayoutParams = new TableRow.LayoutParams(MarquageRapideSansObjetSousTraitantActivity.LARGEUR_ECRAN
                * MarquageRapideSansObjetSousTraitantActivity.POURCENTAGE_LARGEUR_ECRAN_COLONNE_SOUS_TRAITANT / 100, TableRow.LayoutParams.WRAP_CONTENT);
        lAppliquerDernierSousTraitantLayoutParams.setMargins(10, 10, 10, 10);

        mLayoutAppliquerDernierSousTraitant = new LinearLayout(getContext());

        mAppliquerDernierSousTraitant = new Button(getContext());
        mAppliquerDernierSousTraitant.setOnClickListener(this);
        mAppliquerDernierSousTraitant.setTextColor(TEXT_COLOR);
        mAppliquerDernierSousTraitant.setTextSize(TEXT_SIZE);
        mAppliquerDernierSousTraitant.setText("Appliquer Dernier");
        mAppliquerDernierSousTraitant.setLayoutParams(MATCH);
        mLayoutAppliquerDernierSousTraitant.addView(mAppliquerDernierSousTraitant);
        mLayoutAppliquerDernierSousTraitant.setLayoutParams(lAppliquerDernierSousTraitantLayoutParams);

        addView(mLayoutAppliquerDernierSousTraitant);
    }

    @Override
    public String toString() {
        // Joins family text, check state and button text with ">!<", e.g.
        // "F1>!<false>!<Sous-traitant".
        return mTextViewFamille.getText().toString() + ">!<"
                + mCBSansObjet.isChecked() + ">!<"
                + mBoutonSousTraitant.getText().toString();
    }

    @Override
    public void onClick(View pView) {

        // Cas où la checkBox "SANS OBJET" est cliquée
        if (pView == mCBSansObjet) {
        }

        // Cas où le bouton STU est cliqué
        if (pView == mBoutonSousTraitant) {
            // Récupération de l'id de la ligne cliquée
            mLigneCliquee = getId();

            // Ouverture de l'application contact
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The request code lets the activity's onActivityResult tell this picker result apart;
            // the row itself receives no callback.
            mMarquageRapideSansObjetSousTraitantActivity.startActivityForResult(contactPickerIntent, MarquageRapideSansObjetSousTraitantActivity.CONTACT_RESULT_BTN);
        }
        if (pView == mAppliquerDernierSousTraitant) {
            // Copies the static name kept by the activity, i.e. the last contact picked on any
            // row; no contact lookup happens here.
            mBoutonSousTraitant.setText(MarquageRapideSansObjetSousTraitantActivity.mDernierSousTraitant);
        }
    }
}
