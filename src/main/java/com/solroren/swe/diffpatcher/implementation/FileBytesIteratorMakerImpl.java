/*
 * Turns a file into an iterator that yields one byte at a time and reads the file in chunks the
 * size of the configured buffer. makeFor checks the path with the injected file utilities. For a
 * missing file it returns an iterator that is empty from the start. Otherwise it opens a reading
 * stream and returns an iterator that refills its buffer each time the buffer is used up. Read and
 * close errors are not thrown from hasNext or next. They are stored and returned by getException,
 * so callers check it after iteration. The iterator closes the stream itself, at end of data or on
 * a read error.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.Config;
import com.solroren.swe.diffpatcher.contracts.FileBytesIterator;
import com.solroren.swe.diffpatcher.contracts.FileBytesIteratorMaker;
import com.solroren.swe.diffpatcher.contracts.FileReadingStream;
import com.solroren.swe.diffpatcher.contracts.FileStreamOpener;
import com.solroren.swe.diffpatcher.contracts.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Реалиазация FileBytesIteratorMaker
 */
public class FileBytesIteratorMakerImpl implements FileBytesIteratorMaker {

    final private FileStreamOpener _streamOpener;
    /**
     * Read once from the configuration in the constructor; each iterator made later gets a buffer
     * of this length.
     */
    final private int _buffSize;

    public FileBytesIteratorMakerImpl(
            FileStreamOpener streamOpenerArg,
            Config configArg,
            FileUtils fileUtilsArg
    ) {
        _streamOpener = streamOpenerArg;
        _buffSize = configArg.getReadingBufferSize();
        _fileUtils = fileUtilsArg;
    }

    @Override
    public FileBytesIterator makeFor(String fileNameArg) throws FileNotFoundException {
        // A missing file gives an empty iterator with no stored exception rather than a
        // FileNotFoundException, so callers see it as zero bytes.
        if (!_fileUtils.exists(fileNameArg))
            return new FileBytesIterator() {
                @Override
                public IOException getException() {
                    return null;
                }

                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public Byte next() {
                    return null;
                }

                @Override
                public void remove() {
                }
            };
        final FileReadingStream _stream = _streamOpener.openForRead(fileNameArg);
        return new FileBytesIterator() {

            IOException _exception;
            byte[] _buff = new byte[_buffSize];
            // A _count of -2 means nothing has been read yet, so the first moveNext always fills
            // the buffer; -1 is what read returns at end of stream.
            int _index = 0, _count = -2;
            boolean _movedNext = false;
            boolean _ended = false;

            @Override
            public IOException getException() {
                return _exception;
            }

            private boolean moveNext() {
                // The buffer is refilled only when it is used up; e.g. after a read of 4 bytes,
                // _index runs 0 to 3, and at 4 it equals _count, which triggers the next read.
                if (_count == -2 || _index == _count) {
                    try {
                        _count = _stream.read(_buff);
                    } catch (IOException e) {
                        _exception = e;
                        try {
                            _stream.close();
                        } catch (IOException ignored) {
                        }
                        return false;
                    }
                    _index = 0;
                }
                // End of stream closes the stream here, and a close error is stored for
                // getException.
                if (_count == -1) {
                    try {
                        _stream.close();
                    } catch (IOException e) {
                        _exception = e;
                    }
                    return false;
                }
                return true;
            }

            @Override
            public boolean hasNext() {
                if (_movedNext) {
                    return true;
                } else {
                    if (_ended) {
                        return false;
                    } else {
                        // The result of moveNext is cached in _movedNext, so repeated hasNext
                        // calls do not advance; the recursive call then answers from the cached
                        // flags.
                        _movedNext = moveNext();
                        _ended = !_movedNext;
                        return hasNext();
                    }
                }
            }

            @Override
            public Byte next() {
                // next also works without a prior hasNext because it advances by itself; clearing
                // _movedNext makes the next hasNext advance again.
                if (!_movedNext) {
                    _ended = !moveNext();
                }
                _movedNext = false;
                return _buff[_index++];
            }

            @Override
            public void remove() {
            }
        };
    }
    private final FileUtils _fileUtils;
}
