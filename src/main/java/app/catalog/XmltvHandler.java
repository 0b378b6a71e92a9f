/*
 * Consumes SAX events from an XMLTV document and inserts one row per valid programme through the
 * sink's statement. The root must be tv; each programme's channel, start and stop come from
 * attributes, and its first title and first desc from element text. A programme is written only
 * with a channel, a parsed start and a stop after the start.
 */
package app.catalog;

import android.database.sqlite.SQLiteStatement;

import java.io.InterruptedIOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.tasks.ProgressCallback;

public final class XmltvHandler extends DefaultHandler {
    public String currentTag;
    public boolean inProgramme;
    public boolean rootSeen;
    public final ProgressCallback sink;
    public final StringBuilder textBuff;
    public String channel;
    public String title;
    public long start;
    public long stop;
    public String description;

    public XmltvHandler(ProgressCallback sink) {
        this.currentTag = "";
        this.inProgramme = false;
        this.rootSeen = false;
        this.textBuff = new StringBuilder();
        this.sink = sink;
    }

    @Override
    public final void startElement(String uri, String localName, String qname, Attributes attributes) throws SAXException {
        if (!this.rootSeen) {
            // Only the first element is checked, so e.g. an "rss" root aborts the whole parse and
            // importFeed rolls its transaction back.
            if (!qname.equals("tv")) {
                throw new SAXException("Expected XMLTV tv root");
            }

            this.rootSeen = true;
        }

        if (qname.equals("programme")) {
            this.inProgramme = true;
            this.channel = attributes.getValue("channel");
            // parseTime gives -1 for a missing or unreadable time, which fails the start check
            // when the programme ends.
            this.start = GuideUtils.parseTime(attributes.getValue("start"));
            this.stop = GuideUtils.parseTime(attributes.getValue("stop"));
            this.title = "";
            this.description = "";
        }

        // Text is only collected for title and desc inside a programme; characters ignores
        // everything while currentTag is empty.
        if (this.inProgramme && (qname.equals("title") || qname.equals("desc"))) {
            this.currentTag = qname;
            this.textBuff.setLength(0);
        }

    }

    @Override
    public final void characters(char[] chars, int offset, int count) {
        if (!this.currentTag.isEmpty() && this.textBuff.length() < 16000) {
            this.textBuff.append(chars, offset, Math.min(count, 16000 - this.textBuff.length()));
        }

    }

    @Override
    public final void endElement(String uri, String localName, String qname) throws SAXException {
        if (qname.equals(this.currentTag)) {
            // Only the first title or desc is kept, e.g. a second title in another language is
            // ignored.
            if (qname.equals("title") && this.title.isEmpty()) {
                this.title = this.textBuff.toString().trim();
            }

            if (qname.equals("desc") && this.description.isEmpty()) {
                this.description = this.textBuff.toString().trim();
            }

            this.currentTag = "";
        }

        if (qname.equals("programme")) {
            // E.g. equal start and stop skip the row, as does a missing channel.
            if (this.channel != null && this.start >= 0L && this.stop > this.start) {
                try {
                    // Checking the interrupt flag per programme lets a cancelled import stop
                    // mid-file; the exception reaches the caller wrapped in SAXException.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException();
                    }

                    // The sink carries the prepared insert statement and the feed id
                    SQLiteStatement statement = (SQLiteStatement) this.sink.target;
                    // The one statement is reused for every programme, so earlier bindings are
                    // cleared before rebinding.
                    statement.clearBindings();
                    statement.bindString(1, (String) this.sink.argument);
                    statement.bindString(2, this.channel);
                    statement.bindString(3, this.title);
                    statement.bindString(4, this.description);
                    statement.bindLong(5, this.start);
                    statement.bindLong(6, this.stop);
                    statement.executeInsert();
                } catch (Exception ex) {
                    throw new SAXException(ex);
                }
            }

            // Clearing the flag stops title and desc elements outside a programme from being
            // collected.
            this.inProgramme = false;
        }

    }
}
