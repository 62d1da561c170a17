/*
 * Runs an external process whose command is given as a variable list of argument strings.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ProcessRunner {
    void run(String...args);
}
