package com.zenvarix.sevenperso.objet_metier;

/**
 * 
 *	Réunit les informations de délais associés à une famille
 *
 */
public class DelaisFamilleBO 
{
	private PointDeControleBO mPointDeControleBO;
	public String mDatePrevisionnelleDeDemarrage = "";
	public String mDelaiPrevisionnelDesTravaux = "";
	public String mDelaiDecalage = "";
	public String mDelaiIntemperie = "";

	/**
	 * Constructeur
	 * @param pPointDeControleBO
	 */
	public DelaisFamilleBO(PointDeControleBO pPointDeControleBO) 
	{
		mPointDeControleBO = pPointDeControleBO;
	}
	
	/**
	 * The family is read from the control point on each call, so a null point throws here.
	 */
	public String getmTitreFamille()
	{
		return mPointDeControleBO.mFamille;
	}
	
}
