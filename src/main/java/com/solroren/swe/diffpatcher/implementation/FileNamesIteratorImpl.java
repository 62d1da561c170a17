/*
 * Lists every regular file under a folder, including files in subfolders, as paths relative to
 * that folder, sorted in string order. The public method builds the whole list before it returns
 * the iterator. The folder is therefore walked once, and later changes on disk do not show up in
 * the iterator.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.FileNamesIterator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Реализация FileNamesIterator
 */
public class FileNamesIteratorImpl implements FileNamesIterator {
    @Override
    public Iterator<String> iterateFilesIn(String folderNameArg) throws IOException {
        List<String> entriesInventory = filesIn(new File(folderNameArg));
        return entriesInventory.iterator();
    }

    private List<String> filesIn(File folder) throws IOException {
        List<String> entriesInventory = new ArrayList<String>();
        filesIn(folder.getPath(), folder, entriesInventory);
        Collections.sort(entriesInventory);
        return entriesInventory;
    }

    /**
     * Each relative name drops the root prefix and the separator after it; e.g. root "a" and file
     * "a/b/c.txt" give "b/c.txt".
     */
    private List<String> filesIn(String root, File folder, List<String> entriesInventory) throws IOException {
        // listFiles gives null for a path that is not a readable directory.
        File[] files = new File(folder.getPath()).listFiles();
        if (files == null)
            throw new IOException("Cannot list folder: " + folder.getPath());
        for (File file : files) {
            if (file.isDirectory()) {
                // The recursive call passes the same root and list, so files at every depth end up
                // in one inventory relative to the top folder.
                filesIn(root, file, entriesInventory);
            } else {
                String name = file.getPath();
                if (FilesUtils.isRegularFile(name))
                    entriesInventory.add(name.substring(root.length() + 1, name.length()));
            }
        }
        return entriesInventory;
    }
}
