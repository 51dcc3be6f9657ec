/*
 * Backs a grid where each entry of the given array is a subfolder name under
 * REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + NOM_REPERTOIRE_CR_VISITE, and every cell shows
 * the first PDF name in that subfolder. The helper methods rebuild this path from a position and
 * the stored folder name, then test or list it on disk. Nothing is cached, so each call reflects
 * the current files.
 */
package com.zenvarix.sevenperso.cr.acces_cr_visite;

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

public class CRVisiteGridViewAdapter extends BaseAdapter {
	/**
	 * One subfolder name per cell; getCount is its length and each position indexes it directly.
	 */
	private String[] mListeRepertoires;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Folder name inserted between REPERTOIRE_DOSSIER_CLIENT and NOM_REPERTOIRE_CR_VISITE in every
	 * path built here.
	 */
	private String nom_dossier;

	public CRVisiteGridViewAdapter(Context pContext, String[] pNomCr, String nom_dossier){
		this.context = pContext;
		this.mListeRepertoires = pNomCr;
		this.nom_dossier = nom_dossier;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.mListeRepertoires.length;
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position, not the entry, so callers fetch data for a position through the
		// getters below.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cuts off as many leading characters as the prefix has, without comparing them: "CR7" with
	 * prefix "CR" gives "7". A prefix longer than the entry throws.
	 */
	public String getIdCR(int position, String pRacineNomRepertoireCR){
		return this.mListeRepertoires[position].
				substring(pRacineNomRepertoireCR.length());
	}

	// affiche le nom du PDF de chaque CR dans une cellule de la grille
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;

		// Inflates gridview_layout only when the grid has no recycled cell to reuse.
		if (convertView == null) {

			new View(context);

			grid = layoutInflater.inflate(R.layout.gridview_layout, null);

		} else {
			grid = (View) convertView;
		}

		TextView textView = (TextView) grid.findViewById(R.id.text);
		// Each bind lists the subfolder on disk to find the PDF name shown.
		textView.setText(getNomFichierPDFSansExtension(position));

		return grid;
	}

	/**
	 * Returns the full path of the first file the "pdf" filter accepts, or null if File.list
	 * returns null or finds no match. When several files match, the choice follows File.list
	 * order, which is not guaranteed.
	 */
	public String getCheminPDF(int position){
		String lNomFichierPDF = null;

		// on cherche si il y a un fichier dans le répertoire

		String[] lListeFichier = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + this.mListeRepertoires[position]).
				list(new FiltreParExtention("pdf"));

		if(lListeFichier != null) {
			if (lListeFichier.length != 0) {
				lNomFichierPDF = Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" +
						this.mListeRepertoires[position] + "/" + lListeFichier[0];
			}
		}
		return lNomFichierPDF;
	}

	/**
	 * Runs the same lookup as getCheminPDF and drops the last four characters of the file name, so
	 * "visite.pdf" becomes "visite". It returns null in the same cases.
	 */
	public String getNomFichierPDFSansExtension(int position){
		String lNomFichier = null;

		// on cherche si il y a un fichier dans le répertoire
		String[] lListeFichier = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + this.mListeRepertoires[position]).
				list(new FiltreParExtention("pdf"));

		if(lListeFichier != null) {
			if (lListeFichier.length != 0) {
				lNomFichier = lListeFichier[0].substring(0,lListeFichier[0].length() - 4);
			}
		}
		return lNomFichier;
	}



	/**
	 * Gives the subfolder path if it exists on disk, else null; getNomCRVisite applies the same
	 * test before returning the bare entry name.
	 */
	public String getCheminDossier(int position){
		String lRes = null;
		if(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + this.mListeRepertoires[position]).exists()){
			lRes = Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + this.mListeRepertoires[position];
		}
		return lRes;
	}

	public String getNomCRVisite(int position){
		String lRes = null;
		if(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + this.mListeRepertoires[position]).exists()){
			lRes = this.mListeRepertoires[position];
		}
		return lRes;
	}

	/**
	 * Expected XML name is PREFIX_NOM_FICHIER_CR + nom_dossier + "_" + entry + ".xml" inside the
	 * subfolder. For example, folder "D1" and entry "CR3" give PREFIX_NOM_FICHIER_CR +
	 * "D1_CR3.xml". The path is returned only if that file exists.
	 */
	public String getCheminXml(int position){
		String lRes = null;
		if(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + this.mListeRepertoires[position] + "/" + Constantes.PREFIX_NOM_FICHIER_CR + nom_dossier + "_" + this.mListeRepertoires[position] + ".xml").exists()){
			lRes = Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE + "/" + this.mListeRepertoires[position] + "/" + Constantes.PREFIX_NOM_FICHIER_CR + nom_dossier + "_" + this.mListeRepertoires[position] + ".xml";
		}
		return lRes;
	}

	/**
	 * Plain delegation; the rebind that follows makes getView read the disk again for each visible
	 * cell.
	 */
	@Override
	public void notifyDataSetChanged(){

		super.notifyDataSetChanged();
	}
}
