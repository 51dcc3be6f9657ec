package com.zenvarix.sevenperso.objet_metier;

/**
 * 	Permet de définir pour chaque durée de chantier une période de transisiton en nombre de jours.
 * 
 *
 */
public class DureeTransition 
{

	public int mDuree;
	public int mTransition;
	
	public DureeTransition(int pDuree, int pTransition)
	{
		// Both values are stored as given; neither is checked to be positive.
		mDuree = pDuree;
		mTransition = pTransition;
	}
	
}
