package com.zenvarix.sevenperso.cr.cr_visite;

import com.zenvarix.sevenperso.Constantes;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre afin de récupérer la liste des dossiers concernant les CR_VISITE et exclure ceux des sous-traitants
 *
 */

class FiltreRepCRVisite implements FilenameFilter {
	/**
	 * A name is accepted only if it starts with the visit prefix, does not start with the
	 * subcontractor prefix, and is a directory.
	 */
	public boolean accept(File pFile, String pName) {
		return pName.startsWith(Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE) && !pName.startsWith(Constantes.RACINE_NOM_REPERTOIRE_CR_VISITE_SOUS_TRAITANT) && new File(pFile + "/" + pName).isDirectory();
	}
}
