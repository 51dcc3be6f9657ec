/*
 * Robolectric test, on a large landscape tablet configuration, that fails if any screen closes as
 * it starts or throws while starting. It first follows a user's path: the launcher, then the
 * client form with a picked date, then a FAC built by quick marking, saved to XML and reopened,
 * then the site meeting and its register. After that it starts every screen of a table with its
 * extras. demarre turns name/value pairs into an Intent, runs the activity through setup and
 * checks it is not finishing, while trouve searches a view tree and capture writes a window to a
 * PNG. The order matters, since later screens read the folder, photo and FAC made before them.
 */
package com.zenvarix.sevenperso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.minetra.multimager.utils.Params;
import com.zenvarix.sevenperso.accueil.AccueilFragment;
import com.zenvarix.sevenperso.dossier.DossierClientNew;
import com.zenvarix.sevenperso.fac.fac.FacFragment;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.fac.marquage_rapide.MarquageRapideSansObjetSousTraitantActivity;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.ReunionChantierActivity;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.TableRowFamilleReunionChantier;
import com.zenvarix.sevenperso.fac.reunion_de_chantier.registre_journal.RegistreJournalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Every screen of the manifest opens, with the extras its callers send, and three screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class EcransTest {

    /**
     * Later steps build file paths and extras from this name, so it has to agree with the folder
     * the form saves from the surname and first name typed below.
     */
    private static final String DOSSIER = "Durand_Paul";

    @Test
    public void chaqueEcran_sOuvreAvecSesVues() throws Exception {
        // The three PC entries are committed before the launcher starts, so screens that read them
        // when created find them.
        TabletteInstallee.prepare(true).edit()
                .putString("PC0", "NVER1>!<Fondations>!<Fouilles conformes au plan>!<false>!<false>!<>!<false")
                .putString("PC1", "NVER1>!<Fondations>!<Ferraillage des semelles>!<false>!<true>!<>!<false")
                .putString("PC2", "NVER1>!<Maçonnerie>!<Aplomb des murs>!<false>!<false>!<>!<false").commit();
        Activity lAccueil = TabletteInstallee.demarreLanceur().get();
        assertTrue(lAccueil instanceof AccueilFragment);
        capture(lAccueil, "ecran_accueil");

        // The client file, made through its own form as a user does.
        Activity lForm = Robolectric.buildActivity(DossierClientNew.class).setup().get();
        // Field ids and values are parallel arrays: index i of one goes with index i of the other.
        int[] lChamps = {R.id.dossier_creation_client_nom, R.id.dossier_creation_client_prenom,
                R.id.dossier_creation_client_adr1, R.id.dossier_creation_client_cp,
                R.id.dossier_creation_client_ville, R.id.dossier_creation_client_tel};
        String[] lValeurs = {"Durand", "Paul", "12 rue des Lilas", "44000", "Nantes", "0240000000"};
        for (int i = 0; i < lChamps.length; i++) ((EditText) lForm.findViewById(lChamps[i])).setText(lValeurs[i]);
        // The date button opens a DatePickerDialog that the test takes as the latest dialog;
        // months are zero-based, so 2 sets March, and the positive button applies it.
        lForm.findViewById(R.id.dossier_creation_btn_date).performClick();
        DatePickerDialog lDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        lDate.updateDate(2024, 2, 4);
        lDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        capture(lForm, "ecran_dossier_client");
        lForm.findViewById(R.id.valider_dossier).performClick();
        // Saving may finish later than the click, so this polls up to 100 times at 50 ms (about 5
        // s), idling the main looper so posted work runs, until the form closes.
        for (int i = 0; i < 100 && !lForm.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("dossier enregistré", lForm.isFinishing());
        String lRepertoire = Constantes.REPERTOIRE_DOSSIER_CLIENT + DOSSIER + "/";
        // A 40×30 JPEG in Photos_AC gives photo screens a real file: ModifierPhotoActivity gets
        // its path and the gallery gets its folder.
        File lPhoto = new File(lRepertoire + "Photos_AC/photo.jpg");
        lPhoto.getParentFile().mkdirs();
        try (FileOutputStream lSortie = new FileOutputStream(lPhoto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lSortie);
        }

        // The FAC first: the screens it starts read its static FacVue.mFAC.
        Activity lFac = demarre(FacFragment.class, "nom_dossier", DOSSIER);
        // A new FAC opens the quick marking first; its answer builds the FAC's rows.
        Activity lMarquage = demarre(MarquageRapideSansObjetSousTraitantActivity.class,
                shadowOf(lFac).getNextStartedActivityForResult().intent);
        lMarquage.findViewById(R.id.marquage_rapide_enregistrer).performClick();
        // Robolectric does not send the result back on its own, so the fac_vue fragment gets
        // MARQUAGE_RAPIDE and RESULT_OK by a direct call.
        lFac.getFragmentManager().findFragmentById(R.id.fac_vue)
                .onActivityResult(FacVue.MARQUAGE_RAPIDE, Activity.RESULT_OK, null);
        capture(lFac, "ecran_fac");
        // Saved and opened again, as the site meeting reads a FAC loaded from its file.
        lFac.findViewById(R.id.valider_dossier).performClick();
        File lXmlFac = new File(String.format(Constantes.CHEMIN_COMPLET_FICHIER_XML_FAC, DOSSIER, DOSSIER));
        // Up to 200 tries at 50 ms (about 10 s) until the XML file exists and holds its closing
        // FAC tag, so it is fully written before it is reopened.
        for (int i = 0; i < 200 && !(lXmlFac.exists() && new String(Files.readAllBytes(lXmlFac.toPath())).contains("</FAC>")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The returned activity is not kept; the reopening matters only because it loads the saved
        // FAC before the site meeting starts.
        demarre(FacFragment.class, "nom_dossier", DOSSIER);
        Activity lReunion = demarre(ReunionChantierActivity.class);
        // The first family row found depth-first supplies the register button, and the intent that
        // button starts for a result is passed on unchanged.
        trouve(lReunion.getWindow().getDecorView(), TableRowFamilleReunionChantier.class).mButtonRegistre.performClick();
        Intent lRegistre = shadowOf(lReunion).getNextStartedActivityForResult().intent;
        demarre(RegistreJournalActivity.class, lRegistre);

        // Gallery parameters: at most 10 picks, in the folder that holds the test photo.
        Params lParams = new Params();
        lParams.setPickerLimit(10);
        lParams.setmRepertoire(lRepertoire + "Photos_AC/");
        // Each row holds a class name and then name/value pairs. A name that starts with "com." is
        // used as it is, and any other gets the app package in front: the row with
        // "dossier.liste_dossier.ListeDossierActivity", "typeDeChargement", 0 starts
        // com.zenvarix.sevenperso.dossier.liste_dossier.ListeDossierActivity with the int extra 0.
        Object[][] lEcrans = {
                {"contact.ContactFragment"},
                {"memo.MemoListeVueActivity", "nom_dossier", DOSSIER},
                {"live_support.webview.SmartWebViewActivity"},
                {"dossier.DossierFragment"},
                {"dossier.DossierClientCharger", "nom_dossier", DOSSIER},
                {"dossier.InfoClientActivity", "nom_dossier", DOSSIER, "date_reel", "", "date_estimee", ""},
                {"dossier.liste_dossier.ListeDossierActivity", "typeDeChargement", 0},
                {"dossier.liste_dossier.ListeDossierActivity", "typeDeChargement", 1},
                {"preReception.PreReceptionFragment", "nom_dossier", DOSSIER},
                {"preReception.ModifierPhotoActivity", "nom_fichier", lPhoto.getPath(), "from", "from_visualiser_photos"},
                {"fac.FicheEcartActivity", "date", "01/02/2024", "famille", "Hors famille", "pc", "Fiche d'écart n°1",
                        "code_pc", "", "sous_traitant", "Sous-traitant", "st_email", "", "num_ecart", "1",
                        "etat_ecart", "En cours", "nom_client", DOSSIER},
                {"fac.VisualiserPhotosActivity"},
                {"fac.gantt.GestionPlanningGanttActivity"},
                {"fac.gantt.DelaiFamilleActivity"},
                {"cr.acces_cr_visite.CRVisiteFragment", "nom_dossier", DOSSIER},
                {"cr.acces_cr_avancement.CRAvancementFragment", "nom_dossier", DOSSIER},
                {"cr.acces_cr_sav.CrSavFragment", "nom_dossier", DOSSIER},
                {"cr.cr_sav.CrSavActivity", "nom_dossier", DOSSIER, "id_CR", "1"},
                {"cr.cr_visite.CRVisiteActivity", "nom_dossier", DOSSIER},
                {"cr.cr_avancement.CRAvancementActivity", "nom_dossier", DOSSIER},
                {"cr.cr_visite_sous_traitant.CRVisiteSousTraitantActivity", "nom_dossier", DOSSIER},
                {"parametre.ParametreFragment"},
                {"parametre.GestionPrefsActivity"},
                {"parametre.ParametreCMIActivity"},
                {"parametre.ParametrePwdActivity"},
                {"parametre.HelloClientActivity"},
                {"parametre.ParametreStopperDelaiActivity"},
                {"parametre.gantt.FamilleGanttActivity"},
                {"parametre.point_de_controle.ParametrePointDeControleActivity"},
                {"parametre.stade_avancement.ParametreStadeAvancementActivity"},
                {"AfficheImage"}, {"ImageSchema"}, {"Zooming"}, {"TestActivity"},
                {"com.minetra.multimager.activities.GalleryActivity", "PARAMS", lParams},
                {"com.minetra.multimager.activities.SampleActivity"},
        };
        // Failures are collected, not thrown, so one broken screen does not hide the others.
        List<String> lEchecs = new ArrayList<>();
        for (Object[] lEcran : lEcrans) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> lClasse = (Class<? extends Activity>)
                        Class.forName((((String) lEcran[0]).startsWith("com.") ? "" : "com.zenvarix.sevenperso.") + lEcran[0]);
                // The extras are the row without its first element.
                Object[] lExtras = new Object[lEcran.length - 1];
                System.arraycopy(lEcran, 1, lExtras, 0, lExtras.length);
                demarre(lClasse, lExtras);
            } catch (Throwable e) {
                e.printStackTrace();
                lEchecs.add(lEcran[0] + " : " + e);
            }
        }
        // Comparing with an empty list puts every collected failure into the assertion message.
        assertEquals(new ArrayList<String>(), lEchecs);
    }

    /** Starts the screen with its extras (name, value pairs) and checks it stayed open. */
    private static Activity demarre(Class<? extends Activity> pClasse, Object... pExtras) {
        // Extras are read two at a time, so an odd count makes pExtras[i + 1] fall outside the
        // array.
        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), pClasse);
        for (int i = 0; i < pExtras.length; i += 2) {
            // An Integer goes in through the int overload; any other value is cast to
            // Serializable, which throws ClassCastException if it is not.
            if (pExtras[i + 1] instanceof Integer) lIntent.putExtra((String) pExtras[i], (Integer) pExtras[i + 1]);
            else lIntent.putExtra((String) pExtras[i], (Serializable) pExtras[i + 1]);
        }
        return demarre(pClasse, lIntent);
    }

    private static Activity demarre(Class<? extends Activity> pClasse, Intent lIntent) {
        // setup runs the activity up to resumed and visible; idling then runs posted work, so a
        // finish() called during either step shows in isFinishing.
        Activity lActivite = Robolectric.buildActivity(pClasse, lIntent).setup().get();
        ShadowLooper.idleMainLooper();
        if (lActivite.isFinishing()) throw new AssertionError(pClasse.getSimpleName() + " se ferme");
        return lActivite;
    }

    /**
     * Depth-first, parent before children, it returns the first view of the class, or null if none
     * matches; a view that is not a ViewGroup skips the loop.
     */
    private static <T> T trouve(View pVue, Class<T> pClasse) {
        if (pClasse.isInstance(pVue)) return pClasse.cast(pVue);
        for (int i = 0; pVue instanceof ViewGroup && i < ((ViewGroup) pVue).getChildCount(); i++) {
            T lTrouve = trouve(((ViewGroup) pVue).getChildAt(i), pClasse);
            if (lTrouve != null) return lTrouve;
        }
        return null;
    }

    private static void capture(Activity pActivite, String pNom) throws Exception {
        // Idling first lets pending layout run, so the decor has its final size; a width or height
        // of 0 makes createBitmap throw.
        ShadowLooper.idleMainLooper();
        View lDecor = pActivite.getWindow().getDecorView();
        Bitmap lImage = Bitmap.createBitmap(lDecor.getWidth(), lDecor.getHeight(), Bitmap.Config.ARGB_8888);
        // White is painted first, so areas the window leaves transparent come out white rather
        // than clear in the PNG.
        lImage.eraseColor(Color.WHITE);
        lDecor.draw(new Canvas(lImage));
        // The path is relative, so the file lands in the target folder under the process working
        // directory, and an existing file of that name is overwritten.
        try (FileOutputStream lSortie = new FileOutputStream("target/" + pNom + ".png")) {
            lImage.compress(Bitmap.CompressFormat.PNG, 100, lSortie);
        }
    }
}
