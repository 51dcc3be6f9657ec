package com.zenvarix.sevenperso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class ImageSchema extends Activity
{
	//Drawable
    private Drawable mDrawable;
    // Pour la mise a l'echelle du bitmap
    private int width;
    private int height;
	private Canvas canvas;
	private Bitmap mBitmap;
    
    @Override
    public void onCreate(final Bundle icicle)
    {
        super.onCreate(icicle);
        
             
        Zoom touch = new Zoom(this);
        mDrawable = getResources().getDrawable(R.drawable.schema10);
        
		// The drawable is stretched to a fixed 800x844, whatever its own size. At 2 bytes per
		// ARGB_4444 pixel this takes 1,350,400 bytes.
		width = 800;
		height = 844;
		
		// On cree un canvas dont on designe les dimensions
		
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(mBitmap);
		
		// Ceci permet d'indiquer avec precision le place ainsi que les dimensions que prendra le dessin dans le canvas        
		mDrawable.setBounds(0, 0, width, height);

		// Dessin du drawable vers le canvas
		mDrawable.draw(canvas);
		
		touch.setImageBitmap(mBitmap);
        touch.setMaxZoom(3f);
   
        setContentView(touch);
    }
    
}
