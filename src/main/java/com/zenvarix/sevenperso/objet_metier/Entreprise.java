/*
 * Package-private contact and address fields, with no constructor or methods.
 */
package com.zenvarix.sevenperso.objet_metier;

public class Entreprise 
{
	
	String mMom;
	String mTel;
	String mMail;
	
	String mRue;
	String mCodePostale;
	String mVille;
	String mFax;
	String mTelMob;
}
