/*
 * Immutable diff instruction that pairs a Label with a count.
 */
package com.solroren.swe.diffpatcher.contracts;

public class Marker {
    public enum Label {
        Skip,
        Add,
        Remove,
        Replace,
        Patch
    }

    public Marker(Label l, long c) {
        _label = l;
        _count = c;
    }

    public Label getLabel() { return _label; }

    public long getCount() { return _count; }

    private final Label _label;
    private final long _count;

    @Override
    public String toString() {
        // Picks the symbol by ordinal, so this string must follow Label's declaration order: Skip
        // '=', Add '+', Remove '-', Replace '#', Patch '!'. For example, Add with a count of 3
        // prints +<3>.
        String labelStr = Character.toString("=+-#!".charAt(_label.ordinal()));
        return labelStr + "<" + Long.toString(_count) + ">";
    }
}
