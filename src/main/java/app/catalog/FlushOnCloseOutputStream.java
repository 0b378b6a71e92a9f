/*
 * Filter stream whose close only flushes, leaving the wrapped stream open, and whose array writes
 * pass straight through rather than byte by byte.
 */
package app.catalog;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FlushOnCloseOutputStream extends FilterOutputStream {
    public FlushOnCloseOutputStream(OutputStream out) { super(out); }
    @Override public final void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
    @Override public final void close() throws IOException { flush(); }
}
