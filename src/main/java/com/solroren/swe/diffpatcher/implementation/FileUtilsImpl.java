/*
 * Reports whether a path names anything on disk, a file or a directory alike.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.FileUtils;

import java.io.File;

/**
 * Реализация FileUtils
 */
public class FileUtilsImpl implements FileUtils {

    @Override
    public boolean exists(String fileNameArg) {
        return new File(fileNameArg).exists();
    }
}
