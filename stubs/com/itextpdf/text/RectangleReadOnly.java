/*
 * Stand-in for iText 5's com.itextpdf.text.RectangleReadOnly (iText is AGPL and is not used):
 * a stand-in Rectangle, so an OpenPDF 2.0.5 com.lowagie.text.Rectangle underneath. It extends
 * the stand-in Rectangle (not OpenPDF's RectangleReadOnly) so it can be assigned to it.
 */
package com.itextpdf.text;

public class RectangleReadOnly extends Rectangle {

    public RectangleReadOnly(float urx, float ury) {
        super(urx, ury);
    }
}
