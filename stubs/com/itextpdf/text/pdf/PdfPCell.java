/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPCell (iText is AGPL and is not used): it hands
 * on to OpenPDF 2.0.5's com.lowagie.text.pdf.PdfPCell, which it extends (alignment, border,
 * padding, colspan... setters and ALIGN_* constants are inherited).
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell() {
        super();
    }

    /** Also takes a Paragraph, an OpenPDF Phrase too. */
    public PdfPCell(com.lowagie.text.Phrase phrase) {
        super(phrase);
    }

    public PdfPCell(Image image) {
        super(image);
    }

    PdfPCell(com.lowagie.text.pdf.PdfPCell cell) {
        super(cell);
    }

    /**
     * OpenPDF calls the adapter with its own types: the cell (OpenPDF copies cells in addCell),
     * the position and the canvases are handed to the event as stand-ins.
     */
    public void setCellEvent(final PdfPCellEvent event) {
        super.setCellEvent(new com.lowagie.text.pdf.PdfPCellEvent() {
            @Override
            public void cellLayout(com.lowagie.text.pdf.PdfPCell cell,
                    com.lowagie.text.Rectangle position,
                    com.lowagie.text.pdf.PdfContentByte[] canvases) {
                event.cellLayout(cell instanceof PdfPCell ? (PdfPCell) cell : new PdfPCell(cell),
                        new Rectangle(position), PdfContentByte.wrap(canvases));
            }
        });
    }
}
