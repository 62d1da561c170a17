/*
 * Yields the file names found in a folder; listing them may fail with IOException.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.IOException;
import java.util.Iterator;

public interface FileNamesIterator {
    Iterator<String> iterateFilesIn(String folder) throws IOException;
}
