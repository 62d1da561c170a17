/*
 * Decodes a byte stream into markers of nine bytes each: one label byte followed by an eight-byte
 * little-endian length. hasNext does the reading and fills the buffer with the next nine bytes,
 * while next only decodes that buffer. hasNext must therefore be called before every next, and
 * each hasNext call consumes one marker's bytes.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.Marker;
import com.solroren.swe.diffpatcher.contracts.MarkersIteratorMapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

/**
 * Реализация MarkersIteratorMapper
 */
public class MarkersIteratorMapperImpl implements MarkersIteratorMapper {

    final static int MARKER_SIZE = 9;

    @Override
    public Iterator<Marker> map(final Iterator<Byte> arrayArg) {
        return new Iterator<Marker>() {

            byte[] _buff = new byte[MARKER_SIZE];

            @Override
            public boolean hasNext() {
                for (int i = 0; i < MARKER_SIZE; i += 1) {
                    if (!arrayArg.hasNext()) return false;
                    _buff[i] = arrayArg.next();
                }
                return true;
            }

            @Override
            public Marker next() {
                // The label byte is an index into BYTES_TO_LABELS_MAP, so 0 is Skip and 4 is
                // Patch.
                Marker.Label label = BYTES_TO_LABELS_MAP[_buff[0]];
                long length = ByteBuffer.wrap(_buff, 1, Long.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
                return new Marker(label, length);
            }

            @Override
            public void remove() {
            }
        };
    }

    static final Marker.Label[] BYTES_TO_LABELS_MAP =
            new Marker.Label[]{Marker.Label.Skip, Marker.Label.Add, Marker.Label.Remove,
                    Marker.Label.Replace, Marker.Label.Patch};
}
