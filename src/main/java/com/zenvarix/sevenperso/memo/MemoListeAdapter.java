/*
 * Binds each memo line to a row holding an editable title and a done checkbox, and writes edits
 * straight back into the LigneMemoBO objects of the list it shares with the caller. getView
 * inflates a fresh row for each position and attaches a text watcher and a click listener. It then
 * tags both widgets with the line, so those listeners find the object to update.
 * changeCouleurBackground greys checked rows and locks their title, and it runs both when a row is
 * bound and on each click.
 */
package com.zenvarix.sevenperso.memo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.objet_metier.Dossier.LigneMemoBO;

import java.util.ArrayList;

class MemoListeAdapter extends ArrayAdapter<LigneMemoBO> {
    Context mContext;
    private Activity mActivity;
    /**
     * This is the same list object given to super, so lines the activity inserts into it show up
     * here after notifyDataSetChanged.
     */
    private ArrayList<LigneMemoBO> mLigneMemoBOList;

    public MemoListeAdapter(Activity pActivity, Context pContext, int textViewResourceId, ArrayList<LigneMemoBO> pLigneMemoBOList) {
        super(pContext, textViewResourceId, pLigneMemoBOList);
        mContext = pContext;
        mActivity = pActivity;
        mLigneMemoBOList = pLigneMemoBOList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder déclaré ici car il doit être global et accessible à l'intérieur de la classe anonyme
        final ViewHolder lHolder = new ViewHolder();

        LayoutInflater mInflater = mActivity.getLayoutInflater();
        // A new row is inflated on every call, so each row gets its own holder and its own
        // listeners.
        View view = mInflater.inflate(R.layout.memo_liste_item, null);

        lHolder.mIntitule = view.findViewById(R.id.memo_intitule);
        lHolder.mCheckBox = view.findViewById(R.id.memo_check);

        view.setTag(lHolder);

        // Each edit, including the setText below, copies the whole title into the tagged line, so
        // the model always holds the visible text.
        lHolder.mIntitule.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                LigneMemoBO lLigneMemoBO = (LigneMemoBO) lHolder.mIntitule.getTag();
                lLigneMemoBO.setmIntitule(lHolder.mIntitule.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // When onClick runs, isChecked already reflects the toggle, so the toast, the stored state
        // and the colour all use the new value.
        lHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox lCB = (CheckBox) v;
                LigneMemoBO lLigneMemoBO = (LigneMemoBO) lCB.getTag();
                Toast.makeText(mContext,
                        lLigneMemoBO.getmIntitule()
                                + " : "
                                + (lCB.isChecked() ? "fait !" : "pas encore fait."),
                        Toast.LENGTH_LONG).show();
                lLigneMemoBO.setmFait(lCB.isChecked());
                changeCouleurBackground(lCB);
            }
        });

        //  Je positionne ma ligne
        LigneMemoBO LigneMemoBO1 = mLigneMemoBOList.get(position);

        // Set des tag
        lHolder.mCheckBox.setTag(LigneMemoBO1);
        // Tags are set before setText because setText fires the watcher, which reads this tag and
        // would get null if it were still unset.
        lHolder.mIntitule.setTag(LigneMemoBO1);

        lHolder.mIntitule.setText(LigneMemoBO1.getmIntitule());
        lHolder.mCheckBox.setChecked(LigneMemoBO1.ismFait());
        // Gives lines that are already done their grey, read-only look as soon as the row is
        // shown.
        changeCouleurBackground(lHolder.mCheckBox);
        return view;
    }

    // Fonction de changement de couleur de la ligne suivant que le check soit fait ou pas
    private void changeCouleurBackground(CheckBox pCb) {
        // Relies on the checkbox's direct parent being the row that also contains memo_intitule.
        View lParentView = (View) pCb.getParent();
        EditText lEditText = lParentView.findViewById(R.id.memo_intitule);
        // Done lines turn grey with a read-only title, and pending lines stay transparent and
        // editable.
        if (pCb.isChecked()) {
            lParentView.setBackgroundColor(Color.GRAY);
            lEditText.setEnabled(false);
        } else {
            lParentView.setBackgroundColor(Color.TRANSPARENT);
            lEditText.setEnabled(true);
        }

    }

    // Privé car ViewHolder est un objet conceptuel et ne fera pas usage de membres internes de la classe contenante.
    private class ViewHolder {
        EditText mIntitule;
        CheckBox mCheckBox;
    }
}
