/*
 * Cell event that strokes a rounded rectangle just inside a cell's bounds, in the colour given at
 * construction; it is attached to a cell with setCellEvent.
 */
package com.zenvarix.sevenperso.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;

/** An event that draws a round rectangle around a cell. */
public class StrokeCelluleAngleArrondi implements PdfPCellEvent {
    /** The corner radius. */
    public static final float CELL_CORNER_RADIUS = 6;
    public static final float CELL_BORDER_WIDTH = 4;
    /** The color. */
    private BaseColor color;
    
    public StrokeCelluleAngleArrondi (BaseColor color){
    	this.color = color;
    }
    
    @Override
    public void cellLayout(PdfPCell cell, Rectangle rect,PdfContentByte[] canvas) {
        // Drawing on the line canvas puts the outline above the cell's background.
        PdfContentByte cb = canvas[PdfPTable.LINECANVAS];
        // The path is inset 1.5 on each side, matching the 1.5 line width so the stroke stays
        // inside the cell: a 100 x 20 cell gives a 97 x 17 rectangle starting at left + 1.5,
        // bottom + 1.5.
        cb.roundRectangle(
            rect.getLeft() + 1.5f, rect.getBottom() + 1.5f,
            rect.getWidth() - 3.0f, rect.getHeight() - 3.0f,
            CELL_CORNER_RADIUS);

        cb.setLineWidth(1.5f);
        cb.setColorStroke(color);
        cb.stroke();
    }
}
