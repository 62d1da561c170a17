/*
 * Gives log writers a monoid. zero is a writer that ignores text and does nothing on end; append
 * returns a writer that forwards each write and end to both given writers. Calls go to a before b,
 * so if a throws, b is not reached.
 */
package com.solroren.swe.diffpatcher.implementation.logging;

import com.solroren.swe.diffpatcher.contracts.logging.LogWriter;
import com.solroren.swe.diffpatcher.contracts.logging.LogWriterMonoid;

public class LogWriterMonoidImpl implements LogWriterMonoid {
    @Override
    public LogWriter zero() {
        return new LogWriter() {
            @Override
            public void write(String value) {
                /* Do nothing. */
            }

            @Override
            public void end() {
                /* Do nothing. */
            }
        };
    }

    @Override
    public LogWriter append(final LogWriter a, final LogWriter b) {
        return new LogWriter() {
            @Override
            public void write(final String value) {
                a.write(value);
                b.write(value);
            }

            @Override
            public void end() {
                a.end();
                b.end();
            }
        };
    }
}
