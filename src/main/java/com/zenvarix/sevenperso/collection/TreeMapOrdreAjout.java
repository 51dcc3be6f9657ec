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
	private HashMap<K, Integer> mOrdreParCle = new HashMap<K,Integer> ();

	/**
	 * Looks up by the caller's key, not by the Integer position.
	 */
	public V get(Object pKey){
		return mHashMapParCle.get(pKey);
	}

	
	/**
	 * @return the previous value for this key, or null
	 */
	public V putOrdonne(K pKey, V pValue){
		mHashMapParCle.put(pKey, pValue);
		// Putting an existing key replaces its value and keeps its original position.
		Integer ordre = mOrdreParCle.get(pKey);
		if(ordre == null){
			ordre = mOrdre++;
			mOrdreParCle.put(pKey, ordre);
		}
		return super.put(ordre,pValue);
	}
	
	public void putAllOrdonne(Map<K, V> pMap){
		for(Map.Entry<K, V> e : pMap.entrySet()){
			putOrdonne(e.getKey(), e.getValue());
		}
	}


}
