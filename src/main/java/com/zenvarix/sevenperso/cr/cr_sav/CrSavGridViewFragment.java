package com.zenvarix.sevenperso.cr.cr_sav;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.cr.acces_cr_sav.CrSavGridViewAdapter;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.objet_metier.ContactMailBO;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment affichant la grille des CR SAV
 */
public class CrSavGridViewFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private CrSavGridViewAdapter adapter;
    private String nom_client;
    private FichierXml fichier_xml;
    private FichierXml fichier_Xml_pdf;
    private File repertoireCrSav; // Le répertoire de tous les CR SAV
    private ArrayList<ContactMailBO> mListeDesContactMailPossibleDeDestinataires = new ArrayList<ContactMailBO>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cr_sav_gridview, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on every resume so that new CR SAV folders appear. The folder is
     * REPERTOIRE_DOSSIER_CLIENT + "nom_dossier" extra + "/" + NOM_REPERTOIRE_CR_SAV. If it is
     * absent, only a toast is shown.
     */
    public void onResume() {
        // Récupération du répertoire de dossier client
        nom_client = getActivity().getIntent().getStringExtra("nom_dossier");

        // Recherche du répertoire des CR SAV
        repertoireCrSav = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT +
                nom_client + "/" + Constantes.NOM_REPERTOIRE_CR_SAV);
        // Si le répertoire CR_SAV existe :
        if (repertoireCrSav.exists()) {

            // Récupération de la liste des répertoires CR_SAV
            // dans le répertoire CR_SAV du document client en cours
            String[] lListeRepertoires = repertoireCrSav.list(new FiltreRepCrSav());

            // Initialisation de la GRIDVIEW. (contenant les CR_SAV
            // à afficher)
            gridView = (GridView) getActivity().findViewById(R.id.grid_cr_sav);
            // The grid positions follow the filtered array from FiltreRepCrSav. The adapter is
            // asked by position for the XML path, PDF path and CR id.
            adapter = new CrSavGridViewAdapter(getActivity(), lListeRepertoires, nom_client);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);

        } else { //Si le repertoire des CR SAV n existe pas
            Toast.makeText(getActivity(), "Aucun CR SAV réalisé !",
                    Toast.LENGTH_LONG).show();
        }

        super.onResume();
    }


    /**
     * The XML path is fetched first. When it is null, no choice dialog is offered at all.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id) {
        // Chemin du fichier XML du CR SAV
        final String lCheminFichierXML = ((CrSavGridViewAdapter) parent.getAdapter()).getCheminXml(position);

        if (lCheminFichierXML == null) {
            Toast.makeText(getActivity(), "Problème - Impossible d'accéder à ce Compte Rendu",
                    Toast.LENGTH_LONG).show();
        } else {
            // Affichage de la boite de dialogue pour choisir quoi faire
            CharSequence[] lIntitulesChoix = {"Consulter le CR", "Modifier ce CR"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Que voulez-vous faire ?");
            // pItem is the index in lIntitulesChoix: 0 consults, 1 modifies. Reordering the labels
            // means reordering the cases.
            builder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int pItem) {

                    switch (pItem) {
                        case 0:
                            // Sur l'image du pdf, ouvrir le PDF correspondant comme intent
                            File pdfFile = new File(((CrSavGridViewAdapter) parent
                                    .getAdapter()).getCheminPDF(position));
                            // Same existence check as in the CR Avancement grid, so a missing PDF
                            // gives a toast instead of a viewer error.
                            if (pdfFile.exists()) {
                                //Ouvrir le PDF comme intent

                                Uri path = Uri.fromFile(pdfFile);
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(path, "application/pdf");
                                // startActivity throws ActivityNotFoundException when no app
                                // handles "application/pdf". It is caught and shown as a toast.
                                try {
                                    startActivity(pdfIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(),
                                            "Aucune application disponible pour voir le PDF",
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Aucun fichier PDF trouvé !",
                                        Toast.LENGTH_LONG).show();
                            }

                            break;
                        case 1:

                            // Opens CrSavActivity on the existing CR. "nom_dossier" and "id_CR"
                            // are the only extras passed.
                            Intent lIntent = new Intent(getActivity(), CrSavActivity.class);

                            // Id client / dossier en cours (à partir duquel modifier le CR)
                            String lNomDeDossier = getActivity()
                                    .getIntent().getStringExtra("nom_dossier");
                            // Read again from the activity intent at click time, not from the
                            // nom_client field.
                            lIntent.putExtra("nom_dossier", lNomDeDossier);

                            // Id du CR à modifier (celui sur lequel l'utilisateur
                            // vient de cliquer)
                            String lIdCR = ((CrSavGridViewAdapter) parent
                                    .getAdapter()).getIdCR(position, Constantes.RACINE_NOM_REPERTOIRE_CR_SAV);
                            // getIdCR gets the position and the SAV folder prefix, the same prefix
                            // used by FiltreRepCrSav.
                            lIntent.putExtra("id_CR", lIdCR);

                            // On lance la modification tout simplement !
                            startActivity(lIntent);
                            break;

                        // setItems only offers two entries here, so other values do nothing.
                        default:
                            break;
                    }
                }
            });
            AlertDialog lAlert = builder.create();
            // Unlike choisiDestinataires, this dialog is shown at once.
            lAlert.show();
        }
    }

    /**
     * Presente une boite de dialogue permettant de choisir les destinataires du CR
     */
    public AlertDialog choisiDestinataires() {

        // Construction des listes des adresses disponibles
        final String[] lTableaumDesMailPossibleDeDestinataires = new String[mListeDesContactMailPossibleDeDestinataires
                .size()]; // un tableau va nous permettre d'utiliser facilement la méthode setMultiChoiceItems
        // Parallel arrays: index i in both is the same ContactMailBO. The first is sent, and the
        // second shows "contact : mail" to the user.
        final String[] lTableaumDesMailPossibleAffichageDeDestinataires = new String[mListeDesContactMailPossibleDeDestinataires
                .size()]; // affichage de l'email + du contact associé dans la boite de récupération des destinataires
        final ArrayList<String> lListeDesDestinatairesChoisis = new ArrayList<String>(); // attention les elements seront ajoutes a la fin donc pas de pb d'index
        for (int i = 0; i < mListeDesContactMailPossibleDeDestinataires.size(); i++) {
            lTableaumDesMailPossibleDeDestinataires[i] =
                    mListeDesContactMailPossibleDeDestinataires.get(i).mMail.toString();
            lTableaumDesMailPossibleAffichageDeDestinataires[i] =
                    mListeDesContactMailPossibleDeDestinataires.get(i).mContact.toString() + " : "
                            + mListeDesContactMailPossibleDeDestinataires.get(i).mMail.toString();
        }

        // All flags start false, so the dialog opens with nothing checked.
        final boolean[] lEstSelectionnne = new boolean[lTableaumDesMailPossibleAffichageDeDestinataires.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choisissez les destinataires : ");
        builder.setMultiChoiceItems(lTableaumDesMailPossibleAffichageDeDestinataires,
                lEstSelectionnne,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        lEstSelectionnne[which] = isChecked;
                    }
                });

        builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Ajoute les mails selectionnes dans la collection de destinataires
                for (int i = 0; i < lTableaumDesMailPossibleDeDestinataires.length; i++) {

                    // Addresses keep list order, not the order they were ticked in.
                    if (lEstSelectionnne[i]) {
                        lListeDesDestinatairesChoisis.add(lTableaumDesMailPossibleDeDestinataires[i]);
                    }
                }

                // Convertit la liste en un tableau de chaines
                final String[] lTableauDesDestinatairesChoisis = new String[lListeDesDestinatairesChoisis.size()];
                // The array has exactly the number of ticked lines. It is empty, but still sent,
                // when nothing is ticked.
                for (int i = 0; i < lListeDesDestinatairesChoisis.size(); i++) {
                    lTableauDesDestinatairesChoisis[i] = lListeDesDestinatairesChoisis.get(i);
                }

                // 10 is passed here, where CRAvancementGridViewFragment passes 8 in the same
                // position.
                Fonctions.envoieMail(FacVue.getmNomDossier(),
                        10,
                        null,
                        lTableauDesDestinatairesChoisis,
                        Uri.fromFile(fichier_Xml_pdf),
                        null,
                        getActivity(),
                        null);

            }
        });

        // Returned unshown. The caller must call show().
        return builder.create();

    }
}
