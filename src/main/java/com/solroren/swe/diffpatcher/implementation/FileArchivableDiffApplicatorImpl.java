/*
 * The file variant of the archive-aware applicator. It passes its dependencies to
 * ArchivableDiffApplicatorImpl with a FileDiffApplicator as the core, so archived arguments are
 * extracted to temp directories and the core works on plain files.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.Archivator;
import com.solroren.swe.diffpatcher.contracts.ClosableMonoid;
import com.solroren.swe.diffpatcher.contracts.FileArchivableDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.FileDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.PathUtils;
import com.solroren.swe.diffpatcher.contracts.TempDirectoryFactory;

public class FileArchivableDiffApplicatorImpl
    extends ArchivableDiffApplicatorImpl
    implements FileArchivableDiffApplicator
{
    public FileArchivableDiffApplicatorImpl(Archivator archivator, TempDirectoryFactory tempDirectoryFactory,
                                            ClosableMonoid closableMonoid, PathUtils pathUtils, FileDiffApplicator core)
    {
        super(archivator, tempDirectoryFactory, closableMonoid, pathUtils, core);
    }
}
