/*
 * Creates a TempDirectory and may fail with IOException.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.IOException;

public interface TempDirectoryFactory {
    TempDirectory create() throws IOException;
}
