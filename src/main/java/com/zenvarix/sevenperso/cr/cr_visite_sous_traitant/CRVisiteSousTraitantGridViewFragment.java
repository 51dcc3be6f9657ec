/*
 * Lists a client's subcontractor visit reports in a grid and offers three actions for the tapped
 * one: mail its PDF, view it, or reopen it as a new version. Each onResume rebuilds the grid from
 * the report directory under the folder named by the activity's "nom_dossier" extra, and keeps
 * only the subdirectories accepted by FiltreRepCRVisiteSousTraitant. A tap reads that report's
 * XML, collects the lines marked for distribution into a shared contact list, then shows an action
 * menu. Choosing the mail action stores the PDF path in a field and opens the dialog built by
 * choisiDestinataires. That dialog reads both the field and the contact list, so it must only be
 * built after a tap has filled them.
 */
package com.zenvarix.sevenperso.cr.cr_visite_sous_traitant;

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
import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.CRVisiteSousTraitantBO;
import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.LigneCRVisiteSousTraitantBO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CRVisiteSousTraitantGridViewFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Report directory of the current client, recomputed on each onResume.
     */
    private File f;
    private GridView mGrip;
    private CRVisiteGridViewAdapter mAdapter;
    /**
     * Candidate recipients for the tapped report, refilled by onItemClick and read by
     * choisiDestinataires; index i here matches index i of both arrays built there.
     */
    private ArrayList<ContactMailBO> mListeDesContactMailPossibleDeDestinataires = new ArrayList<ContactMailBO>();
    /**
     * PDF of the report whose mail action was last chosen; it is set just before
     * choisiDestinataires is called, so its Valider handler attaches this file.
     */
    private FichierXml mFichier_Xml_pdf;
    private String mNomCompletDuClient;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
            //On associe le layout cr_visite_sous_traitant_gridview à cette vue
            View v = inflater.inflate(R.layout.cr_visite_sous_traitant_gridview, container, false);
            return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
            super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
            // Read on every resume rather than once, so the grid follows the activity's current
            // intent; the new-version action of the menu reads the same extra again.
            mNomCompletDuClient = getActivity().getIntent().getStringExtra("nom_dossier");
            // The folder name is appended directly to REPERTOIRE_DOSSIER_CLIENT, so any separator
            // between them has to come from that constant; for a folder "X" the path ends in "X/"
            // followed by NOM_REPERTOIRE_CR_VISITE.
            f = new File(Constantes.REPERTOIRE_DOSSIER_CLIENT + mNomCompletDuClient + "/" + Constantes.NOM_REPERTOIRE_CR_VISITE);

            // When the directory is missing, the grid is not set up and only a toast is shown.
            if(f.exists())
            {
                    // File.list returns bare names, not full paths, and returns null if the
                    // directory cannot be read; the result goes as it is to the adapter, together
                    // with the client folder.
                    String[] lListeRepertoires = f.list(new FiltreRepCRVisiteSousTraitant());   //On crée un tableau de string avec les fichiers qui sont dans
                                                                                                                            //le répertoire qui commence par la racine

                    mGrip = (GridView) getActivity().findViewById(R.id.grid_cr_visite_sous_traitant);
                    mAdapter = new CRVisiteGridViewAdapter(getActivity(), lListeRepertoires, mNomCompletDuClient);
                    mGrip.setAdapter(mAdapter);
                    mGrip.setOnItemClickListener(this);
            }
            else
            {
                Toast.makeText(getActivity(), "Aucun CR Visite Sous traitant réalisé !", Toast.LENGTH_LONG).show();
            }
            super.onResume();
    }

    // ==========================================================
    //
    //              I N T E R F A C E
    //
    // ==========================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
            //On récupère l'item cliqué
            String lCheminFichierXML = ((CRVisiteGridViewAdapter) parent.getAdapter()).getCheminXml(position);
            if(lCheminFichierXML == null)
            {
                    Toast.makeText(getActivity(), "Problème - Impossible d'accéder à ce Compte Rendu", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Si le fichier existe on récupère la liste des contacts ayant une adresse mail ds cette visite
                FichierXml lFichier_Xml_xml = new FichierXml(lCheminFichierXML, getActivity());
                // Recipients are rebuilt only when the XML is present; the action menu below is
                // shown either way.
                if(lFichier_Xml_xml.exists())
                {
                    // Emptied before parsing, so contacts of a previously tapped report are not
                    // offered for this one.
                    mListeDesContactMailPossibleDeDestinataires.clear();
                    try
                    {
                        // Any of the three caught exceptions skips the rest of this block, and the
                        // menu still opens with the lines added before the failure.
                        CRVisiteSousTraitantBO mCRVisiteSousTraitantBO = lFichier_Xml_xml.litFichierCRVisiteSousTraitant(lFichier_Xml_xml, getActivity());
                        // FacVue.mFAC must be non-null here, since a null would throw outside the
                        // caught exceptions; the lines are read only after this call.
                        mCRVisiteSousTraitantBO.metAJourMail(FacVue.mFAC.mTableauDesFamillesDePC, FacVue.mFAC.mMapDesStatutsDesFamillesDePC, FacVue.mFAC.mTableauDesPCClassesParFamille);
                        // On parcourt les lignes
                        for(int i=0 ; i < mCRVisiteSousTraitantBO.mLignes.size() ; i++)
                        {
                            LigneCRVisiteSousTraitantBO lLigneCRVisiteSousTraitantBO = mCRVisiteSousTraitantBO.mLignes.get(i);
                            // Only lines flagged for distribution become candidates, each paired
                            // as subcontractor name and mail; with three lines of which two are
                            // flagged, the list holds two contacts.
                            if(lLigneCRVisiteSousTraitantBO.mDiffusion)
                            {
                                ContactMailBO lCM = new ContactMailBO(lLigneCRVisiteSousTraitantBO.mSousTraitant, lLigneCRVisiteSousTraitantBO.getMail());
                                mListeDesContactMailPossibleDeDestinataires.add(lCM);
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        // Erreur localisée dans décodage xml
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        // Erreur localisée dans décodage Xml
                        e.printStackTrace();
                    }
                    catch (SAXException e)
                    {
                        // Erreur localisée dans décodage xml
                        e.printStackTrace();
                    }
                }

                // The order of these labels fixes the item indices 0, 1 and 2 handled in the
                // switch below.
                CharSequence[] lIntitulesChoix = {"Envoyer le CR par Mail aux Sous-Traitants", "Consulter le CR", "Créer une nouvelle version de ce CR"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Que voulez-vous faire ?");
                builder.setItems(lIntitulesChoix, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int pItem)
                    {
                        // pItem is the index of the chosen label in lIntitulesChoix.
                        switch (pItem)
                        {
                            // The PDF path is stored in a field first, because the Valider handler
                            // of the recipient dialog reads it later to attach the file.
                            case 0:
                                    // Envoie du mail
                                    mFichier_Xml_pdf = new FichierXml(((CRVisiteGridViewAdapter) parent.getAdapter()).getCheminPDF(position), getActivity());
                                    AlertDialog lAlertDialog = choisiDestinataires( );
                                    lAlertDialog.show();
                                    break;
                            case 1:
                                    // Consultation du CR sous forme PDF
                                    File pdfFile = new File(((CRVisiteGridViewAdapter) parent.getAdapter()).getCheminPDF(position));

                                    // Existence is checked before the view intent is built, so a
                                    // missing PDF only produces a toast.
                                    if(pdfFile.exists())    //Si le PDF existe
                                    {
                                            // A file URI typed as application/pdf lets an
                                            // installed PDF viewer handle it; if none exists,
                                            // startActivity throws ActivityNotFoundException,
                                            // which is caught below.
                                            Uri path = Uri.fromFile(pdfFile);
                                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                            pdfIntent.setDataAndType(path, "application/pdf");
                                            try
                                            {
                                                    startActivity(pdfIntent);   //On lance l'application disponible pour voir le pdf
                                            }
                                            catch(ActivityNotFoundException e)
                                            {
                                                    Toast.makeText(getActivity(), "Aucune application disponible pour voir le PDF", Toast.LENGTH_LONG).show();
                                            }
                                    }
                                    else
                                    {
                                            Toast.makeText(getActivity(), "Aucun fichier PDF trouvé !", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                            // Starts the entry activity with this client folder and this report's
                            // id as the extras "nom_dossier" and "id_CR"; the adapter derives the
                            // id from the position and the subcontractor directory prefix.
                            case 2:
                                // Ré-ouverture de la saisie en vue de la création d'une nouvelle version
                                Intent lIntent = new Intent(getActivity(), CRVisiteSousTraitantActivity.class);
                                //On passe le nom de dossier dans l'intent
                                String lNomDeDossier = getActivity().getIntent().getStringExtra("nom_dossier");
                                lIntent.putExtra("nom_dossier", lNomDeDossier);

                                // Puis on passe l'id du CR sous-traitant en vue de son chargement
                                String lIdCR = ((CRVisiteGridViewAdapter) parent.getAdapter()).getIdCR(position, Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT);
                                lIntent.putExtra("id_CR", lIdCR);
                                startActivity(lIntent);
                                break;
                            default:
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
    }

    /**
     * Builds the recipient dialog but does not show it; the caller shows it. Two parallel arrays
     * are filled from the contact list: raw mails for sending, and "contact : mail" labels for
     * display. lEstSelectionnne starts all false and is updated on each tick. On Valider, the
     * mails at ticked indices are collected in order and sent with the PDF from mFichier_Xml_pdf.
     * For example, with three contacts and indices 0 and 2 ticked, the recipient array holds the
     * mails at 0 and 2. With an empty list, the dialog has no items and Valider sends with an
     * empty recipient array.
     */
    public AlertDialog choisiDestinataires( )
    {
        String[] lTableaumDesMailPossibleDeDestinataires = new String[mListeDesContactMailPossibleDeDestinataires.size()];
        String[] lTableaumDesMailPossibleAffichageDeDestinataires = new String[mListeDesContactMailPossibleDeDestinataires.size()];
        ArrayList<String> lListeDesDestinatairesChoisis = new ArrayList<String>();

        for(int i=0 ; i < mListeDesContactMailPossibleDeDestinataires.size() ; i++)
        {
            lTableaumDesMailPossibleDeDestinataires[i] = mListeDesContactMailPossibleDeDestinataires.get(i).mMail.toString();
            lTableaumDesMailPossibleAffichageDeDestinataires[i] = mListeDesContactMailPossibleDeDestinataires.get(i).mContact.toString() + " : " + mListeDesContactMailPossibleDeDestinataires.get(i).mMail.toString();
        }

        // array that holds checked items
        final boolean[] lEstSelectionnne = new boolean[lTableaumDesMailPossibleAffichageDeDestinataires.length];

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // set property of builder
        builder.setTitle("Choisissez les destinataires : ");

        // This function takes three arguments:
        // the string array ,
        // boolean array for checking of selected items,
        // OnMultiChoiceClickListener
        builder.setMultiChoiceItems(lTableaumDesMailPossibleAffichageDeDestinataires, lEstSelectionnne, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked)
            {
                // Keeps the tick state in the array the dialog was created with, so Valider can
                // read it by the same index.
                lEstSelectionnne[which] = isChecked;
            } // onClick()
        });
        // define positive button
        builder.setPositiveButton("Valider",  new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // On a validé la liste des contacts qui doivent recevoir ce CR
                // Construction de la liste des contacts destinataires
                for(int i=0 ; i < lTableaumDesMailPossibleDeDestinataires.length ; i++)
                {
                    if(lEstSelectionnne[i])
                        lListeDesDestinatairesChoisis.add(lTableaumDesMailPossibleDeDestinataires[i]);
                }
                // On constitue la liste des destinataires
                String[] lTableauDesDestinatairesChoisis = new String[lListeDesDestinatairesChoisis.size()];
                for(int i=0 ; i < lListeDesDestinatairesChoisis.size() ; i++)
                    lTableauDesDestinatairesChoisis[i] = lListeDesDestinatairesChoisis.get(i);
                // On envoie ces destinataires
                Fonctions.envoieMail(FacVue.getmNomDossier(), 6, null, lTableauDesDestinatairesChoisis, Uri.fromFile(mFichier_Xml_pdf), null, getActivity(), null);
            } // onClick()
        });
        return (builder.create());
    }
    
}
