package app.catalog;

/** One programme of a channel, with start and end in epoch milliseconds. */
public final class GuideEntry {
    public final long start; public final long end; public final String channel; public final String title; public final String description;
    public GuideEntry(long start, long end, String channel, String title, String description) { this.start = start; this.end = end; this.channel = channel; this.title = title; this.description = description; }
}
