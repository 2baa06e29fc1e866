package com.gardara.easy.interestcalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import crypto.stream.CipherInputStream;

import org.bouncycastle.crypto.io.InvalidCipherTextIOException;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** crypto.stream.CipherInputStream decrypts what it reads through a javax.crypto Cipher. */
public class CipherStreamTest {

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }

    private static InputStream decrypting(byte[] cipherText) throws Exception {
        return new CipherInputStream(new ByteArrayInputStream(cipherText), cipher(Cipher.DECRYPT_MODE));
    }

    /** Reads in blocks of the given size; 0 reads byte by byte. */
    private static byte[] readAll(InputStream in, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[Math.max(block, 1)];
        for (int n; (n = block == 0 ? in.read() : in.read(buf, 0, block)) != -1; )
            if (block == 0) out.write(n); else out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void decryptsByteByByteAndInBlocks() throws Exception {
        byte[] plain = new byte[1300]; // more than two 512-byte input buffers, bytes above 127 too
        new Random(7).nextBytes(plain);
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE).doFinal(plain);
        assertArrayEquals(plain, readAll(decrypting(cipherText), 0));
        assertArrayEquals(plain, readAll(decrypting(cipherText), 100));
        // an empty plain text (one padding block) reads as the end at once
        InputStream empty = decrypting(cipher(Cipher.ENCRYPT_MODE).doFinal());
        assertEquals(-1, empty.read());
        assertEquals(-1, empty.read(new byte[8], 0, 8));
    }

    @Test
    public void corruptedLastBlockSurfacesAsInvalidCipherText() throws Exception {
        byte[] plain = new byte[1300]; // 12 bytes of padding, each 0x0c
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE).doFinal(plain);
        // in CBC this byte flips the last padding byte of the last block to 0x20: bad padding
        cipherText[cipherText.length - 17] ^= 0x2c;
        InputStream in = decrypting(cipherText);
        assertThrows(InvalidCipherTextIOException.class, () -> readAll(in, 64));
        in.close(); // the failed final step is not run again on close
    }
}
