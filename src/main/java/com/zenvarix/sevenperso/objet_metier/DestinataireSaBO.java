/*
 * Holds a recipient's mail address and name behind getters and setters, plus shared version and
 * preference-key constants.
 */
package com.zenvarix.sevenperso.objet_metier;

public class DestinataireSaBO
{
	/**
	 * Static and not final, so all instances share one value; it starts equal to NUMERO_VERSION_1.
	 */
	public static String 	mNumeroDeVersion			= "NVER1";
	public static final String NUMERO_VERSION_1			= "NVER1";
	
	public static final String TAG_PREF_DESTINATAIRE_STADE_AVANCEMENT			= "DSA";
	
	private String	mMail;
	private String	mNom;

	public DestinataireSaBO(String pMail, String pNom) 
	{
		super();
		mMail = pMail;
		mNom = pNom;
	}

	public String getmMail() 
	{
		return mMail;
	}

	public void setmMail(String pMail) 
	{
		this.mMail = pMail;
	}

	public String getmNom() 
	{
		return mNom;
	}

	public void setmNom(String mNom) 
	{
		this.mNom = mNom;
	}
	


}
