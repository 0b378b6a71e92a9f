/*
 * Declares a callback that receives one string value at a time.
 */
package app.catalog;

public interface ValueCallback {
    void accept(String value);
}
