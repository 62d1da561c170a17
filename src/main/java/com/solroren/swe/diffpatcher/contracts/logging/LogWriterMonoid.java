package com.solroren.swe.diffpatcher.contracts.logging;

/**
 * Writers combine like a monoid: zero() is the identity for append.
 */
public interface LogWriterMonoid
{
	/*
	combines two log writers into one
	 */
	public LogWriter append(LogWriter x, LogWriter y);

	/*
	writer that writes nothing
	 */
	public LogWriter zero();
}
