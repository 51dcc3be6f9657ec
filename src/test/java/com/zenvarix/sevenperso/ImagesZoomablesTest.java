/*
 * Checks each of the three zoomable image screens in turn. Each screen is started and its
 * content's first child is laid out at 800 by 600. The test then checks that it drew a real
 * picture, and drives it with synthetic touch events. A two-finger spread must bring the image
 * matrix to three times its fitted scale. A one-finger drag must then shift the matrix translation
 * by the distance moved. The helpers read the matrix values, count sampled colours and build touch
 * events with one or two pointers.
 */
package com.zenvarix.sevenperso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The three zoomable image screens show their image, zoom with two fingers and move with one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesZoomablesTest {

    /**
     * The loop runs the same checks on each screen, so a message that names the class identifies
     * which screen failed.
     */
    @Test
    public void afficheImageImageSchemaZooming_montrentZoomentEtGlissent() {
        for (Class<? extends Activity> lEcran : java.util.Arrays.asList(AfficheImage.class, ImageSchema.class, Zooming.class)) {
            // Preparation runs again before each screen, so providers, permissions and the set-up
            // prefs are in place whatever the previous iteration left.
            TabletteInstallee.prepare(true);
            Activity lActivite = Robolectric.buildActivity(lEcran).setup().get();
            // This assumes the zoom view is the content view's first child; any other layout fails
            // here with a ClassCastException.
            Zoom lZoom = (Zoom) ((ViewGroup) lActivite.findViewById(android.R.id.content)).getChildAt(0);
            // Measuring and laying out at a fixed size keeps the fitted matrix and the drawing
            // independent of the default display size Robolectric gives the window.
            lZoom.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            lZoom.layout(0, 0, 800, 600);
            assertNotNull(lEcran.getSimpleName(), lZoom.getDrawable());
            Bitmap lImage = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            lZoom.draw(new Canvas(lImage));
            // More than one sampled colour means an image was actually painted, not just a uniform
            // background.
            assertTrue(lEcran.getSimpleName() + " : image vide", couleurs(lImage) > 1);
            // The fitted scale after layout is the baseline, so the zoom check below compares a
            // ratio rather than an absolute scale.
            float lEchelleAjustee = valeurs(lZoom)[Matrix.MSCALE_X];

            // Pinch: two fingers 100 px apart spread to 700 px (the zoom stops at 3 times).
            long t = 0;
            // Pinch trace: the fingers start at x 350 and 450. Each of the six moves spreads them
            // 50 px further each way, ending at 50 and 750. The span goes from 100 to 700 px,
            // seven times, and the zoom clamps that to three.
            lZoom.dispatchTouchEvent(evenement(t, MotionEvent.ACTION_DOWN, 350, 300));
            // The pointer-down action carries pointer index 1 in its index bits, so the view sees
            // the second finger arrive while the first stays down.
            lZoom.dispatchTouchEvent(evenement(t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 350, 300, 450, 300));
            for (int i = 1; i <= 6; i++) lZoom.dispatchTouchEvent(evenement(t += 20, MotionEvent.ACTION_MOVE, 350 - 50 * i, 300, 450 + 50 * i, 300));
            lZoom.dispatchTouchEvent(evenement(t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 300, 750, 300));
            lZoom.dispatchTouchEvent(evenement(t += 10, MotionEvent.ACTION_UP, 50, 300));
            // The expected ratio is 3 within 0.01, which also proves the 7x spread was limited
            // rather than applied in full.
            assertEquals(lEcran.getSimpleName() + " : zoom", 3f, valeurs(lZoom)[Matrix.MSCALE_X] / lEchelleAjustee, 0.01f);

            // Drag: one finger moves the zoomed image right by 80 px.
            float lX = valeurs(lZoom)[Matrix.MTRANS_X];
            // The drag goes 300, 340, 380: two 40 px moves that should add 80 px to the
            // translation. Its event times carry on from the pinch.
            lZoom.dispatchTouchEvent(evenement(t += 100, MotionEvent.ACTION_DOWN, 300, 300));
            lZoom.dispatchTouchEvent(evenement(t += 20, MotionEvent.ACTION_MOVE, 340, 300));
            lZoom.dispatchTouchEvent(evenement(t += 20, MotionEvent.ACTION_MOVE, 380, 300));
            lZoom.dispatchTouchEvent(evenement(t += 10, MotionEvent.ACTION_UP, 380, 300));
            // The full 80 px must come through within half a pixel, so at 3x the image must have
            // room to move right without being stopped.
            assertEquals(lEcran.getSimpleName() + " : glissement", lX + 80, valeurs(lZoom)[Matrix.MTRANS_X], 0.5f);
        }
    }

    /**
     * Copies the 3x3 image matrix into nine floats, so the Matrix index constants such as MSCALE_X
     * and MTRANS_X pick single entries.
     */
    private static float[] valeurs(Zoom pZoom) {
        float[] lValeurs = new float[9];
        pZoom.getImageMatrix().getValues(lValeurs);
        return lValeurs;
    }

    /**
     * Samples every 20th pixel in both directions: 40 by 30, which is 1200 samples at 800 by 600.
     * OR-ing with Color.BLACK forces full alpha, so pixels that differ only in alpha count as one
     * colour.
     */
    private static int couleurs(Bitmap pImage) {
        java.util.Set<Integer> lCouleurs = new java.util.HashSet<>();
        for (int x = 0; x < pImage.getWidth(); x += 20) {
            for (int y = 0; y < pImage.getHeight(); y += 20) lCouleurs.add(pImage.getPixel(x, y) | Color.BLACK);
        }
        return lCouleurs.size();
    }

    /** A touch event with one or two fingers (x, y pairs). */
    private static MotionEvent evenement(long pTemps, int pAction, float... pXY) {
        // Coordinates come as x, y pairs, so n is the pointer count; an odd trailing value is
        // ignored.
        int n = pXY.length / 2;
        MotionEvent.PointerProperties[] lProps = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] lCoords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            lProps[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so the first finger keeps id 0 across the down,
            // move and up events and the view can track it.
            lProps[i].id = i;
            lProps[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            lCoords[i] = new MotionEvent.PointerCoords();
            lCoords[i].x = pXY[2 * i];
            lCoords[i].y = pXY[2 * i + 1];
            lCoords[i].pressure = 1;
            lCoords[i].size = 1;
        }
        // Every event uses down time 0 and the given event time, precision 1 and source
        // touchscreen; meta state, button state, device, edge flags and flags are all 0.
        return MotionEvent.obtain(0, pTemps, pAction, n, lProps, lCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
