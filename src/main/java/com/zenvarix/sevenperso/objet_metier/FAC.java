package com.zenvarix.sevenperso.objet_metier;

import android.content.Context;
import android.util.Log;

import com.zenvarix.sevenperso.Constantes;
import com.zenvarix.sevenperso.Fonctions;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Classe qui va contenir les informations de la Fiche D'avancement Client
 * c'est à dire ce que l'on va envoyer au client
 * 	- Les familles
 * 	- Les pointes de controle classees par familles
 * 	- Les Delais associes à chaque famille
 * 	- Le Planning Gantt
 *
 * 
 * Méthodes :
 * 	- genereListePCClassesParFamilleEtPlanningGanttFamille
 * 	- placeHPCListePointsDeControleClassesParFamille
 * 	- genereMapDesStatutsDesFamillesDePC
 * 	- getMapDesStatutsDesFamillesDePC
 * 
 * 
 *
 */
public class FAC 
{

	// Liste des PC du dossier
	public ArrayList<PointDeControleBO> mTableauDesPC = new ArrayList<PointDeControleBO>();
	
	// Liste des PC classés par famille
	public ArrayList<ArrayList<PointDeControleBO>> mTableauDesPCClassesParFamille;
	
	// Liste des familles de PC
	public ArrayList<String> mTableauDesFamillesDePC;
	
	// Liste des délais de chaque famille
	public ArrayList<DelaisFamilleBO> mTableauDesDelaisFamilleBO;

	// Tableau des plannings de chaque famille de PC
	public ArrayList<PlanningGanttFamilleBO> mTableauDesPlanningGanttFamilleBO;
	
	// Tableau pour connaître le statut de chaque famille de PC
	// Notamment au Sujet de la connaissance du premier PC de la famille coché et du dernier PC de la famille coché
	public HashMap<String, StatutDeFamilleDePC> mMapDesStatutsDesFamillesDePC;

	// Information du dossier du client
	private DossierBO mDossier;
	
	// Informations supplémentaires
	private static final SimpleDateFormat mFormatter = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * Constructeur
	 */
	public FAC()
	{
		
	}
	
	/**
	 * Constructeur
	 * @param pNomDeDossier le nom du dossier associé à la FAC
	 */
	public FAC(String pNomDeDossier) throws ParserConfigurationException, SAXException, IOException
	{
		// The dossier is loaded at once, so the XML parsing exceptions come out of the
		// constructor.
		mDossier = new DossierBO(pNomDeDossier);
	}
	
	/**
	 * 	Retourne le dossier effectif ou crée le dossier s'il n'est pas déjà initialisé
	 * @param pNomDossier
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public DossierBO getmDossier(String pNomDossier) throws ParserConfigurationException, SAXException, IOException
	{
		// Only one dossier is cached: a different name reloads and replaces it. mNomDossier must
		// not be null.
		if(mDossier == null || !(mDossier.mNomDossier.equals(pNomDossier)))
		{
			mDossier = new DossierBO(pNomDossier);
		}
		

		return mDossier;
	}
	
	/**
	 * 	Retourne la HashMap des statuts des familles de PC
	 * Génère la HashMap si nécessaire
	 * @return mMapDesStatutsDesFamillesDePC
	 */
	public HashMap<String, StatutDeFamilleDePC> getMapDesStatutsDesFamillesDePC() 
	{
		// The map is built once. Later changes to PC flags are not seen until
		// genereMapDesStatutsDesFamillesDePC runs again.
		// genereListePCClassesParFamilleEtPlanningGanttFamille must run first to fill the
		// families.
		if(mMapDesStatutsDesFamillesDePC == null)
		{
			genereMapDesStatutsDesFamillesDePC();
		}
		return mMapDesStatutsDesFamillesDePC;
	}
	
