/*
 * Holds one key string and one value string, both final.
 */
package app.catalog;

public final class StringPair { public final String key; public final String value; public StringPair(String key, String value) { this.key = key; this.value = value; } }
