/*
 * Writes log text into numbered files (0, 1, 2, … followed by the configured extension) in the
 * configured log directory. A new number is started whenever a write would push the current file
 * past the configured size. The first write scans the directory for the highest existing number
 * and appends to that file, or creates file 0 if there is none. The open stream, its index and its
 * byte count live in fields shared by write, end and the lookup. IOExceptions from opening,
 * writing or closing are rethrown as RuntimeExceptions.
 */
package com.solroren.swe.diffpatcher.implementation.logging;

import com.solroren.swe.diffpatcher.contracts.Config;
import com.solroren.swe.diffpatcher.contracts.FileStreamOpener;
import com.solroren.swe.diffpatcher.contracts.FileWritingStream;
import com.solroren.swe.diffpatcher.contracts.ThrowableAction;
import com.solroren.swe.diffpatcher.contracts.ThrowableSupplier;
import com.solroren.swe.diffpatcher.contracts.logging.FileSystemLogWriter;

import java.io.File;
import java.io.IOException;

public class FileSystemLogWriterImpl implements FileSystemLogWriter {
    public FileSystemLogWriterImpl(final Config config, final FileStreamOpener fileStreamOpener) {
        _config = config;
        _fileStreamOpener = fileStreamOpener;
    }


    @Override
    public void write(final String value) {
        final byte[] bytes = value.getBytes();
        // Loads the current index and size from disk before they are compared with the limit.
        getCurrentFileStream();

        // Example: with a limit of 100, a current size of 90 and a 20-byte value, 110 > 100, so
        // the file is closed and index n+1 is opened. A value larger than the limit still goes
        // whole into the new file, because the check runs only once per write.
        if(_currentFileSize + bytes.length > _config.getLogFileSize()){
            end();
            ++_currentFileIndex;
            _currentFileSize = 0;
            // The new index is opened for writing rather than appending, to match the size counter
            // that was just reset to 0.
            _currentFileStream = handled(new ThrowableSupplier<IOException, FileWritingStream>() {
                @Override
                public FileWritingStream supply() throws IOException {
                    return _fileStreamOpener.openForWrite(logFileName(_currentFileIndex));
                }
            });
        }

        handled(new ThrowableAction<IOException>(){
            @Override
            public void call() throws IOException {
                // The file was already found or opened above, so the check used its real index
                // and size.
                getCurrentFileStream().write(bytes);
            }
        });
        // The size is counted in encoded bytes, the same unit the limit check uses, not in
        // characters.
        _currentFileSize += bytes.length;
    }

    @Override
    public void end() {
        handled(new ThrowableAction<IOException>(){
            @Override
            public void call() throws IOException {
                // The null check covers end being called before any write has opened a stream.
                if(_currentFileStream != null){
                    _currentFileStream.close();
                }
            }
        });
    }


    /**
     * Finds or opens the stream lazily. The directory scan runs only while the field is null,
     * which is only before the first open, because nothing in this class sets the field back to
     * null.
     */
    private FileWritingStream getCurrentFileStream(){
        if(_currentFileStream == null){
            final String extension = _config.getLogFileExtension();
            final int extensionLength = extension.length();
            final File directory = new File(_config.getLogFilesDirectory());
            final File[] files = directory.listFiles();
            // -1 means no numbered log file has been found yet.
            int lastIndex = -1;

            // listFiles returns null when the path is not a readable directory; in that case no
            // index is found and file 0 is created.
            if(files != null){
                for(final File file: files){
                    if(file.isFile()){
                        final String name = file.getName();
                        // Regular files not named as a number plus the extension are skipped.
                        if(!name.endsWith(extension) || name.length() <= extensionLength){
                            continue;
                        }
                        final String indexString = name.substring(0, name.length() - extensionLength);
                        final int index;
                        try {
                            // For example, "7" followed by the extension yields 7, while "log"
                            // followed by the extension fails to parse and is skipped. Names that
                            // parse to a negative number never raise lastIndex above -1.
                            index = Integer.parseInt(indexString);
                        } catch (final NumberFormatException exception) {
                            continue;
                        }

                        if(index > lastIndex){
                            lastIndex = index;
                        }
                    }
                }
            }

            if(lastIndex == -1){
                _currentFileIndex = 0;
                _currentFileSize = 0;

                // No numbered file exists, so numbering starts at 0 with a size of 0.
                _currentFileStream = handled(new ThrowableSupplier<IOException, FileWritingStream>() {
                    @Override
                    public FileWritingStream supply() throws IOException {
                        return _fileStreamOpener.openForWrite(logFileName(0));
                    }
                });
            } else {
                // Resuming: the size is read from disk so the first limit check counts what the
                // file already holds, and the file is opened for append so its content is kept.
                _currentFileIndex = lastIndex;
                final String currentFileName = logFileName(_currentFileIndex);
                final File file = new File(currentFileName);
                _currentFileSize = file.length();

                _currentFileStream = handled(new ThrowableSupplier<IOException, FileWritingStream>() {
                    @Override
                    public FileWritingStream supply() throws IOException {
                        return _fileStreamOpener.openForAppend(currentFileName);
                    }
                });
            }
        }

        return _currentFileStream;
    }

    private String logFileName(final int index) {
        // Directory and index are joined without adding a separator; for example, directory
        // "logs/", index 3 and extension ".log" give "logs/3.log".
        return _config.getLogFilesDirectory() + Integer.toString(index) + _config.getLogFileExtension();
    }

    /**
     * Wraps a checked IOException in a RuntimeException that keeps it as the cause, so write and
     * end declare no checked exceptions.
     */
    private static void handled(final ThrowableAction<IOException> action){
        try {
            action.call();
        } catch (final IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Same wrapping as above, for calls that return a value, such as opening a stream.
     */
    private static <Result> Result handled(final ThrowableSupplier<IOException, Result> action){
        try {
            return action.supply();
        } catch (final IOException exception) {
            throw new RuntimeException(exception);
        }
    }


    private final Config _config;
    private final FileStreamOpener _fileStreamOpener;

    /**
     * Index of the file being written, the bytes it holds and its open stream; set by
     * getCurrentFileStream and by the rollover in write.
     */
    private int _currentFileIndex;
    private long _currentFileSize;
    private FileWritingStream _currentFileStream;
}
