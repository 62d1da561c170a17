/*
 * A minimal sink for log text: write takes strings and end finishes.
 */
package com.solroren.swe.diffpatcher.contracts.logging;

public interface LogWriter
{
	public void write(String source);

	public void end();
}
