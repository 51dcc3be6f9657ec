/*
 * Drives the memo screen end to end under Robolectric. It creates a dossier from the home screen,
 * opens the memo screen from the FAC menu, adds and fills two lines, ticks one and saves. It then
 * reloads the dossier by its "Martin_Paul" key to check the stored titles and done flags. Finally
 * it waits until the memo PDF's first page text contains the first line.
 */
package com.zenvarix.sevenperso.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.dossier.Parcours;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.LigneMemoBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the same sandbox as the other tests
public class MemoTest {

    /** From the FAC menu, two memo lines added, one ticked, saved: the dossier XML holds them, the memo PDF is written. */
    @Test
    public void memo_ajouteCocheEnregistre() throws Exception {
        Activity lAccueil = Parcours.accueil();
        Parcours.creeDossier(lAccueil, "Martin", "Paul");
        Activity lMemo = Parcours.clique(Parcours.ouvreFAC(lAccueil), R.id.btn_fac_memo);
        lMemo.findViewById(R.id.memo_ajouter).performClick();
        lMemo.findViewById(R.id.memo_ajouter).performClick();
        ListView lListe = lMemo.findViewById(android.R.id.list);
        // populateItems lays out the list's rows so that getChildAt can reach them; without it the
        // rows are not there to fill.
        Shadows.shadowOf(lListe).populateItems();
        ligne(lListe, 0).<EditText>findViewById(R.id.memo_intitule).setText("Commander les tuiles");
        ligne(lListe, 1).<EditText>findViewById(R.id.memo_intitule).setText("Appeler le plombier");
        // Ticking the second line's box must also disable its title field, as the next assertion
        // checks.
        ligne(lListe, 1).findViewById(R.id.memo_check).performClick();
        assertTrue(!ligne(lListe, 1).findViewById(R.id.memo_intitule).isEnabled());
        lMemo.findViewById(R.id.memo_enregistrer).performClick();
        assertTrue(lMemo.isFinishing());

        // A fresh DossierBO read from its key checks what the save wrote, not what the screen
        // holds in memory.
        DossierBO lDossier = new DossierBO("Martin_Paul");
        assertEquals(2, lDossier.getmListeMemo().size());
        LigneMemoBO lPremiere = lDossier.getmListeMemo().get(0), lSeconde = lDossier.getmListeMemo().get(1);
        assertEquals("Commander les tuiles", lPremiere.getmIntitule());
        assertTrue(!lPremiere.ismFait());
        assertEquals("Appeler le plombier", lSeconde.getmIntitule());
        assertTrue(lSeconde.ismFait());
        File lPdf = new File(Constantes.CHEMIN_COMPLET_FICHIER_PDF_MEMO);
        // The condition holds only once the file is non-empty and its first page holds the first
        // line; a PDF that cannot be parsed yet reads as "" from texte and so fails the check.
        Parcours.attends(() -> lPdf.length() > 0 && texte(lPdf).contains("Commander les tuiles"));
        System.out.println(texte(lPdf));
    }

    /**
     * The position counts from the first child currently laid out, so it matches the adapter
     * position only while every row is on screen.
     */
    private static View ligne(ListView pListe, int pPosition) {
        return pListe.getChildAt(pPosition);
    }

    /**
     * Only page 1 is read; any failure in opening or parsing returns "", so a missing or partial
     * PDF shows up as text that does not match rather than as an exception.
     */
    private static String texte(File pPdf) {
        try {
            PdfReader lLecteur = new PdfReader(pPdf.getPath());
            return new PdfTextExtractor(lLecteur).getTextFromPage(1);
        } catch (Exception e) {
            return "";
        }
    }
}
