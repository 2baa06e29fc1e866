// Stand-in for the iText XMP type com.itextpdf.kernel.xmp.j.a_2 that com.itextpdf.kernel.xmp.k.a_2
// (src/main) names as a return type (iText is served only under the AGPL, so not used). Nothing
// calls into it: an empty interface.
package com.itextpdf.kernel.xmp.j;

public interface a_2 {
}
