/*
 * Extracts an archive into a folder, or adds a folder to an archive, with the folder argument
 * first in both methods.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface Archivator {
    void extract(String folder, String archive) throws ArchivatorIsNotInstalledException;
    void addToArchive(String folder, String archive) throws ArchivatorIsNotInstalledException;
}
