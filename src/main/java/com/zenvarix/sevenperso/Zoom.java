package com.zenvarix.sevenperso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Vue d'image zoomable : pincement pour zoomer (de 1 à mMaxZoom fois la taille ajustée à la vue),
 * glissement d'un doigt pour déplacer l'image zoomée.
 */
public class Zoom extends ImageView {
	private Matrix mMatrice = new Matrix();
	private ScaleGestureDetector mDetecteurEchelle;
	// Zoom courant, relatif à l'image ajustée à la vue
	private float mZoomCourant = 1f;
	private float mMaxZoom = 3f;
	// Dernier point du doigt pendant un glissement
	private float mDernierX, mDernierY;
	private boolean mGlissement = false;

	public Zoom(Context pContext) {
		super(pContext);
		setScaleType(ScaleType.MATRIX);
		mDetecteurEchelle = new ScaleGestureDetector(pContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector pDetecteur) {
				float lNouveauZoom = Math.max(1f, Math.min(mMaxZoom, mZoomCourant * pDetecteur.getScaleFactor()));
				float lFacteur = lNouveauZoom / mZoomCourant;
				mZoomCourant = lNouveauZoom;
				mMatrice.postScale(lFacteur, lFacteur, pDetecteur.getFocusX(), pDetecteur.getFocusY());
				limiteDeplacement();
				return true;
			}
		});
	}

	public void setMaxZoom(float pMaxZoom) {
		mMaxZoom = pMaxZoom;
	}

	@Override
	public void setImageBitmap(Bitmap pBitmap) {
		super.setImageBitmap(pBitmap);
		ajusteImage();
	}

	@Override
	protected void onSizeChanged(int pW, int pH, int pOldW, int pOldH) {
		super.onSizeChanged(pW, pH, pOldW, pOldH);
		ajusteImage();
	}

	/**
	 * Remet l'image à sa taille ajustée à la vue, centrée, sans zoom.
	 */
	private void ajusteImage() {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0)
			return;
		float lLargeur = getDrawable().getIntrinsicWidth();
		float lHauteur = getDrawable().getIntrinsicHeight();
		float lEchelle = Math.min(getWidth() / lLargeur, getHeight() / lHauteur);
		mZoomCourant = 1f;
		mMatrice.setScale(lEchelle, lEchelle);
		mMatrice.postTranslate((getWidth() - lLargeur * lEchelle) / 2, (getHeight() - lHauteur * lEchelle) / 2);
		setImageMatrix(mMatrice);
	}

	/**
	 * Garde l'image centrée quand elle est plus petite que la vue, sinon sans bord vide.
	 */
	private void limiteDeplacement() {
		RectF lRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrice.mapRect(lRect);
		float lDx = 0, lDy = 0;
		if (lRect.width() <= getWidth())
			lDx = (getWidth() - lRect.width()) / 2 - lRect.left;
		else if (lRect.left > 0)
			lDx = -lRect.left;
		else if (lRect.right < getWidth())
			lDx = getWidth() - lRect.right;
		if (lRect.height() <= getHeight())
			lDy = (getHeight() - lRect.height()) / 2 - lRect.top;
		else if (lRect.top > 0)
			lDy = -lRect.top;
		else if (lRect.bottom < getHeight())
			lDy = getHeight() - lRect.bottom;
		mMatrice.postTranslate(lDx, lDy);
		setImageMatrix(mMatrice);
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		if (getDrawable() == null)
			return false;
		mDetecteurEchelle.onTouchEvent(pEvent);
		switch (pEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDernierX = pEvent.getX();
				mDernierY = pEvent.getY();
				mGlissement = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// un seul doigt et pas de pincement en cours : on déplace l'image
				if (mGlissement && pEvent.getPointerCount() == 1 && !mDetecteurEchelle.isInProgress()) {
					mMatrice.postTranslate(pEvent.getX() - mDernierX, pEvent.getY() - mDernierY);
					limiteDeplacement();
				}
				mDernierX = pEvent.getX();
				mDernierY = pEvent.getY();
				mGlissement = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// le doigt restant reprend le glissement au prochain mouvement, sans saut
				mGlissement = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mGlissement = false;
				break;
		}
		return true;
	}
}
