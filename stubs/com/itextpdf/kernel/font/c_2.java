// Stand-in for the iText font factory that PdfGenerator calls as com.itextpdf.kernel.font.c_2.f
// (iText is served only under the AGPL, so not used). Loads a TrueType font through OpenPDF.
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class c_2 {
    /**
     * Loads the font at path: a file when one exists there, else a class path resource of that
     * name. encoding (e.g. "Identity-H") and embedded go to OpenPDF's BaseFont.createFont.
     */
    public static PdfFont f(String path, String encoding, boolean embedded) throws IOException {
        byte[] bytes;
        File file = new File(path);
        if (file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        } else {
            ClassLoader loader = c_2.class.getClassLoader();
            try (InputStream in = loader == null ? null : loader.getResourceAsStream(path)) {
                if (in == null) {
                    throw new FileNotFoundException("Font not found: " + path);
                }
                bytes = in.readAllBytes();
            }
        }
        return new PdfFont(BaseFont.createFont(path, encoding, embedded, false, bytes, null));
    }
}
