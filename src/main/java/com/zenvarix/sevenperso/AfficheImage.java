/*
 * Displays the zonesismique drawable resource in a Zoom view, with the maximum zoom set to 3, as
 * this activity's whole content.
 */
package com.zenvarix.sevenperso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class AfficheImage extends Activity
{
	//Drawable
    private Drawable mDrawable;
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
        
        // decodeResource gives an immutable bitmap, so a mutable ARGB_8888 copy is made; a Canvas
        // can only wrap a mutable bitmap and throws otherwise.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zonesismique).copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(mBitmap);
		
        touch.setImageBitmap(mBitmap);
        touch.setMaxZoom(3f);
       
        setContentView(touch);
    }
    
}
