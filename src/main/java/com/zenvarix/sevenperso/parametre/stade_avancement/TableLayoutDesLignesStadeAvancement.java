package com.zenvarix.sevenperso.parametre.stade_avancement;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * Table of progress-stage rows. Rows added through the overloads below get full width and wrapped
 * height.
 */
public class TableLayoutDesLignesStadeAvancement extends TableLayout {
	
	/**
	 * Static, so one LayoutParams instance is shared by every row of every instance.
	 */
	private static TableLayout.LayoutParams PARAM = 
        new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	
	public TableLayoutDesLignesStadeAvancement(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TableLayoutDesLignesStadeAvancement(Context context) {
		super(context);
	}
	
	/**
     * Ajout d'une ligne 
     */
    public void addView(LigneStadeAvancement child, int index) {
    	addView(child, index, PARAM);        
    }

    /**
     * Ajout d'une ligne en dernier
     */
    public void addView(LigneStadeAvancement child) {
    	addView (child, PARAM);        
    }
    
    /** 
     * Ajout d'une ligne en dessous de la ligne en cours
     * @param pLigneStadeAvancementDeRef
     */
    public LigneStadeAvancement ajouteStadeAvancement (LigneStadeAvancement pLigneStadeAvancementDeRef) {

    	// Inserts after the run of rows whose title text equals the reference's, exact and
    	// case-sensitive. lIndex is incremented once more after the stopping row, hence lIndex-1.
    	boolean lB = true;
		
		// Mise en mémoire du stade d'avancement saisi sur la ligne de référence
		String lStadeAvancementDeRef = pLigneStadeAvancementDeRef.mEditTextIntituleStadeAvancement.getText().toString();
		
		int lIndex = this.indexOfChild(pLigneStadeAvancementDeRef);
		//On augmente l'index tant qu il y a des lignes au même stade d'avancement
		while(lB){
			
			//Si la ligne avec cet index n'existe pas on sort de la boucle
			if(this.getChildAt(lIndex) == null){
				lB = false;
			}
			//sinon on teste si l'intitulé de la ligne courante est le même que celui de ref
			else{
				
				String lStadeAvancementCourante = ((LigneStadeAvancement)this.getChildAt(lIndex)).mEditTextIntituleStadeAvancement.getText().toString();
	    		
	    		//si différents on sort de la boucle
	    		if(!lStadeAvancementCourante.equals(lStadeAvancementDeRef)){
	    			lB = false;
	    		}  
			}
    		// Rows [x, x, y] with the reference at 0: the scan stops at index 2 with lIndex 3, so
    		// the new blank row goes to index 2. A reference not in the table gives -1, and
    		// addView at -1 appends.
    		lIndex++;
    	}
		// INSERTION DU NOUVEAU STADE D'AVANCEMENT APRÈS LA LIGNE DE RÉFÉRENCE
		LigneStadeAvancement lLigneStadeAvancement = new LigneStadeAvancement(getContext());
        this.addView(lLigneStadeAvancement, lIndex-1);
        
    	return lLigneStadeAvancement;
    	
    }
	
}
