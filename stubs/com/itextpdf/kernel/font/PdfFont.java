// Stand-in for iText's com.itextpdf.kernel.font.PdfFont (iText is served only under the AGPL, so
// not used). Wraps the OpenPDF BaseFont that c_2.f loads.
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

public class PdfFont {
    private final BaseFont baseFont;

    PdfFont(BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    public BaseFont getBaseFont() {
        return baseFont;
    }
}
