/*
 * A fluent log: each write step returns a Log for chaining, and end() returns nothing.
 */
package com.solroren.swe.diffpatcher.contracts.logging;

public interface Log
{
	public Log write(String source);

	public Log writeLine();

	public Log writeLine(String source);

	public Log writeTime();

	public Log writeException(Exception exception);

	public void end();
}
