package com.zenvarix.sevenperso.objet_metier;

/**
 * 
 * 	Classe permettant de réunir une action corrective avec la fiche d'écart à laquelle,
 * 	elle est liée ainsi que de pouvoir retrouver
 * 	le nom du dossier auquel elle appartient
 *
 */
public class ActionCorrectiveLieeFicheEcartEtDossier 
{
	public ActionCorrective mActionCorrective;
	public FicheEcart mFicheEcart;
	public String mNomDossier;
	public String mVille;

	/**
	 * Constructeur
	 * @param pActionCorrective
	 * @param pFicheEcart
	 * @param pNomDossier
	 * @param pVille
	 */
	public ActionCorrectiveLieeFicheEcartEtDossier(ActionCorrective pActionCorrective, FicheEcart pFicheEcart, String pNomDossier, String pVille)
	{
		// The references are kept as passed and nothing is checked, so any of the four may be
		// null.
		mActionCorrective = pActionCorrective;
		mFicheEcart = pFicheEcart;
		mNomDossier = pNomDossier;
		mVille = pVille;
	}
}
