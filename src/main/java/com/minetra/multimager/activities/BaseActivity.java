package com.minetra.multimager.activities;

import android.app.Activity;

/**
 * Base des écrans du sélecteur d'images (SampleActivity, GalleryActivity) : une Activity simple,
 * SampleActivity n'en utilise aucun membre propre.
 */
public class BaseActivity extends Activity {

}
