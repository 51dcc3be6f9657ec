package com.zenvarix.sevenperso.parametre.stade_avancement;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.zenvarix.sevenperso.objet_metier.DestinataireSaBO;

/**
 * Table of recipient rows. Rows added through the overloads below get full width and wrapped
 * height.
 */
public class TableLayoutDesLignesDestinataire extends TableLayout {
		
	/**
	 * Static, so one LayoutParams instance is shared by every row of every instance.
	 */
	private static TableLayout.LayoutParams PARAM = 
        new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	
	public TableLayoutDesLignesDestinataire(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TableLayoutDesLignesDestinataire(Context context) {
		super(context);
	}
	
	/**
     * Ajout d'une ligne 
     */
    public void addView(LigneDestinataire child, int index) {
    	addView(child, index, PARAM);        
    }

    /**
     * Ajout d'une ligne en dernier
     */
    public void addView(LigneDestinataire child) {
    	addView (child, PARAM);        
    }
    
    /** 
     * Ajout d'une ligne en dessous de la ligne en cours
     * @param pLigneDestinataireDeRef
     */
    public LigneDestinataire ajouteDestinataire (LigneDestinataire pLigneDestinataireDeRef) {

    	// Inserts after the run of rows whose mail text equals the reference's, exact and
    	// case-sensitive. lIndex is incremented once more after the stopping row, hence lIndex-1.
    	boolean lB = true;
		
		// Mise en mémoire du mail saisi sur la ligne de référence
		String lDestinataireDeRef = pLigneDestinataireDeRef.mTextViewMailDestinataire.getText().toString();
		
		int lIndex = this.indexOfChild(pLigneDestinataireDeRef);
		//On augmente l'index tant qu il y a des destinataires au même mail
		while(lB){
			
			//Si la ligne avec cet index n'existe pas on sort de la boucle
			if(this.getChildAt(lIndex) == null){
				lB = false;
			}
			//sinon on teste si le mail de la ligne courante est le même que le mail de ref
			else{
				
				String lDestinataireCourante = ((LigneDestinataire)this.getChildAt(lIndex)).mTextViewMailDestinataire.getText().toString();
	    		
	    		//si différents on sort de la boucle
	    		if(!lDestinataireCourante.equals(lDestinataireDeRef)){
	    			lB = false;
	    		}  
			}
    		// Rows [a, a, b] with the reference at 0: the scan stops at index 2 with lIndex 3, so
    		// the new row goes to index 2, between the last a and b. A reference not in the table
    		// gives -1, and addView at -1 appends.
    		lIndex++;
    	}
		// INSERTION DU NOUVEAU DESTINATAIRE APRÈS LA LIGNE DE RÉFÉRENCE
		LigneDestinataire lLigneDestinataire = new LigneDestinataire(getContext(), new DestinataireSaBO("En cours ... ", ""));
        this.addView(lLigneDestinataire, lIndex-1);
        
    	return lLigneDestinataire;
    	
    }
	
}
