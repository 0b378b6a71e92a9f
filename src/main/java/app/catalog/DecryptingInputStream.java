/*
 * Decrypts a saved library file as it is read, reporting progress as it goes. Each fillBuffer call
 * reads up to a 128 KiB chunk of ciphertext and runs it through the Cipher. It serves the
 * plaintext from buffer until that is used up. At end of input, doFinal produces the last block
 * and checks authentication, so a tampered file fails only when the whole stream has been read.
 * The Cipher must already be initialised by the caller.
 */
package app.catalog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import app.tasks.ProgressCallback;

public final class DecryptingInputStream extends InputStream {
    public final BufferedInputStream input;
    public final Cipher cipher;
    public final ProgressCallback listener;
    public final File file;
    public final byte[] chunk = new byte[128 * 1024];
    public byte[] buffer;
    public int position;
    /**
     * Progress counter. It starts at 13 and grows by each chunk read, so it always runs 13 ahead
     * of the ciphertext bytes read.
     */
    public long total = 13;
    public boolean closed, eof;

    public DecryptingInputStream(BufferedInputStream input, Cipher cipher,
            ProgressCallback listener, File file) {
        this.input = input;
        this.cipher = cipher;
        this.listener = listener;
        this.file = file;
    }

    /**
     * Loops because cipher.update can return an empty array for a chunk, which forces another
     * read. Returns true only when at least one plaintext byte is ready. After eof it returns
     * false for good. Thread interruption is checked before each read so a cancelled open stops
     * between chunks.
     */
    public final boolean fillBuffer() throws IOException {
        if (closed) throw new IOException("Library reader is closed");
        while (buffer == null || position >= buffer.length) {
            buffer = null;
            position = 0;
            if (eof) return false;
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedIOException("Library opening cancelled");
            int read = input.read(chunk);
            // A negative read means input is exhausted. doFinal flushes the cipher, and on failure
            // a GeneralSecurityException becomes an IOException. The final progress report uses
            // file.length for both values, so it reaches 100%.
            try { if (read < 0) { buffer = cipher.doFinal(); eof = true;
                    listener.onProgress(file.length(), file.length()); }
                else { total += read; buffer = cipher.update(chunk, 0, read);
                    listener.onProgress(total, file.length()); }
            } catch (GeneralSecurityException e) { throw new IOException(
                    "Saved library authentication failed", e); }
        }
        return true;
    }

    @Override public final int read() throws IOException {
        // The mask turns the signed byte into 0..255, so a 0xFF byte is not mistaken for end of
        // stream (-1).
        return fillBuffer() ? buffer[position++] & 255 : -1;
    }

    @Override public final int read(byte[] output, int offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset > output.length - length)
            throw new IndexOutOfBoundsException();
        if (length == 0) return 0;
        if (!fillBuffer()) return -1;
        // Copies at most what is left in the current buffer, so one call never spans two chunks
        // and may return fewer bytes than asked.
        int copied = Math.min(length, buffer.length - position);
        System.arraycopy(buffer, position, output, offset, copied);
        position += copied;
        return copied;
    }

    @Override public final void close() throws IOException {
        closed = true;
        buffer = null;
        input.close();
    }
}
