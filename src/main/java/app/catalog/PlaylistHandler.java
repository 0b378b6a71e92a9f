/*
 * Reads track elements from an XML playlist and appends a FeedSource for each one whose location,
 * resolved against the base url, LibraryStore.isHttpUrl accepts. The title, location and album of
 * the current track are gathered from element text into fields that each new track resets.
 */
package app.catalog;

import java.net.URI;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class PlaylistHandler extends DefaultHandler {
    /**
     * Owned by the caller; tracks are appended to it in document order.
     */
    public final ArrayList channels;
    public String title;
    public String location;
    public String group;
    public String currentTag;
    public final StringBuilder textBuff;
    public boolean inTrack;
    public final String baseUrl;

    public PlaylistHandler(String baseUrl, ArrayList channels) {
        this.title = "";
        this.location = "";
        this.group = "Ungrouped";
        this.currentTag = "";
        this.textBuff = new StringBuilder();
        this.inTrack = false;
        this.baseUrl = baseUrl;
        this.channels = channels;
    }

    @Override
    public final void startElement(String uri, String localName, String qname, Attributes attributes) {
        if (localName.equals("track")) {
            this.inTrack = true;
            this.title = "";
            this.location = "";
            this.group = "Ungrouped";
        }

        if (this.inTrack) {
            this.currentTag = localName;
            // The buffer restarts at every element inside a track, so only the text of the element
            // just opened is kept.
            this.textBuff.setLength(0);
        }

    }

    @Override
    public final void characters(char[] chars, int offset, int count) {
        if (this.textBuff.length() < 16000) {
            // Text per element is capped at 16000 characters; with 15990 already held and 50
            // arriving, only 10 are appended.
            this.textBuff.append(chars, offset, Math.min(count, 16000 - this.textBuff.length()));
        }

    }

    @Override
    public final void endElement(String uri, String localName, String qname) {
        if (localName.equals(this.currentTag)) {
            if (localName.equals("title")) {
                this.title = this.textBuff.toString().trim();
            }

            if (localName.equals("location")) {
                this.location = this.textBuff.toString().trim();
            }

            if (localName.equals("album")) {
                this.group = this.textBuff.toString().trim();
            }

            this.currentTag = "";
        }

        if (localName.equals("track")) {
            this.inTrack = false;

            // Tracks with unresolvable or unsupported locations are skipped
            try {
                // A relative location such as "a.m3u8" is resolved against the base; a malformed
                // URI throws and the track is dropped.
                String resolved = this.baseUrl == null ? this.location : new URI(this.baseUrl).resolve(this.location).toString();
                if (LibraryStore.isHttpUrl(resolved)) {
                    // Untitled tracks are numbered from the list size, which includes entries
                    // already in the caller's list, e.g. two present gives "Channel 3".
                    String name = this.title.isEmpty() ? "Channel " + (this.channels.size() + 1) : this.title;
                    this.channels.add(new FeedSource(name, this.group, "", resolved));
                }
            } catch (Exception ignored) {
            }
        }

    }
}
