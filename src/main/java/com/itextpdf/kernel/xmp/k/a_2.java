/*
 * Declares interface a_2: three methods a, b and c that return String, and d, which returns
 * com.itextpdf.kernel.xmp.j.a_2.
 */
package com.itextpdf.kernel.xmp.k;

public interface a_2 {
    String a();

    String b();

    String c();

    com.itextpdf.kernel.xmp.j.a_2 d();
}
