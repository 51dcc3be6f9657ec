/*
 * Shows the photos of the current client dossier in four galleries: accompaniment sheet (FAC),
 * deviation sheets (FE), visit reports and progress reports. init scans the dossier's folders,
 * named by FacVue.getmNomDossier(), and insertPhotos appends each file's path and preview bitmap
 * to the matching pair of index-aligned lists, then rebinds that gallery. onResume rebuilds every
 * bitmap list from the stored paths and binds fresh adapters. Tapping a thumbnail opens
 * ModifierPhotoActivity on the file path at that position.
 */
package com.zenvarix.sevenperso.fac;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.ImageAdapter;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementFichiers;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementRepertoires;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.zenvarix.sevenperso.preReception.ModifierPhotoActivity;

import java.io.File;
import java.util.ArrayList;

public class VisualiserPhotosActivity extends Activity implements Initialisation, View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageAdapter mImageAdapterFAC;
	private ImageAdapter mImageAdapterFE;
	private ImageAdapter mImageAdapterCRVisite;
	private ImageAdapter mImageAdapterCRAvancement;
	
	private ArrayList<Bitmap> mListeDesImagesFAC;
	private ArrayList<Bitmap> mListeDesImagesFE;
	private ArrayList<Bitmap> mListeDesImagesCRVisite;
	private ArrayList<Bitmap> mListeDesImagesCRAvancement;
	/**
	 * Path lists are created once and only grow through insertPhotos. They survive onResume, which
	 * rebuilds only the bitmap lists from them, so entry i of a path list always describes bitmap
	 * i.
	 */
	private ArrayList<String> mListeDesCheminsImagesFAC = new ArrayList<String>();
	private ArrayList<String> mListeDesCheminsImagesFE = new ArrayList<String>();
	private ArrayList<String> mListeDesCheminsImagesCRVisite = new ArrayList<String>();
	private ArrayList<String> mListeDesCheminsImagesCRAvancement = new ArrayList<String>();
	private Gallery mGalerieFAC;
	private Gallery mGalerieFE;
	private Gallery mGalerieCRVisite;
	private Gallery mGalerieCRAvancement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visualiser_photos);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		int i=0;
		// Every preview is decoded again from disk on each resume, including the first one right
		// after onCreate; a path whose file can no longer be decoded gets a null preview in its
		// slot.
		mListeDesImagesFAC = new ArrayList<Bitmap>();
		for(i=0; i<mListeDesCheminsImagesFAC.size(); i++){
			mListeDesImagesFAC.add(getPreview(mListeDesCheminsImagesFAC.get(i)));
		}
		mImageAdapterFAC = new ImageAdapter(getApplicationContext(), mListeDesImagesFAC, mListeDesCheminsImagesFAC);
		mGalerieFAC.setAdapter(mImageAdapterFAC);
		// The integer division runs before Math.round, so 5 photos select index 2, 4 photos also
		// select index 2, and an empty list selects 0.
		mGalerieFAC.setSelection( Math.round( mListeDesImagesFAC.size()/2 ) );
		
		mListeDesImagesFE = new ArrayList<Bitmap>();
		for(i=0; i<mListeDesCheminsImagesFE.size(); i++){
			mListeDesImagesFE.add(getPreview(mListeDesCheminsImagesFE.get(i)));
		}
		mImageAdapterFE = new ImageAdapter(getApplicationContext(), mListeDesImagesFE, mListeDesCheminsImagesFE);
		mGalerieFE.setAdapter(mImageAdapterFE);
		mGalerieFE.setSelection( Math.round( mListeDesImagesFE.size()/2 ) );
		
		mListeDesImagesCRVisite = new ArrayList<Bitmap>();
		for(i=0; i<mListeDesCheminsImagesCRVisite.size(); i++){
			mListeDesImagesCRVisite.add(getPreview(mListeDesCheminsImagesCRVisite.get(i)));
		}
		mImageAdapterCRVisite = new ImageAdapter(getApplicationContext(), mListeDesImagesCRVisite, mListeDesCheminsImagesCRVisite);
		mGalerieCRVisite.setAdapter(mImageAdapterCRVisite);
		mGalerieCRVisite.setSelection( Math.round( mListeDesImagesCRVisite.size()/2 ) );
		
		mListeDesImagesCRAvancement = new ArrayList<Bitmap>();
		for(i=0; i<mListeDesCheminsImagesCRAvancement.size(); i++){
			mListeDesImagesCRAvancement.add(getPreview(mListeDesCheminsImagesCRAvancement.get(i)));
		}
		mImageAdapterCRAvancement = new ImageAdapter(getApplicationContext(), mListeDesImagesCRAvancement, mListeDesCheminsImagesCRAvancement);
		mGalerieCRAvancement.setAdapter(mImageAdapterCRAvancement);
		mGalerieCRAvancement.setSelection( Math.round( mListeDesImagesCRAvancement.size()/2 ) );
	}
	
	@Override
	public void getViews() {
		mGalerieFAC = (Gallery)findViewById(R.id.photos_FAC);
		mGalerieFE	= (Gallery)findViewById(R.id.photos_FE);
		mGalerieCRVisite = (Gallery)findViewById(R.id.photos_CR_visite);
		mGalerieCRAvancement = (Gallery)findViewById(R.id.photos_CR_avancement);
	}

	@Override
	public void setListener() {
		mGalerieFAC.setOnItemClickListener(this);
		mGalerieFE.setOnItemClickListener(this);
		mGalerieCRVisite.setOnItemClickListener(this);
		mGalerieCRAvancement.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		mListeDesImagesFAC = new ArrayList<Bitmap>();
		mListeDesImagesFE = new ArrayList<Bitmap>();
		mListeDesImagesCRVisite = new ArrayList<Bitmap>();
		mListeDesImagesCRAvancement = new ArrayList<Bitmap>();
		// getViews must precede setListener and the folder scans below, since all of them use the
		// gallery fields.
		getViews();
		setListener();
		
		
		// Compte rendu de Visite
		
		//Recherche du répertoire photos dans le répertoire CR_VISITE du dossier du client FacVue.getmNomDossier()
		File lRepPhotoCRVisite = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/"+Constantes.NOM_REPERTOIRE_CR_VISITE);
		// listFiles returns null when the CR_VISITE folder is missing; then nothing is added.
		File[] lArrayRepDansCRVisite = lRepPhotoCRVisite.listFiles(new FiltreSeulementRepertoires());
		if (lArrayRepDansCRVisite != null)
		for (File lRepCR : lArrayRepDansCRVisite)
		{
			// Each report subfolder may hold its own Photos folder; all of them feed the single
			// visit-report gallery, in the order listFiles returns the subfolders.
			File lRepPhoto = new File(lRepCR.getAbsolutePath()+"/Photos");
			if(lRepPhoto.exists())
			{
				insertPhotos(lRepPhoto, mListeDesCheminsImagesCRVisite, mListeDesImagesCRVisite, mImageAdapterCRVisite, mGalerieCRVisite);
			}
		}
		
		//Compte rendu d'avancement
		
		//Recherche du répertoire photos dans le répertoire CR_Avancement du dossier du client FacVue.getmNomDossier()
		File lRepPhotoCRAvancement = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/"+Constantes.NOM_REPERTOIRE_CR_AVANCEMENT);
		// Same scan as for the visit reports; a null result from listFiles, for a missing folder,
		// is skipped by the check below.
		File[] lArrayRepDansCRAvancement = lRepPhotoCRAvancement.listFiles(new FiltreSeulementRepertoires());
		if (lArrayRepDansCRAvancement != null)
		{
			for(File lRepCR : lArrayRepDansCRAvancement)
			{
				File lRepPhoto = new File(lRepCR.getAbsolutePath()+"/Photos");
				if(lRepPhoto.exists())
				{
					insertPhotos(lRepPhoto, mListeDesCheminsImagesCRAvancement, mListeDesImagesCRAvancement, mImageAdapterCRAvancement, mGalerieCRAvancement);
				}
			}
		}
		
		// Fiche d'accompagnement client
		
		//Recherche du répertoire photos dans le dossier du client FacVue.getmNomDossier()
		File lRepPhotoFAC = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/Photos_AC");	
		// Both FAC sources append to the same lists, so the dossier's Photos_AC images come before
		// those of the FAC folder's Photos subfolder.
		if(lRepPhotoFAC.exists())
		{
			insertPhotos(lRepPhotoFAC, mListeDesCheminsImagesFAC, mListeDesImagesFAC, mImageAdapterFAC, mGalerieFAC);
		}
		
		//Recherche du répertoire photos dans le répertoire NOM_REPERTOIRE_FAC du dossier du client FacVue.getmNomDossier()
		File lRepPhotoFAC1 = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/"+Constantes.NOM_REPERTOIRE_FAC+"/Photos");
		if(lRepPhotoFAC1.exists())
		{
			insertPhotos(lRepPhotoFAC1, mListeDesCheminsImagesFAC, mListeDesImagesFAC, mImageAdapterFAC, mGalerieFAC);
		}
		
		
		// Fiche d'ecart
		
		//Recherche du répertoire photos dans les répertoires de fiche d'écart présent dans le répertoire NOM_REPERTOIRE_FE du dossier du client FacVue.getmNomDossier()
		File lDir =new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + FacVue.getmNomDossier() + "/"+Constantes.NOM_REPERTOIRE_FE+"/");
		// listFiles returns null when the FE folder is missing; then nothing is added.
		File[] lArrayRepDansFE = lDir.listFiles(new FiltreSeulementRepertoires());
		if (lArrayRepDansFE != null)
		for(File lRepFE : lArrayRepDansFE)
		{			
			// Each deviation-sheet folder keeps its photos in Photos_Ecart. The files directly
			// inside are added first, then the files of each of its subfolders, all into the FE
			// gallery.
			File lRepPhoto = new File(lRepFE.getAbsolutePath()+"/Photos_Ecart");
			if(lRepPhoto.exists())
			{
				insertPhotos(lRepPhoto, mListeDesCheminsImagesFE, mListeDesImagesFE, mImageAdapterFE, mGalerieFE);
				// Runs only once Photos_Ecart is known to exist. Subfolder files are appended
				// after the top-level ones, and deeper levels are not scanned because insertPhotos
				// lists only files.
				for (File lRepertoireActionCorrective : lRepPhoto.listFiles(new FiltreSeulementRepertoires()))
				{
					insertPhotos(lRepertoireActionCorrective, mListeDesCheminsImagesFE, mListeDesImagesFE, mImageAdapterFE, mGalerieFE);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Fonction permettant de récupérer le chemin du fichier 
	 * @param uri L'uri de l'image fournis par la gestion d'image par défaut d'android
	 * @return String retourne le path du fichier
	 */
	public String getPath(Uri uri) {
		// Queries the MediaStore DATA column for the given uri and returns the first row's value;
		// when the query yields no cursor, the result stays null.
		String lRet = null;
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor lCcursor = getContentResolver().query(uri, projection, null, null, null);
	    if(lCcursor!=null) {
	    	int column_index = lCcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        lCcursor.moveToFirst();

	        lRet = lCcursor.getString(column_index);
	        lCcursor.close(); 
	    }
	    return lRet;
	}
	
	public Bitmap getPreview(String uri) {
		File lImage = new File(uri);
		Bitmap lBitmap = null;
		BitmapFactory.Options lBounds = new BitmapFactory.Options();
		// The first pass decodes only the header to learn the size. BitmapFactory leaves outWidth
		// or outHeight at -1 when the file cannot be decoded, and then null is returned.
		lBounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(lImage.getPath(), lBounds);
		
		if ((lBounds.outWidth == -1) || (lBounds.outHeight == -1))
			lBitmap = null;
		else {
			BitmapFactory.Options lOpts = new BitmapFactory.Options();
			// Sampling by 4 divides each side by four, e.g. a 4000x3000 image decodes to 1000x750
			// before scaling.
			lOpts.inSampleSize = 4;
			lBitmap = BitmapFactory.decodeFile(lImage.getPath(), lOpts);
			// Scaled to a fixed 640x400 whatever the source ratio, without filtering, so all
			// thumbnails have the same size.
			lBitmap = Bitmap.createScaledBitmap(lBitmap, 640, 400, false);
		}
		return lBitmap;
	}
	
	/**
	 * Fonction permettant d'insérer les photos d'un repertoire pListeDesCheminsImages et pListeDesImages
	 * @param lRepertoire Le repertoire où se trouve les photos
	 * @param pListeDesCheminsImages La liste qui va récupérer les images ajouter dans le répertoire
	 * @param pListeDesImages La liste qui va récupérer les bitmap des photos 
	 * @param pImageAdapter
	 * @param pGalerie
	 */
	public void insertPhotos(File lRepertoire, ArrayList<String> pListeDesCheminsImages, ArrayList<Bitmap> pListeDesImages, 
			ImageAdapter pImageAdapter, Gallery pGalerie)
	{
		// Files are taken in list order. Each preview is appended right before its path, which
		// keeps both lists the same length and aligned; a null preview still occupies its slot.
		for( String lFichierPhoto : lRepertoire.list(new FiltreSeulementFichiers()))
		{		
			String lDestinationImagePath = lRepertoire.getAbsolutePath()+"/"+lFichierPhoto;
			pListeDesImages.add(getPreview(lDestinationImagePath));
			pListeDesCheminsImages.add(lDestinationImagePath);
		}
		// A new adapter over the shared lists is bound after each folder, so the gallery shows
		// everything gathered so far and selects its middle item.
		ImageAdapter lImageAdapter = new ImageAdapter(VisualiserPhotosActivity.this, pListeDesImages, pListeDesCheminsImages);
		pGalerie.setAdapter(lImageAdapter);
		pGalerie.setSelection( Math.round( pListeDesImages.size()/2 ) );
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter maps the tapped position back to its file through the aligned path list.
		String ceub = ((ImageAdapter) parent.getAdapter()).getChemin(position);
		Intent lIntent = new Intent(getApplicationContext(), ModifierPhotoActivity.class);
		lIntent.putExtra("nom_fichier", ceub);
		// The "from" extra marks this screen as the caller for ModifierPhotoActivity.
		lIntent.putExtra("from", "from_visualiser_photos");
		startActivity(lIntent);
		
	}
  
}
