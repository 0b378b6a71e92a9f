/*
 * Declares a parser that turns an input stream and its MIME type into an object.
 */
package app.catalog;

import java.io.IOException;
import java.io.InputStream;

public interface StreamParser { Object parse(InputStream in, String mime)throws IOException; }
