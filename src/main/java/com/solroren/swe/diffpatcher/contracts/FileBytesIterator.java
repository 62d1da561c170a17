/*
 * Iterates a file's bytes; Iterator methods cannot throw IOException, so read errors are exposed
 * through getException.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.IOException;
import java.util.Iterator;

public interface FileBytesIterator extends Iterator<Byte>, ExceptionProvidable<IOException> {
}
