/*
 * Turns an iterator of marker bytes into an iterator of Marker values.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.util.Iterator;

public interface MarkersIteratorMapper {
    Iterator<Marker> map(Iterator<Byte> markerBytes);
}
