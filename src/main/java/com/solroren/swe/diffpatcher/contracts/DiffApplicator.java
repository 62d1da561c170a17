/*
 * Applies a diff, given by path, to a first file and writes the result to a third path.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.io.IOException;

public interface DiffApplicator {
    void applyDiff(String file1, String diff, String resultFile) throws IOException,
            FlattenException, InvalidDiffException;
}
