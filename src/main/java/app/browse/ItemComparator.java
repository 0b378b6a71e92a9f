package app.browse;

import java.util.Comparator;

/** Mode 3 orders season keys by their number, so "10" comes after "2"; other keys follow by text. */
public final class ItemComparator implements Comparator<String> {
    public final int mode;
    public ItemComparator(int mode) { this.mode = mode; }
    @Override public int compare(String a, String b) { boolean na = a.matches("[0-9]{1,9}"), nb = b.matches("[0-9]{1,9}"); return na && nb ? Integer.compare(Integer.parseInt(a), Integer.parseInt(b)) : na != nb ? (na ? -1 : 1) : a.compareTo(b); }
}
