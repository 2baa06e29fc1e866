// Stand-in for iText's com.itextpdf.layout.property.TextAlignment (iText is served only under the
// AGPL, so not used). The constants PdfGenerator uses, each with its OpenPDF alignment.
package com.itextpdf.layout.property;

import com.lowagie.text.Element;

public enum TextAlignment {
    LEFT(Element.ALIGN_LEFT),
    CENTER(Element.ALIGN_CENTER);

    private final int openPdfAlignment;

    TextAlignment(int openPdfAlignment) {
        this.openPdfAlignment = openPdfAlignment;
    }

    public int getOpenPdfAlignment() {
        return openPdfAlignment;
    }
}
