package com.zenvarix.sevenperso;

import android.graphics.Canvas;
import android.widget.EditText;

/**
 * Ensemble de variables static publiques pour pouvoir etre utilisees dans des classes differentes
 */
public final class Partage
{
	/**
	 * These statics last only as long as the process and are never saved. TOOL starts at 0, which
	 * is TOOL_TEXT.
	 */
	public static String IMAGE_PLAN; // image en cours
	
	public static boolean MANAGER; 
	public static boolean GALLERIE; // Venu de la gallerie ?
	// GPS
	public static boolean ON_RESUME;
	
	public static boolean FROM_DOSSIER; // Venu des dossiers ?
	
	//outils pour l'edition des plans
	/** on dessine un texte dans l'image */
	public static final int TOOL_TEXT = 0;
	/** on dessine une ligne dans l'image */
	public static final int TOOL_DRAW = 1;
	/** on efface une ligne dans l'image */
	public static final int TOOL_EFFACER = 2;
	/** l'outil selectionne */
	public static  int TOOL;
	/**
	 * These keep the screen's canvas and text field reachable after that screen closes.
	 */
	public static Canvas CANVAS; // zone de dessin
	public static EditText EDIT_TEXT_PLAN; // la zone de texte 
	
	
}
