package com.zenvarix.sevenperso.collection;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tant qu'on n'essaie pas de supprimer d'elements,
 * nothing to see here.
 */
public class TreeMapOrdreAjout<K,V> extends TreeMap<Integer, V>{
	private static final long serialVersionUID = 1L;
	/**
	 * Static: one counter shared by every instance and never reset, so keys rise across all maps.
	 * The tree iterates in insertion order.
	 */
	private static int mOrdre = 0;
	private HashMap<K, V> mHashMapParCle = new HashMap<K,V> ();

	/**
	 * Looks up by the caller's key, not by the Integer position.
	 */
	public V get(Object pKey){
		return mHashMapParCle.get(pKey);
	}

	
	/**
	 * @return null
	 */
	public V putOrdonne(K pKey, V pValue){
		mHashMapParCle.put(pKey, pValue);
		// Putting an existing key replaces it in the lookup map but adds a second ordered entry.
		return super.put(mOrdre++,pValue);
	}
	
	public void putAllOrdonne(Map<K, V> pMap){
		for(Map.Entry<K, V> e : pMap.entrySet()){
			mHashMapParCle.put(e.getKey(), e.getValue());
			super.put(mOrdre++, e.getValue());
		}
	}


}
