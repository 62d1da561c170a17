/*
 * Path string helpers that strip extensions from a path or file name, and split off or return a
 * path's last link.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface PathUtils {
    String pathWithoutExtension(String path);
    String fileNameWithoutExtension(String path);
    String lastLinkOf(String path);
    String pathWithoutLastLink(String path);
}
