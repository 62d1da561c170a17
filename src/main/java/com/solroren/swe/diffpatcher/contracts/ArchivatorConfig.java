/*
 * Holds an archiver's executable path, its argument separator, its source and archive placeholder
 * tokens, and its pack and unpack patterns.
 */
package com.solroren.swe.diffpatcher.contracts;

public interface ArchivatorConfig {
    String getArchivatorPath();
    String getArgsSeparator();
    String getSourcePlaceHolder();
    String getArchivePlaceHolder();
    String getPackPattern();
    String getUnpackPattern();
}
