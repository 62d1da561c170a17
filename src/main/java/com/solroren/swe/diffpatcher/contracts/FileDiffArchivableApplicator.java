/*
 * Empty interface with no members and no supertypes.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface FileDiffArchivableApplicator {
}
