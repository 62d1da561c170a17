/*
 * Builds ArchivableArg values from a path, with one factory method for each kind, archive or open.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ArchivableArgMaker {
    ArchivableArg makeArchive(String path);
    ArchivableArg makeOpen(String path);
}
