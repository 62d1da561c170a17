/*
 * Directory-specific subtype of DiffApplicator with no members of its own.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface DirectoryDiffApplicator extends DiffApplicator {
}
