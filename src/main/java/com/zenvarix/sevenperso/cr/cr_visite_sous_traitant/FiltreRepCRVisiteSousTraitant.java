/*
 * Accepts only the entries of the scanned directory that are subdirectories whose names begin with
 * the subcontractor report prefix.
 */
package com.zenvarix.sevenperso.cr.cr_visite_sous_traitant;

import com.zenvarix.sevenperso.Constantes;

import java.io.File;
import java.io.FilenameFilter;

class FiltreRepCRVisiteSousTraitant implements FilenameFilter
{
	@Override
	public boolean accept(File pFile, String pName)
	{
		return ( pName.startsWith(Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT) && ( new File(pFile+"/"+pName).isDirectory()) );
	}
}
