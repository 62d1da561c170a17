/*
 * The directory variant of the archive-aware applicator. It passes its dependencies to
 * ArchivableDiffApplicatorImpl with a DirectoryDiffApplicator as the core, so archived arguments
 * are extracted to temp directories and the core works on plain directories.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.Archivator;
import com.solroren.swe.diffpatcher.contracts.ClosableMonoid;
import com.solroren.swe.diffpatcher.contracts.DirectoryArchivableDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.DirectoryDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.PathUtils;
import com.solroren.swe.diffpatcher.contracts.TempDirectoryFactory;

public class DirectoryArchivableDiffApplicatorImpl
    extends ArchivableDiffApplicatorImpl
    implements DirectoryArchivableDiffApplicator
{
    public DirectoryArchivableDiffApplicatorImpl(Archivator archivator, TempDirectoryFactory tempDirectoryFactory,
                                                 ClosableMonoid closableMonoid, PathUtils pathUtils, DirectoryDiffApplicator core)
    {
        super(archivator, tempDirectoryFactory, closableMonoid, pathUtils, core);
    }
}
