/*
 * Write stream that accepts either strings or raw byte arrays and is released through close.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.IOException;

public interface FileWritingStream {
    void close() throws IOException;
    void write(String str) throws IOException;
    void write(byte[] bytes) throws IOException;
}
