/*
 * Drives the photo screens through the app's own navigation (Parcours), checking the JPEG files
 * that the drawing screen saves and the viewer's read-only mode. Surfaces are handled by the
 * SurfaceDEcran shadow. After a screen opens, the tests call affiche so that its holder reports a
 * surface size; only then do they draw with trait. image writes the source pictures, pastille
 * finds a colour swatch in the picker's views, and Parcours.attends polls until background saves
 * land on disk.
 */
package com.zenvarix.sevenperso.preReception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.color.ColorSelectorDialog;
import com.zenvarix.sevenperso.dossier.Parcours;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * SurfaceDEcran is installed as a shadow for the whole class, so every SurfaceView created here
 * has the Tampon holder that affiche casts to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceDEcran.class)
public class PreReceptionTest {

    /** FAC menu → pre-reception → a picked plan, drawn on in a colour picked (blue), saved as a JPEG that opens. */
    @Test
    public void planMasse_dessineCouleurEnregistre() throws Exception {
        Activity lAccueil = Parcours.accueil();
        Parcours.creeDossier(lAccueil, "Martin", "Paul");
        // The FAC menu is opened first, then its pre-reception button, and the screen that opens
        // is returned.
        Activity lPreReception = Parcours.clique(Parcours.ouvreFAC(lAccueil), R.id.btn_fac_pre_reception);
        lPreReception.findViewById(R.id.btn_pre_reception_nouveau).performClick();
        // The "new" button starts a chooser for a result; the gallery request is wrapped in its
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult lChoix = Shadows.shadowOf(lPreReception).getNextStartedActivityForResult();
        Intent lGalerie = lChoix.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", lGalerie.getType());
        // A plain white 400×300 picture in the cache plays the picked plan.
        File lPlan = image(new File(lAccueil.getCacheDir(), "plan.png"), Color.WHITE);
        // The result is delivered to the chooser's own intent, carrying the plan's file Uri as
        // data, as a gallery would return it.
        Shadows.shadowOf(lPreReception).receiveResult(lChoix.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(lPlan)));
        // Follows the activity that the result started; it must be the drawing screen.
        Activity lEcran = Parcours.suit(lPreReception);
        assertTrue(lEcran instanceof ModifierPhotoActivity);
        affiche(lEcran);

        lEcran.findViewById(R.id.btn_couleur).performClick();
        // The picker is the latest dialog shown; its swatches are searched for under the content
        // view.
        ColorSelectorDialog lCouleurs = (ColorSelectorDialog) ShadowDialog.getLatestDialog();
        ViewGroup lGrille = (ViewGroup) lCouleurs.getWindow().getDecorView().findViewById(android.R.id.content);
        pastille(lGrille, Color.BLUE).performClick();
        // A horizontal stroke along y=50, from x=50 to x=200.
        trait(lEcran, 50, 50, 200, 50);

