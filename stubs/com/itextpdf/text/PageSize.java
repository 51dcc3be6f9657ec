/*
 * Stand-in for iText 5's com.itextpdf.text.PageSize (iText is AGPL and is not used): the sizes
 * are those of OpenPDF 2.0.5's com.lowagie.text.PageSize, as stand-in rectangles.
 */
package com.itextpdf.text;

public class PageSize {

    public static final Rectangle A4 = new RectangleReadOnly(
            com.lowagie.text.PageSize.A4.getWidth(), com.lowagie.text.PageSize.A4.getHeight());

    public static final Rectangle A3 = new RectangleReadOnly(
            com.lowagie.text.PageSize.A3.getWidth(), com.lowagie.text.PageSize.A3.getHeight());

    private PageSize() {
    }
}
