package com.zenvarix.sevenperso.cr.cr_avancement;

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
import com.zenvarix.sevenperso.cr.acces_cr_avancement.CRAvancementGridViewAdapter;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.objet_metier.ContactMailBO;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment affichant la grille d affichage des CR Avancements
 */
public class CRAvancementGridViewFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private CRAvancementGridViewAdapter adapter;
	private String nom_client;
	private FichierXml fichier_Xml_pdf; // Le fichier pdf a envoyer
	private File repertoireCRAvancement; // Le repertoire de tous les CR Avancement
	@SuppressWarnings("unused")
	private FichierXml mFichier_Xml_xml;
	private ArrayList<ContactMailBO> mListeDesContactMailPossibleDeDestinataires = new ArrayList<ContactMailBO>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.cr_avancement_gridview, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Runs on every resume so that CR folders created meanwhile appear in the grid. The folder is
	 * REPERTOIRE_DOSSIER_CLIENT + "nom_dossier" extra + "/" + NOM_REPERTOIRE_CR_AVANCEMENT. If
	 * that folder is absent, the grid is left untouched and only a toast is shown.
	 */
	public void onResume() {
		// Recuperation du repertoire de dossier client
		nom_client = getActivity().getIntent().getStringExtra("nom_dossier");

		// Recherche du repertoire des CR Avancement
		repertoireCRAvancement = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT +
				nom_client + "/" + Constantes.NOM_REPERTOIRE_CR_AVANCEMENT);
		// Si le répertoire CR_Avancement existe :
		if (repertoireCRAvancement.exists()) {

			// Récupération de la liste des répertoires CR_Avancement
			// dans le répertoire CR_Avancement du document client en cours
			String[] lListeRepertoires = repertoireCRAvancement.list(new FiltreRepCRAvancement());

			// Initialisation de la GRIDVIEW. (contenant les CR_Avancement
			// à afficher)
			gridView = (GridView) getActivity().findViewById(R.id.grid_cr_visite);
			// The adapter only receives names that passed FiltreRepCRAvancement, so the grid
			// positions follow the order of this filtered array.
			adapter = new CRAvancementGridViewAdapter(getActivity(), lListeRepertoires, nom_client);
			gridView.setAdapter(adapter);
			// The fragment is its own listener. onItemClick reads the adapter back from the
			// parent, not from the field.
			gridView.setOnItemClickListener(this);
		} else { //Si le repertoire des CR Avancement n existe pas
			Toast.makeText(getActivity(), "Aucun CR Avancement réalisé !", Toast.LENGTH_LONG).show();
		}

		super.onResume();
	}

	/**
	 * Quand l utilisateur clique sur un element de la gridview, ouvre un intent sur le pdf
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
		// A l'appui d'une image sur la grille :
		File pdfFile = new File(((CRAvancementGridViewAdapter) parent.getAdapter())
				.getCheminPDF(position)); // Fichier pdf sur lequel pointe l'image
		// The file is checked before an intent is built, so a missing PDF gives a toast instead of
		// handing the viewer a dead path.
		if (pdfFile.exists()) { //si le fichier existe
			//Ouvrir le PDF comme intent

			Uri path = Uri.fromFile(pdfFile);
			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			// The explicit "application/pdf" type limits the chooser to apps that declare PDF
			// support.
			pdfIntent.setDataAndType(path, "application/pdf");
			// startActivity throws ActivityNotFoundException when no installed app handles the
			// type. Catching it turns that into a toast instead of a crash.
			try {
				startActivity(pdfIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), "Aucune application disponible pour voir le PDF",
						Toast.LENGTH_LONG).show();
			}
		} else { //si le fichier ne se trouve pas a l'endroit connu
			Toast.makeText(getActivity(), "Aucun fichier PDF trouvé !",
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Presente une boite de dialogue permettant de choisir les destinataires du CR
	 */
	public AlertDialog choisiDestinataires() {

		// Construction des listes des adresses disponibles
		final String[] lTableaumDesMailPossibleDeDestinataires = new String[mListeDesContactMailPossibleDeDestinataires
				.size()]; // un tableau va nous permettre d'utiliser facilement la méthode setMultiChoiceItems
		// Two parallel arrays of equal size: index i in both refers to the same ContactMailBO. The
		// first holds the bare address that is sent. The second holds the label shown, so contact
		// C with mail m gives "C : m" but sends "m".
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

		// One flag per line, all false at creation, so the dialog opens with nothing checked. The
		// listener below keeps the flags in step with the check boxes.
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

					// Addresses are collected in list order, whatever order the boxes were ticked
					// in.
					if (lEstSelectionnne[i]) {
						lListeDesDestinatairesChoisis.add(lTableaumDesMailPossibleDeDestinataires[i]);
					}
				}

				// Convertit la liste en un tableau de chaines
				final String[] lTableauDesDestinatairesChoisis = new String[lListeDesDestinatairesChoisis.size()];
				// The array has exactly the number of ticked lines. With nothing ticked, an empty
				// array is still passed to envoieMail.
				for (int i = 0; i < lListeDesDestinatairesChoisis.size(); i++) {
					lTableauDesDestinatairesChoisis[i] = lListeDesDestinatairesChoisis.get(i);
				}

				// 8 is passed here, where CrSavGridViewFragment passes 10 in the same position.
				Fonctions.envoieMail(FacVue.getmNomDossier(),
						8,
						null,
						lTableauDesDestinatairesChoisis,
						Uri.fromFile(fichier_Xml_pdf),
						null,
						getActivity(),
						null);
			}
		});

		// The dialog is only built, not shown. The caller must call show().
		return builder.create();

	}

}
