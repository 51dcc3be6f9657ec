/*
 * Holds one discrepancy sheet loaded from its own XML file: the constructor builds the path,
 * creates a FichierXml for it and lets that reader fill the public fields. Corrective actions come
 * from the same reader on first request and are cached. The not-yet-done list is derived from that
 * cache once, then re-sorted by due date on every call.
 */
package com.zenvarix.sevenperso.objet_metier;

import android.content.Context;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FicheEcart
{
	// D'abord les contraintes sur les STRUCTURES DE DONNEES
	// FICHE ECART
	public final static String TAG_NUMERO 					= "num_fiche";
	public final static String TAG_DATE_CREATION 			= "date_ecart";
	public final static String TAG_TRAVAUX_CONCERNES 		= "travaux_concernes";
	public final static String TAG_REPRODUCTIBLE 			= "reproductible";
	public final static String TAG_AMELIORATION 			= "amelioration";
	public final static String TAG_CONSEQUENCES 			= "consequences_ecart";
	public final static String TAG_NOTE 					= "note";
	public static final String TAG_NB_ACTIONS_CORRECTIVES 	= "nb_actions_correctives";
	/**
	 * Order follows the field declarations below, from mNumero to mNbActionsCorrectives; the
	 * state, PC code and description tags exist only as literals here.
	 */
	public final static String[] FICHE_ECART_TAGS = {
		TAG_NUMERO, TAG_DATE_CREATION, "etat_ecart", "code_pc", TAG_TRAVAUX_CONCERNES, TAG_REPRODUCTIBLE, TAG_AMELIORATION, 
		 "description_ecart",TAG_CONSEQUENCES, TAG_NOTE, TAG_NB_ACTIONS_CORRECTIVES};
	
            // Propriétés de la fiche d'écart
            public String mNumero;
            public String mDateCreation;
            public String mEtat;
            public String mCodePC;
            public String mTravauxConcernes;
            public String mReproductible;
            public String mAmelioration;
            public String mDescription;
            public String mConsequences;
            public String mNote;
            public int mNbActionsCorrectives;
            
            public FichierXml mFichierXmlXML;
            
            // Liste des actions reliées à la fiche
            private ArrayList<ActionCorrective> mActionsCorrectives;
            /**
             * Both lists stay null until their accessor first runs and are never reset afterwards,
             * so the not-yet-done list is filled once and later only re-sorted.
             */
            private ArrayList<ActionCorrective> mActionsCorrectivesNonRealisees;
	
	
	// Le seul constructeur
	public FicheEcart(String pNomDossier, String pNomDeRepertoire, Context pContext)
	{
		// Path is
		// REPERTOIRE_DOSSIER_CLIENT/<folder>/NOM_REPERTOIRE_FE/<sub-folder>/.<folder>_<sub-folder>.xml;
		// for folder D1 and sub-folder F2 the file name is .D1_F2.xml, starting with a dot.
		mFichierXmlXML = new FichierXml(
				Constantes.REPERTOIRE_DOSSIER_CLIENT 
				+ "/"
				+ pNomDossier
				+ "/" + Constantes.NOM_REPERTOIRE_FE + "/" 
				+ pNomDeRepertoire 
				+ "/"
				+ "." 
				+ pNomDossier 
				+ "_"
				+ pNomDeRepertoire 
				+ ".xml",
				pContext
				);
		
		// Runs last so the reader exists before it fills this object's fields.
		mFichierXmlXML.litFicheEcart(this);
	}
	
	
	
	
	// Accesseur pour la liste des actions correctives
	public ArrayList<ActionCorrective> getmActionsCorrectives() 
	{
		// Later calls return the same cached list object, so a change one caller makes is seen by
		// every other caller.
		if(this.mActionsCorrectives == null)
		{
			mActionsCorrectives = new ArrayList<ActionCorrective>();
			mActionsCorrectives = mFichierXmlXML.getListeActionCorrective();
		}
		return this.mActionsCorrectives;
	}

	
	// Accesseur pour la liste des actions non réalisées
	public ArrayList<ActionCorrective> getmActionsCorrectivesNonRealisee() 
	{
		if(this.mActionsCorrectivesNonRealisees == null)
		{
			this.mActionsCorrectivesNonRealisees = new ArrayList<ActionCorrective>(); 
			if(this.mActionsCorrectives == null)
			{
				mFichierXmlXML.getListeActionCorrective();
			}
			
			for(ActionCorrective lAC : this.getmActionsCorrectives())
			{
				// mRealisee came from Boolean.parseBoolean, so any text other than a
				// case-insensitive "true" counts as not done.
				if(!lAC.mRealisee)
				{
					this.mActionsCorrectivesNonRealisees.add(lAC);
				}
			}
		}
		// Sorts the cached list in place on every call, not only when it is built.
		Collections.sort(this.mActionsCorrectivesNonRealisees, new TriChronologiqueDateActionDeReprise());
		return this.mActionsCorrectivesNonRealisees;
	}
	
	// ImpleMentation grace à un "inner class" d'un comparator d'actions
	class TriChronologiqueDateActionDeReprise implements Comparator<Object>
	{
		/**
		 * Orders actions by their mPourLe due date read as dd/MM/yyyy, earliest first; unreadable
		 * dates go last.
		 */
		@Override
		public int compare(Object pAct1, Object pAct2) 
		{
			ActionCorrective lAct1 = (ActionCorrective) pAct1;
			ActionCorrective lAct2 = (ActionCorrective) pAct2;
			
			// Le signe renvoyé dépend du contrôle sur la date
			// Si une date ne peut être lue
			// l'action est placée en fin de liste
			
			SimpleDateFormat lFormatter = new SimpleDateFormat("dd/MM/yyyy"); 
			int retour = 1;
			Date lDate1;
			Date lDate2;
			
			lDate1 = litDate(lFormatter, lAct1.mPourLe);
			lDate2 = litDate(lFormatter, lAct2.mPourLe);
			if (lDate1 == null || lDate2 == null)
			{
				// First null and second valid gives 1 - 0 = 1, putting the first after; both
				// unreadable gives 0, so they compare equal.
				return (lDate1 == null ? 1 : 0) - (lDate2 == null ? 1 : 0);
			}
			
			retour = lDate1.compareTo(lDate2);
			
			return retour;
		}
		
		private Date litDate(SimpleDateFormat pFormatter, String pDate)
		{
			try
			{
				return pFormatter.parse(pDate);
			}
			catch (ParseException e)
			{
				return null;
			}
		}
	}
	
	
	@Override
	public String toString() 
	{
		return "FicheEcart [mNumero=" + mNumero + ", mDateCreation="
			+ mDateCreation + ", mEtat=" + mEtat + ", mCodePC="
			+ mCodePC + ", mTravauxConcernes=" + mTravauxConcernes
			+ ", mReproductible=" + mReproductible + ", mAmelioration="
			+ mAmelioration + ", mDescription=" + mDescription
			+ ", mConsequences=" + mConsequences + ", mNote=" + mNote
			+ ", mNbActionsCorrectives=" + mNbActionsCorrectives
			+ ", mFichierXmlXML=" + mFichierXmlXML + ", mActionsCorrectives="
			+ actionsCorrectivesToString() + "]";
	}
	
	private String actionsCorrectivesToString()
	{
		String lRetString = "\nActions correctives :\n";
		
		for(ActionCorrective lAC : this.getmActionsCorrectives())
		{
			// Each action's text is followed by a dashed separator line; with no actions only the
			// header line remains, and this call also loads the actions if needed.
			lRetString = lRetString + lAC.toString();
			lRetString = lRetString + "-----------------------\n";
		}
		
		return lRetString;
	}
}
