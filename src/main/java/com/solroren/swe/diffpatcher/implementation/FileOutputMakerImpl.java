/*
 * Provides a byte sink that writes to a file through a fixed 64-byte buffer. make opens the file
 * for writing at once. next appends one byte and writes the buffer out when it is full. end writes
 * the partial remainder and closes the stream, so end must be called last or the tail of the
 * output is lost. Write errors are stored for getException instead of being thrown.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.FileOutput;
import com.solroren.swe.diffpatcher.contracts.FileOutputMaker;
import com.solroren.swe.diffpatcher.contracts.FileStreamOpener;
import com.solroren.swe.diffpatcher.contracts.FileWritingStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Реализация FileOutputMaker
 */
public class FileOutputMakerImpl implements FileOutputMaker {

    public FileOutputMakerImpl(FileStreamOpener streamOpenerArg) {
        _streamOpener = streamOpenerArg;
    }

    final private FileStreamOpener _streamOpener;

    @Override
    public FileOutput make(String resultFileNameArg) throws FileNotFoundException {
        final FileWritingStream _stream = _streamOpener.openForWrite(resultFileNameArg);
        return new FileOutput() {
            @Override
            public IOException getException() {
                return _exception;
            }

            IOException _exception;
            byte[] _buff = new byte[BUFF_SIZE];
            int _index = 0;

            @Override
            public void next(byte bytesArg) {
                _buff[_index++] = bytesArg;
                // The buffer is written only when all 64 slots are filled; after a write error the
                // index still resets, so next keeps accepting bytes.
                if (_index == BUFF_SIZE) {
                    try {
                        _stream.write(_buff);
                    } catch (IOException e) {
                        _exception = e;
                        try {
                            _stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    _index = 0;
                }
            }

            @Override
            public void end() {
                try {
                    // Only the first _index bytes are written; e.g. 70 bytes in total leave 6 here
                    // after one full 64-byte write.
                    _stream.write(Arrays.copyOf(_buff, _index));
                    _stream.close();
                } catch (IOException e) {
                    try {
                        _exception = e;
                        _stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
    }

    final static int BUFF_SIZE = 64;
}
