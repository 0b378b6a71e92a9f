/*
 * Holds one playable channel entry and gives it a stable id: the lowercase hex SHA-256 of its tvg
 * id and name, or of its url when it has no tvg id.
 */
package app.catalog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class FeedSource {
    public final String name;
    public final String group;
    public final String tvgId;
    public final String url;
    public final String kind;
    public final String id;
    public String logo = "";
    public String epgId = "";

    public FeedSource(String name, String group, String tvgId, String url) {
        // The kind (series, movie or live) is derived from the group and url by
        // GuideUtils.classify.
        this(name, group, tvgId, url, GuideUtils.classify(group, url));
    }

    public FeedSource(String name, String group, String tvgId, String url, String kind) {
        this.name = name;
        this.group = group;
        this.tvgId = tvgId;
        this.url = url;
        this.kind = kind;
        // Entries sharing a tvg id but differing in name get different ids, e.g. "x|A" and "x|B".
        String identity = tvgId.isEmpty() ? url : tvgId + "|" + name;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(identity.getBytes(StandardCharsets.UTF_8));
            char[] hexDigits = "0123456789abcdef".toCharArray();
            char[] chars = new char[hash.length * 2];

            for(int i = 0; i < hash.length; ++i) {
                // Masking turns the signed byte into 0–255, e.g. byte -1 becomes 255 and is
                // written "ff"; the 32 hash bytes give 64 characters.
                int value = hash[i] & 255;
                chars[i * 2] = hexDigits[value >>> 4];
                chars[i * 2 + 1] = hexDigits[value & 15];
            }

            this.id = new String(chars);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
