package com.zenvarix.sevenperso.parametre.point_de_controle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

public class TableLayoutDesLignesPC extends TableLayout {
    /**
     * One shared parameter object gives every row added through the overloads below full width and
     * content height.
     */
    private static LayoutParams PARAM = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	public TableLayoutDesLignesPC(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TableLayoutDesLignesPC(Context context) {
		super(context);
	}

	//Complète les méthodes d'ajout de vues pour inclure la "rend-famille-invisible"
    public void addView(LignePointDeControle child, int index) {
        // The family check needs the row's final index, so it must run after insertion.
        addView(child, index, PARAM);
        rendFamilleInvisible(child);
    }

    public void addView(LignePointDeControle child) {
        // Appends at the end, so the row above is the previous last row.
        addView(child, PARAM);
        rendFamilleInvisible(child);
    }
    
    //Dès qu'on ajoute une vue, on rend son champ "famille" invisible
    //s'il est identique à celui de la vue qui la précède
    private void rendFamilleInvisible(LignePointDeControle child){
    	// Only the newly added row can change visibility here. The row at index 0 always keeps its
    	// family shown.
    	int lIndexDuPointCree = indexOfChild(child);
    	if (lIndexDuPointCree > 0){
    		LignePointDeControle lPCAuDessus = (LignePointDeControle)getChildAt(lIndexDuPointCree-1);
    		// Exact, case-sensitive text comparison. INVISIBLE rather than GONE keeps the cell's
    		// space, so the columns stay aligned.
    		if (lPCAuDessus.mEditTextFamille.getText().toString().equals(
    				                                 child.mEditTextFamille.getText().toString())){
    			child.mLayoutFamille.setVisibility(View.INVISIBLE);
    		}
    	}
    }
    
    //Ajoute une nouvelle ligne après la dernière ligne de la même famille que la ligne de référence
	public LignePointDeControle ajouteFamille(LignePointDeControle pLPCDeRef) {
		boolean lB = true;
		String lFamilleDeRef = pLPCDeRef.mEditTextFamille.getText().toString();
		// The scan starts on the reference row itself, which always matches its own family.
		int lIndex = indexOfChild(pLPCDeRef);
		while (lB) {
			// getChildAt returns null past the last child, so the loop also stops at the end of
			// the table.
			if (getChildAt(lIndex) == null) {
				lB = false;
			} else {
				String lFamilleCourante = ((LignePointDeControle) getChildAt(lIndex)).mEditTextFamille.getText().toString();
				if (!lFamilleCourante.equals(lFamilleDeRef)) {
					lB = false;
				}
			}
			// The index moves one past the stopping row, hence the -1 below. For families A, A, B
			// and a reference at 0, it stops at 2 with lIndex 3, and the new row goes at 2. For A,
			// A it stops at null with lIndex 3, and the new row is appended at 2.
			lIndex++;
		}

        LignePointDeControle lLignePointDeControle = new LignePointDeControle(getContext());
        // This uses the typed overload, so the new row also gets PARAM and the family hiding.
        addView(lLignePointDeControle, lIndex-1);
        return lLignePointDeControle;
	}

}
