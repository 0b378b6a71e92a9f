/*
 * An IOException with a fixed message that keeps the name of the source that failed.
 */
package app.catalog;

import java.io.IOException;

public final class ImportException extends IOException {
    public final String source;

    public ImportException(String source) {
        super("Import failed");
        this.source = source;
    }
}
