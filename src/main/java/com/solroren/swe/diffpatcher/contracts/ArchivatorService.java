/*
 * Combines extracting and packing with installing into one interface, adding no members of its
 * own.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ArchivatorService extends Archivator, ArchivatorInstaller {

}
