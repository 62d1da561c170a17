/*
 * Applies a diff to a first input and writes a result. Each of the three arguments may be an
 * archive or an open path.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.IOException;

public interface ArchivableDiffApplicator {
    void applyDiff(ArchivableArg file1, ArchivableArg diff, ArchivableArg resultFile)
            throws IOException, FlattenException, InvalidDiffException,
            ArchivatorIsNotInstalledException;
}
