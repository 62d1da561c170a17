/*
 * A Log that can also begin a write, which returns a Log.
 */
package com.solroren.swe.diffpatcher.contracts.logging;

public interface Logger
    extends Log
{
	public Log beginWrite();
}
