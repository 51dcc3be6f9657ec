package com.zenvarix.sevenperso.cr.acces_cr_avancement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.filtre_list_file.FiltreParExtention;

import java.io.File;

/**
 * Classe qui gère l'affichage des PDF de CR d'avancement
 * dans le sous menu  "compte rendu d'avancement" d'un client donné
 */
public class CRAvancementGridViewAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	/**
	 * Each entry is a CR folder name under the client's CR d'avancement folder. The array must not
	 * be null, or getCount throws.
	 */
	private String[] mListeRepertoires;
	
	// nom du dossier du client, pour retrouver son répertoire
	private String nom_dossier;

	public CRAvancementGridViewAdapter(Context pContext, String[] pNomCr,String nom_dossier) {
		context = pContext;
		mListeRepertoires=pNomCr;
		this.nom_dossier=nom_dossier;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Retourne le nombre de CR
	 */
	@Override
	public int getCount() 
	{
		return mListeRepertoires.length;
	}

	/**
	 * Retourne l'élément
	 */
	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, not the folder name.
		return position;
	}

	/**
	 * Retourne l'Id de l'élement
	 */
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * Retourne l'ID du CR
	 */
	public String getIdCR(int position, String pRacineNomRepertoireCR) 
	{
		// Strips the prefix by length without comparing it, e.g. prefix "CR_" on "CR_12" gives
		// "12". A prefix longer than the name throws StringIndexOutOfBoundsException.
		return mListeRepertoires[position].substring(pRacineNomRepertoireCR.length());
	}

	/**
	 * Gets new view
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View grid;

		// If convertView is null then inflate the appropriate layout file
		if (convertView == null) 
		{
			grid = new View(context);
			grid = layoutInflater.inflate(R.layout.gridview_layout, null);
		} 
		else 
		{
			grid = (View) convertView;
		}

		//Récupère le textView encapsulé dans la vue
		TextView textView = (TextView) grid.findViewById(R.id.text);
		// Null when the folder holds no PDF.
		textView.setText(getNomFichierPDFSansExtension(position));

		return grid;

	}
	
	/**
	 * Récupère le chemin du pdf du compte rendu. Pourra etre potentiellement null
	 */
	public String getCheminPDF(int position) 
	{
		//Récupère les fichiers du répertoire
		File lRepertoire = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier+"/"+Constantes.NOM_REPERTOIRE_CR_AVANCEMENT+"/"+mListeRepertoires[position]);
		//resélectionne seulement les pdf
		String[] lListeFichier = lRepertoire.list(new FiltreParExtention("pdf"));
		// The folder is read again on every call. Null when the folder is missing (list returns
		// null) or holds no PDF. With several PDFs, File.list gives no fixed order, so which one
		// is first is not fixed.
		return lListeFichier!=null && lListeFichier.length!=0? Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier+"/"+Constantes.NOM_REPERTOIRE_CR_AVANCEMENT+"/"+mListeRepertoires[position]+"/"+lListeFichier[0] : null;
	}
	
	/**
	 * Récupère le nom du pdf du compte rendu, sans son extension. Pourra etre potentiellement null
	 */
	public String getNomFichierPDFSansExtension(int position) 
	{
		//Récupère les fichiers du répertoire
		File lRepertoire = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier+"/"+Constantes.NOM_REPERTOIRE_CR_AVANCEMENT+"/"+mListeRepertoires[position]);
		//resélectionne seulement les pdf
		String[] lListeFichier = lRepertoire.list(new FiltreParExtention("pdf"));
		// Drops the last four characters, e.g. "rapport.pdf" gives "rapport".
		return lListeFichier!=null && lListeFichier.length!=0? lListeFichier[0].substring(0, lListeFichier[0].length()-4) : null;
	}
	
	/**
	 * Récupère le chemin du dossier de compte rendu. Pourra etre potentiellement null
	 */
	public String getCheminDossier(int position)
	{
		String res=null;
		//On vérifie que le dossier correspondant existe
		if(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier+"/"+Constantes.NOM_REPERTOIRE_CR_AVANCEMENT+"/"+mListeRepertoires[position]).exists()){
			res=Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier+"/"+Constantes.NOM_REPERTOIRE_CR_AVANCEMENT+"/"+mListeRepertoires[position];
		}

		return res;
	}
	
	/**
	 * Récupère le nom du dossier de compte rendu. Pourra etre potentiellement null
	 */
	public String getNomCRAvancement(int position)
	{
		String res=null;
		//On vérifie que le dossier correspondant existe
		if(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier+"/"+Constantes.NOM_REPERTOIRE_CR_AVANCEMENT+"/"+mListeRepertoires[position]).exists()){
			// Returns the raw folder name, with no prefix removed.
			res=mListeRepertoires[position];
		}

		return res;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Only delegates to BaseAdapter.
		super.notifyDataSetChanged();
	}
}
