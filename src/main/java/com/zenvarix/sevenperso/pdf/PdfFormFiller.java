/*
 * Fills the form fields of an existing PDF and writes the result to a target path. The CMI and
 * user fields come from the default SharedPreferences, whose keys are also the field names. The
 * client fields come from the DossierBO given to setDossier, which must be called before
 * createAndfill to take effect. createAndfill opens the source with a reader, stamps it into the
 * target, sets the fields, then closes the stamper before the reader.
 */
package com.zenvarix.sevenperso.pdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.io.IOException;

public class PdfFormFiller {
	Context mContext;
	String mSourcePath;
	String mTargetPath;
	DossierBO mDossier;
	
	/**
	 * Only stores its arguments; no file is touched until createAndfill.
	 */
	public PdfFormFiller(Context pContext, String pSourcePath, String pTargetPath) {
		mContext = pContext;
		mSourcePath = pSourcePath;
		mTargetPath = pTargetPath;
	}
	
	/**
	 * May be left unset or set to null, in which case every client field is left as it is in the
	 * source.
	 */
	public void setDossier(DossierBO pDossier){
		mDossier = pDossier;
	}
	
	/**
	 * If the source cannot be read or the target cannot be created, the IOException is passed on
	 * to the caller and no field is filled.
	 */
	public void createAndfill() throws IOException {
		
		PdfReader lReader = new PdfReader(mSourcePath);
		PdfStamper lStamper = null;
		FileOutputStream lOut = null;
		try {
			lOut = new FileOutputStream(mTargetPath);
			lStamper = new PdfStamper(lReader, lOut);
		} catch (DocumentException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here only when the stamper could not be built; once built, the
			// stamper's close at the end closes it.
			if (lStamper == null && lOut != null) {
				try {
					lOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		final AcroFields lForm = lStamper.getAcroFields();
		
		// Preference fields are set before client fields; an exception from any preference field
		// is caught below and skips the remaining preference fields and all the client fields.
		try {
			// Set the fields
			setCMIEtClient(mContext, lForm);
			setDossier(lForm);
		} catch (IOException e) {

			e.printStackTrace();
		} catch (DocumentException e) {

			e.printStackTrace();
		}
		
		// Closing the stamper writes the filled PDF; its errors are printed and not rethrown, so
		// the caller sees a normal return.
		try {
			lStamper.close();
		} catch (DocumentException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// The reader is closed last because the stamper reads from it while it closes.
		lReader.close();
	}

	/**
	 * Writes each non-null dossier property into its client_* field, one field at a time.
	 */
	private void setDossier(AcroFields pForm) {
		if(mDossier!=null){
			setFieldDossierIfFound(pForm, "client_ref", mDossier.mReferenceDossier);
			setFieldDossierIfFound(pForm, "client_nom", mDossier.mNomClient);
			setFieldDossierIfFound(pForm, "client_prenom", mDossier.mPrenom);
			setFieldDossierIfFound(pForm, "client_adr1", mDossier.mAdresse1);
			setFieldDossierIfFound(pForm, "client_adr2", mDossier.mAdresse2);
			setFieldDossierIfFound(pForm, "client_cp", mDossier.mCodePostal);
			setFieldDossierIfFound(pForm, "client_ville", mDossier.mVille);
			setFieldDossierIfFound(pForm, "client_tel", mDossier.mTelephone);
			setFieldDossierIfFound(pForm, "client_tel1", mDossier.mTelephone1);
			setFieldDossierIfFound(pForm, "client_tel2", mDossier.mTelephone2);
			setFieldDossierIfFound(pForm, "client_tel3", mDossier.mTelephone3);
			setFieldDossierIfFound(pForm, "client_mail", mDossier.mMail);
			setFieldDossierIfFound(pForm, "client_mail1", mDossier.mMail1);
		}
	
	}
	
	/**
	 * Errors are caught per field, so one failing field does not stop the others, unlike
	 * setFieldFromPref, which passes errors on.
	 */
	private void setFieldDossierIfFound(AcroFields pForm, String pTagRef, String pReferenceDossier) {
		try {
			pForm.setField(pTagRef, pReferenceDossier);
		} catch (DocumentException pE) {
			pE.printStackTrace();
		} catch (IOException pE) {
			pE.printStackTrace();
		}
		
	}

	/**
	 * Fills nine fields, each named like the preference key it reads.
	 */
	public void setCMIEtClient(Context pContext, AcroFields pForm ) throws IOException, DocumentException{
		
		 SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		 
		 setFieldFromPref(pForm, lPrefs,"cmi_nom");
		 setFieldFromPref(pForm, lPrefs,"cmi_adresse");
		 setFieldFromPref(pForm, lPrefs,"cmi_cp");
		 setFieldFromPref(pForm, lPrefs,"cmi_mail");
		 setFieldFromPref(pForm, lPrefs,"cmi_tel");
		 setFieldFromPref(pForm, lPrefs,"cmi_ville");
		 setFieldFromPref(pForm, lPrefs,"utilisateur_nom");
		 setFieldFromPref(pForm, lPrefs,"utilisateur_tel");
		 setFieldFromPref(pForm, lPrefs,"utilisateur_mail");
		
	}
	
	/**
	 * A missing preference writes an empty string, which clears that field.
	 */
	public void setFieldFromPref(AcroFields pForm,SharedPreferences pPrefs, String lKey) throws IOException, DocumentException {
    	pForm.setField(lKey, pPrefs.getString(lKey, ""));
    }
}
