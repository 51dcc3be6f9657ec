package com.zenvarix.sevenperso.dossier.liste_dossier;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.LigneMemoBO;

import java.util.ArrayList;

/**
 * 
 * Adaptateur de la ListView de la liste des dossiers
 *
 */
public class AdapterListeDossier extends BaseAdapter 
{
    /**
     * The inflater is static, so every new adapter overwrites the one that all instances share.
     */
    private static LayoutInflater inflater = null;
   
    private Activity activity;
    private ArrayList<DossierBO> mListDossier;
    private TextView mAvertissement;
    private boolean warning;

    
    /**
	 * Constructeur de l'Adaptateur 
	 * @param pActivity Activité courante
	 * @param pListeDossier liste des dossier
	 */
	public AdapterListeDossier(Activity pActivity, ArrayList<DossierBO> pListeDossier) 
    {
        activity = pActivity;
        mListDossier = pListeDossier;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() 
    {
        return mListDossier.size();
    }
    
    public Object getItem(int position) 
    {
    	// Returns the position itself, not the DossierBO. Use getNom or the list to reach the
    	// dossier.
    	return position;
    }
    
    /**
     * Retourne le nom du dossier choisi par l'utilisateur
     * @param position
     * @return String nom du dossier
     */
    public String getNom(int position)
    {
    	String lNom = mListDossier.get(position).mNomDossier;
    	return lNom;
    }
    
    /**
     * Indique si le dossier a au moins un item de memo non fait
     * @param position
     * @return true s'il reste au moins un item memo non fait,
     * false si tous les items sont faits
     */
    public boolean getADesMemoItemNonFait(int position)
    {
    	// Stops at the first undone line. An empty memo list gives false.
    	boolean lRes = false;
    	DossierBO lDossier =mListDossier.get(position);
    	for(LigneMemoBO lLigneMemo : lDossier.getmListeMemo())
    	{
    		if(!lLigneMemo.ismFait())
    		{
    			lRes = true;
    			break;
    		}
    	}
    	return lRes;
    }
    
    /**
     * Retourne si le dernier avertissement affiché n'est pas vide
     * @return boolean 
     */
    public boolean getWarning()
    {
    	// mAvertissement is the warning view of the row built last by getView, not of any given
    	// position. getView must have run at least once before this is called. A single visible
    	// character does not count as a warning.
    	boolean warning = false;
    	if(mAvertissement.getText().toString().trim().length()>1)
    	{
    		warning = true;
    	}
    	return warning;
    }

    public long getItemId(int position) 
    {
        return position;
    }
    
    @Override
    public void notifyDataSetChanged() 
    {
    	super.notifyDataSetChanged();
    }

    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	// A fresh row is inflated on every call, so the grey background set below never carries
    	// over to another dossier.
    	View lVi = inflater.inflate(R.layout.adapter_liste_dossier, null);

      //On récupère les Objets de la vue de la listes des dossiers d'un utilisateur
     	TextView nom = (TextView)lVi.findViewById(R.id.nom_client);
     	TextView ville = (TextView)lVi.findViewById(R.id.ville); 
     	TextView ecart = (TextView)lVi.findViewById(R.id.ecart);
     	TextView avancement = (TextView)lVi.findViewById(R.id.avancement);
     	TextView date = (TextView)lVi.findViewById(R.id.date);
     	mAvertissement = (TextView)lVi.findViewById(R.id.avertissement);
     	
     	//on récupère l'objet dossierBO stoché dans l'adaptateur
     	DossierBO lDossier = mListDossier.get(position);
    	//On remplit les textEdit de la listeDossier avec les champs remplit lors de la crétion du dossier
     	nom.setText(lDossier.mNomDossier);
     	ville.setText("Ville : "+lDossier.mVille);
     	ecart.setText("Nombre de Fiche d'écart en cours : "+lDossier.getmNbEcart());
     	avancement.setText("Etat d'avancement du chantier : "+lDossier.getmAvancement());
     	// "Indéfinie" or an empty real date falls back to the estimated date.
     	if(lDossier.mDateReel.equals("Indéfinie") || lDossier.mDateReel.equals(""))
     	{
     		date.setText("Date de livraison : " +lDossier.mDateEstimee);
     	}
     	else
     	{
     		date.setText("Date de livraison : " +lDossier.mDateReel);
     	}
     	
     	String lChantierStoppe = "";
     	String lStringDateStoppeDelai = lDossier.mDateStoppeDelai;
     	// "N" or an empty value means the site is not stopped.
     	if(lStringDateStoppeDelai.equals("N") || lStringDateStoppeDelai.equals(""))
     	{
     	}
     	else
     	{
     		lChantierStoppe = " ATTENTION : Ce chantier est stoppé depuis le "+lStringDateStoppeDelai+" !";
     	}
     	if(lDossier.mAvertissement.equals("true"))
     	{
     		// The overdue message is prepended, so when both apply it comes before the stop
     		// notice.
     		lChantierStoppe = "Attention. Votre Date de Livraison est supérieure au délai contractuel !" + lChantierStoppe; 
     	}
     	mAvertissement.setText(lChantierStoppe);
     	if(lDossier.getmAvancement().equals("Chantier Terminé"))
     	{
     		lVi.setBackgroundColor(Color.GRAY);
     	}
		return lVi;
    }
}
