/*
 * Opens files by name for reading, writing or appending. Each method throws FileNotFoundException
 * when the file cannot be opened.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.FileNotFoundException;

public interface FileStreamOpener {
    FileReadingStream openForRead(String fileName) throws FileNotFoundException;
    FileWritingStream openForWrite(String fileName) throws FileNotFoundException;
    FileWritingStream openForAppend(String fileName) throws FileNotFoundException;
}
