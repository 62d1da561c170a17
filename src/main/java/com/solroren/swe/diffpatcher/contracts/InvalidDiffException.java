/*
 * Checked exception for a malformed diff, built with or without a message.
 */
package com.solroren.swe.diffpatcher.contracts;

public class InvalidDiffException extends Exception {
    public InvalidDiffException(String msg) { super(msg); }

    public InvalidDiffException() { super(); }
}
