/*
 * Background task that writes a memo PDF for the current user across all client folders.
 * doInBackground lists the subdirectories of the client directory and loads a DossierBO for each
 * one that has its folder XML file. It stores them in a map sorted by name without regard to case.
 * It then calls creeDocument. For each folder with memo lines, creeDocument writes a heading, the
 * open memos, and the done memos in a separate font below them. Errors are printed and the
 * document is still closed when it was created.
 */
package com.zenvarix.sevenperso.pdf;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.FichierXml;
import com.zenvarix.sevenperso.SevenManagedDocument;
import com.zenvarix.sevenperso.collection.TreeSetOrdreAjout;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.LigneMemoBO;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PDFMemoTacheAsynchrone extends AsyncTask<Context, String, String>{

	private SevenManagedDocument mDocument;
	private Context mContext;
	
	/**
	 * Because case is ignored, two folder names that differ only by case share one key, and the
	 * later put replaces the earlier entry.
	 */
	TreeMap<String, DossierBO> mDossiersParNoms= new TreeMap<String, DossierBO>(new SortIgnoreCase());
	ArrayList<String> mEnsembleDesFamillesDesDossiers= new TreeSetOrdreAjout<String>();

	@Override
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onPostExecute(String result) {
	}

	@Override
	protected String doInBackground(Context... params) {
		// Only the first Context is used. It is needed to locate the client directory and to write
		// the title.
		mContext= params[0];
		
		FichierXml lRepertoireDossier = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT, mContext);
		
		if (lRepertoireDossier.exists()) {
			// Keeps only entries that are directories, so plain files in the client directory are
			// ignored.
			FilenameFilter lFiltreNomRepertoireSeulement = new FilenameFilter(){
		        public boolean accept(File dir, String name) {
		        	File f= new File(dir + "/" + name);
		           return f.isDirectory();
		        }
			};
	       
	    	String[] lListeDesNomDeDossiers = lRepertoireDossier.list(lFiltreNomRepertoireSeulement);
	
	    	for (String lDossier : lListeDesNomDeDossiers) {//Pour chaque répertoire existant
	    		FichierXml lFichierXmlXML = new FichierXml(Constantes.REPERTOIRE_DOSSIER_CLIENT + lDossier + "/" + Constantes.PREFIX_NOM_FICHIER_DOSSIER + lDossier + ".xml");
	    		// A folder without its prefixed XML file is skipped and does not appear in the
	    		// PDF.
	    		if (lFichierXmlXML.exists()) {    			
	    			try {
	    				DossierBO lDossierBO = new DossierBO(lDossier);						
						mDossiersParNoms.put(lDossier, lDossierBO);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    		}
	    	}
		}
	    		    				
		creeDocument();
		
		return null;
	}
	
	void creeDocument(){
		
		try {
			// Portrait A4 at the fixed memo path, unlike the landscape per-folder sheets.
			mDocument= new SevenManagedDocument(Constantes.CHEMIN_COMPLET_FICHIER_PDF_MEMO, PageSize.A4);
			mDocument.open();
			Constantes.titre("Memo - " + Constantes.UTILISATEUR, mDocument, mContext);
			this.entete();
			
			for(String lNomDossierClient : mDossiersParNoms.keySet()){//Pour chaque dossier
				Paragraph lParagraph = new Paragraph();
				
				// A folder with no memo lines still gets a paragraph, but it holds only the
				// trailing blank line added below.
				if(mDossiersParNoms.get(lNomDossierClient).getmListeMemo().size() != 0){
					Phrase lTitrePragraphe= new Phrase("Dossier " + lNomDossierClient + " \u00e0 " + mDossiersParNoms.get(lNomDossierClient).mVille, Constantes.FONT_TITRE);
					lParagraph.add(lTitrePragraphe);
					lParagraph.add(Chunk.NEWLINE);
										
					// First pass: lines not yet done, in list order.
					for(LigneMemoBO lLigneMemo : mDossiersParNoms.get(lNomDossierClient).getmListeMemo()){//Pour chaque ligne Memo du dossier
						if(!lLigneMemo.ismFait()){
							Phrase lMemoNonFait = new Phrase(lLigneMemo.getmIntitule(), Constantes.FONT_TEXTE);
							lParagraph.add(lMemoNonFait);
							lParagraph.add(Chunk.NEWLINE);
						}
					}
					// Blank line separating open memos from done ones.
					lParagraph.add(Chunk.NEWLINE);
					//Les memos faits en bas de la section dossier
					for(LigneMemoBO lLigneMemo : mDossiersParNoms.get(lNomDossierClient).getmListeMemo()){//Pour chaque ligne Memo du dossier
						if(lLigneMemo.ismFait()){
							Phrase lMemoFait = new Phrase(lLigneMemo.getmIntitule(), Constantes.FONT_TEXTE_GRAS_BARRE);
							lParagraph.add(lMemoFait);
							lParagraph.add(Chunk.NEWLINE);
						}
					}
				}
				
				lParagraph.add(Chunk.NEWLINE);
				mDocument.add(lParagraph);
			}
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		// If opening the output failed before the document was assigned, there is nothing to
		// close.
		if (mDocument != null) {
			mDocument.close();
		}
		
	}
	
	public void entete() throws DocumentException{
	}

	
	/**
	 * Casts both arguments to String, so the map's keys must be Strings. Ordering uses
	 * String.compareToIgnoreCase.
	 */
	class SortIgnoreCase implements Comparator<Object> {
	    public int compare(Object o1, Object o2) {
	        String s1 = (String) o1;
	        String s2 = (String) o2;
	        return s1.compareToIgnoreCase(s2);
	    }
	}
		
}
