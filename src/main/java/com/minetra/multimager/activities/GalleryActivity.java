/*
 * Shows the jpg, jpeg and png files of the folder named in the "PARAMS" extra as a grid of
 * thumbnails. The user can tick up to the picker limit, and "Valider" returns the ticked paths as
 * Image parcelables. onCreate lists and sorts the files into mChemins, then builds the grid and
 * the button in code. The adapter reads mChemins, mMiniatures and mCochees by the same position,
 * so those three must stay aligned. Each click updates mCochees, redraws the grid and the title.
 */
package com.minetra.multimager.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minetra.multimager.utils.Image;
import com.minetra.multimager.utils.Params;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grille des images (jpg, jpeg, png) du répertoire donné par l'extra "PARAMS" (Params). L'utilisateur
 * en coche au plus getPickerLimit() ; "Valider" rend RESULT_OK avec l'extra "BUNDLE_LIST"
 * (ArrayList<Image>) des images cochées, dans l'ordre où elles l'ont été.
 */
public class GalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Read once in onCreate, before anything else runs; supplies both the folder and the limit.
     */
    private Params mParams;
    // Chemins des images du répertoire, triés par nom
    private ArrayList<String> mChemins = new ArrayList<String>();
    // Miniatures, décodées à la première demande
    private Bitmap[] mMiniatures;
    // Positions cochées, dans l'ordre des coches
    private ArrayList<Integer> mCochees = new ArrayList<Integer>();
    private int mTailleCellule;
    private GridView mGrille;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // The caller must put a Params in "PARAMS", because the next line reads its folder at
        // once.
        mParams = (Params) getIntent().getSerializableExtra("PARAMS");

        // The name is lowercased first, so "PHOTO.JPG" is kept too. listFiles returns null when
        // the folder does not exist or cannot be read.
        File[] lFichiers = new File(mParams.getmRepertoire()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File pDir, String pName) {
                String lNom = pName.toLowerCase();
                return lNom.endsWith(".jpg") || lNom.endsWith(".jpeg") || lNom.endsWith(".png");
            }
        });
        // un répertoire absent donne une grille vide
        if (lFichiers != null) {
            // Sorting by path puts the cells in name order; a cell's position then stays fixed for
            // the screen's life, which mCochees relies on.
            Arrays.sort(lFichiers);
            // The isFile check drops directories whose name happens to end in an image extension.
            for (File lFichier : lFichiers)
                if (lFichier.isFile())
                    mChemins.add(lFichier.getAbsolutePath());
        }
        // Same length as mChemins. Entries stay null until getView first needs them.
        mMiniatures = new Bitmap[mChemins.size()];
        // 120 dp in pixels, e.g. 360 on a density 3.0 screen. It serves as column width, cell
        // height and target thumbnail size.
        mTailleCellule = (int) (120 * getResources().getDisplayMetrics().density);

        LinearLayout lRacine = new LinearLayout(this);
        lRacine.setOrientation(LinearLayout.VERTICAL);
        mGrille = new GridView(this);
        mGrille.setColumnWidth(mTailleCellule);
        mGrille.setNumColumns(GridView.AUTO_FIT);
        // AUTO_FIT with STRETCH_COLUMN_WIDTH fits as many 120 dp columns as the width allows and
        // spreads the leftover width over them.
        mGrille.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGrille.setAdapter(new MiniatureAdapter());
        mGrille.setOnItemClickListener(this);
        // Height 0 with weight 1 gives the grid all the height the button leaves, so the button
        // stays visible at the bottom.
        lRacine.addView(mGrille, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button lValider = new Button(this);
        lValider.setText("Valider");
        lValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valide();
            }
        });
        lRacine.addView(lValider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(lRacine);
        // Shows "0 / limit" before any click.
        metAJourTitre();
    }

    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        if (mCochees.contains(pPosition)) {
            // Integer.valueOf forces remove(Object); remove(int) would drop the element at index
            // pPosition instead.
            mCochees.remove(Integer.valueOf(pPosition));
        } else if (mCochees.size() < mParams.getPickerLimit()) {
            mCochees.add(pPosition);
        } else {
            Toast.makeText(this, mParams.getPickerLimit() + " photos au maximum", Toast.LENGTH_SHORT).show();
        }
        ((BaseAdapter) mGrille.getAdapter()).notifyDataSetChanged();
        metAJourTitre();
    }

    private void metAJourTitre() {
        setTitle("Photos : " + mCochees.size() + " / " + mParams.getPickerLimit());
    }

    /**
     * Rend les images cochées à l'appelant et ferme l'écran.
     */
    private void valide() {
        // Built from mCochees, so the order is tick order, not grid order. With nothing ticked the
        // list is empty, yet the result is still RESULT_OK.
        ArrayList<Image> lImages = new ArrayList<Image>();
        for (int lPosition : mCochees)
            lImages.add(new Image(mChemins.get(lPosition)));
        Intent lIntent = new Intent();
        lIntent.putParcelableArrayListExtra("BUNDLE_LIST", lImages);
        setResult(RESULT_OK, lIntent);
        finish();
    }

    /**
     * Décode une miniature d'environ mTailleCellule de côté (null si le fichier est illisible).
     */
    private Bitmap creeMiniature(String pChemin) {
        // The first pass reads only the dimensions into lBornes.
        BitmapFactory.Options lBornes = new BitmapFactory.Options();
        lBornes.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pChemin, lBornes);
        BitmapFactory.Options lOpts = new BitmapFactory.Options();
        // The longest side divided by the cell size, e.g. 4000 px / 360 = 11. An unreadable file
        // leaves outWidth at -1, which gives max(1, 0) = 1; the second decode then returns null.
        lOpts.inSampleSize = Math.max(1, Math.max(lBornes.outWidth, lBornes.outHeight) / mTailleCellule);
        return BitmapFactory.decodeFile(pChemin, lOpts);
    }

    /**
     * Cellule : la miniature et une case cochée si l'image est choisie.
     */
    private class MiniatureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mChemins.size();
        }

        @Override
        public Object getItem(int pPosition) {
            return mChemins.get(pPosition);
        }

        @Override
        public long getItemId(int pPosition) {
            return pPosition;
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
            // A new cell is built on every call and pConvertView is ignored, so the tick state
            // always comes fresh from mCochees.
            FrameLayout lCellule = new FrameLayout(GalleryActivity.this);
            lCellule.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, mTailleCellule));
            ImageView lImage = new ImageView(GalleryActivity.this);
            lImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null entry means "not decoded yet", so a file that cannot be decoded is retried
            // each time its cell is drawn.
            if (mMiniatures[pPosition] == null)
                mMiniatures[pPosition] = creeMiniature(mChemins.get(pPosition));
            lImage.setImageBitmap(mMiniatures[pPosition]);
            lCellule.addView(lImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            CheckBox lCase = new CheckBox(GalleryActivity.this);
            // la case ne prend pas le clic : c'est la cellule qui coche
            lCase.setClickable(false);
            // A focusable child would keep the GridView's item clicks from reaching onItemClick.
            lCase.setFocusable(false);
            lCase.setChecked(mCochees.contains(pPosition));
            // Pins the box to the top corner on the end side, over the thumbnail.
            lCellule.addView(lCase, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            return lCellule;
        }
    }
}
