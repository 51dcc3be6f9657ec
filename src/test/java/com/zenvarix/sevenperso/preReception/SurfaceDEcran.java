package com.zenvarix.sevenperso.preReception;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The screen's part under a SurfaceView: Robolectric's holder gives no canvas to draw on; this one
 * gives a canvas over a bitmap of the view's size, as the device's compositor does.
 */
@Implements(SurfaceView.class)
public class SurfaceDEcran extends ShadowSurfaceView {

    private final Tampon mTampon = new Tampon();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mTampon;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return mTampon;
    }

    public static class Tampon extends FakeSurfaceHolder {
        public Bitmap mImage;

        @Override
        public void emitSurfaceChanged(int pFormat, int pLargeur, int pHauteur) {
            mImage = Bitmap.createBitmap(pLargeur, pHauteur, Bitmap.Config.ARGB_8888);
            super.emitSurfaceChanged(pFormat, pLargeur, pHauteur);
        }

        @Override
        public Canvas lockCanvas() {
            return mImage == null ? null : new Canvas(mImage);
        }
    }
}
