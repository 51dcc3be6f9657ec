/*
 * Groups a corrective action with its Sav record, folder name, town and client telephone and mail.
 */
package com.zenvarix.sevenperso.objet_metier;

public class ActionCorrectiveLieeSavEtDossier 
{
	public ActionCorrective mActionCorrective;
	public Sav mSav;
	public String mNomDossier;
	public String mVille;
	public String mTelClient;
	public String mMailClient;
	
	
	// Constructeur
	public ActionCorrectiveLieeSavEtDossier(ActionCorrective pActionCorrective, Sav pFicheEcart, String pNomDossier, String pTelClient, String pMailClient, String pVille)
	{
		// Arguments arrive as telephone, mail, then town, not in field order.
		mActionCorrective = pActionCorrective;
		mSav = pFicheEcart;
		mNomDossier = pNomDossier;
		mTelClient = pTelClient;
		mMailClient = pMailClient;
		mVille = pVille;
	}
}
