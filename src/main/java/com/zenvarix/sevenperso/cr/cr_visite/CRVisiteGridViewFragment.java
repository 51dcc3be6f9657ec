/*
 * Lists a client's visit reports in a grid and offers to mail, view or re-create each one.
 * onResume reads the folder name from the activity's intent, lists the matching report
 * subdirectories and hands them to the grid adapter. A tap loads that report's XML file, collects
 * its recipient addresses into mListeDesContactMailPossibleDeDestinataires, then shows a
 * three-choice dialog. Choosing mail stores the PDF file in mFichier_Xml_pdf and opens
 * choisiDestinataires, which reads both fields, so a tap must always come before it.
 */
package com.zenvarix.sevenperso.cr.cr_visite;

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
import com.zenvarix.sevenperso.cr.acces_cr_visite.CRVisiteGridViewAdapter;
import com.zenvarix.sevenperso.fac.fac.FacVue;
import com.zenvarix.sevenperso.objet_metier.ContactMailBO;

import java.io.File;
import java.util.ArrayList;

public class CRVisiteGridViewFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private GridView gridView;
	private CRVisiteGridViewAdapter adapter;
	private String nom_client;
	private File f;
	private FichierXml mFichier_Xml_xml;
	private FichierXml mFichier_Xml_pdf;
	private ArrayList<ContactMailBO> mListeDesContactMailPossibleDeDestinataires = new ArrayList<ContactMailBO>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cr_visite_gridview, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// This runs on every resume, so the grid is rebuilt from the current directory listing
		// each time the fragment comes back, for instance after a new version was made through
		// CRVisiteActivity.
		nom_client = this.getActivity().getIntent()
				.getStringExtra("nom_dossier");
		f = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + nom_client + "/"
				+ Constantes.NOM_REPERTOIRE_CR_VISITE);
		if (f.exists()) {
			// Keeps only subdirectories whose names start with the visit-report prefix and not
			// with the subcontractor prefix.
			String[] lListeRepertoires = f.list(new FiltreRepCRVisite());
			gridView = (GridView) getActivity().findViewById(R.id.grid_cr_visite);
			adapter = new CRVisiteGridViewAdapter(getActivity(), lListeRepertoires, nom_client);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		} else {
			Toast.makeText(getActivity(), "Aucun CR Visite réalisé !",
					Toast.LENGTH_LONG).show();
		}
		super.onResume();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View v,
			final int position, long id) {
		String lCheminFichierXML = ((CRVisiteGridViewAdapter) parent.getAdapter()).getCheminXml(position);
		// A null path from the adapter means the report cannot be opened, so no choice dialog is
		// shown.
		if (lCheminFichierXML == null) {
			Toast.makeText(getActivity(),"Problème - Impossible d'accéder à ce Compte Rendu",Toast.LENGTH_LONG).show();
		} else {

			this.mFichier_Xml_xml = new FichierXml(lCheminFichierXML, getActivity());
			if (mFichier_Xml_xml.exists()) {
				// The candidate list is rebuilt for each tapped report, in this order: main client
				// mail, second client mail, then the added contacts.
				this.mListeDesContactMailPossibleDeDestinataires.clear();
				String lMail = this.mFichier_Xml_xml.litFichier("cr_visite_mail_client", "cr_visite");
				// Empty or missing client mails are skipped, so the list can hold zero, one or two
				// Client entries.
				if (lMail != null && !lMail.isEmpty()) {
					ContactMailBO lCM = new ContactMailBO("Client", lMail);
					this.mListeDesContactMailPossibleDeDestinataires.add(lCM);
				}
				String lMail1 = this.mFichier_Xml_xml.litFichier("cr_visite_mail1_client", "cr_visite");
				if (lMail1 != null && !lMail1.isEmpty()) {
					ContactMailBO lCM = new ContactMailBO("Client", lMail1);
					this.mListeDesContactMailPossibleDeDestinataires.add(lCM);
				}
				// A missing or non-numeric count is taken as 0. With a count of 2, it
				// reads the contact and mail entries with suffixes 0 and 1.
				int lNombreDeMailSupplementaires = 0;
				try {
					lNombreDeMailSupplementaires = Integer.parseInt(this.mFichier_Xml_xml.litFichier("cr_visite_mail_nbre_ajoute", "cr_visite"));
				} catch (NumberFormatException e) {
					lNombreDeMailSupplementaires = 0;
				}
				for (int i = 0; i < lNombreDeMailSupplementaires; i++) {
					// Each added entry pairs the stored contact name with its mail, both read from
					// keys ending in the same index.
					ContactMailBO lCM = new ContactMailBO(this.mFichier_Xml_xml.litFichier("cr_visite_mail_contact_autre_" + String.valueOf(i), "cr_visite"), this.mFichier_Xml_xml.litFichier("cr_visite_mail_autre_" + String.valueOf(i), "cr_visite"));
					this.mListeDesContactMailPossibleDeDestinataires.add(lCM);
				}
			}

			CharSequence[] lIntitulesChoix = new CharSequence[] {
					"Envoyer le CR par Mail",
					"Consulter le CR","Créer une nouvelle version de ce CR" };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Que voulez-vous faire ?");
			// The picked index follows lIntitulesChoix: 0 mails the report, 1 opens the PDF, 2
			// starts a new version; parent and position are final so this listener can reach the
			// same adapter row later.
			builder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pItem) {
					switch (pItem) {
					case 0:
						mFichier_Xml_pdf = new FichierXml(((CRVisiteGridViewAdapter) parent.getAdapter()).getCheminPDF(position),getActivity());
						choisiDestinataires().show();
						break;
					case 1:
						// The PDF path comes from the same adapter row; ACTION_VIEW with the PDF
						// MIME type lets any installed viewer open it, and the catch shows a toast
						// when none is installed.
						File pdfFile = new File(((CRVisiteGridViewAdapter) parent.getAdapter()).getCheminPDF(position));
						if (pdfFile.exists()) {
							Uri path = Uri.fromFile(pdfFile);
							Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
							pdfIntent.setDataAndType(path, "application/pdf");
							try {
								startActivity(pdfIntent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(),"Aucune application disponible pour voir le PDF",Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(getActivity(),"Aucun fichier PDF trouvé !", Toast.LENGTH_LONG).show();
						}
						break;
					case 2:
						/*Création d'une nouvelle version du CR*/
						Intent lIntent = new Intent(getActivity(), CRVisiteActivity.class);
						String lNomDeDossier = getActivity().getIntent().getStringExtra("nom_dossier");
						lIntent.putExtra("nom_dossier",lNomDeDossier);
						// The adapter derives the report id from this row using the visit-report
						// prefix, and it is passed to CRVisiteActivity together with the folder
						// name.
						String lIdCR = ((CRVisiteGridViewAdapter) parent.getAdapter()).getIdCR(position,Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE);
						lIntent.putExtra("id_CR",lIdCR);
						startActivity(lIntent);
						break;
					default:
						break;
					}
				}
			});
			AlertDialog lAlert = builder.create();
			lAlert.show();
		}
	}

	public AlertDialog choisiDestinataires() {
		final String[] lTableaumDesMailPossibleDeDestinataires = new String[this.mListeDesContactMailPossibleDeDestinataires.size()];
		final String[] lTableaumDesMailPossibleAffichageDeDestinataires = new String[this.mListeDesContactMailPossibleDeDestinataires.size()];
		final ArrayList<String> lListeDesDestinatairesChoisis = new ArrayList<String>();
		
		for (int i = 0; i < this.mListeDesContactMailPossibleDeDestinataires.size(); i++) {
			lTableaumDesMailPossibleDeDestinataires[i] = this.mListeDesContactMailPossibleDeDestinataires.get(i).mMail.toString();
			lTableaumDesMailPossibleAffichageDeDestinataires[i] = this.mListeDesContactMailPossibleDeDestinataires.get(i).mContact.toString() + " : " + this.mListeDesContactMailPossibleDeDestinataires.get(i).mMail.toString();
		}
		// Java fills a new boolean array with false, so every box starts unticked; the listener
		// below keeps it in step with the user's ticks.
		final boolean[] lEstSelectionnne = new boolean[lTableaumDesMailPossibleAffichageDeDestinataires.length];
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choisissez les destinataires : ");
		builder.setMultiChoiceItems(lTableaumDesMailPossibleAffichageDeDestinataires, lEstSelectionnne, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				lEstSelectionnne[which] = isChecked;
			}
		});
		builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				for (int i = 0; i < lTableaumDesMailPossibleDeDestinataires.length; i++) {
					if (lEstSelectionnne[i] == true)
						lListeDesDestinatairesChoisis.add(lTableaumDesMailPossibleDeDestinataires[i]);
				}
				String[] lTableauDesDestinatairesChoisis = new String[lListeDesDestinatairesChoisis.size()];
				for (int i = 0; i < lListeDesDestinatairesChoisis.size(); i++) {
					lTableauDesDestinatairesChoisis[i] = lListeDesDestinatairesChoisis.get(i);
				}
				// Passes the chosen addresses and a file URI of the report's PDF to
				// Fonctions.envoieMail; with nothing ticked the recipient array is empty.
				Fonctions.envoieMail(FacVue.getmNomDossier(),6, null, lTableauDesDestinatairesChoisis, Uri.fromFile(mFichier_Xml_pdf),null,getActivity(),null);
			}
		});
		return builder.create();
	}
}
