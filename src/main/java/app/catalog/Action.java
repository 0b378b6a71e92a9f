/*
 * Declares one callback that takes a whole array of strings at once.
 */
package app.catalog;

public interface Action {
    void acceptAll(String[] target);
}
