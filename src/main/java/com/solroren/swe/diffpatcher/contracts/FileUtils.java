/*
 * Checks whether anything exists at the given path.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface FileUtils {
    boolean exists(String path);
}
