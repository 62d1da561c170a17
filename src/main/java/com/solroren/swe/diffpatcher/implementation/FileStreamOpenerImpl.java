/*
 * Wraps the standard file streams behind the reading and writing stream contracts. openForRead
 * opens a FileInputStream right away, so a missing file throws FileNotFoundException at that call.
 * Both public write methods go through one private builder and differ only in the append flag. The
 * write path creates any missing parent directories before it opens the file.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.FileReadingStream;
import com.solroren.swe.diffpatcher.contracts.FileStreamOpener;
import com.solroren.swe.diffpatcher.contracts.FileWritingStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Реализация FileReadingStream и FileWritingStream
 */
public class FileStreamOpenerImpl implements FileStreamOpener {

    @Override
    public FileReadingStream openForRead(final String fileNameArg) throws FileNotFoundException {
        return new FileReadingStream() {
            FileInputStream _stream = new FileInputStream(fileNameArg);

            @Override
            public int read(byte[] buff) throws IOException {
                return _stream.read(buff);
            }

            @Override
            public void close() throws IOException {
                _stream.close();
            }
        };
    }

    @Override
    public FileWritingStream openForAppend(String fileNameArg) throws FileNotFoundException {
        // Append mode keeps the existing content and writes after it, while openForWrite truncates
        // the file.
        return openForWrite(fileNameArg, true);
    }

    @Override
    public FileWritingStream openForWrite(String fileNameArg) throws FileNotFoundException {
        return openForWrite(fileNameArg, false);
    }

    private FileWritingStream openForWrite(final String fileNameArg,
                                           final boolean append) throws FileNotFoundException {
        return new FileWritingStream() {
            FileOutputStream _stream = openWrite(fileNameArg, append);

            @Override
            public void write(byte[] bytesArg) throws IOException {
                _stream.write(bytesArg);
            }

            @Override
            public void write(String stringArg) throws IOException {
                // getBytes uses the platform default charset, so the written bytes depend on the
                // machine the program runs on.
                _stream.write(stringArg.getBytes());
            }

            @Override
            public void close() throws IOException {
                _stream.close();
            }
        };
    }

    private static FileOutputStream openWrite(String fileNameArg,
                                              boolean append) throws FileNotFoundException
    {
        // Creates the parent directories first, when the path contains a '/'.
        int slash = fileNameArg.lastIndexOf('/');
        if (slash >= 0) {
            // E.g. "out/a/b.bin" creates "out/a". The mkdirs result is ignored because it is also
            // false when the folder already exists, and a real failure shows up when the stream is
            // opened.
            FilesUtils.createdDirs(fileNameArg.substring(0, slash));
        }
        return new FileOutputStream(fileNameArg, append);
    }
}
