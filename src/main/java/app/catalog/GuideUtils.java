/*
 * Holds parsing helpers: classify sorts a playlist entry into series, movie or live from its group
 * and url, parseXmltv streams an XMLTV file through a SAX reader into XmltvHandler, and parseTime
 * turns XMLTV timestamps into epoch milliseconds.
 */
package app.catalog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.tasks.ProgressCallback;

public abstract class GuideUtils {
    /**
     * Matches name="value" pairs, e.g. tvg-id="abc" gives groups "tvg-id" and "abc"; the value
     * cannot contain a double quote.
     */
    public static final Pattern attributePattern = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");

    public static String classify(String group, String url) {
        Locale locale = Locale.ROOT;
        String lowerGroup = group.toLowerCase(locale);
        String lowerUrl = url.toLowerCase(locale);
        // Series is checked first, so a "/series/" url wins over a "Movies" group; the word
        // boundaries make "Kids Movies" count as movie while "Moviestar" falls through to live.
        if (!lowerUrl.contains("/series/") && !lowerGroup.matches(".*\\b(series|episodes|tv shows)\\b.*")) {
            return lowerUrl.contains("/movie/") || lowerGroup.matches(".*\\b(vod|movies|films)\\b.*") ? "movie" : "live";
        } else {
            return "series";
        }
    }

    public static void parseXmltv(BufferedInputStream input, ProgressCallback callback) throws IOException, ParserConfigurationException, SAXException {
        InputSource source = new InputSource(input);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // External entities are switched off and any entity the parser still asks for resolves to
        // empty input.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setEntityResolver(new EmptyEntityResolver(1));
        reader.setContentHandler(new XmltvHandler(callback));
        reader.parse(source);
    }

    /**
     * Returns -1 for null, for text that is not 12 or 14 digits with an optional offset, and for
     * values that non-lenient parsing rejects, e.g. a month of 13.
     */
    public static long parseTime(String rawTime) {
        if (rawTime == null) {
            return -1L;
        } else {
            Matcher matcher = Pattern.compile("^(\\d{14}|\\d{12})(?:\\s*([+-]\\d{4}|Z))?$").matcher(rawTime.trim());
            if (!matcher.matches()) {
                return -1L;
            } else {
                long result = -1L;

                try {
                    String pattern = matcher.group(1).length() == 14 ? "yyyyMMddHHmmss Z" : "yyyyMMddHHmm Z";
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    format.setLenient(false);
                    // A missing offset or "Z" is read as UTC
                    String timezone = matcher.group(2) != null && !matcher.group(2).equals("Z") ? matcher.group(2) : "+0000";
                    result = format.parse(matcher.group(1) + " " + timezone).getTime();
                } catch (Exception ex) {
                }

                return result;
            }
        }
    }
}
