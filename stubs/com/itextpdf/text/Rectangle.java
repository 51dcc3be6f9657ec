/*
 * Stand-in for iText 5's com.itextpdf.text.Rectangle (iText is AGPL and is not used): it hands
 * on to OpenPDF 2.0.5's com.lowagie.text.Rectangle, which it extends (constants NO_BORDER, TOP,
 * BOTTOM, LEFT, RIGHT, BOX, getLeft(), getBottom(), getWidth(), getHeight() are inherited).
 */
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle implements Element {

    Rectangle(float urx, float ury) {
        super(urx, ury);
    }

    /** Copy of an OpenPDF rectangle (position, rotation, borders and colours). */
    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }

    /** The same rectangle turned by 90 degrees, as a stand-in Rectangle (PageSize.A4.rotate()). */
    @Override
    public Rectangle rotate() {
        return new Rectangle(super.rotate());
    }
}
