/*
 * Installs an archiver either from its three raw settings or from a ready ArchivatorConfig.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ArchivatorInstaller {
    void install(String archivatorPath, String packPattern, String unpackPattern);
    void install(ArchivatorConfig cfg);
}
