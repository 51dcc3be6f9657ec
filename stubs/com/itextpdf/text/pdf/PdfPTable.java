/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable (iText is AGPL and is not used): it
 * hands on to OpenPDF 2.0.5's com.lowagie.text.pdf.PdfPTable, which it extends (addCell,
 * completeRow, widths, spacing, LINECANVAS... are inherited).
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable implements Element {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }

    PdfPTable(com.lowagie.text.pdf.PdfPTable table) {
        super(table);
    }

    @Override
    public void setWidths(float[] relativeWidths) throws DocumentException {
        try {
            super.setWidths(relativeWidths);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    @Override
    public void setWidths(int[] relativeWidths) throws DocumentException {
        try {
            super.setWidths(relativeWidths);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /**
     * OpenPDF calls the adapter with its own types: the table (a copy when OpenPDF copied it) and
     * the canvases are handed to the event as stand-ins.
     */
    public void setTableEvent(final PdfPTableEvent event) {
        super.setTableEvent(new com.lowagie.text.pdf.PdfPTableEvent() {
            @Override
            public void tableLayout(com.lowagie.text.pdf.PdfPTable table, float[][] widths,
                    float[] heights, int headerRows, int rowStart,
                    com.lowagie.text.pdf.PdfContentByte[] canvases) {
                event.tableLayout(table instanceof PdfPTable ? (PdfPTable) table : new PdfPTable(table),
                        widths, heights, headerRows, rowStart, PdfContentByte.wrap(canvases));
            }
        });
    }
}
