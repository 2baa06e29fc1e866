// Stand-in for the iText paragraph that PdfGenerator calls as c.b.a.f.k (iText is served only under
// the AGPL, so not used). Keeps text, font, bold, underline, alignment and size, and makes the
// OpenPDF Paragraph from them when added.
package c.b.a.f;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

public class k {
    private final String text;
    private PdfFont font;
    private boolean bold;
    private boolean underline;
    private TextAlignment alignment = TextAlignment.LEFT;
    private float size = 12f;

    public k(String text) {
        this.text = text;
    }

    /** Font. */
    public k E(PdfFont font) {
        this.font = font;
        return this;
    }

    /** Bold. */
    public k D() {
        bold = true;
        return this;
    }

    /** Underline. */
    public k H() {
        underline = true;
        return this;
    }

    /** Alignment. */
    public k G(TextAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /** Font size. */
    public k F(float size) {
        this.size = size;
        return this;
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    /** The OpenPDF paragraph for the settings made so far. */
    public Paragraph toParagraph() {
        int style = (bold ? Font.BOLD : 0) | (underline ? Font.UNDERLINE : 0);
        Font pdfFont = font != null
                ? new Font(font.getBaseFont(), size, style)
                : new Font(Font.HELVETICA, size, style);
        Paragraph paragraph = new Paragraph(text, pdfFont);
        paragraph.setAlignment(alignment.getOpenPdfAlignment());
        return paragraph;
    }
}
