package app.catalog;

/**
 * One saved source: kind is "url", "file", "xtream", "epg-url" or "epg-file". info holds the
 * account's user_info JSON for xtream sources.
 */
public final class LibrarySource {
    public final String id; public String name; public final String kind; public final String url; public final String username; public final String password;
    public String info = "";
    public LibrarySource(String id, String name, String kind, String url, String username, String password) { this.id = id; this.name = name; this.kind = kind; this.url = url; this.username = username; this.password = password; }
}
