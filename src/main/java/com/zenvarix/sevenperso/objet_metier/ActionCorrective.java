package com.zenvarix.sevenperso.objet_metier;

import java.util.ArrayList;

/**
 * Représente l'action corrective liée ou non à une fiche d'écart
 * 
 *
 */
public class ActionCorrective
{
	// Index des champs de l'action corrective
	public static final int ID 				= 0;
	public static final int QUI 			= 1;
	public static final int QUAND 			= 2;
	public static final int REALISEE 		= 3;
	public static final int DATE_REALISEE 	= 4;
	public static final int HEURE_REALISEE	= 5;
	public static final int LONGITUDE_REALISEE	= 6;
	public static final int LATITUDE_REALISEE	= 7;
	

	// Constantes qui liées à la structure du fichier XML
	public static final String TAG_ACTION 				= "Action";
	public static final String TAG_ID 					= "id";
	public static final String TAG_QUI 					= "qui";
	public static final String TAG_QUAND 				= "quand";
	public static final String TAG_REALISEE 			= "realisee";
	/**
	 * The date and the hour share one tag, as do longitude and latitude, so the eight indexes
	 * above map onto six tags.
	 */
	public static final String TAG_DATE_HEURE_REALISEE	= "date_heure";
	public static final String TAG_GPS_REALISEE			= "gps";

	// Caractéritiques de la fiche d'action
	public String mAction;
	public String mQui;
	public String mPourLe;
	public boolean mRealisee;

	// Facultatifs
	public ArrayList<String> mListeDesCheminsImages;
	public String mDateHeureRealisee = "";
	public String mGPSRealisee = "";

	
	// Constructeur
	public ActionCorrective(String pAction, String pQui, String pPourLe, String pRealisee,
			String pDateHeureRealisee, String pGPSRealisee) 
	{
		mAction = pAction;
		mQui = pQui;
		mPourLe = pPourLe;
		// Only "true", in any letter case, gives true; null or any other text gives false.
		mRealisee = Boolean.parseBoolean(pRealisee);
		// A null optional value keeps the "" default, so neither field is null after construction.
		if(pDateHeureRealisee != null)
			mDateHeureRealisee = pDateHeureRealisee;
		
		if(pGPSRealisee != null)
			mGPSRealisee = pGPSRealisee;
	}
	
	/**
	 * Méthode d'affichage de la fiche d'action
	 */
	@Override
	public String toString() 
	{
		// The optional date, GPS and image fields are left out of this text.
		return "ActionCorrective [mAction=" + mAction + ", mQui=" + mQui
				+ ", mPourLe=" + mPourLe + ", mRealisee=" + mRealisee + "]";
	}
	

}
