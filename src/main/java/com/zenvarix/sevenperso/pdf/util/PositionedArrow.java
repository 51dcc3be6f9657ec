package com.zenvarix.sevenperso.pdf.util;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import java.io.IOException;

/**
 * An object that can be used to draw an arrow at a specific position
 */
public class PositionedArrow extends VerticalPositionMark {
    /** A default instance for a left arrow */
    public static final PositionedArrow LEFT = new PositionedArrow(true);
    /** A default instance for a right arrow */
    public static final PositionedArrow RIGHT = new PositionedArrow(false);
    /** flag that indicates if the arrow needs to point left. */
    protected boolean left;
    /**
     * Created once per instance in the constructor; stays null when font creation throws.
     */
    protected BaseFont zapfdingbats;

    public PositionedArrow(boolean left) {
        this.left = left;
        try {
            // ZapfDingbats is one of the standard PDF fonts, so it is used without embedding
            // (false).
            zapfdingbats = BaseFont.createFont(BaseFont.ZAPFDINGBATS, BaseFont.CP1252, false);
        } catch (DocumentException e) {
            zapfdingbats = null;
        } catch (IOException e) {
            zapfdingbats = null;
        }
    }

    /**
     * @see com.itextpdf.text.pdf.draw.DrawInterface#draw(com.itextpdf.text.pdf.PdfContentByte, float, float, float, float, float)
     */
    @Override
    public void draw(PdfContentByte canvas,
                     float llx, float lly, float urx, float ury, float y) {
        // the string that contains the symbol is positioned using the Y coordinate.
        // the arrow needs to be shown above or under the string.

        canvas.beginText();
        canvas.setFontAndSize(zapfdingbats, 12);
        // Both directions draw the same glyph: left sits 10 units before llx on the baseline,
        // right sits 10 units past urx, raised 8 and rotated 180 degrees.
        if (left)
            canvas.showTextAligned(Element.ALIGN_CENTER, String.valueOf((char) 220), llx - 10, y, 0);
        else
            canvas.showTextAligned(Element.ALIGN_CENTER, String.valueOf((char) 220), urx + 10, y + 8, 180);
        canvas.endText();
    }

}