        lEcran.findViewById(R.id.btn_sauver).performClick();
        File lRepertoire = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + "Martin_Paul/Pre_Reception");
        // Saving happens in the background: the test waits until exactly one file exists, then
        // until it decodes completely.
        Parcours.attends(() -> lRepertoire.list() != null && lRepertoire.list().length == 1);
        File lJpeg = new File(lRepertoire, lRepertoire.list()[0]);
        Parcours.attends(() -> BitmapFactory.decodeFile(lJpeg.getPath()) != null);
        // The name is the client folder, then an underscore, something in between, and
        // "_plan.jpg".
        assertTrue(lJpeg.getName().startsWith("Martin_Paul_") && lJpeg.getName().endsWith("_plan.jpg"));
        Bitmap lResultat = BitmapFactory.decodeFile(lJpeg.getPath());
        // Point (120, 50) lies on the stroke, so it must be strongly blue and weakly red.
        int lPixel = lResultat.getPixel(120, 50);
        assertTrue(Color.blue(lPixel) > 200 && Color.red(lPixel) < 80);
        // OR-ing with 0x0F0F0F sets the low 4 bits of each channel, so any channel of 240 or more
        // passes. For example, 0xFFF3F8FA | 0x0F0F0F = 0xFFFFFFFF = Color.WHITE: (120, 150), far
        // from the stroke, stays white despite JPEG noise.
        assertEquals(Color.WHITE, lResultat.getPixel(120, 150) | 0x0F0F0F);
    }

    /** A deviation photo opened as the sheet's gallery opens it, drawn on and saved over itself. */
    @Test
    public void photoEcart_annoteeEtEnregistree() throws Exception {
        Parcours.creeDossier(Parcours.accueil(), "Martin", "Paul");
        File lPhoto = image(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT
                + "Martin_Paul/Fiches_Ecart/Fiche_Ecart_1/Photos_Ecart/photo1.jpg"), Color.WHITE);
        // The screen is opened directly with the photo path and the "from" value that the sheet's
        // gallery sends.
        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), ModifierPhotoActivity.class)
                .putExtra("nom_fichier", lPhoto.getPath()).putExtra("from", "from_cr_visite");
        Activity lEcran = Robolectric.buildActivity(ModifierPhotoActivity.class, lIntent).setup().get();
        affiche(lEcran);
        trait(lEcran, 50, 50, 200, 50);
        affiche(lEcran); // the user leaves the app and comes back: the surface is made again, the line stays
        // The saved file replaces the original, so the test waits for its size to change.
        long lAvant = lPhoto.length();
        lEcran.findViewById(R.id.btn_sauver).performClick();
        // The size must change and the file must decode, so the test does not read a file that is
        // still being written.
        Parcours.attends(() -> lPhoto.length() != lAvant && BitmapFactory.decodeFile(lPhoto.getPath()) != null);
        // A successful save sets RESULT_OK on the screen.
        Parcours.attends(() -> Shadows.shadowOf(lEcran).getResultCode() == Activity.RESULT_OK);
        int lPixel = BitmapFactory.decodeFile(lPhoto.getPath()).getPixel(120, 50);
        assertTrue(Color.red(lPixel) > 200 && Color.green(lPixel) < 80); // the pen's red

        // The photo's folder is gone: neither the save button nor Back's "Enregistrer" reports a save.
        Activity lSansDossier = Robolectric.buildActivity(ModifierPhotoActivity.class, lIntent).setup().get();
        // A second screen on the same photo; the drawing is done before the file and its folder
        // are deleted.
        affiche(lSansDossier);
        trait(lSansDossier, 50, 100, 200, 100);
        lPhoto.delete();
        lPhoto.getParentFile().delete();
        int lToasts = ShadowToast.shownToastCount();
        lSansDossier.findViewById(R.id.btn_sauver).performClick();
        lSansDossier.onBackPressed();
        // Back shows a dialog whose positive button is pressed, trying a second save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The sleep lets background work finish, and idling the main looper runs what it posted.
        // Only then are the toast count and the result code compared.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(lToasts, ShadowToast.shownToastCount());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(lSansDossier).getResultCode());
    }

    /** The photo viewer: FAC menu → thumbnails of the client's folders; one opens read-only. */
    @Test
    public void visualiserPhotos_vignettesEtLectureSeule() throws Exception {
        Activity lAccueil = Parcours.accueil();
        Parcours.creeDossier(lAccueil, "Martin", "Paul");
        // One photo in Photos_AC and one in a deviation sheet's Photos_Ecart: each gallery must
        // count exactly one.
        image(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + "Martin_Paul/Photos_AC/pc1.jpg"), Color.BLUE);
        File lPhoto = image(new File(Constantes.REPERTOIRE_DOSSIER_CLIENT
                + "Martin_Paul/Fiches_Ecart/Fiche_Ecart_1/Photos_Ecart/photo1.jpg"), Color.WHITE);
        Activity lVisu = Parcours.clique(Parcours.ouvreFAC(lAccueil), R.id.btn_fac_visualiser_photos);
        Gallery lFAC = lVisu.findViewById(R.id.photos_FAC), lFE = lVisu.findViewById(R.id.photos_FE);
        assertEquals(1, lFAC.getAdapter().getCount());
        assertEquals(1, lFE.getAdapter().getCount());
        // The adapter's view is an ImageView that already holds a drawable, so the thumbnail is
        // loaded.
        assertNotNull(((ImageView) lFAC.getAdapter().getView(0, null, lFAC)).getDrawable());
        // Clicking item 0 of the deviation gallery opens the editor with that photo's path and the
        // viewer's own "from" value.
        lFE.performItemClick(null, 0, 0);
        Activity lEcran = Parcours.suit(lVisu);
        assertEquals("from_visualiser_photos", lEcran.getIntent().getStringExtra("from"));
        assertEquals(lPhoto.getPath(), lEcran.getIntent().getStringExtra("nom_fichier"));
        // In this mode both the save and the draw buttons are GONE. A stroke is still sent, and
        // Back must then finish the screen.
        assertEquals(View.GONE, lEcran.findViewById(R.id.btn_sauver).getVisibility());
        assertEquals(View.GONE, lEcran.findViewById(R.id.btn_dessin).getVisibility());
        affiche(lEcran);
        trait(lEcran, 50, 50, 200, 50);
        lEcran.onBackPressed();
        assertTrue(lEcran.isFinishing());
    }

    static File image(File pFichier, int pCouleur) throws Exception {
        // A 400×300 bitmap of one colour, saved as PNG bytes whatever the file's extension.
        Bitmap lImage = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        lImage.eraseColor(pCouleur);
        pFichier.getParentFile().mkdirs();
        try (FileOutputStream lSortie = new FileOutputStream(pFichier)) {
            lImage.compress(Bitmap.CompressFormat.PNG, 100, lSortie);
        }
        return pFichier;
    }

    /** The screen's compositor tells the surface its size, as when it is shown. */
    static SurfaceDEcran.Tampon affiche(Activity pEcran) {
        // The surface is taken as the first child of the frame layout R.id.frame.
        SurfaceView lSurface = (SurfaceView) ((FrameLayout) pEcran.findViewById(R.id.frame)).getChildAt(0);
        // The shadow's fake holder is cast to SurfaceDEcran.Tampon, which can emit surface events.
        SurfaceDEcran.Tampon lTampon = (SurfaceDEcran.Tampon) ((SurfaceDEcran) Shadow.extract(lSurface)).getFakeSurfaceHolder();
        // The surface-changed event carries RGBA_8888 and the view's current width and height. The
        // holder is returned in case a caller needs it.
        lTampon.emitSurfaceChanged(PixelFormat.RGBA_8888, lSurface.getWidth(), lSurface.getHeight());
        return lTampon;
    }

    static void trait(Activity pEcran, float pX1, float pY1, float pX2, float pY2) {
        View lSurface = ((FrameLayout) pEcran.findViewById(R.id.frame)).getChildAt(0);
        // All events share one down time; event times step 1 ms apart, from lT to lT+11.
        long lT = SystemClock.uptimeMillis();
        lSurface.onTouchEvent(MotionEvent.obtain(lT, lT, MotionEvent.ACTION_DOWN, pX1, pY1, 0));
        // Ten moves at each tenth of the way. For example, going from 50 to 200, x reaches 65, 80
        // and so on up to 200, then UP is sent at the end point.
        for (int i = 1; i <= 10; i++) {
            lSurface.onTouchEvent(MotionEvent.obtain(lT, lT + i, MotionEvent.ACTION_MOVE,
                    pX1 + (pX2 - pX1) * i / 10, pY1 + (pY2 - pY1) * i / 10, 0));
        }
        lSurface.onTouchEvent(MotionEvent.obtain(lT, lT + 11, MotionEvent.ACTION_UP, pX2, pY2, 0));
    }

    static View pastille(ViewGroup pGroupe, int pCouleur) {
        // Depth-first search through child views; the first leaf whose background is a
        // GradientDrawable of exactly pCouleur is returned.
        for (int i = 0; i < pGroupe.getChildCount(); i++) {
            View lVue = pGroupe.getChildAt(i);
            if (lVue instanceof ViewGroup) {
                View lTrouvee = pastille((ViewGroup) lVue, pCouleur);
                if (lTrouvee != null) return lTrouvee;
            } else if (lVue.getBackground() instanceof android.graphics.drawable.GradientDrawable
                    && ((android.graphics.drawable.GradientDrawable) lVue.getBackground()).getColor().getDefaultColor() == pCouleur) {
                return lVue;
            }
        }
        // Returns null when no leaf matches; the caller then fails when it clicks.
        return null;
    }
}
