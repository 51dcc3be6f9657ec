package com.zenvarix.sevenperso.collection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Utilise une ArrayList mais evite les redondances.
 */
public class TreeSetOrdreAjout<V> extends ArrayList<V>{
	
	/**
	 * Ajoute chaque élément qui n'est pas déjà présent
	 */
	@Override
	public boolean addAll(Collection<? extends V> pCollection){
		// Returns true even when every element was already present.
		for(V lV : pCollection){
			this.add(lV);
		}
		return true;
	}
	
	@Override
	public boolean add(V pV){
		for(V lV : this){
			// Linear scan, so each add costs O(n).
			if(lV.equals(pV)){
				return false;
			}
		}
		return super.add(pV);
	}


}
