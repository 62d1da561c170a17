/*
 * Temporary directory handle that exposes its path; being Closeable, it is released through close.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.Closeable;

public interface TempDirectory extends Closeable {
    String getPath();
}
