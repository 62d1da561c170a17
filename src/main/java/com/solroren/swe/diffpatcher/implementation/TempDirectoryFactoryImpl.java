/*
 * Creates a directory with a unique name under the system temp folder and returns a handle whose
 * close deletes it and everything inside. The temp root is read from java.io.tmpdir once, when the
 * factory is built. Each create asks the name provider for a fresh name.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.TempDirectory;
import com.solroren.swe.diffpatcher.contracts.TempDirectoryFactory;
import com.solroren.swe.diffpatcher.contracts.UniqueNameProvider;

import java.io.File;
import java.io.IOException;

/**
 * Реализация TempDirectoryFactory
 */
public class TempDirectoryFactoryImpl implements TempDirectoryFactory {

    public TempDirectoryFactoryImpl(UniqueNameProvider uniqueNameProviderArg) {
        _uniqueNameProvider = uniqueNameProviderArg;
        this._tempDir = System.getProperty("java.io.tmpdir");
    }

    private final String _tempDir;
    private final UniqueNameProvider _uniqueNameProvider;

    @Override
    public TempDirectory create() throws IOException {
        final String tempDirectoryAbsolutePath = FilesUtils.getFilePath(_tempDir, _uniqueNameProvider.get());
        FilesUtils.createdDirs(tempDirectoryAbsolutePath);
        return new TempDirectory() {
            @Override
            public String getPath() {
                return tempDirectoryAbsolutePath;
            }

            @Override
            public void close() throws IOException {
                delete(new File(tempDirectoryAbsolutePath));
            }
        };
    }

    /**
     * Children are deleted before their folder because a directory that still has contents cannot
     * be deleted; failed deletions are not reported.
     */
    private void delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) for (File f : files) delete(f);
        }
        file.delete();
    }
}
