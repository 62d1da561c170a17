/*
 * File-specific subtype of DiffApplicator with no members of its own.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface FileDiffApplicator extends DiffApplicator {
}
