/*
 * Answers every external entity request with an empty input, so the parser reads no content for
 * any public or system id; both branches of the mode switch give the same result.
 */
package app.catalog;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class EmptyEntityResolver implements EntityResolver {
    public final int mode;

    public EmptyEntityResolver(int mode) {
        this.mode = mode;
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId) {
        switch(this.mode) {
            case 0:
                return new InputSource(new StringReader(""));
            default:
                return new InputSource(new StringReader(""));
        }
    }
}
