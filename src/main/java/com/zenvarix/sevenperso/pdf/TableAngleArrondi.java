/*
 * Table event that strokes one rounded rectangle around a table in the colour given at
 * construction. It draws on the line canvas and saves and restores the graphics state, so its line
 * width and colour do not carry over into later drawing.
 */
package com.zenvarix.sevenperso.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPTableEvent;

public class TableAngleArrondi implements PdfPTableEvent {
	public static final float CELL_CORNER_RADIUS = 6;
    public static final float CELL_BORDER_WIDTH = 4;
    /** The color. */
    private BaseColor color;
    
    public TableAngleArrondi (BaseColor color){
    	this.color = color;
    }
    
    @Override
    public void tableLayout(PdfPTable table, float[][] width, float[] height, int headerRows, int rowStart, PdfContentByte[] canvas) {
        PdfContentByte background = canvas[PdfPTable.LINECANVAS];
        background.saveState();
        
        // width[0] holds the x positions of the first row's column borders: [0][0] is the left
        // edge and [0][1] the next border, which is the table's right edge only for a one-column
        // table.
        float x1 = width[0][0];
        // height[0] is the top of the first row and the last entry is the bottom of the last row,
        // so y1 is above y2.
        float y1 = height[0];
        float x2 = width[0][1];
        float y2 = height[height.length - 1];
        float bw = 1.5f;
        // Widens the rectangle by 2 on the left and on the right but not vertically: with x1 = 36
        // and x2 = 236 it starts at 34 and is 204 wide.
        float offset = CELL_BORDER_WIDTH / 2;
        
        background.setLineWidth(bw);
        background.setColorStroke(color);
        background.roundRectangle(x1 - offset, y2, x2 - x1 + 2 * offset, y1 - y2, CELL_CORNER_RADIUS);
        background.stroke();
        
        background.restoreState();
        
    }
   
}
