/*
 * Byte sink: next receives each byte, and end closes the sequence.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface Output {
    void end();
    void next(byte value);
}
