package com.zenvarix.sevenperso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class Zooming extends Activity
{
	//Drawable
    private Drawable mDrawable;
    // Pour la mise a l'echelle du bitmap
    private int width;
    private int height;
	private boolean fromIntent = false;
	private Canvas canvas;
	private Bitmap mBitmap;
    
	@Override
    public void onCreate(final Bundle icicle)
    {
        super.onCreate(icicle);
        
        fromIntent = true;
             
        Zoom touch = new Zoom(this);
        
	    mDrawable = getResources().getDrawable(R.drawable.schema10);

		width = 800;
		// This uses the same schema10 drawable as ImageSchema but only 558 high, so its aspect
		// ratio differs. That is 892,800 bytes at ARGB_4444.
		height = 558;
		
		// On cree un canvas dont on designe les dimensions
		
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mBitmap);
		
		// Ceci permet d'indiquer avec precision le place ainsi que les dimensions que prendra le dessin dans le canvas        
		mDrawable.setBounds(0, 0, width, height);

		// Dessin du drawable vers le canvas
		mDrawable.draw(canvas);
		
		touch.setImageBitmap(mBitmap);
        // Zoom is limited to three times the displayed size.
        touch.setMaxZoom(3f);
       
        setContentView(touch);
    }
    
}
