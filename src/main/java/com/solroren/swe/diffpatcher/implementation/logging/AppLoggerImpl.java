/*
 * Picks one log writer from the configured log mode and wraps it in a logger built by the injected
 * LoggerMaker. Every AppLogger call is then passed unchanged to that logger, and its result is
 * returned. The mode is read only once, in the constructor, so changing the config afterwards does
 * not affect an existing instance.
 */
package com.solroren.swe.diffpatcher.implementation.logging;

import com.solroren.swe.diffpatcher.contracts.Config;
import com.solroren.swe.diffpatcher.contracts.logging.AppLogger;
import com.solroren.swe.diffpatcher.contracts.logging.ConsoleLogWriter;
import com.solroren.swe.diffpatcher.contracts.logging.FileSystemLogWriter;
import com.solroren.swe.diffpatcher.contracts.logging.Log;
import com.solroren.swe.diffpatcher.contracts.logging.LogWriter;
import com.solroren.swe.diffpatcher.contracts.logging.LogWriterMonoid;
import com.solroren.swe.diffpatcher.contracts.logging.Logger;
import com.solroren.swe.diffpatcher.contracts.logging.LoggerMaker;

public class AppLoggerImpl implements AppLogger {
    public AppLoggerImpl(final ConsoleLogWriter consoleLogWriter, final FileSystemLogWriter fileSystemLogWriter, final LogWriterMonoid logWriterMonoid, final LoggerMaker makeLogger, final Config config) {
        LogWriter logWriter;
        switch (config.getLogMode()){
            case Off:
                // Off uses the monoid's zero writer rather than no writer, so the logger still
                // gets a writer object to call.
                logWriter = logWriterMonoid.zero();
                break;
            case Console:
                logWriter = consoleLogWriter;
                break;
            case FileSystem:
                logWriter = fileSystemLogWriter;
                break;
            case ConsoleAndFileSystem:
                // Both outputs are merged into one writer by the monoid's append; with
                // LogWriterMonoidImpl each write and end goes to the console writer first, then to
                // the file system writer.
                logWriter = logWriterMonoid.append(consoleLogWriter, fileSystemLogWriter);
                break;
            default:
                logWriter = null;
                break;
        }
        _implenation = makeLogger.make(logWriter);
    }


    @Override
    public Log write(final String value) {
        return _implenation.write(value);
    }

    @Override
    public Log writeLine(final String value) {
        return _implenation.writeLine(value);
    }

    @Override
    public Log writeLine() {
        return _implenation.writeLine();
    }

    @Override
    public Log writeTime() {
        return _implenation.writeTime();
    }

    @Override
    public Log writeException(final Exception exception) {
        return _implenation.writeException(exception);
    }

    @Override
    public Log beginWrite() {
        return _implenation.beginWrite();
    }

    @Override
    public void end() {
        _implenation.end();
    }

    /**
     * Built once in the constructor; every public method delegates to it.
     */
    private final Logger _implenation;
}
