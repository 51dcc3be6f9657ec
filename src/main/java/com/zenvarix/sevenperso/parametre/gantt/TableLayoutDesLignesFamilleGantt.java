/*
 * Table layout for Gantt family rows that adds each LigneFamilleGantt with full width and content
 * height.
 */
package com.zenvarix.sevenperso.parametre.gantt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class TableLayoutDesLignesFamilleGantt extends TableLayout {

	private static TableLayout.LayoutParams PARAM = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
	public TableLayoutDesLignesFamilleGantt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TableLayoutDesLignesFamilleGantt(Context context) {
		super(context);
	}
	
	/**
	 * These overloads are chosen only when the argument's static type is LigneFamilleGantt; a row
	 * passed as a plain View goes to TableLayout's own addView without PARAM.
	 */
	public void addView(LigneFamilleGantt child, int index) {
		
		addView(child, index, PARAM);
	}
	
	public void addView(LigneFamilleGantt child) {
		
		addView(child, PARAM);
	}

}
