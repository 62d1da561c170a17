/*
 * Builds an ArchivatorConfig from the executable path and the pack and unpack patterns; the other
 * settings are not passed in.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ArchivatorConfigMaker {
    ArchivatorConfig make(String archivatorPath, String packPattern, String unpackPattern);
}
