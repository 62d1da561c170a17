/*
 * Writes log text straight to standard output as bytes in the platform default charset and drops
 * any IOException; end has nothing to release.
 */
package com.solroren.swe.diffpatcher.implementation.logging;

import com.solroren.swe.diffpatcher.contracts.logging.ConsoleLogWriter;

import java.io.IOException;

public class ConsoleLogWriterImpl implements ConsoleLogWriter {

    @Override
    public void write(final String value) {
        try {
            System.out.write(value.getBytes());
        } catch (final IOException ignored) {
            /* Ignored. */
        }
    }

    @Override
    public void end() {
        /* Do nothing. */
    }
}
