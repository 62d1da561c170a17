/*
 * Minimal read stream: read fills a byte array and returns an int count, and close releases the
 * stream.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.IOException;

public interface FileReadingStream {
    void close() throws IOException;
    int read(byte[] bytes) throws IOException;
}
