package com.zenvarix.sevenperso;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adaptateur d'une Gallery de miniatures. La miniature i et le chemin i désignent la même photo.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	// Miniatures, une entrée peut être null (fichier illisible)
	private ArrayList<Bitmap> mListeDesImages;
	// Chemins complets des photos
	private ArrayList<String> mListeDesChemins;

	public ImageAdapter(Context pContext, ArrayList<Bitmap> pListeDesImages, ArrayList<String> pListeDesChemins) {
		mContext = pContext;
		mListeDesImages = pListeDesImages;
		mListeDesChemins = pListeDesChemins;
	}

	@Override
	public int getCount() {
		return mListeDesImages.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mListeDesImages.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	/**
	 * @return le chemin de la photo à la position donnée
	 */
	public String getChemin(int pPosition) {
		return mListeDesChemins.get(pPosition);
	}

	// affiche la miniature dans une cellule de taille fixe (160 x 120 dp)
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ImageView lImageView = (pConvertView instanceof ImageView) ? (ImageView) pConvertView : new ImageView(mContext);
		float lDensite = mContext.getResources().getDisplayMetrics().density;
		lImageView.setLayoutParams(new Gallery.LayoutParams((int) (160 * lDensite), (int) (120 * lDensite)));
		lImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// une miniature null laisse la cellule vide
		lImageView.setImageBitmap(mListeDesImages.get(pPosition));
		return lImageView;
	}
}
