/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.GrayColor (iText is AGPL and is not used): it
 * hands on to OpenPDF 2.0.5's com.lowagie.text.pdf.GrayColor, whose GRAYWHITE it inherits (a
 * java.awt.Color, as OpenPDF's Image.setBorderColor takes).
 */
package com.itextpdf.text.pdf;

public class GrayColor extends com.lowagie.text.pdf.GrayColor {

    private GrayColor() {
        super(1f);
    }
}
