/*
 * Creates string logs that collect text in a StringBuilder and, on end, run one subscribed
 * callback that is expected to pop that text. Timestamps use a single SimpleDateFormat built from
 * the configured pattern and shared by every log this factory creates.
 */
package com.solroren.swe.diffpatcher.implementation.logging;

import com.solroren.swe.diffpatcher.contracts.Action;
import com.solroren.swe.diffpatcher.contracts.Config;
import com.solroren.swe.diffpatcher.contracts.logging.Log;
import com.solroren.swe.diffpatcher.contracts.logging.StringLog;
import com.solroren.swe.diffpatcher.contracts.logging.StringLogFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class StringLogFactoryImpl implements StringLogFactory {
    public StringLogFactoryImpl(final Config config) {
        _timeFormatter = new SimpleDateFormat(config.getLogTimeFormat());
    }


    @Override
    public StringLog create() {
        return new StringLogImpl();
    }


    private final DateFormat _timeFormatter;


    private class StringLogImpl implements StringLog {
        @Override
        public void subscribeToEnd(final Action value) {
            // Replaces any earlier subscriber; only one end callback is kept.
            _end = value;
        }

        @Override
        public Log write(final String value) {
            _acc.append(value);
            return this;
        }

        @Override
        public Log writeLine(final String value) {
            write(value);
            writeLine();
            return this;
        }

        @Override
        public Log writeLine() {
            write(System.lineSeparator());
            return this;
        }

        @Override
        public Log writeTime() {
            write("[ ");
            // Example: with the pattern "HH:mm:ss" the entry reads "[ 14:05:09 ]:" followed by a
            // line separator.
            write(_timeFormatter.format(System.currentTimeMillis()));
            writeLine(" ]:");
            return this;
        }

        @Override
        public Log writeException(final Exception exception) {
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer, true);
            exception.printStackTrace(printWriter);
            final String stackTrace = writer.getBuffer().toString();

            // A null message is appended as the text "null" by StringBuilder.
            writeLine(exception.getMessage());
            writeLine(stackTrace);

            // Unlike the other methods, this one ends the log itself, so the subscribed callback
            // runs before the method returns.
            end();

            // Closing a StringWriter has no effect; its text has already been copied out of the
            // buffer.
            printWriter.close();
            try {
                writer.close();
            } catch (final IOException ignored) {
                /* Ignored. */
            }

            return this;
        }

        @Override
        public String pop() {
            // Returns the buffered text and empties the builder, so each pop returns only what was
            // written since the previous one.
            final String result = _acc.toString();
            _acc.setLength(0);
            return result;
        }

        @Override
        public void end() {
            // With no subscriber, end does nothing and the text stays buffered.
            if(_end != null){
                _end.call();
            }
        }


        private final StringBuilder _acc = new StringBuilder();

        private Action _end;
    }
}
