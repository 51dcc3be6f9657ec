/*
 * Adds family rows to a table and, when a LigneFamille row is added through either overload here,
 * hides that row's family area if the row just above it shows the same family text. A run of
 * same-family rows then shows the name only once. Both overloads share one full-width, wrap-height
 * params object.
 */
package com.zenvarix.sevenperso.fac.gantt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class TableLayoutDesLignesFamille extends TableLayout {
    private static LayoutParams PARAM = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    public TableLayoutDesLignesFamille(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableLayoutDesLignesFamille(Context context) {
        super(context);
    }

    public void addView(LigneFamille child, int index) {
        addView(child, index, PARAM);
        rendFamilleInvisible(child);
    }

    public void addView(LigneFamille child) {
        addView(child, PARAM);
        rendFamilleInvisible(child);
    }


    private void rendFamilleInvisible(LigneFamille child) {
        // Récupérer l'indice du point de controle ajoute
        int lIndexDuPointCree = indexOfChild(child);
        // Index 0 has no row above, and -1 (row not found) is skipped too. Example: rows A, A, B
        // give a hidden area on the second A only; INVISIBLE keeps the cell's space, so columns
        // stay aligned.
        if (lIndexDuPointCree > 0) {
            // Récupérer le point de contrôle précédent
            LigneFamille lPCAuDessus = (LigneFamille) getChildAt(lIndexDuPointCree-1);

            // Si les familles sont identiques
            if(lPCAuDessus.mTextViewFamille.getText().toString().equals(child.mTextViewFamille.getText().toString())) {
                child.mLayoutFamille.setVisibility(INVISIBLE);
            }
        }
    }
}
