// Stand-in for iText's com.itextpdf.kernel.pdf.PdfWriter (iText is served only under the AGPL, so
// not used). Holds the stream the PDF goes to; c.b.a.a_2 hands it to OpenPDF's writer.
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

public class PdfWriter {
    private final OutputStream outputStream;

    public PdfWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
