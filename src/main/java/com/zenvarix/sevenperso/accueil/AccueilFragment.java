/*
 * Runs the first-launch flow of the app. It asks for location, contacts and external storage
 * permissions. Once all four are held, it either applies the saved settings or walks the user
 * through setup. Setup is a chain of dialogs: an install code check, then a choice among user
 * folders already on external storage, then a choice between entering settings, importing a .bin
 * preference file or quitting. Steps share state through the default SharedPreferences, where the
 * flags cmi_renseigne and utilisateur_renseigne mark finished setup. When the user grants the
 * permissions, the activity restarts itself so that onCreate runs again with them in place.
 */
package com.zenvarix.sevenperso.accueil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.GPSManager;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.filtre_list_file.FiltreSeulementRepertoires;
import com.zenvarix.sevenperso.parametre.GestionnaireFichierBinPreferences;
import com.zenvarix.sevenperso.parametre.ParametreCMIActivity;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccueilFragment extends Activity {

    // DEBUT general + gestion CMI & UTILISATEUR
    final int CHOIX_ENTRER = 0; // correspond à l'index de l'item choisi
    final int CHOIX_IMPORTER = 1; // correspond à l'index de l'item choisi
    final int CHOIX_QUITTER = 2; // correspond à l'index de l'item choisi

    /**
     * Default SharedPreferences of the app, assigned in onCreate before either early return, so
     * onResume and every dialog callback can read it.
     */
    private SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accueil_fragment);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // permissionsNeeded holds French labels shown to the user, and lPermissionsList holds the
        // permission strings to request. A label is added only when its permission is missing and
        // addPermission reports no rationale flag.
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> lPermissionsList = new ArrayList<>();
        if (!addPermission(lPermissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Utiliser le GPS");
        if (!addPermission(lPermissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Lire les contacts");
        if (!addPermission(lPermissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Modifier les Contacts");
        if (!addPermission(lPermissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Sauvegarder des données");

        // Any missing permission stops onCreate here. The rest of setup waits for
        // onRequestPermissionsResult, which relaunches the activity when all four are granted.
        if (lPermissionsList.size() > 0) {
            // Solicitation des permissions.
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "Vous devez donner la permission à Seven de : " + permissionsNeeded.get(0);
                // Joins the labels with commas; for example, two labels give "... de : Utiliser le
                // GPS, Lire les contacts".
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                // The request goes out only after the user taps OK; the other button closes the
                // activity.
                showMessageOKNonQuitter(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(AccueilFragment.this, lPermissionsList.toArray(new String[lPermissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            }
            // Reached when permissions are missing but every missing one has its rationale flag
            // set, so the request is made without the message dialog.
            ActivityCompat.requestPermissions(this, lPermissionsList.toArray(new String[lPermissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        } else {
            // fonctions à charger après l'obtention des droits de l'utilisateur.
            if (mPrefs.getBoolean("cmi_renseigne", false) && mPrefs.getBoolean("utilisateur_renseigne", false)) {
                // Both flags set means setup was finished on an earlier run, so the stored
                // preferences go straight to Constantes. Otherwise the install code dialog starts
                // the setup chain.
                Constantes.metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions(mPrefs);
            } else {
                // alors les préférences ne sont pas renseignées.
                verifieCodeSevenDInstallation(); //import et gestion des préférences ensuite
            }
            // Runs on every launch that holds all permissions, whether setup is finished or not.
            // The table from chargeTabParametrePC is passed straight to ecritPrefTabParametrePC.
            Fonctions.ecritPrefTabParametrePC(this, Fonctions.chargeTabParametrePC(this));
            // GPS initialisation is reached only in this branch, after every permission is
            // granted.
            GPSManager.initialisationGPS(this);
        }
    } // FIN onCreate

    /**
     * Lists the subfolders of SevenPerso on external storage as existing users. Folder names are
     * taken to be "SevenPerso" plus one separator plus the user name, so "SevenPerso-abc" is shown
     * as "abc". If the folder is missing or has no subfolders, the setup choice dialog is shown.
     */
    private void retrouveEtProposeLesUtilisateurs(){
        // Créer une boîte de dialogue pour choisir l'utilisateur.
        File lDir = new File(Environment.getExternalStorageDirectory() + "/SevenPerso");
        // File.list returns null when the folder is missing or unreadable, and the next check
        // treats that like an empty folder.
        String[] lListUtilisateur = lDir.list(new FiltreSeulementRepertoires());
        if(lListUtilisateur != null && lListUtilisateur.length != 0){ // récupérer les utilisateurs existants.
            // Has one extra slot: index 0 is the opt-out entry, so folder i is shown at i+1, and
            // pItem indexes lIntitulesChoix directly.
            final CharSequence[] lIntitulesChoix = new CharSequence[lListUtilisateur.length+1];
            for (int i = 0; i < lListUtilisateur.length; i++) {
                lIntitulesChoix[i+1] = lListUtilisateur[i].substring("SevenPerso".length() + 1);
            }
            // Ajouter un choix pour ne pas sélectionner d'utilisateur et donc passer outre cette étape. Le forcer à entrer d'autres préférences.
            lIntitulesChoix[0] = "Ne pas reprendre un utilisateur.";

            // créer une AlertDialog Builder
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(AccueilFragment.this);
            lBuilder.setTitle("Cette tablette contient des informations liés à ces utilisateurs. Vous pourrez les modifier ultérieurement.");
            // Not cancelable, so the user must pick an entry and back cannot leave setup half
            // done.
            lBuilder.setCancelable(false);
            lBuilder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pItem) {
                    if(pItem == 0) { // alors pas de fichier à importer, aller à la suite de la configuration.
                        proposeEntrerCMIUtilisateurOuImporterPreference();
                    } else {
                        // mettre à jour le nom de l'utilisateur, puis créer les dossiers+fichiers
                        SharedPreferences.Editor lPrefEditor = mPrefs.edit();
                        // Only the user flag is set here; cmi_renseigne has to come from the
                        // imported file, which importerFichierDePreference checks.
                        lPrefEditor.putBoolean("utilisateur_renseigne", true);
                        lPrefEditor.putString("utilisateur_nom", lIntitulesChoix[pItem].toString()); // ne pas ajouter .substring, car le nom le contient déjà.
                        // commit writes synchronously, so these values are stored before the
                        // import below runs.
                        lPrefEditor.commit();

                        // Rebuilds the folder name by putting "SevenPerso-" back before the shown
                        // name. For example, choice "abc" reads
                        // SevenPerso/SevenPerso-abc/<resource folder>/Preferences/<pref file>
                        // under external storage.
                        String lPath = Environment.getExternalStorageDirectory() + "/SevenPerso/SevenPerso-" + lIntitulesChoix[pItem] + "/" + Constantes.NOM_REPERTOIRE_RESSOURCE + "/Preferences/" + Constantes.NOM_FICHIER_PREF;
                        File lFichierAImporter = new File(lPath);
                        importerFichierDePreference(lFichierAImporter);
                        // Runs right after the import whether or not it succeeded. On failure, the
                        // import has already shown the setup choice dialog again.
                        Constantes.metGereLesNomEtCreationDeRepertoireEtFichierGereLesOptions(mPrefs);
                    }
                }
            });
            AlertDialog lAlert = lBuilder.create();
            lAlert.show();
        } else {
            proposeEntrerCMIUtilisateurOuImporterPreference();
        }
    }

    /**
     * First setup step. It asks for the install code in a password-style text field and, if the
     * number matches Fonctions.genereCodeInstall, moves on to the user folder choice. A wrong
     * code, text that is not an integer, or Annuler closes the activity.
     */
    private void verifieCodeSevenDInstallation(){
        AlertDialog.Builder lConstructeurDialogCodeSevenInstallation = new AlertDialog.Builder(this);
        final EditText lInput = new EditText(this);
        lInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        lConstructeurDialogCodeSevenInstallation.setView(lInput);
        // Not cancelable, so only the two buttons leave the dialog.
        lConstructeurDialogCodeSevenInstallation.setCancelable(false);
        lConstructeurDialogCodeSevenInstallation.setTitle("Bonjour, merci d'avoir installé cette application !");
        lConstructeurDialogCodeSevenInstallation.setMessage("Veuillez entrer le CODE INSTALLATION");
        lConstructeurDialogCodeSevenInstallation.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(AccueilFragment.this, "Vérification du code INSTALLATION", Toast.LENGTH_LONG).show();
                try {
                    // trim drops spaces around the digits. Integer.parseInt throws on empty or
                    // non-numeric text and on values outside int range, and all of these land in
                    // the catch below.
                    if(Integer.parseInt(lInput.getText().toString().trim()) == Fonctions.genereCodeInstall()){
                        Toast.makeText(AccueilFragment.this, "Code validé ! bienvenue !",
                                Toast.LENGTH_LONG).show();
                        retrouveEtProposeLesUtilisateurs();
                    } else {
                        Toast.makeText(AccueilFragment.this, "Code invalide !",
                                Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        finish();
                    }
                } catch (Exception e) {
                    // parse impossible.
                    Toast.makeText(AccueilFragment.this, "Code invalide !",
                            Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    finish();
                }
            }
        });
        lConstructeurDialogCodeSevenInstallation.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog lDialogCodeSevenInstallation = lConstructeurDialogCodeSevenInstallation.create();
        lDialogCodeSevenInstallation.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // s'assurer que l'utilisateur a bien choisi un utilisateur et renseigné les préférences
        if(Constantes.FROM && !mPrefs.getBoolean("cmi_renseigne", false) || (Constantes.FROM && !mPrefs.getBoolean("utilisateur_renseigne", false))) {
            proposeEntrerCMIUtilisateurOuImporterPreference();
            Constantes.FROM = false;
        }
    }

    @Override
    public void onBackPressed() { // gestion du bouton hard
        super.onBackPressed();
    }

    /**
     * Setup choice dialog: manual entry opens ParametreCMIActivity, import opens a file picker for
     * .bin files, and quit closes the activity. Import failures call this method again, so the
     * dialog can be shown several times in one session.
     */
    public void proposeEntrerCMIUtilisateurOuImporterPreference(){
        // Création de la boîte à choix
        final CharSequence[] lIntitulesChoix = new CharSequence[]{
                "Entrer les CMI, Utilisateur et mot de passe",
                "Importer un fichier de préférence, puis entrer l'Utilisateur",
                "Quitter l'application."
        };

        // créer une AlertDialog Builder
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(AccueilFragment.this);
        try {
            // If the app name or package info can't be read, the error is logged and the dialog
            // shows without a title.
            lBuilder.setTitle("Bienvenue dans " + getResources().getString(R.string.nom_appli_majuscule) + " " + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        lBuilder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pItem) {
                switch (pItem) {
                    // The CHOIX_ values must match the order of lIntitulesChoix: 0 is enter, 1 is
                    // import, 2 is quit.
                    case CHOIX_ENTRER: // correspond à l'index de l'item choisi
                        dialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), ParametreCMIActivity.class));
                        break;
                    case CHOIX_IMPORTER :
                        DialogProperties lProperties = new DialogProperties();
                        // The picker may browse from the file system root, but it opens in the
                        // public Downloads folder and lists only .bin files.
                        lProperties.root = new File("/"); // l'index racine
                        lProperties.offset = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); // où sont téléchargées les données les plus récentes
                        lProperties.extensions = new String[]{"bin"}; // les extension généralement accepté pour une récupération

                        FilePickerDialog lDialog = new FilePickerDialog(AccueilFragment.this, lProperties);
                        lDialog.setTitle("Sélectionnez le fichier prefs.bin ou un \".bin\"");

                        // The listener runs once the user confirms in the picker. Exactly one
                        // selected path is imported; any other count does nothing.
                        lDialog.setDialogSelectionListener(new DialogSelectionListener() {
                            @Override
                            public void onSelectedFilePaths(String[] pFiles) {
                                //files is the array of the paths of files selected by the Application User.
                                if(pFiles.length == 1) { // un seul fichier à importer.
                                    File lFichierPreferencesBrut = new File(pFiles[0]);
                                    importerFichierDePreference(lFichierPreferencesBrut);
                                }
                            }
                        });
                        lDialog.show();
                        // The choice dialog is closed just after the picker is shown.
                        dialog.dismiss();
                        break;
                    case CHOIX_QUITTER :
                        dialog.dismiss();
                        finish();
                        break;
                }
            }
        });
        AlertDialog lAlert = lBuilder.create();
        // setCancelable on the built dialog blocks back and outside taps, so one of the three
        // items must be chosen.
        lAlert.setCancelable(false);
        lAlert.show();
    }

    /**
     * Loads preferences from pFichierAImporter through GestionnaireFichierBinPreferences, then
     * reads cmi_renseigne back from mPrefs as proof that the file held CMI settings. On success it
     * opens ParametreCMIActivity so the user is entered next. On any exception, or if the flag is
     * absent, it shows an error toast and returns to the setup choice dialog.
     */
    private void importerFichierDePreference(File pFichierAImporter) {
        try {
            GestionnaireFichierBinPreferences lGestionnaireFichierBinPreferences = new GestionnaireFichierBinPreferences(this);
            lGestionnaireFichierBinPreferences.loadSharedPreferencesFromFile(pFichierAImporter);
        } catch (Exception e) {
            Toast.makeText(this, "Le fichier des préférences est incorrect", Toast.LENGTH_LONG).show();
            proposeEntrerCMIUtilisateurOuImporterPreference();
            return;
        }
        // This check runs only when the load above did not throw.
        if(!mPrefs.getBoolean("cmi_renseigne", false)){
            Toast.makeText(this, "Le fichier des préférences est incorrect", Toast.LENGTH_LONG).show();
            proposeEntrerCMIUtilisateurOuImporterPreference();
        } else {
            Toast.makeText(this, "Importation des données réussie, spécifier l'utilisateur s'il vous plaît.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), ParametreCMIActivity.class));
        }
    }
    // FIN general + gestion CMI & UTILISATEUR

    // DEBUT demande des permissions
    final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;

    /**
     * Returns true when the permission is already granted, or when it is missing but
     * shouldShowRequestPermissionRationale is true. Returns false only for a missing permission
     * with no rationale flag. Every missing permission is appended to permissionsList either way.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * Modal prompt shown before a permission request: OK runs okListener, and the other button
     * closes the activity.
     */
    private void showMessageOKNonQuitter(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Non, quitter Seven", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS is handled here; other codes go to the
        // superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // The four permissions start out as granted, so one already granted before the
                // request (and thus not in the results) still passes. The results then overwrite
                // the defaults. Only these four decide the outcome.
                Map<String, Integer> lPerms = new HashMap<>();
                // Initialisation
                lPerms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                lPerms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                lPerms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                lPerms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Récupérer les résultats
                for (int i = 0; i < permissions.length; i++)
                    lPerms.put(permissions[i], grantResults[i]);
                // vérifier les réponses

                if (lPerms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && lPerms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && lPerms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && lPerms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // toutes les permissions sont acceptées : relancer l'activité.
                    Toast.makeText(this, "Merci de votre confiance.", Toast.LENGTH_LONG).show();
                    // Starting a fresh copy and finishing this one reruns onCreate, which now
                    // finds every permission held and goes on to setup.
                    Intent lIntent = new Intent(AccueilFragment.this, AccueilFragment.class);
                    startActivity(lIntent);
                    finish();
                } else {
                    Toast.makeText(this, "Vous devez accepter toutes les demandes pour utiliser Seven", Toast.LENGTH_LONG).show();
                    // Any denial ends the activity; the next launch runs the permission check
                    // again.
                    finish();
                }
            }
            break;
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }
    // FIN demande des permissions
}
