/*
 * Builds loggers that send text to a given LogWriter. writeLine, writeTime and writeException
 * format their text in a private string log and end it at once; its end handler pops the buffered
 * text and passes it to the writer. Plain write goes straight to the writer. beginWrite hands out
 * a separate string log whose end sends its text through the same logger's write, so a caller can
 * build a multi-part entry and emit it as one write.
 */
package com.solroren.swe.diffpatcher.implementation.logging;

import com.solroren.swe.diffpatcher.contracts.Action;
import com.solroren.swe.diffpatcher.contracts.logging.Log;
import com.solroren.swe.diffpatcher.contracts.logging.LogWriter;
import com.solroren.swe.diffpatcher.contracts.logging.Logger;
import com.solroren.swe.diffpatcher.contracts.logging.LoggerMaker;
import com.solroren.swe.diffpatcher.contracts.logging.StringLog;
import com.solroren.swe.diffpatcher.contracts.logging.StringLogFactory;

public class LoggerMakerImpl implements LoggerMaker {
    public LoggerMakerImpl(final StringLogFactory stringLogFactory) {
        _stringLogFactory = stringLogFactory;
    }


    @Override
    public Logger make(final LogWriter writer) {
        return new LoggerImpl(writer);
    }


    private final StringLogFactory _stringLogFactory;


    private class LoggerImpl implements Logger {
        LoggerImpl(final LogWriter writer) {
            _writer = writer;
            _stringLog = _stringLogFactory.create();
            // Each end of the shared string log pops its buffered text into the writer, leaving
            // the buffer empty for the next call.
            _stringLog.subscribeToEnd(new Action() {
                @Override
                public void call() {
                    _writer.write(_stringLog.pop());
                }
            });
        }


        @Override
        public Log write(final String value) {
            _writer.write(value);
            return this;
        }

        @Override
        public Log writeLine(final String value) {
            // Ending right after the append flushes the line immediately, so no text stays
            // buffered between calls.
            _stringLog.writeLine(value).end();
            return this;
        }

        @Override
        public Log writeLine() {
            _stringLog.writeLine().end();
            return this;
        }

        @Override
        public Log writeTime() {
            _stringLog.writeTime().end();
            return this;
        }

        @Override
        public Log writeException(final Exception exception) {
            _stringLog.writeException(exception).end();
            return this;
        }

        @Override
        public void end() {
            // Only the writer needs ending; each call above has already flushed the string log.
            _writer.end();
        }

        @Override
        public Log beginWrite() {
            // Each transaction has its own buffer, so nothing reaches the writer until the caller
            // calls end on the returned log.
            final StringLog transaction = _stringLogFactory.create();
            transaction.subscribeToEnd(new Action() {
                @Override
                public void call() {
                    write(transaction.pop());
                }
            });
            return transaction;
        }


        private final LogWriter _writer;
        private final StringLog _stringLog;
    }
}
