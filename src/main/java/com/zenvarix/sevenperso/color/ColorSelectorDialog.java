package com.zenvarix.sevenperso.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Boîte de choix d'une couleur parmi des pastilles (construite dans le code). Toucher une
 * pastille rend sa couleur ARGB à l'écouteur et ferme la boîte.
 */
public class ColorSelectorDialog extends Dialog {

	/**
	 * Rappel de la couleur choisie
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	// Couleurs proposées, sur deux lignes de six
	private static final int[] COULEURS = {
			Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.RED, 0xFFFF8000,
			Color.YELLOW, Color.GREEN, 0xFF008000, Color.CYAN, Color.BLUE, Color.MAGENTA };

	private OnColorChangedListener mListener;
	private int mCouleurInitiale;

	public ColorSelectorDialog(Context pContext, OnColorChangedListener pListener, int pCouleurInitiale) {
		super(pContext);
		mListener = pListener;
		mCouleurInitiale = pCouleurInitiale;
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setTitle("Choisir une couleur");
		int lTaille = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout lGrille = new LinearLayout(getContext());
		lGrille.setOrientation(LinearLayout.VERTICAL);
		lGrille.setPadding(lTaille / 4, lTaille / 4, lTaille / 4, lTaille / 4);
		LinearLayout lLigne = null;
		for (int i = 0; i < COULEURS.length; i++) {
			if (i % 6 == 0) {
				lLigne = new LinearLayout(getContext());
				lGrille.addView(lLigne);
			}
			final int lCouleur = COULEURS[i];
			View lPastille = new View(getContext());
			GradientDrawable lFond = new GradientDrawable();
			lFond.setColor(lCouleur);
			// la couleur courante est entourée d'un trait épais
			lFond.setStroke(lCouleur == mCouleurInitiale ? lTaille / 8 : 1, Color.LTGRAY);
			lPastille.setBackground(lFond);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(lTaille, lTaille);
			lParams.setMargins(lTaille / 8, lTaille / 8, lTaille / 8, lTaille / 8);
			lPastille.setLayoutParams(lParams);
			lPastille.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.colorChanged(lCouleur);
					dismiss();
				}
			});
			lLigne.addView(lPastille);
		}
		setContentView(lGrille);
	}
}
