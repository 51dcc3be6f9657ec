/*
 * Reads and writes the app's XML documents on device storage. It extends File, so each instance is
 * both a path and the reader or writer for it. Writing goes through a pull-parser XmlSerializer
 * held in static fields: the (path, context, name) constructor checks storage, creates the file
 * and opens the stream, then callers run startXML, any ecrit... methods and fermeXML in that
 * order. Reading uses DOM for whole documents and SAX for attribute scans. Many instance readers
 * report failures through the gere... helpers (log, toast when a Context is set, stack trace) and
 * return what they gathered.
 */
package com.zenvarix.sevenperso;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.zenvarix.sevenperso.objet_metier.ActionCorrective;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.LigneMemoBO;
import com.zenvarix.sevenperso.objet_metier.FicheEcart;
import com.zenvarix.sevenperso.objet_metier.PlanningGanttFamilleBO;
import com.zenvarix.sevenperso.objet_metier.PointDeControleBO;
import com.zenvarix.sevenperso.objet_metier.Sav;
import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.CRVisiteSousTraitantBO;
import com.zenvarix.sevenperso.objet_metier.cr_visite_sous_traitant.LigneCRVisiteSousTraitantBO;
import com.zenvarix.sevenperso.objet_metier.polygone.registre_journal.LigneRegistreJournalBO;
import com.zenvarix.sevenperso.objet_metier.polygone.registre_journal.RegistreJournalBO;
import com.zenvarix.sevenperso.objet_metier.polygone.reunion_chantier.LigneReunionChantierBO;
import com.zenvarix.sevenperso.objet_metier.polygone.reunion_chantier.ReunionChantierBO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class FichierXml extends File {
	/**
	 * Holds the attribute value found by the anonymous SAX handler in litFichierSax. It is static
	 * so the inner handler can assign it, and each call resets it before parsing.
	 */
	private static String res_intervention;
	/**
	 * Shared by every instance to write Date values and to parse or check date tags, with a
	 * day/month/four-digit-year pattern separated by slashes.
	 */
	private static final SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Set only by the writing constructor, together with mNomDuFichier.
	 */
	private String mRepertoire = null;
	private String mNomDuFichier = null;
	/**
	 * Path used by cree() and in every error message. In the writing constructor it is directory +
	 * name + ".xml", so the directory string must end with a separator. The (dir, fileName,
	 * context) constructor leaves it null.
	 */
	private String mCheminDuFichier = null;
	/**
	 * True only after a writing constructor found storage mounted. Every write method checks it
	 * and does nothing when it is false. Because it is static, the latest writing construction
	 * decides for all instances.
	 */
	private static boolean mMontageSDOK = false;
	/**
	 * The serializer and its output stream are static, so only one output document can be open at
	 * a time across all instances. A new writing instance replaces both.
	 */
	private static XmlSerializer mSerializer = null;
	private static FileOutputStream stream = null;
	/**
	 * Used only to show toasts. When it is null, most error helpers just log.
	 */
	private Context mContext = null;
	/**
	 * The output file created by cree(), which the writing constructor then opens for output.
	 */
	private File mFile = null;

	/**
	 * Read-only constructor with no Context, so read errors are logged but never toasted.
	 */
	public FichierXml(String path) {
		super(path);
		mCheminDuFichier = path;
	}
	
	/**
	 * Read constructor that keeps the Context so read errors can also be toasted.
	 */
	public FichierXml(String path, Context appContext){
		super(path);
		mContext = appContext;
		mCheminDuFichier = path;
	}
	
	/**
	 * Writing constructor. The File part of this object is the directory, and the document goes to
	 * directory + name + ".xml". For example, "/x/Dossier/" and "dossier" give
	 * "/x/Dossier/dossier.xml". On a mounted volume it creates the directory and file, builds a
	 * fresh serializer and opens the static stream. Otherwise it toasts and clears the static
	 * flag, so later writes are skipped.
	 */
	public FichierXml(String path, Context pAppContext, String fileName) throws IOException {
		super(path);
		if( pAppContext!=null ) mContext = pAppContext;
		if (verifieMontageSD()) {
			mRepertoire = path;
			mNomDuFichier = fileName;
			mCheminDuFichier = mRepertoire + mNomDuFichier + ".xml";
			mMontageSDOK = true;
			cree();
			mSerializer = Xml.newSerializer();
			// FileOutputStream without append truncates the file, so each writing construction
			// rewrites the document from the start. The content only becomes valid XML once
			// fermeXML has run.
			stream = new FileOutputStream(mFile);
		} else {
			mMontageSDOK = false;
			Toast.makeText(mContext, "Impossible d'accéder à la mémoire du périphérique", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Builds the path from File(dir, fileName). mCheminDuFichier stays null here, so this instance
	 * is meant for reading through the File path itself.
	 */
	public FichierXml(String dir, String fileName, Context appContext) {
		super(dir, fileName);
		mContext = appContext;
	}
	
	/**
	 * Only the MEDIA_MOUNTED state counts as available. Any other state, such as read-only,
	 * removed or shared, returns false and turns writing off in the constructor.
	 */
	public boolean verifieMontageSD() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return true;
		else return false;
	}
	
	/**
	 * Creates the directory this File names, plus any parents, and then the target file if either
	 * is absent. The boolean results of mkdirs and createNewFile are not checked; createNewFile
	 * still throws IOException when it cannot create the file.
	 */
	public void cree() throws IOException {
		if (!exists()) mkdirs();
		mFile = new File(mCheminDuFichier);
		if (!mFile.exists()) mFile.createNewFile();
	}
	
	/**
	 * Must be the first write after construction. It binds the static serializer to the static
	 * stream in UTF-8, turns on indentation, writes the XML declaration with standalone set to no,
	 * and opens the root element named by the caller.
	 */
	public void startXML(String mRootTag) throws IllegalArgumentException, IllegalStateException, IOException {
		if (mMontageSDOK) {
			mSerializer.setOutput(stream, "UTF-8");
			mSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			mSerializer.startDocument("UTF-8", false);
			mSerializer.startTag(null, mRootTag);
		}
	}
	
	/**
	 * Must be the last write. The tag passed must match the root opened by startXML. endDocument
	 * closes any tags still open, flush pushes the buffered text, and the static stream is closed.
	 * Writing again needs a new writing instance.
	 */
	public void fermeXML(String mBalise) throws IllegalArgumentException, IllegalStateException, IOException {
		if (mMontageSDOK) {
			mSerializer.endTag(null, mBalise);
			mSerializer.endDocument();
			mSerializer.flush();
			stream.close();
		}
	}
	
	/**
	 * Writes one child element per label. pData needs an entry for each label and no null entries,
	 * because length() is called on each. An empty value is replaced by its label: "client_nom"
	 * with "" gives <client_nom>client_nom</client_nom>. litValeurBalise and updateArray turn that
	 * back into "" on reading.
	 */
	public void ecritDonnees(String[] pIntitules, String[] pData) throws IllegalArgumentException, IllegalStateException, IOException{
		if (mMontageSDOK) {
			for (int i=0; i<pIntitules.length;i++) {
				mSerializer.startTag(null,pIntitules[i]);
				// une donnée vide est remplacée par son intitulé
				if (pData[i].length() == 0)
					mSerializer.text(pIntitules[i]);
				else mSerializer.text(pData[i]);
				mSerializer.endTag(null, pIntitules[i]);
			}
		}
	}
	
	/**
	 * Single-value form of the label placeholder rule. An empty pDonnee writes pIntitule as the
	 * element text, which the readers map back to "".
	 */
	public void ecritDonnee(String pIntitule, String pDonnee) throws IllegalArgumentException, IllegalStateException, IOException{
		if (mMontageSDOK) {
			mSerializer.startTag(null,pIntitule);
			// une donnée vide est remplacée par son intitulé
			if (pDonnee.length() == 0)
				mSerializer.text(pIntitule);
			else mSerializer.text(pDonnee);
			mSerializer.endTag(null, pIntitule);
		}
	}

	/**
	 * Writes the value exactly as given, so an empty value produces an element with no text child.
	 * The DOM readers, through estVideOuNonExistante, then return "" for it.
	 */
	public void ecritDonneeYComprisChaineVide(String pIntitule, String pDonnee) throws IllegalArgumentException, IllegalStateException, IOException{
		if (mMontageSDOK) {
			mSerializer.startTag(null,pIntitule);
			mSerializer.text(pDonnee);
			mSerializer.endTag(null, pIntitule);
		}
	}

	/**
	 * A null date is written as "Indéfinie". getDateOuNullEtToastSiFormatIncorrect turns that back
	 * into null, and verifieFormatDateEtTaostSiNecessaire skips it. Any other date is written with
	 * mFormater's day/month/year pattern.
	 */
	public void ecritDonneeYComprisChaineVide(String pIntitule, Date pDate) throws IllegalArgumentException, IllegalStateException, IOException{
		if (mMontageSDOK) {
			mSerializer.startTag(null,pIntitule);
			if( pDate == null ) mSerializer.text("Indéfinie");
			else mSerializer.text(mFormater.format(pDate));
			mSerializer.endTag(null, pIntitule);
		}
	}

	/**
	 * Rewrites the file in place. It loads the whole DOM, sets the text of the first element named
	 * pIntitule, and serializes the tree back over the same file with a default Transformer. The
	 * element must exist and already have a child node, otherwise getFirstChild() or item(0)
	 * yields null.
	 */
	public void majDonnee(File f,String pIntitule, String pData) throws ParserConfigurationException, TransformerFactoryConfigurationError, SAXException, IOException, TransformerException{
		Document doc;
		Transformer tranform;
		Result result;
		Source source;
		DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbuild = fac.newDocumentBuilder();
		doc = dbuild.parse(f);
		Node n;
		NodeList nods = doc.getElementsByTagName(pIntitule);
		n = nods.item(0);
		n.getFirstChild().setNodeValue(pData);
		tranform = TransformerFactory.newInstance().newTransformer();
		result=new StreamResult(f);
		source=new DOMSource(doc);
		tranform.transform(source,result);
	}
	
	/**
	 * Update-or-insert variant of majDonnee. A missing element is appended as the last child of
	 * the root with pDonnee as its text. An existing one has its first child's value replaced, so
	 * it must already hold a text node.
	 */
	public void majOuAjouteDonnee(File pFile ,String pIntitule, String pDonnee) throws ParserConfigurationException, TransformerFactoryConfigurationError, SAXException, IOException, TransformerException 
	{
		// allocation du document avec builder et factory
		Document doc;
		DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbuild = fac.newDocumentBuilder();
		doc = dbuild.parse(pFile);
		//récupération du noeud
		Node n;
		// Only the first match in document order is touched, even when the tag appears several
		// times.
		NodeList nods = doc.getElementsByTagName(pIntitule);
		n = nods.item(0);
		if( n == null) // si le noeud n'existe pas on l'ajoute
		{
			Element racine = doc.getDocumentElement(); 
			Element element = doc.createElement(pIntitule);
			element.appendChild(doc.createTextNode(pDonnee));
			racine.appendChild(element);
		}
		else // si le noeud existe on modifie le contenu
		{
			n.getFirstChild().setNodeValue(pDonnee);
		}
		//enregistrer le document dans un fichier
		Transformer tranform;
		Result result;
		Source source;
		// The default Transformer writes the whole tree back to pFile, replacing the previous
		// content.
		tranform = TransformerFactory.newInstance().newTransformer();
		result=new StreamResult(pFile);
		source=new DOMSource(doc);
		tranform.transform(source,result);
	}
	
	/**
	 * List form of the array writer. It uses the same label placeholder for empty values, and
	 * pData must be at least as long as pIntitules.
	 */
	public void ecritDonnees(ArrayList<String> pIntitules, ArrayList<String> pData) throws IllegalArgumentException, IllegalStateException, IOException{

		if (mMontageSDOK) {
			for (int i=0; i<pIntitules.size();i++) {
				mSerializer.startTag(null,pIntitules.get(i));
				// une donnée vide est remplacée par son intitulé
				if (pData.get(i).length() == 0)
					mSerializer.text(pIntitules.get(i));
				else mSerializer.text(pData.get(i));
				mSerializer.endTag(null, pIntitules.get(i));
			}
		}
	}
	
	/**
	 * Writes the fiche d'écart fields, then its corrective actions. Each value in pTabDataXml is
	 * written under the tag at the same index in FicheEcart.FICHE_ECART_TAGS, so the list must
	 * follow that order and be no longer than the array. Unlike ecritDonnees, an empty value stays
	 * empty. Each action then becomes one attribute-only <Action> element, which
	 * getListeActionCorrective reads back.
	 */
	public void ecritDonneesFicheEcart(ArrayList<ActionCorrective> pTabActionCorrEffective, ArrayList<String> pTabDataXml) throws IllegalArgumentException, IllegalStateException, IOException{
		if (mMontageSDOK)
		{
			for (int i=0; i<pTabDataXml.size();i++) {
				mSerializer.startTag(null,FicheEcart.FICHE_ECART_TAGS[i]);
				if (pTabDataXml.get(i).length() == 0)
					mSerializer.text(pTabDataXml.get(i));
				else mSerializer.text(pTabDataXml.get(i));
				mSerializer.endTag(null, FicheEcart.FICHE_ECART_TAGS[i]);
			}
			// Action elements come after the field elements, inside whatever root the caller
			// opened with startXML.
			for( ActionCorrective lAC : pTabActionCorrEffective )
			{
				
				mSerializer.startTag("","Action");
				mSerializer.attribute("","id",lAC.mAction);
				mSerializer.attribute("","qui",lAC.mQui);
				mSerializer.attribute("","quand", lAC.mPourLe);
				// Stored as "true" or "false". getListeActionCorrective passes this string to the
				// ActionCorrective constructor.
				mSerializer.attribute("","realisee", Boolean.toString(lAC.mRealisee));
				mSerializer.attribute("","date_heure", lAC.mDateHeureRealisee);
				mSerializer.attribute("","gps", lAC.mGPSRealisee );
				mSerializer.endTag("","Action");
			}
		}
	}
	
	/**
	 * Writes one <Intervention> element holding only attributes. The checkbox list is stored as a
	 * count plus indexed attributes. Two entries give nb_intervention="2", intervention0 and
	 * intervention1. An empty detail is written as "defaut", so the attribute always has a value.
	 */
	public void ecritDonneesIntervention(String sousTraitant, String mail, ArrayList<String> tab_checkbox, String date, String detail) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if (mMontageSDOK){
			mSerializer.startTag("", "Intervention");
			mSerializer.attribute("","sous_traitant", sousTraitant);
			mSerializer.attribute("","mail",mail);
			mSerializer.attribute("","nb_intervention",String.valueOf(tab_checkbox.size()));
			// Attribute names are built from the loop index, so they stay in list order and a
			// reader can rebuild the list from nb_intervention.
			for(int i=0; i<tab_checkbox.size(); i++)
			{
				mSerializer.attribute("","intervention"+i,tab_checkbox.get(i));		
			}
			if(detail.isEmpty()){
				mSerializer.attribute("","detail","defaut");	
			}
			else{
				mSerializer.attribute("","detail",detail);	
			}
			
			mSerializer.attribute("","date", date);
			mSerializer.endTag("", "Intervention");
		}
	}
	
	/**
	 * Ecrit le document "dossier" complet
	 * @param pDossier
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void ecritDonnees(DossierBO pDossier) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if (mMontageSDOK)
		{		
			// Unlike the other writers, this method opens and closes the root itself. Callers must
			// not wrap it in startXML or fermeXML, and the instance cannot write anything after
			// it.
			startXML("dossier");
			// Every field is written even when empty. litDossier tells missing tags (toast) apart
			// from empty optional ones.
			ecritDonneeYComprisChaineVide("date_reel", pDossier.mDateReel);
			ecritDonneeYComprisChaineVide("date_creation", pDossier.mDateCreation);
			ecritDonneeYComprisChaineVide("heure_creation", pDossier.mHeureCreation);
			ecritDonneeYComprisChaineVide("date_modif", pDossier.mDateModification);
			ecritDonneeYComprisChaineVide("heure_modif", pDossier.mHeureModification);
			ecritDonneeYComprisChaineVide("date_estimee", pDossier.mDateEstimee);
			ecritDonneeYComprisChaineVide("avertissement", pDossier.mAvertissement);
			ecritDonneeYComprisChaineVide("client_ref", pDossier.mReferenceDossier);
			ecritDonneeYComprisChaineVide("client_nom", pDossier.mNomClient);
			ecritDonneeYComprisChaineVide("client_prenom", pDossier.mPrenom);
			ecritDonneeYComprisChaineVide("client_adr1", pDossier.mAdresse1);
			ecritDonneeYComprisChaineVide("client_adr2", pDossier.mAdresse2);
			ecritDonneeYComprisChaineVide("client_cp", pDossier.mCodePostal);
			ecritDonneeYComprisChaineVide("client_ville", pDossier.mVille);
			ecritDonneeYComprisChaineVide("client_tel", pDossier.mTelephone);
			ecritDonneeYComprisChaineVide("client_tel1", pDossier.mTelephone1);
			ecritDonneeYComprisChaineVide("client_tel2", pDossier.mTelephone2);
			ecritDonneeYComprisChaineVide("client_tel3", pDossier.mTelephone3);
			ecritDonneeYComprisChaineVide("client_mail", pDossier.mMail);
			ecritDonneeYComprisChaineVide("client_mail1", pDossier.mMail1);
			ecritDonneeYComprisChaineVide("client_date_DROC", pDossier.mDateDROC);
			// The contractual delay is stored as a decimal string of the getter's int. litDossier
			// reads it back through getIntOu0EtToastSiFormatIncorrect.
			ecritDonneeYComprisChaineVide("client_delai_contractuel", Integer.toString(pDossier.getDelaiContractuelAvecNoOrdeEventuellement()));
			ecritDonneeYComprisChaineVide("client_prix_de_la_maison", pDossier.mPrixDeLaMaison);
			ecritDonneeYComprisChaineVide("client_date_stoppe_delai", pDossier.mDateStoppeDelai);
			ecritDonneeYComprisChaineVide("client_decompte_delai", String.valueOf(pDossier.mDecompteDelai));
			// These three tags exist only when POLYGONE_BOOL is set. litDossier reads them under
			// the same flag, so both sides must agree.
			if(Constantes.POLYGONE_BOOL)
			{
				ecritDonneeYComprisChaineVide("assistante", pDossier.mAssistantePolygone);
				ecritDonneeYComprisChaineVide("bureau_etude", String.valueOf(pDossier.mBureauDEtudePolygone));
				ecritDonneeYComprisChaineVide("est_ccmi", String.valueOf(pDossier.mEstCCMI));
			}
			// Memo lines are stored as attribute-only <memo> elements after the fields. litDossier
			// rebuilds LigneMemoBO objects from "intitule" and "fait".
			for(LigneMemoBO lLigneMemo : pDossier.getmListeMemo())
			{
				mSerializer.startTag("","memo");
				mSerializer.attribute("","intitule", lLigneMemo.getmIntitule());
				mSerializer.attribute("","fait", String.valueOf(lLigneMemo.ismFait()));
				mSerializer.endTag("", "memo");
			}
			fermeXML("dossier");
		}
	}
	
	/**
	 * Writes one attribute-only <travaux> element per point de contrôle. Index i of the outer list
	 * must match index i of pIntitulesFamille, which gives the "famille" attribute. Families with
	 * no points write nothing. The caller must open and close the root with startXML and fermeXML.
	 * litFichierFac reads each attribute written here.
	 */
	public void ecritDonneesFac(final ArrayList<ArrayList<PointDeControleBO>> pTableauDesPointsDeControle, final ArrayList<String> pIntitulesFamille) throws IllegalArgumentException, IllegalStateException, IOException{
		if (mMontageSDOK) {
			for (int i=0; i<pTableauDesPointsDeControle.size(); i++)
			{
				// An empty family is skipped, so pIntitulesFamille.get(i) is only called for
				// families that have points.
				if(pTableauDesPointsDeControle.get(i).size()>0)
				{
					for( int k = 0; k < pTableauDesPointsDeControle.get(i).size(); k++ )
					{
						PointDeControleBO lPC = pTableauDesPointsDeControle.get(i).get(k);
						mSerializer.startTag("","travaux");
						mSerializer.attribute("","famille",pIntitulesFamille.get(i));
						mSerializer.attribute("","pc",lPC.mPointDeControle);
						mSerializer.attribute("","code_pc", String.valueOf(lPC.mCodePC) );
						mSerializer.attribute("","date_prev_debut", String.valueOf(lPC.mDelaisFamilleBO.mDatePrevisionnelleDeDemarrage) );
						mSerializer.attribute("","delai_prev", String.valueOf(lPC.mDelaisFamilleBO.mDelaiPrevisionnelDesTravaux) );
						mSerializer.attribute("","delai_decalage", String.valueOf(lPC.mDelaisFamilleBO.mDelaiDecalage) );
						mSerializer.attribute("","delai_intemperie", String.valueOf(lPC.mDelaisFamilleBO.mDelaiIntemperie) );
						//Planning Gantt:
						mSerializer.attribute("","gantt_date_debut_theo", lPC.mPlanningGanttFamilleBO.getDateDebutTheoriqueString());
						mSerializer.attribute("","gantt_date_debut_prev",lPC.mPlanningGanttFamilleBO.getDateDebutPrevString());
						mSerializer.attribute("","gantt_date_debut_prev_auto",String.valueOf(lPC.mPlanningGanttFamilleBO.mDateDebutPrevAuto));
						mSerializer.attribute("","gantt_a_afficher",String.valueOf(lPC.mPlanningGanttFamilleBO.mEstAAfficher));
						mSerializer.attribute("","gantt_duree_theo",String.valueOf(lPC.mPlanningGanttFamilleBO.mDureeTheorique));
						mSerializer.attribute("","gantt_duree_prev",String.valueOf(lPC.mPlanningGanttFamilleBO.mDureePrev));
						mSerializer.attribute("","gantt_transition",String.valueOf(lPC.mPlanningGanttFamilleBO.mTransition));
						// A point with no linked family is written as "DROC". litFichierFac always
						// rebuilds a linked-family object, so on reading this comes back as a
						// family named "DROC" rather than null.
						if( lPC.mPlanningGanttFamilleBO.mFamilleLiee == null ) 
							mSerializer.attribute("","gantt_famille_liee","DROC");
						else
						{
							mSerializer.attribute("","gantt_famille_liee",lPC.mPlanningGanttFamilleBO.mFamilleLiee.mFamille);
						}
						mSerializer.attribute("","origine", lPC.mOrigine);
						mSerializer.attribute("","actif", String.valueOf(lPC.mIsActif) );
						mSerializer.attribute("","sous_traitant", lPC.mSousTraitant);
						mSerializer.attribute("","st_email", lPC.mSousTraitantEmail);
						mSerializer.attribute("","st_modifiable", String.valueOf(lPC.mIsSousTraitantModifiable));
						mSerializer.attribute("","fiche", lPC.mFiche);
						mSerializer.attribute("","commentaire", lPC.mCommentaire);
						mSerializer.attribute("","ok", String.valueOf(lPC.mIsOk));
						mSerializer.attribute("","noOk", String.valueOf(lPC.mIsNoOk));
						mSerializer.attribute("","noControl", String.valueOf(lPC.mIsNoControle));
						mSerializer.attribute("","sans_objet", String.valueOf(lPC.mIsSansObjet));
						mSerializer.attribute("","num_ecart", String.valueOf(lPC.mNumeroEcart));
						mSerializer.attribute("","etat_ecart", lPC.mEtatEcart);
						mSerializer.attribute("","date", lPC.mDate);
						mSerializer.attribute("","heure", String.valueOf(lPC.mHeure));
						// A null coordinate is replaced on the point object itself, not just in
						// the output, so the caller's object changes too. On reading, "noSignal"
						// sets the GPS status to "No signal".
						if(lPC.mLatitude == null) lPC.mLatitude = "noSignal";
						mSerializer.attribute("","latitude", lPC.mLatitude);
						if(lPC.mLongitude == null) lPC.mLongitude = "noSignal";
						mSerializer.attribute("","longitude", lPC.mLongitude);
						mSerializer.attribute("","a_photo", String.valueOf(lPC.mAPhoto));
						mSerializer.attribute("","necessite_photo", String.valueOf(lPC.mNecessitePhoto));
						mSerializer.attribute("","necessite_signature", String.valueOf(lPC.mNecessiteSignature));
						// The signature document is written as the string the point's getter
						// gives. litFichierFac hands it back to setDocumentSignature with the
						// folder name.
						mSerializer.attribute("","document_signature", lPC.getDocumentSignature());
						
						mSerializer.attribute("","anachronisme", String.valueOf(lPC.mAnachronisme));
						
						mSerializer.endTag("","travaux");
					}
				}
			}
		}
	}
	
	/**
	 * Streams the file with SAX. For every element whose name matches tag, ignoring case, it
	 * stores the value of attribute element. The last match wins. With no match the result is the
	 * empty string set at the start. A matching element without that attribute gives null, as
	 * Attributes.getValue returns null. The static result field is shared by all calls.
	 */
	public static String litFichierSax(final String tag,final String element, final FichierXml inFile) throws ParserConfigurationException, SAXException, FileNotFoundException, IOException {
		res_intervention = new String();
		SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        DefaultHandler handler = new DefaultHandler() {

            @Override
            public void startElement(String uri, String localName,
                       String qName, Attributes attributes) {
               
                // on retient la valeur de l'attribut demandé pour la balise recherchée
            	if(qName.equalsIgnoreCase(tag)) res_intervention = (attributes.getValue(element));
                }
            };
        // analyse du fichier
        FileInputStream lStream = new FileInputStream(inFile);
        // The stream is closed in finally, so a SAX error still releases the file before the
        // exception propagates.
        try {
            saxParser.parse(new InputSource(lStream), handler);
        } finally {
            lStream.close();
        }
        return res_intervention;
	} 

	/**
	 * Collects the champ_xml attribute of every <travaux> element whose "famille" equals famille
	 * exactly, which is case-sensitive unlike the tag test. A family with three points gives three
	 * entries in document order. Each travaux element must carry "famille", because equals is
	 * called on its value.
	 */
	public static ArrayList<String> litFichierFacPlanning(final String famille, final FichierXml inFile,final String champ_xml) throws ParserConfigurationException, SAXException, FileNotFoundException, IOException {
		
		// allocation d'une liste pour recuperer le resultat
        final ArrayList<String> res = new ArrayList<String>();
        
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        DefaultHandler handler = new DefaultHandler() {

            @Override
            public void startElement(String uri, String localName,
                       String qName, Attributes attributes) {
               
                // Ajout des attributs du noeud  dans la liste de resultats
            	if(qName.equalsIgnoreCase("travaux"))
            	{
            		if(attributes.getValue("famille").equals(famille))
            		{
            			res.add(attributes.getValue(champ_xml));
            		}
            	}
            }
        };
        // analyse du fichier
        FileInputStream lStream = new FileInputStream(inFile);
        try {
            saxParser.parse(new InputSource(lStream), handler);
        } finally {
            lStream.close();
        }
        return res;
	}
	
	/**
	 * Rebuilds the list of points from a FAC file written by ecritDonneesFac. The folder name is
	 * the third path segment from the end: "/a/b/REF/X/fac.xml" splits into ["", "a", "b", "REF",
	 * "X", "fac.xml"], so index 6-3 gives "REF". The catch blocks report parse and DOM errors, and
	 * the method returns whatever points were built before the failure. A parse error gives an
	 * empty list.
	 */
	public ArrayList<PointDeControleBO> litFichierFac(File pFile) 
	{
		Log.d("FichierXml::litFichierFac", pFile.getAbsolutePath());
		ArrayList<PointDeControleBO> lTableauDesPointsDeControle = new ArrayList<PointDeControleBO>();
		String[] lChunks = pFile.getAbsolutePath().split("/");
		String lDossier = lChunks[lChunks.length-3];
		DocumentBuilderFactory lFactory;
		lFactory = DocumentBuilderFactory.newInstance();
		try {					
			DocumentBuilder builder = lFactory.newDocumentBuilder();		
			Document lDocument =  builder.parse( pFile );		 
			// normalize merges adjacent text nodes, so a single first child holds the whole text.
			// The other DOM readers rely on this for getChildNodes().item(0).
			lDocument.getDocumentElement().normalize();
			// recuperation de la liste des elements de travaux
			NodeList lListeDesTravauxXML = lDocument.getElementsByTagName("travaux");
			for (int i=0; i<lListeDesTravauxXML.getLength(); i++) // Pour chaque travaux
			{		 
				// getElementsByTagName yields only Element nodes, so the cast holds and the type
				// check passes for each item.
				Element lElementDeTravaux = (Element)lListeDesTravauxXML.item(i);		 
				if (lElementDeTravaux.getNodeType() == Node.ELEMENT_NODE) 
				{		 
					PointDeControleBO lNewPC = new PointDeControleBO();
					// getAttribute returns "" for a missing attribute. Boolean.valueOf("") is
					// false, so absent flags read as false.
					lNewPC.mFamille = lElementDeTravaux.getAttribute("famille");
					lNewPC.mPointDeControle = lElementDeTravaux.getAttribute("pc");
					lNewPC.mOrigine = lElementDeTravaux.getAttribute("origine");
					lNewPC.mIsActif = Boolean.valueOf(lElementDeTravaux.getAttribute("actif"));
					lNewPC.mSousTraitant = lElementDeTravaux.getAttribute("sous_traitant");
					lNewPC.mSousTraitantEmail = lElementDeTravaux.getAttribute("st_email");
					lNewPC.mIsSousTraitantModifiable = ((Boolean.valueOf(lElementDeTravaux.getAttribute("st_modifiable"))));
					// un PC sans fiche associée reçoit "x"
					lNewPC.mFiche = (lElementDeTravaux.getAttribute("fiche")).equals("") ? "x" : lElementDeTravaux.getAttribute("fiche");
					lNewPC.mCommentaire = lElementDeTravaux.getAttribute("commentaire");
					lNewPC.mIsOk = Boolean.valueOf(lElementDeTravaux.getAttribute("ok"));
					lNewPC.mIsSansObjet = Boolean.valueOf(lElementDeTravaux.getAttribute("sans_objet"));
					lNewPC.mIsNoOk = Boolean.valueOf(lElementDeTravaux.getAttribute("noOk"));
					lNewPC.mIsNoControle = Boolean.valueOf(lElementDeTravaux.getAttribute("noControl"));
					lNewPC.mAPhoto = Boolean.valueOf(lElementDeTravaux.getAttribute("a_photo"));
					lNewPC.mAnachronisme = Boolean.valueOf(lElementDeTravaux.getAttribute("anachronisme"));
					lNewPC.mNumeroEcart = (lElementDeTravaux.getAttribute("num_ecart"));
					lNewPC.mEtatEcart = lElementDeTravaux.getAttribute("etat_ecart");
					lNewPC.mDate = lElementDeTravaux.getAttribute("date");
					lNewPC.mHeure = lElementDeTravaux.getAttribute("heure");
					lNewPC.mLatitude = lElementDeTravaux.getAttribute("latitude");
					lNewPC.mLongitude = lElementDeTravaux.getAttribute("longitude");
					// statut GPS déduit des coordonnées lues
					if( lNewPC.mLatitude.equals("noSignal") || lNewPC.mLongitude.equals("noSignal") ) lNewPC.mStatutGPS = "No signal";
					else
					{
						if( lNewPC.mLatitude.equals("") || lNewPC.mLongitude.equals("") ) lNewPC.mStatutGPS = "";
						else lNewPC.mStatutGPS = "OK";
					}
					lNewPC.mNecessitePhoto = Boolean.valueOf(lElementDeTravaux.getAttribute("necessite_photo"));
					lNewPC.mNecessiteSignature = Boolean.valueOf(lElementDeTravaux.getAttribute("necessite_signature"));
					String lStringDocumentSignature = lElementDeTravaux.getAttribute("document_signature");
					// The folder name taken from the path goes along with the signature string, so
					// the point can resolve its document for this dossier.
					lNewPC.setDocumentSignature(lStringDocumentSignature, lDossier);
					
					lNewPC.mCodePC = (lElementDeTravaux.getAttribute("code_pc"));
					lNewPC.mDelaisFamilleBO.mDatePrevisionnelleDeDemarrage = (lElementDeTravaux.getAttribute("date_prev_debut"));
					lNewPC.mDelaisFamilleBO.mDelaiPrevisionnelDesTravaux = (lElementDeTravaux.getAttribute("delai_prev"));
					lNewPC.mDelaisFamilleBO.mDelaiDecalage = (lElementDeTravaux.getAttribute("delai_decalage"));
					lNewPC.mDelaisFamilleBO.mDelaiIntemperie = (lElementDeTravaux.getAttribute("delai_intemperie"));
					lNewPC.mPlanningGanttFamilleBO.mFamille = lNewPC.mFamille;
					String lS = (lElementDeTravaux.getAttribute("gantt_date_debut_theo"));
					// An empty or "Indéfinie" date gives null silently. Any other text that fails
					// the day/month/year parse also gives null, after a toast naming the attribute
					// and file.
					lNewPC.mPlanningGanttFamilleBO.setDateDebutTheorique(getDateOuNullEtToastSiFormatIncorrect(lS,"gantt_date_debut_theo",pFile.getAbsolutePath()));
					lS = (lElementDeTravaux.getAttribute("gantt_date_debut_prev"));
					lNewPC.mPlanningGanttFamilleBO.setDateDebutPrev(getDateOuNullEtToastSiFormatIncorrect(lS,"gantt_date_debut_prev",pFile.getAbsolutePath()));
					lNewPC.mPlanningGanttFamilleBO.mDateDebutPrevAuto = Boolean.valueOf(lElementDeTravaux.getAttribute("gantt_date_debut_prev_auto"));
					lNewPC.mPlanningGanttFamilleBO.mEstAAfficher = Boolean.valueOf(lElementDeTravaux.getAttribute("gantt_a_afficher"));
					String lDuree = (lElementDeTravaux.getAttribute("gantt_duree_theo"));
					// Parsed with getIntOu0EtToastSiFormatIncorrect. A missing or empty attribute
					// gives "", which fails parseInt and becomes 0 with a toast.
					lNewPC.mPlanningGanttFamilleBO.mDureeTheorique = getIntOu0EtToastSiFormatIncorrect(lDuree,"gantt_duree_theo",pFile.getAbsolutePath());
					lDuree = (lElementDeTravaux.getAttribute("gantt_duree_prev"));
					lNewPC.mPlanningGanttFamilleBO.mDureePrev = getIntOu0EtToastSiFormatIncorrect(lDuree,"gantt_duree_prev",pFile.getAbsolutePath());
					String lTransition = (lElementDeTravaux.getAttribute("gantt_transition"));
					lNewPC.mPlanningGanttFamilleBO.mTransition = getIntOu0EtToastSiFormatIncorrect(lTransition,"gantt_transition",pFile.getAbsolutePath());
					// A linked-family object is always created here, whatever the attribute holds,
					// so readers of this list never see a null mFamilleLiee.
					lNewPC.mPlanningGanttFamilleBO.mFamilleLiee = new PlanningGanttFamilleBO();					
					lNewPC.mPlanningGanttFamilleBO.mFamilleLiee.mFamille = lElementDeTravaux.getAttribute("gantt_famille_liee");
					lTableauDesPointsDeControle.add(lNewPC);
				}
			}
		}
        catch (DOMException eDOM)
        {
        	gereDOMException(eDOM,pFile.getAbsolutePath());
        } 
        catch (SAXException eSAX)
        {
        	gereSAXException(eSAX,pFile.getAbsolutePath());
        } 
        catch (IOException eIO)
        {
        	gereIOException(eIO,pFile.getAbsolutePath());
        } 
        catch (ParserConfigurationException ePC)
		{			
			gereParserConfigurationException(ePC,pFile.getAbsolutePath());
		}
		return lTableauDesPointsDeControle;
	}
	
	/**
	 * Resets the static tab_infos, fills it through litFichierFacSAXTravaux and returns that list.
	 * A family name appears once per <travaux> element, so families with several points repeat.
	 * The next call assigns a new list, so earlier results stay as they were returned.
	 */
	public static ArrayList<String> getTabTravaux(final File inFile) throws ParserConfigurationException, SAXException, IOException {
		// allocation d'une liste pour recuperer le resultat
        tab_infos = new ArrayList<String>();
        litFichierFacSAXTravaux(inFile);
        return(tab_infos);
	}
	
	/**
	 * Same pattern as getTabTravaux, but only families whose "actif" attribute is exactly "true"
	 * are kept. Parse errors are reported rather than thrown.
	 */
	public ArrayList<String> getFamilleDeTravauxActif(File inFile) {
		// allocation d'une liste pour recuperer le resultat
        tab_infos = new ArrayList<String>();
        litFichierFacSAXActif(inFile);
        return(tab_infos);
	}
	
	/**
	 * Shared result list for the SAX family scans. The handlers only append to it, so the public
	 * getters assign a fresh list before each scan.
	 */
	private static ArrayList<String> tab_infos = new ArrayList<String>();
	private static ArrayList<PointDeControleBO> mArrayListPC = new ArrayList<PointDeControleBO>();
	/**
	 * Reads this file's <Action> elements (tag matched ignoring case) into ActionCorrective
	 * objects, passing all six attributes as strings. Any missing attribute is passed as null. If
	 * the parser cannot be created, the error is reported and an empty list is returned. A parse
	 * error returns the actions read before it.
	 */
	public ArrayList<ActionCorrective> getListeActionCorrective() 
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		try 
		{
			saxParser = factory.newSAXParser();
		} 
		catch (SAXException eSAX) 
		{
			gereSAXException(eSAX,mCheminDuFichier);		
		} 
		catch (ParserConfigurationException ePC) 
		{
			gereParserConfigurationException(ePC,mCheminDuFichier);		
		}
		final ArrayList<ActionCorrective> lRetListeActionCorrective = new ArrayList<ActionCorrective>();
		DefaultHandler handler = new DefaultHandler()
		{
			@Override
	        public void startElement(String uri, String localName,
	                					String qName, Attributes pAttributes) 
			{               
				if(qName.equalsIgnoreCase("Action"))
	    		{		        	
	    			ActionCorrective lActionCorrective  = new ActionCorrective
	    					( pAttributes.getValue("id"),
	    							pAttributes.getValue("qui"),	    	
	    							pAttributes.getValue("quand"),
	    							pAttributes.getValue("realisee"),
	    							pAttributes.getValue("date_heure"),
	    							pAttributes.getValue("gps")
	    							);
	    			lRetListeActionCorrective.add(lActionCorrective);
	    		}
	        }				
	    };
	    // saxParser stays null when the factory failed above, and then parsing is skipped.
	    if (saxParser != null)
	    {
		    try
		    {
		    	FileInputStream lStream = new FileInputStream(this);
		    	try {
		    		saxParser.parse(new InputSource(lStream), handler);
		    	} finally {
		    		lStream.close();
		    	}
		    } 
		    catch (SAXException eSAX) 
		    {
		    	gereSAXException(eSAX,mCheminDuFichier);		
			} 
		    catch (IOException eIO) 
		    {
		    	gereIOException(eIO,mCheminDuFichier);				
			}
        }
        return lRetListeActionCorrective;
	}
	
	/**
	 * Appends the "famille" attribute of each <travaux> element to the static tab_infos without
	 * clearing it. Calling it directly, rather than through getTabTravaux, adds to any earlier
	 * results.
	 */
	public static void litFichierFacSAXTravaux(final File inFile) throws ParserConfigurationException, SAXException, IOException {
        
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        DefaultHandler handler = new DefaultHandler() {

            @Override
            public void startElement(String uri, String localName,
                       String qName, Attributes attributes) {
               
                // Ajout des attributs du noeud  dans la liste de resultats
            	if(qName.equalsIgnoreCase("travaux"))
            	{
            		tab_infos.add(attributes.getValue("famille"));
            	}
            }
        };
        // analyse du fichier
        FileInputStream lStream = new FileInputStream(inFile);
        try {
            saxParser.parse(new InputSource(lStream), handler);
        } finally {
            lStream.close();
        }
        
	}
	
	/**
	 * Appends only the families of active points to tab_infos, without clearing it. Parser
	 * creation and parse failures are reported through the gere... helpers, and when the parser
	 * could not be built no parsing is attempted.
	 */
	public void litFichierFacSAXActif(final File pFile) {
        
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = null;
		try {
			saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException ePC) {
			gereParserConfigurationException(ePC,pFile.getAbsolutePath());
		} catch (SAXException eSAX) {
			gereSAXException(eSAX,pFile.getAbsolutePath());
		}

        DefaultHandler handler = new DefaultHandler() {

            @Override
            public void startElement(String uri, String localName,
                       String qName, Attributes attributes) {
               
                // Ajout des attributs du noeud  dans la liste de resultats
            	if(qName.equalsIgnoreCase("travaux"))
            	{
            		// Each travaux element must carry "actif", because equals is called on its
            		// value. Only the exact lowercase "true" counts.
            		if(attributes.getValue("actif").equals("true")) {
            			tab_infos.add(attributes.getValue("famille"));
            		}
            	}
            }
        };
        if (saxParser != null)
        {  
            // analyse du fichier
			try {
				FileInputStream lStream = new FileInputStream(pFile);
				try {
					saxParser.parse(new InputSource(lStream), handler);
				} finally {
					lStream.close();
				}
			} catch (SAXException eSAX) {
				gereSAXException(eSAX,pFile.getAbsolutePath());
			} catch (IOException eIO) {
				gereIOException(eIO,pFile.getAbsolutePath());				
			}
        }
	}
	
	/**
	 * Reports a parser setup failure for the given path. It logs, toasts only when a Context is
	 * set, and prints the stack trace. The caller then goes on with whatever it had.
	 */
	private void gereParserConfigurationException(ParserConfigurationException e, String pCheminFichier)
	{
		String lMessageSpecifique = "Attention ! : ParserConfigurationException : serious configuration error pour fichier :\n" + pCheminFichier;
		Log.d("gereParserConfigurationException", lMessageSpecifique);
		if( mContext != null )
			Toast.makeText(mContext, lMessageSpecifique, Toast.LENGTH_LONG).show();
		e.printStackTrace(); 
		
	}
	
	/**
	 * Reports a DOM manipulation error for the given path, with the same log, toast and stack
	 * trace steps as the other helpers.
	 */
	private void gereDOMException(DOMException e, String pCheminFichier)
	{
		String lMessageSpecifique = "Attention ! : DOMException : XML incorrect pour fichier :\n" + pCheminFichier;
		Log.d("gereDOMException", lMessageSpecifique);
		if( mContext != null )
			Toast.makeText(mContext, lMessageSpecifique, Toast.LENGTH_LONG).show();
		e.printStackTrace(); 
		
	}
	
	/**
	 * Reports malformed XML for the given path. Callers that catch SAXException continue and
	 * return partial or empty results.
	 */
	private void gereSAXException(SAXException e, String pCheminFichier)
	{
		String lMessageSpecifique = "Attention ! : SAXException : XML incorrect pour fichier :\n" + pCheminFichier;
		Log.d("gereSAXException", lMessageSpecifique);
		if( mContext != null )
			Toast.makeText(mContext, lMessageSpecifique, Toast.LENGTH_LONG).show();
		e.printStackTrace();
	}
	
	/**
	 * Reports a file access failure for the given path, such as a missing or unreadable file.
	 * Callers continue after this and return default results.
	 */
	private void gereIOException(IOException e, String pCheminFichier)
	{
		String lMessageSpecifique = "Attention ! : pb d'accès au fichier :\n" + pCheminFichier;
		Log.d("gereIOException", lMessageSpecifique);
		if( mContext != null )
			Toast.makeText(mContext, lMessageSpecifique, Toast.LENGTH_LONG).show();
		e.printStackTrace();
	}

	/**
	 * Fills infos in place, entry i taking the value of tag intitules[i] found inside tag, and
	 * returns the same array. infos must be at least as long as intitules. Placeholders equal to
	 * the label come back as "". Unlike most readers, parse errors are thrown to the caller.
	 */
	public String[] litFichier(String[] intitules, String tag, String[] infos) throws ParserConfigurationException, SAXException, IOException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(this);
		document.getDocumentElement().normalize();
		updateArray(intitules, document, tag, infos);
		return infos;
	}
	
	/**
	 * Lecture des informations du dossier : ville, date DROC, date estimée, date réelle, décompte délai, arrêt du délai
	 * @return
	 */
	public ArrayList<String> litElementsDossierPlanningLivraison()
	{	
		Element lTDC;

		// The result is positional: town, DROC date, estimated date, actual date, délai countdown,
		// then the délai stop date. Callers index into it, so this order must be kept.
		ArrayList<String> lElementDossierARetourner = new ArrayList<String>();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		
		try 
		{
			db = dbf.newDocumentBuilder();
		} 
		catch (ParserConfigurationException PC)
		{
			PC.printStackTrace();
		}	
		Document document;
		NodeList liste;
		
		try 
		{
			document = db.parse( this);
			document.getDocumentElement().normalize();
			
            lTDC = (Element)document.getElementsByTagName("dossier").item(0);
            // client_ville and client_date_DROC are required. A missing tag or one without text
            // makes item(0) null, and the resulting exception is not caught here.
            lElementDossierARetourner.add(((Element)lTDC.getElementsByTagName("client_ville").item(0)).getChildNodes().item(0).getNodeValue());
            lElementDossierARetourner.add(((Element)lTDC.getElementsByTagName("client_date_DROC").item(0)).getChildNodes().item(0).getNodeValue());
            lElementDossierARetourner.add(getValeurMemeSiChaineVideOuNulle("date_estimee", lTDC));
            lElementDossierARetourner.add(getValeurMemeSiChaineVideOuNulle("date_reel", lTDC));
            // on lit le decompte delai
            liste = lTDC.getElementsByTagName("client_decompte_delai");
            // A missing or empty countdown adds "", so the list always has an entry at this index.
            if( estVideOuNonExistante(liste) ) lElementDossierARetourner.add("");
            else lElementDossierARetourner.add(((Element)liste.item(0)).getChildNodes().item(0).getNodeValue());
            
            // on ajoute la notion d'arret de delai
            liste = lTDC.getElementsByTagName("client_date_stoppe_delai");
            // A missing or empty stop date is reported as "N".
            if( estVideOuNonExistante(liste) ) lElementDossierARetourner.add("N");
            else lElementDossierARetourner.add(((Element)liste.item(0)).getChildNodes().item(0).getNodeValue());
            
		}
		catch (SAXException eSAX)
		{
			gereSAXException(eSAX,mCheminDuFichier);
		} 
	    catch (IOException eIO)
	    {
	    	gereIOException(eIO,mCheminDuFichier);
		}
		return lElementDossierARetourner;
	}

	/**
	 * Lecture des infos du XML Dossier pour export de la FicheEcart par sous-traitant en PDF 
	 * @return
	 */
	public ArrayList<String> litElementsDossierPdfFicheEcartParSousTraitant() 
	{
		// Positional result: town, DROC date, estimated date, actual date. The first two tags must
		// be present with text. The two dates fall back to "".
		ArrayList<String> lElements = new ArrayList<String>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try 
		{
			Document document = dbf.newDocumentBuilder().parse( this);
			document.getDocumentElement().normalize();			
            Element lTDC = (Element)document.getElementsByTagName("dossier").item(0);
            lElements.add(((Element)lTDC.getElementsByTagName("client_ville").item(0)).getChildNodes().item(0).getNodeValue());
            lElements.add(((Element)lTDC.getElementsByTagName("client_date_DROC").item(0)).getChildNodes().item(0).getNodeValue());
            lElements.add(getValeurMemeSiChaineVideOuNulle("date_estimee", lTDC));
            lElements.add(getValeurMemeSiChaineVideOuNulle("date_reel", lTDC));  
		} 
		catch (ParserConfigurationException ePC) 
	    {
			gereParserConfigurationException(ePC,mCheminDuFichier);
	    } 		
		catch (SAXException eSAX)
		{
			gereSAXException(eSAX,mCheminDuFichier);
		} 
	    catch (IOException eIO)
	    {
	    	gereIOException(eIO,mCheminDuFichier);
		}
		return lElements;
	}
	
	public ArrayList<String> litElementsDossierPdfSavParSousTraitant() 
	{
		// Positional result: telephone, mail ("" when absent or empty), town, actual date.
		// client_tel and client_ville must be present with text.
		ArrayList<String> lElements = new ArrayList<String>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try 
		{
			Document document = dbf.newDocumentBuilder().parse( this);
			document.getDocumentElement().normalize();			
            Element lTDC = (Element)document.getElementsByTagName("dossier").item(0);
            lElements.add(((Element)lTDC.getElementsByTagName("client_tel").item(0)).getChildNodes().item(0).getNodeValue());
            NodeList liste = lTDC.getElementsByTagName("client_mail");
            if( estVideOuNonExistante(liste) ) lElements.add("");
            else lElements.add(((Element)liste.item(0)).getChildNodes().item(0).getNodeValue());
            lElements.add(((Element)lTDC.getElementsByTagName("client_ville").item(0)).getChildNodes().item(0).getNodeValue());
            lElements.add(getValeurMemeSiChaineVideOuNulle("date_reel", lTDC));  
		} 
		catch (ParserConfigurationException ePC) 
	    {
			gereParserConfigurationException(ePC,mCheminDuFichier);
	    } 		
		catch (SAXException eSAX)
		{
			gereSAXException(eSAX,mCheminDuFichier);
		} 
	    catch (IOException eIO)
	    {
	    	gereIOException(eIO,mCheminDuFichier);
		}
		return lElements;
	}
	
	/**
	 * Fills pFE from the first <fiche_ecart> element. Most tags are required with text. code_pc is
	 * optional and gives "". description_ecart must exist but may be empty, which gives "". The
	 * action count is parsed as an int, and bad text gives 0 with a toast. Parse errors are
	 * reported and leave pFE partly filled.
	 */
	public void litFicheEcart(FicheEcart pFE)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try 
		{
			Document document = dbf.newDocumentBuilder().parse( this);
			document.getDocumentElement().normalize();
			//récupération du 1er tag
            Element lTDC = (Element)document.getElementsByTagName("fiche_ecart").item(0);
            pFE.mNumero = ((Element)lTDC.getElementsByTagName("num_fiche").item(0)).getChildNodes().item(0).getNodeValue();
            pFE.mDateCreation = ((Element)lTDC.getElementsByTagName("date_ecart").item(0)).getChildNodes().item(0).getNodeValue();
            pFE.mEtat = ((Element)lTDC.getElementsByTagName("etat_ecart").item(0)).getChildNodes().item(0).getNodeValue();
        	NodeList liste = lTDC.getElementsByTagName("code_pc");
            if( estVideOuNonExistante(liste) ) pFE.mCodePC = "";
            else pFE.mCodePC = ((Element)liste.item(0)).getChildNodes().item(0).getNodeValue();	
            pFE.mTravauxConcernes = ((Element)lTDC.getElementsByTagName("travaux_concernes").item(0)).getChildNodes().item(0).getNodeValue();
            pFE.mReproductible = ((Element)lTDC.getElementsByTagName("reproductible").item(0)).getChildNodes().item(0).getNodeValue();
            pFE.mAmelioration = ((Element)lTDC.getElementsByTagName("amelioration").item(0)).getChildNodes().item(0).getNodeValue();
            liste = lTDC.getElementsByTagName("description_ecart");
            // Here only the element's text child is checked. The description_ecart element itself
            // must be present, unlike code_pc which goes through estVideOuNonExistante.
            if(  liste.item(0).getChildNodes().item(0)==null) pFE.mDescription = "";
            else pFE.mDescription = ((Element)liste.item(0)).getChildNodes().item(0).getNodeValue();
            pFE.mConsequences = ((Element)lTDC.getElementsByTagName("consequences_ecart").item(0)).getChildNodes().item(0).getNodeValue();
            pFE.mNote = ((Element)lTDC.getElementsByTagName("note").item(0)).getChildNodes().item(0).getNodeValue();
            // The count is stored as text and converted with the int helper, so "3" gives 3 and ""
            // or "abc" gives 0 with a toast.
            String lS = ((Element)lTDC.getElementsByTagName("nb_actions_correctives").item(0)).getChildNodes().item(0).getNodeValue();
            pFE.mNbActionsCorrectives = getIntOu0EtToastSiFormatIncorrect(lS,"nb_actions_correctives",mCheminDuFichier);
		}
		catch (ParserConfigurationException ePC) 
		{
			gereParserConfigurationException(ePC,mCheminDuFichier);
		} 
		catch (SAXException eSAX) 
		{
			gereSAXException(eSAX,mCheminDuFichier);
		} 
		catch (IOException eIO) 
		{
			gereIOException(eIO,mCheminDuFichier);
		}
	}
	
	/**
	 * Same tag layout and root as litFicheEcart, including the "fiche_ecart" root, but it fills a
	 * Sav object. The same required and optional tag rules apply.
	 */
	public void litSav(Sav pSav)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try 
		{
			Document document = dbf.newDocumentBuilder().parse( this);
			document.getDocumentElement().normalize();
			//récupération du 1er tag
            Element lTDC = (Element)document.getElementsByTagName("fiche_ecart").item(0);
            pSav.mNumero = ((Element)lTDC.getElementsByTagName("num_fiche").item(0)).getChildNodes().item(0).getNodeValue();
            pSav.mDateCreation = ((Element)lTDC.getElementsByTagName("date_ecart").item(0)).getChildNodes().item(0).getNodeValue();
            pSav.mEtat = ((Element)lTDC.getElementsByTagName("etat_ecart").item(0)).getChildNodes().item(0).getNodeValue();
        	NodeList liste = lTDC.getElementsByTagName("code_pc");
            if( estVideOuNonExistante(liste) ) pSav.mCodePC = "";
            else pSav.mCodePC = ((Element)liste.item(0)).getChildNodes().item(0).getNodeValue();	
            pSav.mTravauxConcernes = ((Element)lTDC.getElementsByTagName("travaux_concernes").item(0)).getChildNodes().item(0).getNodeValue();
            pSav.mReproductible = ((Element)lTDC.getElementsByTagName("reproductible").item(0)).getChildNodes().item(0).getNodeValue();
            pSav.mAmelioration = ((Element)lTDC.getElementsByTagName("amelioration").item(0)).getChildNodes().item(0).getNodeValue();
            liste = lTDC.getElementsByTagName("description_ecart");
            if(  liste.item(0).getChildNodes().item(0)==null) pSav.mDescription = "";
            else pSav.mDescription = ((Element)liste.item(0)).getChildNodes().item(0).getNodeValue();
            pSav.mConsequences = ((Element)lTDC.getElementsByTagName("consequences_ecart").item(0)).getChildNodes().item(0).getNodeValue();
            pSav.mNote = ((Element)lTDC.getElementsByTagName("note").item(0)).getChildNodes().item(0).getNodeValue();
            String lS = ((Element)lTDC.getElementsByTagName("nb_actions_correctives").item(0)).getChildNodes().item(0).getNodeValue();
            pSav.mNbActionsCorrectives = getIntOu0EtToastSiFormatIncorrect(lS,"nb_actions_correctives",mCheminDuFichier);
		}
		catch (ParserConfigurationException ePC) 
		{
			gereParserConfigurationException(ePC,mCheminDuFichier);
		} 
		catch (SAXException eSAX) 
		{
			gereSAXException(eSAX,mCheminDuFichier);
		} 
		catch (IOException eIO) 
		{
			gereIOException(eIO,mCheminDuFichier);
		}
	}
	
	/**
	 * Fills pDossier from the first <dossier> element. It uses three getters: getValeur for
	 * required tags (toast and "" when missing), getValeurMemeSiChaineVideOuNulle for optional
	 * ones (silent ""), and the OuDefaut variant, which also maps the text "defaut" to "". Dates
	 * stay strings except DROC, which becomes a Date. Errors are reported and leave the object
	 * partly filled.
	 */
	public void litDossier(DossierBO pDossier)
	{		
		DocumentBuilderFactory lDbf= DocumentBuilderFactory.newInstance();
		try 
		{
			//lecture du fichier Dossier.xml avec DOM
			DocumentBuilder lDB= lDbf.newDocumentBuilder();		
			Document lDocument= lDB.parse( this);		 
			lDocument.getDocumentElement().normalize();
			// recupération de la liste des TDC ("Dossier.xml")
			NodeList lListeTDC = lDocument.getElementsByTagName("dossier");
			Element lTDC = (Element)lListeTDC.item(0);
			pDossier.mReferenceDossier = getValeurMemeSiChaineVideOuNulleOuDefaut("client_ref", lTDC);
			pDossier.mNomClient = getValeur("client_nom", lTDC);
			pDossier.mPrenom = getValeur("client_prenom", lTDC);
			pDossier.mAdresse1 = getValeur("client_adr1", lTDC);
            pDossier.mAdresse2 = getValeurMemeSiChaineVideOuNulleOuDefaut("client_adr2", lTDC);
            pDossier.mCodePostal = getValeur("client_cp", lTDC);
            pDossier.mVille = getValeur("client_ville", lTDC);
            pDossier.mTelephone = getValeur("client_tel", lTDC);
            pDossier.mTelephone1 = getValeurMemeSiChaineVideOuNulle("client_tel1", lTDC);
            pDossier.mTelephone2 = getValeurMemeSiChaineVideOuNulle("client_tel2", lTDC);
            pDossier.mTelephone3 = getValeurMemeSiChaineVideOuNulle("client_tel3", lTDC);
		    pDossier.mMail = getValeurMemeSiChaineVideOuNulleOuDefaut("client_mail",lTDC);
		    pDossier.mMail1 = getValeurMemeSiChaineVideOuNulle("client_mail1", lTDC);
            String lS = getValeur("client_date_DROC", lTDC);
            // The DROC string becomes a Date. Empty or "Indéfinie" gives null silently, and bad
            // text gives null with a toast.
            pDossier.mDateDROC = getDateOuNullEtToastSiFormatIncorrect(lS,"client_date_DROC", mCheminDuFichier);
            lS = getValeur("client_delai_contractuel", lTDC);
            pDossier.setDelaiContractuelAvecNoOdreEventuellement( getIntOu0EtToastSiFormatIncorrect(lS,"client_delai_contractuel", mCheminDuFichier));
            // With POLYGONE_BOOL, a delay under 36 is multiplied by ten: 12 becomes 120, while 36
            // or more is left as is. A missing or bad value that became 0 stays 0.
            if( Constantes.POLYGONE_BOOL && pDossier.getDelaiContractuelAvecNoOrdeEventuellement() < 36)
            {
            	pDossier.setDelaiContractuelAvecNoOdreEventuellement(pDossier.getDelaiContractuelAvecNoOrdeEventuellement()*10);
            }
            pDossier.mPrixDeLaMaison = getValeurMemeSiChaineVideOuNulle("client_prix_de_la_maison", lTDC);
            pDossier.mDateStoppeDelai = getValeurMemeSiChaineVideOuNulle("client_date_stoppe_delai", lTDC);
            String lSDecompte = getValeurMemeSiChaineVideOuNulle("client_decompte_delai", lTDC);
            // A missing or empty tag gives 0 without a toast. Any other text goes through the int
            // helper, so non-numeric text gives 0 with a toast.
            pDossier.mDecompteDelai = lSDecompte == "" ? 0 : getIntOu0EtToastSiFormatIncorrect(lSDecompte, "client_decompte_delai", mCheminDuFichier);
            pDossier.mDateCreation = getValeur("date_creation", lTDC);
            // These checks only toast on a bad format. The string is stored as read either way.
            verifieFormatDateEtTaostSiNecessaire(pDossier.mDateCreation, "date_creation");
            pDossier.mHeureCreation = getValeur("heure_creation", lTDC);
            pDossier.mDateModification = getValeurMemeSiChaineVideOuNulle("date_modif", lTDC);
            pDossier.mHeureModification = getValeurMemeSiChaineVideOuNulle("heure_modif", lTDC);
            pDossier.mDateReel = getValeurMemeSiChaineVideOuNulle("date_reel", lTDC);
            verifieFormatDateEtTaostSiNecessaire(pDossier.mDateReel, "date_reel");
            pDossier.mDateEstimee = getValeur("date_estimee", lTDC);
            verifieFormatDateEtTaostSiNecessaire(pDossier.mDateEstimee, "date_estimee");
            pDossier.mAvertissement = getValeurMemeSiChaineVideOuNulle("avertissement", lTDC);             
            // The Polygone-only tags are read only under the same flag ecritDonnees uses to write
            // them. est_ccmi is false unless its text is "true", ignoring case.
            if(Constantes.POLYGONE_BOOL)
            {
	            pDossier.mAssistantePolygone = getValeurMemeSiChaineVideOuNulle("assistante", lTDC);
	            pDossier.mBureauDEtudePolygone = getValeurMemeSiChaineVideOuNulle("bureau_etude", lTDC);
	            pDossier.mEstCCMI = Boolean.parseBoolean(getValeurMemeSiChaineVideOuNulle("est_ccmi",lTDC));
            }
            // Memo lines are searched across the whole document and appended to the existing list,
            // so reading into an object that already has memos adds to them.
            NodeList lListeDesLignesMemo = lDocument.getElementsByTagName("memo");
			for (int i=0; i<lListeDesLignesMemo.getLength(); i++) // Pour chaque ligne de memo
			{		 
				Element lElementDeMemo = (Element)lListeDesLignesMemo.item(i);		 
				if (lElementDeMemo.getNodeType() == Node.ELEMENT_NODE) 
				{
					String lIntitule = lElementDeMemo.getAttribute("intitule");
					boolean lIsFait = Boolean.valueOf(lElementDeMemo.getAttribute("fait"));					
					LigneMemoBO lLigneMemoBO = new LigneMemoBO(lIntitule, lIsFait);
					pDossier.getmListeMemo().add(lLigneMemoBO);
				}
			}
		}
		catch (ParserConfigurationException ePC)
		{			
			gereParserConfigurationException(ePC,mCheminDuFichier);
		} 
		catch (SAXException eSAX)          
		{	
			gereSAXException(eSAX,mCheminDuFichier);
		} 
		catch (IOException eIO)           
		{	
			gereIOException(eIO,mCheminDuFichier);
		}
	}

	/**
	 * Returns the parsed int or 0. "12" gives 12. "", "1.5" or "abc" give 0 after a log, a toast
	 * when a Context is set, and a stack trace. Leading or trailing spaces also fail parseInt.
	 */
	public int getIntOu0EtToastSiFormatIncorrect(String pStringInt, String pTagInt, String pCheminDuFichier)
	{
		int lIntRet = 0;
		try 
		{
			lIntRet = Integer.parseInt(pStringInt);
		}
		catch(NumberFormatException eNF)
		{
			String lMessageSpecifique = "Attention ! : Format de la balise " + pTagInt + " incorrecte (attendu un entier) dans le fichier :\n" + pCheminDuFichier;
			Log.d("getIntOu0EtToastSiFormatIncorrect", lMessageSpecifique);
			if( mContext != null )
				Toast.makeText(mContext, lMessageSpecifique + pCheminDuFichier, Toast.LENGTH_LONG).show();
			eNF.printStackTrace();
		}
		return lIntRet;	
	}

	/**
	 * 
	 * @param pStringDate, la date au format dd/MM/yyyy
	 * @return date ou null si la chaine est une chaine vide "" ou "Indéfinie".
	 * pb format de date : toast et retour null
	 */
	private Date getDateOuNullEtToastSiFormatIncorrect(String pStringDate, String pTagDate, String pCheminDuFichier) 
	{
		Date lDateRet = null;
		// Empty and "Indéfinie" are both treated as "no date" without any message. "Indéfinie" is
		// the marker the Date writer uses for null.
		if( pStringDate.isEmpty() || pStringDate.equals("Indéfinie") ) lDateRet = null;
		else // si la chaîne n'est pas vide on tente de la convertir en date
		{
			try 
			{
				 // SimpleDateFormat.parse(String) reads from the start and may stop before the
				 // end, so extra characters after a valid date are accepted without error.
				 lDateRet = mFormater.parse(pStringDate);
			}   
			catch (ParseException ePE) 
			{
				lDateRet = null;
				String lMessageSpecifique = "Attention ! : Format de la balise date " + pTagDate + " incorrecte, (format attendu : " + mFormater.toPattern() + ") dans le fichier :\n" + pCheminDuFichier;
				Log.d("getDateOuNullEtToastSiFormatIncorrect", lMessageSpecifique);
				if( mContext != null )
					Toast.makeText(mContext, lMessageSpecifique, Toast.LENGTH_LONG).show();
				ePE.printStackTrace();
			}
		}
		return lDateRet;
	}

	/**
	 * Validation only: the string is not changed or returned. Empty and "Indéfinie" are skipped,
	 * and anything failing the day/month/year parse is logged and toasted with this file's path.
	 */
	private void verifieFormatDateEtTaostSiNecessaire(String pDate, String pTagDate)
	{
		if( !pDate.equals("Indéfinie") && !pDate.equals(""))
		{
			try 
			{
				 mFormater.parse(pDate);
			}   
			catch (ParseException e) 
			{
				String lMessageSpecifique = "Attention ! : Format de la balise date " + pTagDate + " incorrecte, (format attendu : " + mFormater.toPattern() + ") dans le fichier :\n" + mCheminDuFichier;
				Log.d("verifieFormatDateEtTaostSiNecessaire", lMessageSpecifique);
				if( mContext != null )
					Toast.makeText(mContext, "Attention ! : Format de la balise date " + pTagDate + " incorrecte, (format attendu : " + mFormater.toPattern() + ") dans le fichier :\n" + mCheminDuFichier, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Retourner la valeur correspondant à la balise qui contient pTag, à la 1ère occurrence
	 * @param pTag, la  balise concernée et recherchée
	 * @param lTDC : le noeud du document considéré
	 * @return la valeur
	 * balise manquante ou vide : toast et retour ""
	 */
	private String getValeur(String pTag, Element lTDC){
		NodeList lListe = lTDC.getElementsByTagName(pTag);
        String s;
    	// Both an absent tag and a tag with no usable text count as missing here, so each gives a
    	// toast and "".
    	if( estVideOuNonExistante(lListe) )
        {
			String lMessageSpecifique = "Attention ! : balise " + pTag + " manquante dans fichier :\n" + mCheminDuFichier;
			Log.d("getValeur", lMessageSpecifique);
			if( mContext != null )
				Toast.makeText(mContext, lMessageSpecifique, Toast.LENGTH_LONG).show();
        	s = "";
        }
    	else 
    	{
    		s = ((Element)lListe.item(0)).getChildNodes().item(0).getNodeValue();
    	} 
		return s;
	}
	
	/**
	 * Retourne la valeur correspondant à la balise qui contient pTag, à la 1ère occurrence ou "" si la balise est vide ou inexistante
	 * @param pTag, la  balise concernée et recherchée
	 * @param pTDC : le noeud du document considéré
	 * @return la valeur ou ""
	 */
	private String getValeurMemeSiChaineVideOuNulle(String pTag, Element pTDC)
	{
		NodeList lListe = pTDC.getElementsByTagName(pTag);
		String s;
		// The first matching element anywhere below pTDC is used. The search goes through all
		// descendants, not only direct children.
		s = estVideOuNonExistante(lListe) ? "" : ((Element)lListe.item(0)).getChildNodes().item(0).getNodeValue() ;
		return s;
	}

	/**
	 * Retourne la valeur correspondant à la balise qui contient pTag, à la 1ère occurrence ou "" si la balise est vide ou inexistante ou "defaut"
	 * @param pTag, la  balise concernée et recherchée
	 * @param pTDC : le noeud du document considéré
	 * @return la valeur ou ""
	 */
	private String getValeurMemeSiChaineVideOuNulleOuDefaut(String pTag, Element pTDC)
	{
		NodeList lListe = pTDC.getElementsByTagName(pTag);
		String s;
		// Same as getValeurMemeSiChaineVideOuNulle, except the text "defaut" also becomes "". This
		// undoes the placeholder used for optional client fields.
		s = estVideOuNonExistante(lListe) ? "" : ((Element)lListe.item(0)).getChildNodes().item(0).getNodeValue().equals("defaut") ? "" : ((Element)lListe.item(0)).getChildNodes().item(0).getNodeValue();
		return s;
	}
	
	/**
	 * True when there is no first element, it has no child list or first child, or that child's
	 * value is null. <a/> has no child and gives true. <a><b/></a> also gives true, because an
	 * element child's node value is null. <a>x</a> gives false.
	 */
	private boolean estVideOuNonExistante(NodeList pListe)
	{
		return (pListe.item(0) == null || pListe.item(0).getChildNodes() == null || pListe.item(0).getChildNodes().item(0) == null || ((Element)pListe.item(0)).getChildNodes().item(0).getNodeValue() == null );
				
	}
	
	/**
	 * Returns the text of pIntitule inside the pTag elements, or "" when it is absent, empty or
	 * equal to its own label. Parse, DOM and access errors are reported, and "" is returned.
	 */
	public String litFichier(String pIntitule, String pTag){
		String lString = "";
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    Document document = db.parse( this);
		    document.getDocumentElement().normalize();
		    lString = litValeurBalise(pIntitule, document, pTag);		    
		}
		catch (DOMException eDOM) 
		{
			gereDOMException(eDOM,mCheminDuFichier);
		} 
		catch (SAXException eSAX) 
		{
			gereSAXException(eSAX,mCheminDuFichier);
		} 
	    catch (IOException eIO) 
		{
			gereIOException(eIO,mCheminDuFichier);
		} 
	    catch (ParserConfigurationException ePC) 
	    {
			gereParserConfigurationException(ePC,mCheminDuFichier);
	    }
		return lString;	
	}

	/**
	 * Variant that reads another file and throws parse and I/O errors to the caller instead of
	 * reporting them.
	 */
	public String litFichier(File f, String intitule,String tag) throws ParserConfigurationException, SAXException, IOException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		document.getDocumentElement().normalize();
		return litValeurBalise(intitule, document, tag);
	}
	
	/**
	 * Also maps a value equal to the searched tag name back to "", undoing the placeholder from
	 * ecritDonnee. <client_nom>client_nom</client_nom> reads as "".
	 */
	private String litValeurBalise(String pTagRecherche, Document pDoc, String pTagGeneral){
		NodeList liste = pDoc.getElementsByTagName(pTagGeneral);
		String s = retourneInfo(liste, pTagRecherche);
		if(s==null || s.contentEquals(pTagRecherche)) s = ""; 
		return(s);
	}

	/**
	 * For each label, entry i of pInfos gets its value, or "" when it is absent or equal to the
	 * label. Entries are overwritten in place.
	 */
	private void updateArray(String[] intit, Document doc, String tag, String[] pInfos){
	    NodeList liste = doc.getElementsByTagName(tag);
		for(int i=0; i<intit.length; i++){		
			String s = retourneInfo(liste, intit[i]);
			if(s==null || s.contentEquals(intit[i])) pInfos[i] = "";
			else pInfos[i]=s;
		}
	}
		
	/**
	 * Goes through every pTag element in order and looks for an intitule descendant in each. It
	 * returns null as soon as one pTag element lacks it or has no child. Otherwise it keeps going,
	 * so the value from the last pTag element wins. An empty list gives null.
	 */
	private String retourneInfo(NodeList list, String intitule){
		String s = null;		
		Element e; 
		for (int j = 0 ; j < list.getLength() ; j++){
			Node node = list.item(j);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				NodeList lElements = ((Element)node).getElementsByTagName(intitule);
				if(lElements.getLength() == 0) return(null);
				e =(Element)lElements.item(0);
				NodeList ligne =  e.getChildNodes();
				if(ligne==null || ligne.item(0) == null) return(null);
				s = ligne.item(0).getNodeValue();
			}
			else Toast.makeText(mContext, "Problème dans le retourneInfo()", Toast.LENGTH_LONG).show();
		}
		return(s);
	}
	
	/**
	 * Lecture du fichier registre journal
	 * @param pFile
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public RegistreJournalBO litFichierRegistreJournal(File pFile) throws ParserConfigurationException, SAXException, IOException
	{
		Log.d("FichierXml::litFichierRegistreJournal", pFile.getAbsolutePath());
		DocumentBuilderFactory lFactory;
		lFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = lFactory.newDocumentBuilder();		
		Document lDocument =  builder.parse( pFile );
		lDocument.getDocumentElement().normalize();
		RegistreJournalBO lRetRegistreJournalBO = new RegistreJournalBO();
		// The header fields are optional, and a missing or empty one gives "".
		Element lTDC = (Element)lDocument.getElementsByTagName("registre_journal").item(0);
		lRetRegistreJournalBO.mDateOuvertureJournal = getValeurMemeSiChaineVideOuNulle("date_ouverture", lTDC);
		lRetRegistreJournalBO.mDateDemarragePrevisionnelDeLIntervention = getValeurMemeSiChaineVideOuNulle("date_demarrage_previsionnel", lTDC);
		lRetRegistreJournalBO.mAutresObservations = getValeurMemeSiChaineVideOuNulle("autres_observations", lTDC);
		lRetRegistreJournalBO.mObservationsEtActionsAMettreEnPlaceSiNC = getValeurMemeSiChaineVideOuNulle("observations_action_si_NC", lTDC);
		lRetRegistreJournalBO.mEffectifPrevisibleAffecteAuChantier = getValeurMemeSiChaineVideOuNulle("effectif_previsible", lTDC);
		lRetRegistreJournalBO.mDureePrevisionnelleDesTravaux = getValeurMemeSiChaineVideOuNulle("duree_previsionnelle", lTDC);
		// "ligne" is searched across the whole document. The array has one slot per line, filled
		// in document order. Missing boolean attributes read as false, and missing text attributes
		// as "".
		NodeList lListeDesLignes = lDocument.getElementsByTagName("ligne");
		lRetRegistreJournalBO.mLignes = new LigneRegistreJournalBO[lListeDesLignes.getLength()];
		
		for (int i=0; i<lListeDesLignes.getLength(); i++) // Pour chaque ligne
		{		 
			Element lElementDeTravaux = (Element)lListeDesLignes.item(i);		 
			if (lElementDeTravaux.getNodeType() == Node.ELEMENT_NODE) 
			{		 
				LigneRegistreJournalBO lNewL = new LigneRegistreJournalBO();
				lNewL.mIntitule = lElementDeTravaux.getAttribute(LigneRegistreJournalBO.TAG_INTITULE);
				lNewL.mConforme = Boolean.valueOf(lElementDeTravaux.getAttribute(LigneRegistreJournalBO.TAG_CONFORME));
				lNewL.mNonConforme = Boolean.valueOf(lElementDeTravaux.getAttribute(LigneRegistreJournalBO.TAG_NON_CONFORME));
				lNewL.mNonVu = Boolean.valueOf(lElementDeTravaux.getAttribute(LigneRegistreJournalBO.TAG_NON_VU));
				lNewL.mSansObjet = Boolean.valueOf(lElementDeTravaux.getAttribute(LigneRegistreJournalBO.TAG_SANS_OBJET));
				lNewL.mConformeLe = lElementDeTravaux.getAttribute(LigneRegistreJournalBO.TAG_DATE_CONFORME_LE);
				lNewL.mControleLe = lElementDeTravaux.getAttribute(LigneRegistreJournalBO.TAG_DATE_CONTROLE_LE);
				lNewL.mObservation = lElementDeTravaux.getAttribute(LigneRegistreJournalBO.TAG_OBSERVATION);
				lRetRegistreJournalBO.mLignes[i] = lNewL;				
			}
		}		
		return lRetRegistreJournalBO;
	}
	
	/**
	 * Ecriture du registre journal
	 * @param pRJ
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void ecritDonneesRegistreJournal(RegistreJournalBO pRJ) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if (mMontageSDOK)
		{			
			// Writes the children of a root the caller already opened. Callers must call startXML
			// before this and fermeXML after. "date" is written here, but
			// litFichierRegistreJournal does not read it back.
			ecritDonneeYComprisChaineVide("date",pRJ.mDate);
			ecritDonneeYComprisChaineVide("date_demarrage_previsionnel",pRJ.mDateDemarragePrevisionnelDeLIntervention);
			ecritDonneeYComprisChaineVide("date_ouverture",pRJ.mDateOuvertureJournal);
			ecritDonneeYComprisChaineVide("duree_previsionnelle",pRJ.mDureePrevisionnelleDesTravaux);
			ecritDonneeYComprisChaineVide("observations_action_si_NC",pRJ.mObservationsEtActionsAMettreEnPlaceSiNC);
			ecritDonneeYComprisChaineVide("autres_observations",pRJ.mAutresObservations);
			ecritDonneeYComprisChaineVide("effectif_previsible",pRJ.mEffectifPrevisibleAffecteAuChantier);
			
			// mLignes must be a non-null array with non-null entries. Each entry becomes one
			// attribute-only <ligne> element, keyed by the tag-name constants that the reader
			// uses.
			for( int i=0; i<pRJ.mLignes.length; i++ )
			{
				mSerializer.startTag("","ligne");
				mSerializer.attribute("",LigneRegistreJournalBO.TAG_INTITULE, pRJ.mLignes[i].mIntitule);
				mSerializer.attribute("",LigneRegistreJournalBO.TAG_CONFORME, String.valueOf(pRJ.mLignes[i].mConforme));
				mSerializer.attribute("",LigneRegistreJournalBO.TAG_NON_CONFORME, String.valueOf(pRJ.mLignes[i].mNonConforme));
				mSerializer.attribute("",LigneRegistreJournalBO.TAG_NON_VU, String.valueOf(pRJ.mLignes[i].mNonVu));
				mSerializer.attribute("",LigneRegistreJournalBO.TAG_SANS_OBJET, String.valueOf(pRJ.mLignes[i].mSansObjet));
				mSerializer.attribute("",LigneRegistreJournalBO.TAG_DATE_CONFORME_LE, pRJ.mLignes[i].mConformeLe);
				mSerializer.attribute("",LigneRegistreJournalBO.TAG_DATE_CONTROLE_LE, pRJ.mLignes[i].mControleLe);
				mSerializer.attribute("",LigneRegistreJournalBO.TAG_OBSERVATION, String.valueOf(pRJ.mLignes[i].mObservation));
				mSerializer.endTag("","ligne");
			}
		}
	}
	
	/**
	 * Lecture du fichier de réunion de chantier
	 * @param pFile
	 * @param pActivity 
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public ReunionChantierBO litFichierReunionChantier(File pFile, Activity pActivity) throws ParserConfigurationException, SAXException, IOException
	{
		Log.d("FichierXml::litFichierReunionChantier", pFile.getAbsolutePath());
		DocumentBuilderFactory lFactory;
		lFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = lFactory.newDocumentBuilder();		
		Document lDocument =  builder.parse( pFile );
		lDocument.getDocumentElement().normalize();
		ReunionChantierBO lRetReunionChantier = new ReunionChantierBO();
		Element lTDC = (Element)lDocument.getElementsByTagName("reunion_chantier").item(0);
		// Integer.valueOf throws NumberFormatException on "", so nb_jours_intemperies must hold an
		// integer. The exception propagates to the caller.
		lRetReunionChantier.mNbJoursIntemperies = Integer.valueOf(getValeurMemeSiChaineVideOuNulle("nb_jours_intemperies", lTDC));
		lRetReunionChantier.mIsMOAPresent = Boolean.valueOf(getValeurMemeSiChaineVideOuNulle("moa_present", lTDC));
		lRetReunionChantier.mIsMOADiffusion = Boolean.valueOf(getValeurMemeSiChaineVideOuNulle("moa_diffusion", lTDC));
		lRetReunionChantier.mIsBEPresent = Boolean.valueOf(getValeurMemeSiChaineVideOuNulle("be_present", lTDC));
		lRetReunionChantier.mIsBEDiffusion = Boolean.valueOf(getValeurMemeSiChaineVideOuNulle("be_diffusion", lTDC));
		lRetReunionChantier.mDateProchaineReunion = getValeurMemeSiChaineVideOuNulle("date_prochaine_reunion", lTDC);
		lRetReunionChantier.mAvancementDesTravaux = getValeurMemeSiChaineVideOuNulle("avancement_des_travaux", lTDC);
		// The text "null" leaves mIsConforme as ReunionChantierBO's constructor set it. Other text
		// is read with Boolean.valueOf, so anything but "true", ignoring case, gives false.
		if( ! getValeurMemeSiChaineVideOuNulle("conforme", lTDC).equals("null"))
			lRetReunionChantier.mIsConforme = Boolean.valueOf(getValeurMemeSiChaineVideOuNulle("conforme", lTDC));
		lRetReunionChantier.mDescriptionRetard = getValeurMemeSiChaineVideOuNulle("description_retard", lTDC);
		lRetReunionChantier.mTravauxARealiser = getValeurMemeSiChaineVideOuNulle("travaux_a_realiser", lTDC);
		lRetReunionChantier.mDescriptionIntemperies = getValeurMemeSiChaineVideOuNulle("description_intemperies", lTDC);
		NodeList lListeDesLignes = lDocument.getElementsByTagName("ligne");
		lRetReunionChantier.mLignes = new LigneReunionChantierBO[lListeDesLignes.getLength()];
		
		for (int i=0; i<lListeDesLignes.getLength(); i++) // Pour chaque ligne
		{		 
			Element lElementDeTravaux = (Element)lListeDesLignes.item(i);		 
			if (lElementDeTravaux.getNodeType() == Node.ELEMENT_NODE) 
			{		 
				// Each line is built from its element by the LigneReunionChantierBO constructor,
				// which also gets the Activity.
				LigneReunionChantierBO lNewL = new LigneReunionChantierBO(lElementDeTravaux, pActivity);
				lRetReunionChantier.mLignes[i] = lNewL;				
			}
		}		
		return lRetReunionChantier;
	}
	
	/**
	 * Ecriture de la réunion de chantier
	 * @param pRC
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void ecritDonneesReunionChantier(ReunionChantierBO pRC) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if (mMontageSDOK)
		{			
			// Same calling order as ecritDonneesRegistreJournal: the caller opens and closes the
			// root. Booleans and the day count are written as their String.valueOf text, which the
			// reader parses back.
			ecritDonneeYComprisChaineVide("nb_jours_intemperies",String.valueOf(pRC.mNbJoursIntemperies));
			ecritDonneeYComprisChaineVide("moa_present",String.valueOf(pRC.mIsMOAPresent));
			ecritDonneeYComprisChaineVide("moa_diffusion",String.valueOf(pRC.mIsMOADiffusion));
			ecritDonneeYComprisChaineVide("be_present",String.valueOf(pRC.mIsBEPresent));
			ecritDonneeYComprisChaineVide("be_diffusion",String.valueOf(pRC.mIsBEDiffusion));
			ecritDonneeYComprisChaineVide("date_prochaine_reunion",pRC.mDateProchaineReunion);
			ecritDonneeYComprisChaineVide("avancement_des_travaux",pRC.mAvancementDesTravaux);
			// This text is what litFichierReunionChantier checks against "null" before reading
			// mIsConforme.
			ecritDonneeYComprisChaineVide("conforme",String.valueOf(pRC.mIsConforme));
			ecritDonneeYComprisChaineVide("description_retard",pRC.mDescriptionRetard);
			ecritDonneeYComprisChaineVide("travaux_a_realiser",pRC.mTravauxARealiser);
			ecritDonneeYComprisChaineVide("description_intemperies",pRC.mDescriptionIntemperies);
			// mLignes must be non-null with non-null entries. Each becomes a <ligne> element keyed
			// by LigneReunionChantierBO's tag constants.
			for( int i=0; i<pRC.mLignes.length; i++ )
			{
				mSerializer.startTag("","ligne");
				mSerializer.attribute("",LigneReunionChantierBO.TAG_FAMILLE, pRC.mLignes[i].mFamille);
				mSerializer.attribute("",LigneReunionChantierBO.TAG_DESCRIPTION_ENTREPRISE, String.valueOf(pRC.mLignes[i].mDescriptionEntreprise));
				mSerializer.attribute("",LigneReunionChantierBO.TAG_SOUS_TRAITANT, String.valueOf(pRC.mLignes[i].mSousTraitant));
				mSerializer.attribute("",LigneReunionChantierBO.TAG_PRESENT, String.valueOf(pRC.mLignes[i].mPresent));
				mSerializer.attribute("",LigneReunionChantierBO.TAG_RETARD, String.valueOf(pRC.mLignes[i].mRetard));
				mSerializer.attribute("",LigneReunionChantierBO.TAG_CONVIE, String.valueOf(pRC.mLignes[i].mConvie));
				mSerializer.attribute("",LigneReunionChantierBO.TAG_DIFFUSION, String.valueOf(pRC.mLignes[i].mDiffusion));
				mSerializer.attribute("",LigneReunionChantierBO.TAG_PRECISIONS, pRC.mLignes[i].mPrecisions);
				mSerializer.endTag("","ligne");
			}
		}
	}
	
	/**
	 * Writes the general comment, then one <ligne> element per list entry, into a root the caller
	 * opened. mLignes must be non-null.
	 */
	public void ecritDonneesCRVisiteSousTraitant(CRVisiteSousTraitantBO pCR) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if (mMontageSDOK)
		{	
			ecritDonneeYComprisChaineVide("commentaire_general",String.valueOf(pCR.mCommentaireGeneral));
			for( int i=0; i<pCR.mLignes.size(); i++ )
			{
				mSerializer.startTag("","ligne");
				mSerializer.attribute("",LigneCRVisiteSousTraitantBO.TAG_FAMILLE, pCR.mLignes.get(i).mFamille);
				mSerializer.attribute("",LigneCRVisiteSousTraitantBO.TAG_SOUS_TRAITANT, pCR.mLignes.get(i).mSousTraitant);
				mSerializer.attribute("",LigneCRVisiteSousTraitantBO.TAG_DIFFUSION, String.valueOf(pCR.mLignes.get(i).mDiffusion));
				mSerializer.attribute("",LigneCRVisiteSousTraitantBO.TAG_PRECISIONS, pCR.mLignes.get(i).mPrecisions);
				mSerializer.endTag("","ligne");
			}
		}
	}
	
	/**
	 * Reads the first <cr_visite_sous_traitant> element's general comment ("" when missing) and
	 * builds one line per <ligne> element through the LigneCRVisiteSousTraitantBO constructor.
	 * Parse and I/O errors propagate.
	 */
	public CRVisiteSousTraitantBO litFichierCRVisiteSousTraitant(File pFile, Activity pActivity) throws ParserConfigurationException, SAXException, IOException
	{
		Log.d("FichierXml::litFichierCRVisiteSousTraitant", pFile.getAbsolutePath());
		DocumentBuilderFactory lFactory;
		lFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = lFactory.newDocumentBuilder();		
		Document lDocument = builder.parse( pFile );
		lDocument.getDocumentElement().normalize();
		CRVisiteSousTraitantBO lRetCRVisiteSousTraitantBO = new CRVisiteSousTraitantBO();
		Element lTDC = (Element)lDocument.getElementsByTagName("cr_visite_sous_traitant").item(0);
		lRetCRVisiteSousTraitantBO.mCommentaireGeneral = getValeurMemeSiChaineVideOuNulle("commentaire_general", lTDC);
		
		NodeList lListeDesLignes = lDocument.getElementsByTagName("ligne");
		// The list is replaced with a new one, so lines read earlier are not kept.
		lRetCRVisiteSousTraitantBO.mLignes = new ArrayList<LigneCRVisiteSousTraitantBO>();
		
		for (int i=0; i<lListeDesLignes.getLength(); i++) // Pour chaque ligne
		{		 
			Element lElementDeTravaux = (Element)lListeDesLignes.item(i);		 
			if (lElementDeTravaux.getNodeType() == Node.ELEMENT_NODE) 
			{		 
				LigneCRVisiteSousTraitantBO lNewL = new LigneCRVisiteSousTraitantBO(lElementDeTravaux, pActivity);
				lRetCRVisiteSousTraitantBO.mLignes.add(lNewL);				
			}
		}		
		return lRetCRVisiteSousTraitantBO;
	}	
}
