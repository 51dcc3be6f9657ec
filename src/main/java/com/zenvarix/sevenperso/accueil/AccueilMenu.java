/*
 * Home menu fragment: it wires each button to the screen it opens and checks online for a newer
 * app version. onActivityCreated binds the listeners. onResume clears the stored download link
 * and, when a network is present, starts JsonTask, which fetches the update JSON off the main
 * thread. onPostExecute compares the server version with this install's versionCode; if the
 * server's is newer, it shows the update button and stores the link that the button's click
 * handler opens. mUrlDeMiseAJour is the state these steps share.
 */
package com.zenvarix.sevenperso.accueil;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.contact.ContactFragment;
import com.zenvarix.sevenperso.dossier.DossierFragment;
import com.zenvarix.sevenperso.dossier.liste_dossier.ListeDossierActivity;
import com.zenvarix.sevenperso.live_support.webview.SmartWebViewActivity;
import com.zenvarix.sevenperso.objet_metier.MiseAJourSeven;
import com.zenvarix.sevenperso.parametre.ParametreFragment;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AccueilMenu extends Fragment {

    private Button _btn_dossier;
    private Button _btn_suivi_chantier;
    private Button _btn_rh;
    private Button _btn_parametres;
    private Button _btn_mail;
    private Button _btn_live_support;
    private Button mBtnMettreAJour;
    /**
     * Download link for a newer version. It stays null until JsonTask finds one and is reset to
     * null on every resume.
     */
    private String mUrlDeMiseAJour = null;
    private LinearLayout _layout;

    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.accueil_menu, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Views are looked up in the host activity's hierarchy, which already holds this
        // fragment's inflated layout when onActivityCreated runs.
        _btn_dossier = (Button)getActivity().findViewById(R.id.dossier);
        _btn_suivi_chantier = (Button)getActivity().findViewById(R.id.suivi_chantier);
        _btn_rh = (Button)getActivity().findViewById(R.id.ressources_humaines);
        _btn_parametres = (Button)getActivity().findViewById(R.id.parametres);
        _btn_live_support = (Button)getActivity().findViewById(R.id.live_support);
        _btn_mail = (Button)getActivity().findViewById(R.id.mail);
        mBtnMettreAJour = (Button)getActivity().findViewById(R.id.mettre_a_jour);

        _layout = (LinearLayout)getActivity().findViewById(R.id.text);

        _btn_dossier.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(getActivity(),DossierFragment.class);
                startActivity(_intent);
            }
        });

        _btn_parametres.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(getActivity(),ParametreFragment.class );
                startActivity(_intent);
            }
        });

        _btn_live_support.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Live Support opens only when a network is available; otherwise a toast asks the
                // user to connect.
                if(Fonctions.isNetworkStatusAvailable(getActivity())){
                    Intent _intent = new Intent(getActivity(), SmartWebViewActivity.class);
                    startActivity(_intent);
                } else {
                    Toast.makeText(getActivity(), "Connectez votre tablette à internet (WIFI, 3G/4G, etc) pour accéder à Live Support, s'il vous plaît.", Toast.LENGTH_LONG).show();
                }
            }
        });

        _btn_rh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(getActivity(), ContactFragment.class);
                startActivity(_intent);
            }
        });

        _btn_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No recipient, subject or body is set; the chooser lets the user pick a sending
                // app.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                startActivity(Intent.createChooser(emailIntent, "Envoyer Mail"));
            }
        });

        // Tapping the text area reopens AccueilFragment, which reruns its permission and setup
        // checks.
        _layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(getActivity(),AccueilFragment.class );
                startActivity(_intent);
            }
        });

        mBtnMettreAJour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null link means no newer version has been found since the last resume, so the
                // tap hides the button instead.
                if(mUrlDeMiseAJour != null){
                    /** action de téléchargement de l'application. */
                    Intent lIntent = new Intent(Intent.ACTION_VIEW);
                    lIntent.setData(Uri.parse(mUrlDeMiseAJour));
                    startActivity(lIntent);
                } else {
                    // cacher le bouton, si internet, nouvellement connecté.
                    mBtnMettreAJour.setVisibility(View.GONE);
                }
            }
        });

        _btn_suivi_chantier.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent lIntent = new Intent(getActivity(), ListeDossierActivity.class);
                lIntent.putExtra("typeDeChargement", 1); // chargement pour le suivi de chantier
                startActivity(lIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // tester s'il y a internet ou non et vérifier la dernière mise à jour disponible.

        // mise à jour du chemin vers le fichier de téléchargement de la nouvelle version
        mUrlDeMiseAJour=null;
        // The check repeats on every resume, so returning to the menu refreshes the update state.
        if(Fonctions.isNetworkStatusAvailable(getActivity())){
            //JSON_TASK
            new JsonTask().execute("https://telechargement.example/seven/update_sevenperso.json");
        }
    }

    /**
     * Background fetch of the update JSON: doInBackground returns the raw body or null, and
     * onPostExecute parses it on the main thread.
     */
    private class JsonTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream stream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);

                }
                String lStringResponse = buffer.toString();
                return lStringResponse;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Gson lGsonR = new Gson();
            // Gson returns null for a null or empty string, which covers a failed download.
            MiseAJourSeven lMiseAJourSeven = lGsonR.fromJson(result, MiseAJourSeven.class);
            // pas de réponse exploitable du serveur
            if (lMiseAJourSeven == null) {
                return;
            }

            int lVersionSurCetteTablette = 0;
            // The fragment may be detached by the time the download ends, and without an activity
            // there is no package info to compare against.
            if (getActivity() == null) {
                return;
            }
            try {
                lVersionSurCetteTablette = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                // Example: server version 12 against installed versionCode 11 shows the button and
                // keeps the link. A server version of 11 or lower leaves both untouched.
                if(lMiseAJourSeven.getVersionActuelle() > lVersionSurCetteTablette){
                    mBtnMettreAJour.setVisibility(View.VISIBLE);
                    mUrlDeMiseAJour = lMiseAJourSeven.getUrlTelechargement();
                }
            } catch (PackageManager.NameNotFoundException pE) {
                pE.printStackTrace();
            }


        }
    }
}
