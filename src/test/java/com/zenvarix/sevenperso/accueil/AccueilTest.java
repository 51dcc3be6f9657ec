package com.zenvarix.sevenperso.accueil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.TabletteInstallee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccueilTest {

    /** J01, and the README's start: the home menu behind the installation check, with a screenshot. */
    @Test
    public void demarrage_afficheLeMenuAccueil() throws Exception {
        TabletteInstallee.prepare(true);
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        assertTrue(lAccueil instanceof AccueilFragment);
        assertFalse(lAccueil.isFinishing());

        View lDecor = lAccueil.getWindow().getDecorView();
        List<String> lBoutons = new ArrayList<>();
        boutonsVisibles(lDecor, lBoutons);
        System.out.println("Menu d'accueil : " + lBoutons);
        assertTrue(lBoutons.size() >= 6);
        assertEquals(View.VISIBLE, lAccueil.findViewById(R.id.suivi_chantier).getVisibility());
        assertEquals(View.GONE, lAccueil.findViewById(R.id.mettre_a_jour).getVisibility());

        Bitmap lImage = Bitmap.createBitmap(lDecor.getWidth(), lDecor.getHeight(), Bitmap.Config.ARGB_8888);
        lDecor.draw(new Canvas(lImage));
        File lFichier = new File("target/accueil.png");
        try (FileOutputStream lSortie = new FileOutputStream(lFichier)) {
            lImage.compress(Bitmap.CompressFormat.PNG, 100, lSortie);
        }
        System.out.println("Capture : " + lFichier.getAbsolutePath());
    }

    /** J02: on a tablet not set up, a wrong code and an empty code both close the app. */
    @Test
    public void codeInstallationFauxOuVide_fermeLApplication() throws Exception {
        for (String lCode : new String[]{"12345", ""}) {
            TabletteInstallee.prepare(false);
            Activity lAccueil = TabletteInstallee.demarreLanceur().get();
            AlertDialog lDialogue = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(lDialogue.isShowing());
            trouveEditText(lDialogue.getWindow().getDecorView()).setText(lCode);
            lDialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue("code « " + lCode + " »", lAccueil.isFinishing());
        }
    }

    private static EditText trouveEditText(View pVue) {
        if (pVue instanceof EditText) return (EditText) pVue;
        if (pVue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pVue).getChildCount(); i++) {
                EditText lTrouve = trouveEditText(((ViewGroup) pVue).getChildAt(i));
                if (lTrouve != null) return lTrouve;
            }
        }
        return null;
    }

    private static void boutonsVisibles(View pVue, List<String> pTextes) {
        if (pVue.getVisibility() != View.VISIBLE) return;
        if (pVue instanceof Button) pTextes.add(((Button) pVue).getText().toString());
        if (pVue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pVue).getChildCount(); i++) boutonsVisibles(((ViewGroup) pVue).getChildAt(i), pTextes);
        }
    }
}