	/**
	 * 	Calcule le statut de chaque famille de PC à partir de l'état de ses PC
	 *  et l'enregistre dans mMapDesStatutsDesFamillesDePC
	 */
	public void genereMapDesStatutsDesFamillesDePC()
	{
		// Construction de la map
		this.mMapDesStatutsDesFamillesDePC = new HashMap<String, StatutDeFamilleDePC>();
    	Date lDateDuPC;

		// Parcours des familles
    	for(ArrayList<PointDeControleBO> lUneFamilleDePC : mTableauDesPCClassesParFamille)
		{
    		// Calcul de la date la plus récente et la plus ancienne des PC de la famille
        	Date lDateLaPlusRecente = new Date(0, 0, 0);
        	// Starting bounds: the deprecated Date(0, 0, 0) means year 1900, month 0, day 0, which
        	// is 31/12/1899 local time. The oldest date starts at now, so any real past PC date
        	// replaces both bounds.
        	Date lDateLaPlusAncienne = new Date();

			// Mise à jour selon tous les PC
			boolean bAU_MOINS_UN_PC_COCHE = false;
			boolean bTOUS_PC_COCHES = true;
			boolean bUN_PC_NON_CONFORME_TRAITE = false;
			boolean bUN_PC_NON_CONFORME_NON_TRAITE = false;
			boolean bTOUT_PC_SANS_OBJET = true;
			
			// Si la liste est vide, pas besoin d'aller plus loin
			if(lUneFamilleDePC.size() == 0)
			{
				break;
			}
			
			// Pour chaque PC, vérification de son état
			for(PointDeControleBO lUnPC : lUneFamilleDePC)
			{
				// An mDate that cannot be parsed leaves lDateDuPC null, and the PC is then left out
				// of the newest and oldest dates of the family.
				lDateDuPC = new Date(0, 0, 0);
					
				try 
				{
						lDateDuPC = mFormatter.parse(lUnPC.mDate);
				} catch (ParseException e) { lDateDuPC = null; }
					
				if(lDateDuPC != null && lDateDuPC.after(lDateLaPlusRecente))
				{
					lDateLaPlusRecente = lDateDuPC;
				}

				if(lDateDuPC != null && lDateDuPC.before(lDateLaPlusAncienne))
				{
					lDateLaPlusAncienne = lDateDuPC;
				}
						
				// bAU_MOINS_UN_PC_COCHE
				if(		lUnPC.mIsNoControle||
						lUnPC.mIsNoOk ||
						lUnPC.mIsOk 
					)
				{
					// A PC counts as checked when non contrôlé, non conforme or conforme is set.
					bAU_MOINS_UN_PC_COCHE = true;
				}
				
				// bTOUS_PC_COCHES
				else if(!(lUnPC.mIsSansObjet))
				{
					// Only a PC that is unchecked and not sans objet clears the all-checked flag;
					// sans objet PCs count as done.
					bTOUS_PC_COCHES = false;
				}
						
				// bUN_PC_NON_CONFORME_NON_TRAITE
				if(		lUnPC.mIsNoOk &&
						!lUnPC.mIsOk 
					)
				{
					// Non conforme without conforme is an open deviation. With both set, as tested
					// next, it counts as treated.
					bUN_PC_NON_CONFORME_NON_TRAITE = true;
				}
						
				// bUN_PC_NON_CONFORME_TRAITE
				if(		lUnPC.mIsNoOk &&
						lUnPC.mIsOk 
					)
				{
					bUN_PC_NON_CONFORME_TRAITE = true;
				}
						
				// bTOUT_PC_SANS_OBJET
				if(!lUnPC.mIsSansObjet)
				{
					bTOUT_PC_SANS_OBJET = false;
				}
			}
					
					
			// Mise à jour du statut des PC de la famille si besoin
			String lFamille = lUneFamilleDePC.get(0).mFamille;
					
			// A family whose PCs are all sans objet gets no entry, so a map lookup for it returns
			// null.
			if(!bTOUT_PC_SANS_OBJET)
			{
				// Status priority: nothing checked first, then an open non-conformity, then a
				// treated one (terminée when all are checked, en cours otherwise), then all
				// checked, then at least one checked.
				if(!bAU_MOINS_UN_PC_COCHE)
				{
					// Only this status carries null dates; every other status carries the newest
					// and the oldest PC dates.
					this.mMapDesStatutsDesFamillesDePC.put(
							lFamille,
							new StatutDeFamilleDePC(
									StatutDeFamilleDePC.PAS_DE_PC_COCHE,	// Statut de la famille
									null,										// Date de possible
									null 										// Date de possible
									));
				}
				else // Au moins un PC coché
				{
					
					if(bUN_PC_NON_CONFORME_NON_TRAITE)
					{
						this.mMapDesStatutsDesFamillesDePC.put(
								lFamille,
								new StatutDeFamilleDePC(
										StatutDeFamilleDePC.UN_PC_NON_CONFORME_NON_TRAITE, 	// Statut de la famille
										lDateLaPlusRecente,									// Date de possible
										lDateLaPlusAncienne 								// Date de possible
										));
					}
					else // Pas de PC non conforme non traité
					{
							
						if(bUN_PC_NON_CONFORME_TRAITE)
						{
							// bTOUS_PC_COCHES
							if(bTOUS_PC_COCHES)
							{
								this.mMapDesStatutsDesFamillesDePC.put(
										lFamille,
										new StatutDeFamilleDePC(
												StatutDeFamilleDePC.FAMILLE_TERMINE_UN_PC_NON_CONFORME_TRAITE, 	// Statut de la famille
												lDateLaPlusRecente,							// Date de possible
												lDateLaPlusAncienne 						// Date de possible
												));
							}
							else	// Pas tous les PC cochés
							{
								if(bUN_PC_NON_CONFORME_TRAITE)
								{
									this.mMapDesStatutsDesFamillesDePC.put(
											lFamille,
											new StatutDeFamilleDePC(
													StatutDeFamilleDePC.FAMILLE_EN_COURS_UN_PC_NON_CONFORME_TRAITE, 	// Statut de la famille
													lDateLaPlusRecente,							// Date de possible
													lDateLaPlusAncienne 						// Date de possible	
													));
								}
							}
						
						}			
						else // Pas de PC non conforme traité
						{
							if(bTOUS_PC_COCHES)
							{
								this.mMapDesStatutsDesFamillesDePC.put(
										lFamille,
										new StatutDeFamilleDePC(
												StatutDeFamilleDePC.TOUS_PC_COCHES, 		// Statut de la famille
												lDateLaPlusRecente,							// Date de possible
												lDateLaPlusAncienne 						// Date de possible
												));
							}
							else	// Pas de tous les PC cochés
							{
								if(bAU_MOINS_UN_PC_COCHE)
								{
									this.mMapDesStatutsDesFamillesDePC.put(
											lFamille,
											new StatutDeFamilleDePC(
													StatutDeFamilleDePC.AU_MOINS_UN_PC_COCHE, 	// Statut de la famille
													lDateLaPlusRecente,							// Date de possible
													lDateLaPlusAncienne 						// Date de possible
													));
								}
								else // Pas d'au moins un PC coché
								{
									Log.d(	"genereMapDesStatutsDesFamillesDePC",
											"Statut de la famille " + lFamille + " incohérent");
								}		
							}
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * 	Classe les PC par famille et associe à chaque famille
	 *  ses délais et son planning Gantt
	 * @param pContext
	 * @param pCreationFAC
	 * @param pNomDossier
	 * @throws ExceptionPasDeDureeTransistionPourCetteDureeDeChantier 
	 */
	public void genereListePCClassesParFamilleEtPlanningGanttFamille(
			Context pContext, 
			boolean pCreationFAC, 
			String pNomDossier) throws ExceptionPasDeDureeTransistionPourCetteDureeDeChantier
	{
		// All four tables are rebuilt on each call. With pCreationFAC, the Gantt table is then
		// replaced by the result of creeTabPlanningGantt.
		mTableauDesPCClassesParFamille = new ArrayList<ArrayList<PointDeControleBO>>();
		mTableauDesFamillesDePC = new ArrayList<String>();
		mTableauDesDelaisFamilleBO = new ArrayList<DelaisFamilleBO>();
		mTableauDesPlanningGanttFamilleBO = new ArrayList<PlanningGanttFamilleBO>();
		
		ArrayList<PointDeControleBO> lPointsDeControleDeLaDerniereFamille = new ArrayList<PointDeControleBO>();
		String lDerniereFamille = "";

		DelaisFamilleBO lDernierDelaisFamilleBO = null;
		PlanningGanttFamilleBO lDernierPlanningGanttFamilleBO = null;
		
		if(pCreationFAC == true)
		{
			mTableauDesPlanningGanttFamilleBO = Fonctions.creeTabPlanningGantt(pContext, pNomDossier);
		}
		
		// This is the index of the current group in mTableauDesPlanningGanttFamilleBO; it stays at
		// -1 until the first family starts.
		int lNumeroDeLaFamilleCourante = -1;
		
		// Grouping follows consecutive runs only, so mTableauDesPC must keep each family together.
		// Example: families A, A, B, A give three groups: A, B, A.
		for(PointDeControleBO lPointControleCourant : mTableauDesPC)
		{
			// Si l'on a affaire au même nom de famille que la précédente
			// Alors on ajoute simplement le PC dans la liste des PC
			// et on associe le PC au délai de la famille et au planning Gantt
			if(lPointControleCourant.mFamille.equals(lDerniereFamille))
			{
				lPointsDeControleDeLaDerniereFamille.add(lPointControleCourant);
				// Later PCs of a run are pointed at the first PC's delay and Gantt objects, so the
				// whole family shares them.
				lPointControleCourant.mDelaisFamilleBO				= lDernierDelaisFamilleBO;
				lPointControleCourant.mPlanningGanttFamilleBO 		= lDernierPlanningGanttFamilleBO;
			}
			// Sinon, nous n'avons pas encore rencontré cette famille, dans ce cas là,
			// enregistrer les délais de la famille
			// ainsi que le planning Gantt
			else
			{
				mTableauDesFamillesDePC.add(lPointControleCourant.mFamille);
				mTableauDesDelaisFamilleBO.add(lPointControleCourant.mDelaisFamilleBO);
				// When the FAC is created, the Gantt table already came from creeTabPlanningGantt
				// and is not extended here.
				if(pCreationFAC == false)
				{
					mTableauDesPlanningGanttFamilleBO.add(lPointControleCourant.mPlanningGanttFamilleBO);
				}
				
				// The empty list held before the first family is not stored.
				if(!lDerniereFamille.isEmpty())
				{
					mTableauDesPCClassesParFamille.add(lPointsDeControleDeLaDerniereFamille);
				}
				
				lPointsDeControleDeLaDerniereFamille = new ArrayList<PointDeControleBO>();
				lPointsDeControleDeLaDerniereFamille.add(lPointControleCourant);
				
				lDerniereFamille = lPointControleCourant.mFamille;
				
				lDernierDelaisFamilleBO 				= lPointControleCourant.mDelaisFamilleBO;
				lDernierPlanningGanttFamilleBO 			= lPointControleCourant.mPlanningGanttFamilleBO;
				
				lNumeroDeLaFamilleCourante++;
			}
			
			// Lors de la création de la FAC, on associe le PC
			// au planning Gantt de sa famille
			if(pCreationFAC && (Constantes.POLYGONE_BOOL == false))
			{
				// This match is by position: creeTabPlanningGantt must return at least one
				// planning per group, in the same order as the PC runs, or get throws.
				lPointControleCourant.mPlanningGanttFamilleBO = mTableauDesPlanningGanttFamilleBO.get(lNumeroDeLaFamilleCourante);
				
				Log.d(	"FAC::genereListePointsDeControleClassesParFamille", 
						"placement du point " + lPointControleCourant.mPointDeControle + " " + lPointControleCourant.mFamille + " dans la famille " + 
						lNumeroDeLaFamilleCourante + ":" + mTableauDesPlanningGanttFamilleBO.get(lNumeroDeLaFamilleCourante));
			}
			else if(pCreationFAC && (Constantes.POLYGONE_BOOL == true))
			{
				PlanningGanttFamilleBO lPFGBORecherche = null;
				
				// Polygone mode matches by family name instead, and the first planning with that
				// name wins.
				for(PlanningGanttFamilleBO lPFGBO:mTableauDesPlanningGanttFamilleBO)
				{
					if(lPFGBO.mFamille.equals(lPointControleCourant.mFamille))
					{
						lPFGBORecherche = lPFGBO;
						break;
					}
				}

				if(lPFGBORecherche == null)
				{
					Log.d(	"FAC::genereListePointsDeControleClassesParFamille", 
							"Erreur : pas trouvé la famille");
				}
				
				// The link stays null when no planning carries the family name; only a debug log
				// records it.
				lPointControleCourant.mPlanningGanttFamilleBO = lPFGBORecherche;
				
			}



		}
		
		// The last run is stored here, because the loop stores a run only when a new family
		// starts.
		if(!lDerniereFamille.isEmpty())
		{
			mTableauDesPCClassesParFamille.add(lPointsDeControleDeLaDerniereFamille);
		}
		
		// On reload, each mFamilleLiee is swapped for the planning object of that name. The map is
		// seeded with the fictitious first family from setPremiereFamilleFactice.
		if(pCreationFAC == false)
		{
			// Création de la variable d'appoint
			HashMap<String, PlanningGanttFamilleBO> lHashMapPlanningGanttFamille = new HashMap<String, PlanningGanttFamilleBO>();
		
			// Enregistrement de la premiere famille fictive
			PlanningGanttFamilleBO lDROCPlanningGanttFamilleBO = new PlanningGanttFamilleBO();
			lDROCPlanningGanttFamilleBO.setPremiereFamilleFactice(pContext, pNomDossier);
			lHashMapPlanningGanttFamille.put(lDROCPlanningGanttFamilleBO.mFamille, lDROCPlanningGanttFamilleBO);

			if(Constantes.POLYGONE_BOOL == false)
			{
				// Enregistrement des prochaines familles
				PlanningGanttFamilleBO lPGFLiee;
				// This is a single pass in list order. A linked family must appear earlier in the
				// table, or be the fictitious one; otherwise the lookup misses and mFamilleLiee
				// becomes null. Every mFamilleLiee must be non-null before the pass.
				for(PlanningGanttFamilleBO lPGF:mTableauDesPlanningGanttFamilleBO)
				{
					// Connaitre le nom de la famille liee
					String lFamilleLiee = lPGF.mFamilleLiee.mFamille;
					
					// On selctionne la planning gantt de la famille liee dans la HashMap
					lPGFLiee = lHashMapPlanningGanttFamille.get(lFamilleLiee);
					
					// On remplace avec la famille liee
					lPGF.mFamilleLiee = lPGFLiee;
					
					// On enregistre la nouvelle famille trouvee
					lHashMapPlanningGanttFamille.put(lPGF.mFamille, lPGF);
					
				}
			}
			else
			{
				boolean lBoolIlResteUneFamilleNonLie = true;

				// Passes repeat until every link resolves, so list order does not matter; a family
				// enters the map only after its own link resolves. A null link, an unknown name or
				// a cycle stays unresolved, and the loop stops once a pass adds no family.
				while(lBoolIlResteUneFamilleNonLie)
				{
					int lTailleAvantPassage = lHashMapPlanningGanttFamille.size();
					lBoolIlResteUneFamilleNonLie = false;
					for(PlanningGanttFamilleBO lPGF:mTableauDesPlanningGanttFamilleBO)
					{
						PlanningGanttFamilleBO lFamilleLiee;

						if(lPGF.mFamilleLiee == null)
						{
							lBoolIlResteUneFamilleNonLie = true;
						}
						else
						{
							lFamilleLiee = lHashMapPlanningGanttFamille.get(lPGF.mFamilleLiee.mFamille); 
							if(lFamilleLiee == null)
							{
								lBoolIlResteUneFamilleNonLie = true;
							}
							else
							{
								// On remplace avec la famille liee
								lPGF.mFamilleLiee = lHashMapPlanningGanttFamille.get(lPGF.mFamilleLiee.mFamille);
								
								// On enregistre la nouvelle famille trouvee
								lHashMapPlanningGanttFamille.put(lPGF.mFamille, lPGF);
								
								
								
							}
						}
					}
					if(lHashMapPlanningGanttFamille.size() == lTailleAvantPassage)
					{
						lBoolIlResteUneFamilleNonLie = false;
					}
				}
			}
		}
	}
	/**
	 * 	Place un PC hors famille dans la famille HPC,
	 *  en créant cette famille si elle n'est pas la dernière de la liste
	 * @param lPointControleCourant
	 */
	public void placeHPCListePointsDeControleClassesParFamille(PointDeControleBO lPointControleCourant)
	{
		// Si le dernier élément de la liste est la famille HPC
		// alors on ajoute le PC dans la liste
		if(mTableauDesFamillesDePC.get(mTableauDesPCClassesParFamille.size() - 1).equals("Hors famille"))
		{
			// The test above reads the last family by the group count, so both lists must stay the
			// same length and hold at least one family.
			ArrayList<PointDeControleBO> lPointsDeControleDeLaFamilleHPC = mTableauDesPCClassesParFamille.get(mTableauDesPCClassesParFamille.size() - 1);
			lPointsDeControleDeLaFamilleHPC.add(lPointControleCourant);
		}
		// Sinon, il n'existe pas de famille HPC
		else
		{
			// Enregistrement de la famille HPC
			mTableauDesFamillesDePC.add(lPointControleCourant.mFamille);
			// The new family takes the PC's own mFamille, so that name must be "Hors famille" for
			// the next call to append to it. No delay or Gantt entry is added.
			ArrayList<PointDeControleBO> lPointsDeControleDeLaFamilleHPC = new ArrayList<PointDeControleBO>();
			lPointsDeControleDeLaFamilleHPC.add(lPointControleCourant);
			mTableauDesPCClassesParFamille.add(lPointsDeControleDeLaFamilleHPC);
		}

	}
}
