package crypto.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.io.InvalidCipherTextIOException;

/**
 * Runs all bytes read from the wrapped stream through the cipher, 512 bytes of input at a time.
 * Mark and reset are not supported.
 */
public class CipherInputStream
    extends FilterInputStream
{
    private final Cipher cipher;

    private final byte[] inputBuffer = new byte[512];
    /**
     * Bytes from outputPos up to outputLength are processed and not yet returned.
     */
    private       byte[] outputBuffer;

    private int     outputPos;
    private int     outputLength;
    /**
     * Ensures doFinal is called at most once.
     */
    private boolean finished = false;

    /**
     * Constructs a CipherInputStream with a specified {@link InputStream} and Cipher.
     *
     * @param inputStream the input stream being filtered.
     * @param cipher      a cipher engine
     */
    public CipherInputStream(
        InputStream  inputStream,
        Cipher       cipher)
    {
        super(inputStream);
        this.cipher = cipher;
    }

    private byte[] finishCipher() throws InvalidCipherTextIOException
    {
        try
        {
            if (!finished)
            {
                // Set before doFinal so a failing doFinal is not retried by close.
                finished = true;
                return cipher.doFinal();
            }
        }
        catch (GeneralSecurityException e)
        {
            // Lets callers catch a finalisation failure, such as bad padding, as an IOException.
            throw new InvalidCipherTextIOException("Error finalising cipher", e);
        }
        return null;
    }

    private int fillBuffer()
        throws IOException
    {
        if (finished)
        {
            return -1;
        }

        outputPos = 0;
        outputLength = 0;

        // update may return null or nothing while the cipher holds back a partial block, so input
        // keeps being read until output appears.
        while (outputLength == 0)
        {
            int numRead = in.read(inputBuffer);
            if (numRead == -1)
            {
                // end of input: finalise the cipher
                outputBuffer = finishCipher();
                // An empty final block means end of stream.
                if (outputBuffer == null || outputBuffer.length == 0)
                {
                    return -1;
                }
                outputLength = outputBuffer.length;
            }
            else
            {
                outputBuffer = cipher.update(inputBuffer, 0, numRead);
                if (outputBuffer != null)
                {
                    outputLength = outputBuffer.length;
                }
            }
        }
        return outputLength;
    }

    /**
     * Returns the number of bytes that can be read (or skipped over) from this
     * input stream without blocking, that is the number of processed bytes
     * still buffered in this {@link CipherInputStream}.
     * <p/>
     * <p/>
     * This method will always return <code>0</code> (never blocking) when no
     * more bytes can be read from this {@link CipherInputStream}.
     * </p>
     *
     * @return the number of bytes that can be read (or skipped over) from this
     * input stream without blocking.
     */
    public int available()
    {
        // Counts only buffered bytes; 0 after the end or after close.
        return outputLength - outputPos;
    }

    /**
     * Closes this input stream and releases any system resources associated
     * with the stream.
     *
     * @throws IOException in case of I/O errors.
     */
    public void close()
        throws IOException
    {
        try
        {
            in.close();
        }
        finally
        {
            // In the finally block, so doFinal still runs and can still report bad ciphertext even
            // when closing the wrapped stream throws.
            if (!finished)
            {
                finishCipher();
            }
        }
        outputPos     = 0;
        outputLength = 0;
    }

    /**
     * We do not support mark/reset for CipherInputStream.
     *
     * @param readLimit ignored.
     */
    public void mark(int readLimit)
    {

    }

    /**
     * Always returns false - we don't currently support this method.
     *
     * @return false
     */
    public boolean markSupported()
    {
        return false;
    }

    /**
     * Reads the next byte of data from this input stream. The value byte is
     * returned as an <code>int</code> in the range <code>0</code> to
     * <code>255</code>. If no byte is available because the end of the stream
     * has been reached, the value <code>-1</code> is returned. This method
     * blocks until input data is available, the end of the stream is detected,
     * or an exception is thrown.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     * stream is reached.
     * @throws IOException if an I/O error occurs.
     */
    public int read()
        throws IOException
    {
        if (outputPos >= outputLength)
        {
            if (fillBuffer() < 0)
            {
                return -1;
            }
        }
        // Masking maps the signed byte into 0..255, for example (byte)-1 becomes 255.
        return (int)outputBuffer[outputPos++] & 0xff;
    }

    /**
     * Reads up to <code>srcLength</code> bytes of data from this input stream
     * into an array of bytes. This method blocks until some input is
     * available.
     *
     * @param buffer    the buffer into which the data is read.
     * @param srcOff    the start offset of the data.
     * @param srcLength the maximum number of bytes read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because the end of
     * the stream has been reached.
     * @throws IOException if an I/O error occurs.
     */
    public int read(
        byte[] buffer,
        int srcOff,
        int srcLength)
        throws IOException
    {
        if (outputPos >= outputLength)
        {
            if (fillBuffer() < 0)
            {
                return -1;
            }
        }
        // Returns at most the bytes already buffered, so a call may return fewer than requested
        // even before the end.
        srcLength = Math.min(srcLength, available());
        System.arraycopy(outputBuffer, outputPos, buffer, srcOff, srcLength);
        outputPos += srcLength;
        return srcLength;
    }

    /**
     * Skips <code>n</code> bytes of input from the bytes that can be read from
     * this input stream without blocking.
     * <p/>
     * <p/>
     * Fewer bytes than requested might be skipped. The actual number of bytes
     * skipped is equal to <code>n</code> or the result of a call to
     * {@link #available() available},
     * whichever is smaller. If <code>n</code> is less than zero, no bytes are
     * skipped.
     * </p>
     * <p/>
     * <p/>
     * The actual number of bytes skipped is returned.
     * </p>
     *
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped.
     */
    public long skip(long n)
    {
        if (n <= 0)
        {
            return 0;
        }
        // Only buffered bytes are skipped. The wrapped stream is never read, so this returns 0
        // when the buffer is empty.
        int skip = (int)Math.min(n, available());
        outputPos += skip;
        return skip;
    }

    /**
     * Not supported; does nothing.
     */
    public void reset()
    {

    }
}
