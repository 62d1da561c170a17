/*
 * String helpers for paths separated by '/' that strip the extension, drop the last segment, or
 * keep only the last segment.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.PathUtils;

/**
 * Реализация PathUtils
 */
public class PathUtilsImpl implements PathUtils {

    @Override
    public String fileNameWithoutExtension(String fileNameArg) {
        // E.g. "dir/a.txt" first becomes "dir/a", and lastLinkOf then gives "/a" because it keeps
        // the slash.
        return lastLinkOf(pathWithoutExtension(fileNameArg));
    }

    @Override
    public String pathWithoutExtension(String fileNameArg) {
        // A dot in a directory name does not count, so "a.d/f" stays "a.d/f".
        int dot = fileNameArg.lastIndexOf('.');
        return dot > fileNameArg.lastIndexOf('/') ? fileNameArg.substring(0, dot) : fileNameArg;
    }

    @Override
    public String pathWithoutLastLink(String fileNameArg) {
        int slash = fileNameArg.lastIndexOf('/');
        // A name with no slash is returned unchanged rather than as an empty string.
        return slash != -1 ? fileNameArg.substring(0, slash) : fileNameArg;
    }

    @Override
    public String lastLinkOf(String fileNameArg) {
        int slash = fileNameArg.lastIndexOf('/');
        return slash != -1 ? fileNameArg.substring(slash, fileNameArg.length()) : fileNameArg;
    }
}
