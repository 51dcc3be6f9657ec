/*
 * Builds, entirely in code, one table row of Gantt parameters for a family: a show checkbox, a
 * spinner of linked families, a numeric percentage field, then one pair of numeric duration and
 * transition fields for each entry of the ParametresFamilleGanttBO it is given. Unticking the
 * checkbox hides the spinner, the percentage and every pair and resets every pair to "0"; ticking
 * it shows them again, still at "0". When a duration or transition field loses focus with a
 * changed value, that value is copied into the same field of every later pair. Column widths are
 * fixed fractions of FamilleGanttActivity.LARGEUR_ECRAN, and some layout parameter objects are
 * static and shared by all rows.
 */
package com.zenvarix.sevenperso.parametre.gantt;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvarix.sevenperso.objet_metier.DureeTransition;
import com.zenvarix.sevenperso.objet_metier.ParametresFamilleGanttBO;

import java.util.ArrayList;

public class LigneFamilleGantt extends TableRow implements OnClickListener,OnFocusChangeListener {

    public static LigneFamilleGantt mLigneCliquee;


    private Context mContext;

    public static final int TEXT_SIZE = 17;
    public static final int TEXT_COLOR = Color.BLACK;
    /**
     * Computed once when this class is initialised, from the value LARGEUR_ECRAN holds at that
     * moment: with a 1000 px screen each duration or transition field is 40 px wide.
     */
    public static final int LARGEUR_TEXT_DUREE_OU_TRANSITION = FamilleGanttActivity.LARGEUR_ECRAN * 4 / 100;

    /**
     * MATCH and WRAP are single static instances handed to views of every row, so changing one of
     * them changes the layout of all rows at once.
     */
    public static final LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

