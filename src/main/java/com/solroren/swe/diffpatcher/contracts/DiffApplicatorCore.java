package com.solroren.swe.diffpatcher.contracts;

import java.util.Iterator;

public interface DiffApplicatorCore {
    // todo supply separately or apply one by one?
    void applyDiff(Output resultBytes, Iterator<Byte> diffBytes, Iterator<Byte> file1Bytes,
                   Iterator<Byte> file2Bytes) throws InvalidDiffException;
}
