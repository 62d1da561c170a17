/*
 * Wraps a path string and reports, through two flags, whether it is marked as archive or as open.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ArchivableArg {
    String getPath();
    boolean isArchive();
    boolean isOpen();
}
