/*
 * Stand-in for iText 5's com.itextpdf.text.Phrase (iText is AGPL and is not used): it hands on
 * to OpenPDF 2.0.5's com.lowagie.text.Phrase, which it extends (add(Element), add(String)).
 */
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase implements Element {

    public Phrase() {
        super();
    }

    public Phrase(String string) {
        super(string);
    }

    public Phrase(String string, Font font) {
        super(string, font);
    }
}
