/*
 * Checked exception with no message or fields, declared by the Archivator and archive-aware
 * applicator methods.
 */
package com.solroren.swe.diffpatcher.contracts;

public class ArchivatorIsNotInstalledException extends Exception {
}