    public static final LinearLayout.LayoutParams WRAP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);


    /**
     * Shared by every pair container of every row: 10% of the screen width, for example 100 px on
     * a 1000 px screen, holding two 40 px fields plus the slash.
     */
    static TableRow.LayoutParams mDureeTransitionLayoutParams = new TableRow.LayoutParams(FamilleGanttActivity.LARGEUR_ECRAN * 10 / 100,
            TableRow.LayoutParams.WRAP_CONTENT);


    //Layout famille
    TextView mTextViewFamille;
    //Layout cocher si afficher
    private LinearLayout mLayoutCocherSiAfficher;
    public CheckBox mCheckBoxCocherSiAfficher;
    //Layout Durée et Transition
    public ArrayList<DureeEtTransition> mTableauDesViewsDesDureeEtTransition = new ArrayList<>();
    //Layout famille liée
    private LinearLayout mLayoutFamilleLiee;
    public Spinner mSpinnerFamilleLiee;
    //Layout % d'appel de fond
    private LinearLayout mLayoutPourcentageAppelDeFond;
    public EditText mEditTextPourcentageAppelDeFond;
    //Utilisé pour la répercution sur les durées/transitions
    private String mDerniereValeurAvantChangementEventuel;

    /**
     * pPFG.mFamilleLiee must be non-null, since both the log line and the spinner selection read
     * its mFamille. Children are added in a fixed order (checkbox, spinner, percentage, then the
     * pairs), so the first pair is child index 3.
     */
    public LigneFamilleGantt(Context pContext, ParametresFamilleGanttBO pPFG, ArrayList<String> pListeFamillesPossiblesSpinner) {
        super(pContext);
        mContext = pContext;

        //ligne de synthese principale
        this.setGravity(Gravity.BOTTOM);
        this.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));


        //Ligne famille
        TableRow.LayoutParams lFamilleLayoutParams = new TableRow.LayoutParams(
                FamilleGanttActivity.LARGEUR_ECRAN * 27 / 100,
                TableRow.LayoutParams.MATCH_PARENT);
        lFamilleLayoutParams.setMargins(5,5,5,5);

        //Ligne case à cocher pour cocher si affichée
        TableRow.LayoutParams lCocherSiAfficherLayoutParams = new TableRow.LayoutParams(
                FamilleGanttActivity.LARGEUR_ECRAN * 8 / 100,
                TableRow.LayoutParams.WRAP_CONTENT);
        lCocherSiAfficherLayoutParams.setMargins(5,5,5,5);
        mLayoutCocherSiAfficher = new LinearLayout(getContext());

        mCheckBoxCocherSiAfficher = new CheckBox(getContext());
        // The row itself is the listener, so onClick sees the checkbox and toggles the other
        // columns.
        mCheckBoxCocherSiAfficher.setOnClickListener(this);
        mCheckBoxCocherSiAfficher.setChecked(pPFG.mCocherSiAfficher);
        mCheckBoxCocherSiAfficher.setLayoutParams(WRAP);

        mLayoutCocherSiAfficher.setGravity(Gravity.CENTER);
        mLayoutCocherSiAfficher.addView(mCheckBoxCocherSiAfficher);
        mLayoutCocherSiAfficher.setLayoutParams(lCocherSiAfficherLayoutParams);

        //Spinner famille Liee
        TableRow.LayoutParams lFamilleLieeLayoutParams = new TableRow.LayoutParams(
                FamilleGanttActivity.LARGEUR_ECRAN * 27 / 100,
                TableRow.LayoutParams.WRAP_CONTENT);
        lFamilleLieeLayoutParams.setMargins(5,5,5,5);
        mLayoutFamilleLiee = new LinearLayout(getContext());

        mSpinnerFamilleLiee = new Spinner(getContext());

        // Creating adapter for spinner
        ArrayAdapter<String> lDataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, pListeFamillesPossiblesSpinner);
        // Drop down layout style
        lDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        mSpinnerFamilleLiee.setAdapter(lDataAdapter);
        Log.d("LigneFamilleGantt", "::LigneFamilleGanttLecture" + pPFG.mFamille + "<- " + pPFG.mFamilleLiee.mFamille);
        // ArrayAdapter.getPosition returns the index of the linked family's name in the spinner
        // list, or -1 when that name is absent.
        int lSpinnerPosition = lDataAdapter.getPosition(pPFG.mFamilleLiee.mFamille);

        //set the default according to value
        mSpinnerFamilleLiee.setSelection(lSpinnerPosition);

        mSpinnerFamilleLiee.setLayoutParams(MATCH);
        mLayoutFamilleLiee.addView(mSpinnerFamilleLiee);
        mLayoutFamilleLiee.setLayoutParams(lFamilleLieeLayoutParams);

        //Layout % d'appel de fond

        TableRow.LayoutParams lPourecentageAppelDeFondLayoutParams = new TableRow.LayoutParams(
                FamilleGanttActivity.LARGEUR_ECRAN * 6 / 100,
                TableRow.LayoutParams.WRAP_CONTENT);
        lPourecentageAppelDeFondLayoutParams.setMargins(5,5,5,5);

        mLayoutPourcentageAppelDeFond = new LinearLayout(getContext());
        mEditTextPourcentageAppelDeFond = new EditText(getContext());
        mEditTextPourcentageAppelDeFond.setTextColor(TEXT_COLOR);
        mEditTextPourcentageAppelDeFond.setTextSize(TEXT_SIZE);
        mEditTextPourcentageAppelDeFond.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditTextPourcentageAppelDeFond.setText(String.valueOf(pPFG.mPourcentageAppelDeFond));
        mEditTextPourcentageAppelDeFond.setLayoutParams(MATCH);
        mEditTextPourcentageAppelDeFond.setGravity(Gravity.CENTER);
        mLayoutPourcentageAppelDeFond.addView(mEditTextPourcentageAppelDeFond);
        mLayoutPourcentageAppelDeFond.setLayoutParams(lPourecentageAppelDeFondLayoutParams);



        this.addView(mLayoutCocherSiAfficher);
        this.addView(mLayoutFamilleLiee);
        this.addView(mLayoutPourcentageAppelDeFond);
        // Margins are set on the shared static params before any pair container uses them; every
        // row repeats this with the same values.
        mDureeTransitionLayoutParams.setMargins(5,5,5,5);
        for(int i = 0;i<pPFG.mTableauDureeTransition.size();i++){
            // Position 0 takes the append branch of creeEditTextDureeTransition, so the pairs
            // follow the order of valueAt indices.
            creeEditTextDureeTransition(pPFG.mTableauDureeTransition.valueAt(i),0,0);
        }
        // An unticked family starts with its spinner, percentage and pairs hidden and every pair
        // at "0", whatever durations and transitions pPFG held.
        if(!pPFG.mCocherSiAfficher){
            setVisibilityDesAutresElementsEtDureeEtTransitionAZero(View.INVISIBLE);
        }
    }

    /**
     * Creates one pair container (duration field, slash, transition field) and registers both
     * fields for focus events. pPosition 0 means append, both to the row and to
     * mTableauDesViewsDesDureeEtTransition. Any other value is a child index in the row, and
     * pIndiceTableau is the matching list index, which the caller must keep aligned: list index 1
     * sits at child index 4 when three columns precede the pairs.
     */
    public void creeEditTextDureeTransition(DureeTransition pDureeTransition, int pPosition, int pIndiceTableau){
        LinearLayout lLayoutDureeTransition = new LinearLayout(getContext());

        EditText lEditTextDuree = new EditText(getContext());
        lEditTextDuree.setTextColor(TEXT_COLOR);
        lEditTextDuree.setTextSize(TEXT_SIZE);
        lEditTextDuree.setInputType(InputType.TYPE_CLASS_NUMBER);
        lEditTextDuree.setText(String.valueOf(pDureeTransition.mDuree));
        lEditTextDuree.setOnFocusChangeListener(this);
        lEditTextDuree.setLayoutParams(new LinearLayout.LayoutParams(
                LARGEUR_TEXT_DUREE_OU_TRANSITION,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        lEditTextDuree.setGravity(Gravity.CENTER);
        lLayoutDureeTransition.addView(lEditTextDuree);

        TextView lSlash = new TextView(getContext());
        lSlash.setTextColor(TEXT_COLOR);
        lSlash.setTextSize(TEXT_SIZE);
        lSlash.setText("/");
        lLayoutDureeTransition.addView(lSlash);

        EditText lEditTextTransition = new EditText(getContext());
        lEditTextTransition.setTextColor(TEXT_COLOR);
        lEditTextTransition.setTextSize(TEXT_SIZE);
        lEditTextTransition.setInputType(InputType.TYPE_CLASS_NUMBER);
        lEditTextTransition.setText(String.valueOf(pDureeTransition.mTransition));
        lEditTextTransition.setGravity(Gravity.CENTER);
        lEditTextTransition.setOnFocusChangeListener(this);
        lEditTextTransition.setLayoutParams(new LinearLayout.LayoutParams(
                LARGEUR_TEXT_DUREE_OU_TRANSITION,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        lLayoutDureeTransition.addView(lEditTextTransition);

        lLayoutDureeTransition.setGravity(Gravity.CENTER);
        lLayoutDureeTransition.setLayoutParams(mDureeTransitionLayoutParams);

        if(pPosition == 0){
            this.addView(lLayoutDureeTransition);
            mTableauDesViewsDesDureeEtTransition.add(new DureeEtTransition(lEditTextDuree, lEditTextTransition));
        }else{
            this.addView(lLayoutDureeTransition, pPosition);
            mTableauDesViewsDesDureeEtTransition.add(pIndiceTableau, new DureeEtTransition(lEditTextDuree, lEditTextTransition));
        }

        // Reads the row's current checkbox, so a pair added to an unticked row is hidden too; this
        // also resets every existing pair to "0".
        if(!mCheckBoxCocherSiAfficher.isChecked()){
            setVisibilityDesAutresElementsEtDureeEtTransitionAZero(View.INVISIBLE);
        }


    }

    @Override
    public String toString() {
        // Joins the family text, checkbox text and percentage text with ">!<"; a missing family
        // view gives an empty first part, so empty family and checkbox texts with percentage "12"
        // give ">!<>!<12".
        return (mTextViewFamille == null ? "" : mTextViewFamille.getText().toString()) + ">!<" +
                mCheckBoxCocherSiAfficher.getText().toString() + ">!<" +
                mEditTextPourcentageAppelDeFond.getText().toString();
    }

    @Override
    public void onClick(View pView) {
        // Both branches go through the same helper, so the pairs are reset to "0" whether the box
        // is ticked or unticked; only visibility differs.
        if (pView == mCheckBoxCocherSiAfficher) {
            if (mCheckBoxCocherSiAfficher.isChecked()) {
                setVisibilityDesAutresElementsEtDureeEtTransitionAZero(View.VISIBLE);
            } else {
                setVisibilityDesAutresElementsEtDureeEtTransitionAZero(View.INVISIBLE);
            }
        }

    }

    /**
     * INVISIBLE rather than GONE keeps each hidden view's space, so the row's columns stay in
     * place under the table headers. The spinner and the percentage keep their values; only the
     * pairs are reset.
     */
    private void setVisibilityDesAutresElementsEtDureeEtTransitionAZero(int pVisible) {
        mSpinnerFamilleLiee.setVisibility(pVisible);
        mEditTextPourcentageAppelDeFond.setVisibility(pVisible);
        for(DureeEtTransition lDureeEtTransition : mTableauDesViewsDesDureeEtTransition){
            lDureeEtTransition.setValeurAZero();
            lDureeEtTransition.setVisibility(pVisible);
        }
    }

    @Override
    public void onFocusChange(View pView, boolean pHasFocus) {
        // On focus loss, the pair holding pView is found by identity, and its index i starts the
        // copy at pair i+1. With durations 5, 5, 5, changing the first to 8 gives 8, 8, 8, and
        // then changing the second to 3 gives 8, 3, 3. An unchanged value copies nothing. A focus
        // gain must have stored mDerniereValeurAvantChangementEventuel before any focus loss is
        // handled.
        if(!pHasFocus){
            for(int i = 0;i<mTableauDesViewsDesDureeEtTransition.size();i++){
               if(pView == mTableauDesViewsDesDureeEtTransition.get(i).mDuree){
                        EditText lEditTextACopier = (EditText)pView;
                        if(lEditTextACopier.getText().toString().contentEquals(mDerniereValeurAvantChangementEventuel)){
                            break;
                        }else {
                            repertuteModifDuree(lEditTextACopier.getText(),i+1);
                            break;
                        }
                    }else if(pView == mTableauDesViewsDesDureeEtTransition.get(i).mTransition){
                        EditText lEditTextACopier = (EditText)pView;

                        if(lEditTextACopier.getText().toString().contentEquals(mDerniereValeurAvantChangementEventuel)){
                            break;
                        }else {
                            repertuteModifTransition(lEditTextACopier.getText(),i+1);
                            break;
                        }
                    }
            }
        }else{
            // The view is cast to EditText, so this listener must only be registered on EditText
            // views.
            mDerniereValeurAvantChangementEventuel = ((EditText)pView).getText().toString();
        }
    }

    /**
     * Writes the text into the duration field of each pair from pDebut to the end; setText does
     * not move focus, so these writes raise no onFocusChange and the copy does not cascade.
     */
    private void repertuteModifDuree(Editable pTextACopier, int pDebut) {
        for(int i = pDebut;i<mTableauDesViewsDesDureeEtTransition.size();i++){
            mTableauDesViewsDesDureeEtTransition.get(i).mDuree.setText(pTextACopier);
        }
    }

    /**
     * Same as repertuteModifDuree for the transition fields; a pDebut equal to the list size
     * copies nothing, which is the case when the last pair is edited.
     */
    private void repertuteModifTransition(Editable pTextACopier, int pDebut) {
        for(int i = pDebut;i<mTableauDesViewsDesDureeEtTransition.size();i++){
            mTableauDesViewsDesDureeEtTransition.get(i).mTransition.setText(pTextACopier);
        }
    }


    /**
     * Holds the two fields of one duration and transition slot so they are hidden, shown and reset
     * together; onFocusChange compares views against mDuree and mTransition by identity.
     */
    public class DureeEtTransition{
        EditText mDuree;
        EditText mTransition;

        public DureeEtTransition(EditText pEditTextDuree, EditText pEditTextTransition) {
            mDuree = pEditTextDuree;
            mTransition = pEditTextTransition;
        }

        public void setVisibility(int pVisibly){
            mDuree.setVisibility(pVisibly);
            mTransition.setVisibility(pVisibly);
        }

        public void setValeurAZero(){
            mDuree.setText("0");
            mTransition.setText("0");
        }


    }
}
