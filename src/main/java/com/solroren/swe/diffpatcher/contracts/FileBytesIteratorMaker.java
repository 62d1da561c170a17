/*
 * Opens a FileBytesIterator for a file name, or throws FileNotFoundException when it cannot open
 * the file.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.FileNotFoundException;

public interface FileBytesIteratorMaker {
    FileBytesIterator makeFor(String fileName) throws FileNotFoundException;
}
