package com.zenvarix.sevenperso.preReception;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Partage;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.interfaces.Initialisation;

import java.io.File;

/**
 * Fragment class which declares the 2 buttons of the pre-reception menu
 */
public class PreReceptionMenu extends Fragment implements Initialisation, View.OnClickListener {

    private Button btn_nouveau;
    private Button btn_charger;
    private static final int SELECT_PICTURE = 1;
    private String selectedImagePath;
    private String filemanagerstring;
    private Intent intent;
    private boolean bool_path_manager;
    private boolean bool_path_gallerie;
    private String nom_dossier;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pre_reception_menu, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Buttons are looked up on the host activity, not the inflated view, so this must run once
        // the activity exists.
        init();
        // Folder name given by the launching activity; names the Pre_Reception directory and is
        // forwarded to ModifierPhotoActivity.
        nom_dossier = getActivity().getIntent().getStringExtra("nom_dossier");
    }

    @Override
    public void getViews() {
        this.btn_nouveau = (Button) getActivity().findViewById(R.id.btn_pre_reception_nouveau);
        this.btn_charger = (Button) getActivity().findViewById(R.id.btn_pre_reception_charger);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre_reception_nouveau:

                File f = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_dossier + "/Pre_Reception");
                // mkdir creates only the last level, so the client folder must already exist.
                if (!f.exists())
                    f.mkdir();
                intent = new Intent();
                //Création d'une fenêtre de sélection d'image (Galerie ou Fichiers)
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The chosen image comes back in onActivityResult under SELECT_PICTURE.
                startActivityForResult(Intent.createChooser(intent, "Choisir Plan Masse"), SELECT_PICTURE);
                break;
            default:
                break;
        }

    }

    @Override
    public void setListener() {
        this.btn_nouveau.setOnClickListener(this);
        this.btn_charger.setOnClickListener(this);
    }

    @Override
    public void init() {
        getViews();
        setListener();
    }

    /**
     * verifie si l'image choisi depuis la gallerie ou mediaprovider
     * est null (pas supporter)
     * puis envoi l'image en fonction du bon chemin sur la prochaine activiter
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //si ok et qu'il y a bien qques choses à selectionné
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            intent = new Intent(getActivity(), ModifierPhotoActivity.class);
            intent.putExtra("nom_dossier", nom_dossier);
            intent.putExtra("from","from_fac_menu");

            //MEDIAPROVIDER
            try {
                // A null Uri path makes new String throw, which clears the manager flag; a failed
                // read leaves filemanagerstring at its previous value, null on first use.
                filemanagerstring = new String(selectedImageUri.getPath()); //on récupere le path depuis l'uri
                bool_path_manager = true; //si img choisi vient de media provider est OK
                // Both static flags are rewritten on every result, replacing the previous
                // selection's values.
                Partage.MANAGER = true; //indique que l'image selectionnee vient de MEDIAPROVIDER

            } catch (Exception e) {

                bool_path_manager = false;
                Partage.MANAGER = false;
            }

            //GALLERIE
            try {
                // getPath returns null when no cursor is found, so new String throws and the
                // gallery flag becomes false.
                selectedImagePath = new String(getPath(selectedImageUri));
                bool_path_gallerie = true;
                Partage.GALLERIE = true; //indique que l'image selectionnee vient de la gallerie

            } catch (Exception e) {
                bool_path_gallerie = false;
                Partage.GALLERIE = false;
            }

            //si les 2 sont différents de null on prend celui de la gallerie
            if (bool_path_gallerie && bool_path_manager) {
                intent.putExtra("plan", selectedImagePath);
            } else {
                intent.putExtra("plan", filemanagerstring);
            }
            startActivity(intent);

        }
    }

    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String path = null;
        // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row of the query is read.
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        return path;
    }
}
