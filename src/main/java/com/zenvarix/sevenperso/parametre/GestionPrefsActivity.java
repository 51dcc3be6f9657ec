/*
 * Screen with one import button that lets the user pick a ".bin" preferences file and load it into
 * the app's default shared preferences. init must run getViews before setListener, because the
 * listener is attached to the button that getViews finds. A click opens a file picker rooted at
 * the filesystem root and starting in the public Downloads folder. When exactly one file is
 * chosen, GestionnaireFichierBinPreferences loads it. On success the imported preferences are
 * handed to Constantes and a confirmation toast appears; on failure an error toast appears.
 */
package com.zenvarix.sevenperso.parametre;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.interfaces.Initialisation;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;

public class GestionPrefsActivity extends Activity implements Initialisation, View.OnClickListener {

    private Button btn_importer;

    private SharedPreferences mPrefs;

    GestionnaireFichierBinPreferences mGestionnaireFichierBinPreferences = new GestionnaireFichierBinPreferences(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.gestionprefs);
	init();
    }

    @Override
    public void getViews() {
	btn_importer = (Button) findViewById(R.id.btn_importer);
    }

    @Override
    public void setListener() {
	btn_importer.setOnClickListener(this);
    }

    @Override
    public void init() {
	getViews();
	setListener();

	mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_importer:

	    DialogProperties lProperties = new DialogProperties();
	    // root bounds how far up the user can browse, while offset is the folder shown first.
	    lProperties.root = new File("/");
	    lProperties.offset = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	    // Only files ending in "bin" are listed for selection.
	    lProperties.extensions = new String[] { "bin" };
	    FilePickerDialog lDialog = new FilePickerDialog(GestionPrefsActivity.this, lProperties);
	    lDialog.setTitle("Sélectionnez le fichier prefs.bin ou un \".bin\"");
	    lDialog.setDialogSelectionListener(new DialogSelectionListener() {

		@Override
		public void onSelectedFilePaths(String[] pFiles) {
		    // A selection of zero or several files is ignored with no message.
		    if (pFiles.length == 1) {

			boolean lRes = false;
			try {
			    // Récupération du fichier sélectionné et Chargement
			    // des préférences depuis le fichier sélectionné

			    File lFichierPreferencesBrut = new File(pFiles[0]);
			    GestionnaireFichierBinPreferences lGestionnaireFichierBinPreferences = new GestionnaireFichierBinPreferences(
				    GestionPrefsActivity.this);
			    // The loader catches its own I/O and class errors and returns false, so most bad
			    // files reach the lRes == false branch rather than the catch.
			    lRes = lGestionnaireFichierBinPreferences.loadSharedPreferencesFromFile(lFichierPreferencesBrut);

			} catch (Exception e) {
			    Toast.makeText(GestionPrefsActivity.this, "Le fichier des préférences est incorrect", Toast.LENGTH_LONG).show();
			}
			if (lRes == false) {

			    Toast.makeText(GestionPrefsActivity.this, "Le fichier des préférences est incorrect", Toast.LENGTH_LONG).show();
			} else {

			    // MAJ Automatique des préférences

			    SharedPreferences lSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			    // Runs only after a successful load, so it receives the imported values.
			    Constantes.metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions(lSharedPrefs);

			    Toast.makeText(GestionPrefsActivity.this, "Importation des données réussie.", Toast.LENGTH_SHORT).show();
			}

		    }
		}
	    });
	    lDialog.show();
	    break;

	default:
	    break;
	}
    }

}
