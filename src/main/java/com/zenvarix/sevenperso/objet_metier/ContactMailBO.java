/*
 * Pairs a contact string with a mail string in public fields.
 */
package com.zenvarix.sevenperso.objet_metier;

public class ContactMailBO
{
	public String mContact;
	public String mMail;
	
	public ContactMailBO(String pContact, String pMail)
	{
		mContact = pContact;
		mMail = pMail;
	}
}
