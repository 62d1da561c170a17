/*
 * Type tags for transferred values, each with a numeric id equal to its position in the list.
 */
package com.solroren.swe.swegamification.gametransportmodule.data;

public enum SupportedType {
    End(0),
    Byte(1),
    Int(2),
    Long(3),
    Double(4),
    Boolean(5),
    String(6),
    ByteArray(7),
    File(8),
    DateTime(9);

    private final int id;
    
    SupportedType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Indexes values() directly, so it relies on ids matching declaration order; an id outside 0
     * to 9 throws ArrayIndexOutOfBoundsException.
     */
    public static SupportedType fromId(int id) {
        return SupportedType.values()[id];
    }
}
