/*
 * Creates a FileOutput for a file name, or throws FileNotFoundException when it cannot.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.FileNotFoundException;

public interface FileOutputMaker {
    FileOutput make(String fileName) throws FileNotFoundException;
}
