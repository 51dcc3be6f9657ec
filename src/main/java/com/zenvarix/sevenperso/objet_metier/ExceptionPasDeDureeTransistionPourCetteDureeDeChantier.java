/*
 * Checked exception with only a default constructor, hence no message.
 */
package com.zenvarix.sevenperso.objet_metier;

public class ExceptionPasDeDureeTransistionPourCetteDureeDeChantier extends Exception 
{
}
