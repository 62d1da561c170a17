/*
 * A LogWriter subtype that declares no members of its own.
 */
package com.solroren.swe.diffpatcher.contracts.logging;

public interface ConsoleLogWriter
    extends LogWriter
{
}
