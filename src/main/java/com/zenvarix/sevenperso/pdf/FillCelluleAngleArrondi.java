package com.zenvarix.sevenperso.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;

/** An event that fills a cell's background, with the chosen corners rounded. */
public class FillCelluleAngleArrondi implements PdfPCellEvent {
    /** The corner radius, the same as the outlines of StrokeCelluleAngleArrondi and TableAngleArrondi. */
    public static final float CELL_CORNER_RADIUS = 6;
    /** The color. */
    private BaseColor color;
    /** Which corners are rounded: top left, top right, bottom left, bottom right. */
    private boolean hautGauche;
    private boolean hautDroit;
    private boolean basGauche;
    private boolean basDroit;

    public FillCelluleAngleArrondi(BaseColor color, boolean hautGauche, boolean hautDroit,
            boolean basGauche, boolean basDroit) {
        this.color = color;
        this.hautGauche = hautGauche;
        this.hautDroit = hautDroit;
        this.basGauche = basGauche;
        this.basDroit = basDroit;
    }

    @Override
    public void cellLayout(PdfPCell cell, Rectangle rect, PdfContentByte[] canvas) {
        // The background canvas is painted under the lines and the text, so the cell's text stays
        // readable on the band.
        PdfContentByte cb = canvas[PdfPTable.BACKGROUNDCANVAS];
        cb.saveState();
        cb.setColorFill(color);

        float x = rect.getLeft();
        float y = rect.getBottom();
        float w = rect.getWidth();
        float h = rect.getHeight();
        float r = CELL_CORNER_RADIUS;

        // The whole cell with its four corners rounded...
        cb.roundRectangle(x, y, w, h, r);
        cb.fill();

        // ...then each corner that must stay square is filled back with an r×r square. For example,
        // (color,true,true,false,false) gives a band rounded on top and square at the bottom.
        boolean carre = false;
        if (!hautGauche) {
            cb.rectangle(x, y + h - r, r, r);
            carre = true;
        }
        if (!hautDroit) {
            cb.rectangle(x + w - r, y + h - r, r, r);
            carre = true;
        }
        if (!basGauche) {
            cb.rectangle(x, y, r, r);
            carre = true;
        }
        if (!basDroit) {
            cb.rectangle(x + w - r, y, r, r);
            carre = true;
        }
        if (carre)
            cb.fill();

        cb.restoreState();
    }
}
