/*
 * Stand-in for iText 5's com.itextpdf.text.Paragraph (iText is AGPL and is not used): it hands
 * on to OpenPDF 2.0.5's com.lowagie.text.Paragraph, which it extends (add(Element),
 * setAlignment(int)).
 */
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {

    public Paragraph() {
        super();
    }

    public Paragraph(String string) {
        super(string);
    }
}
