/*
 * Directory-specific subtype of ArchivableDiffApplicator with no members of its own.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface DirectoryArchivableDiffApplicator extends ArchivableDiffApplicator {
}
