package com.solroren.swe.diffpatcher.contracts.logging;

/**
 * Builds a Logger that sends its output to one LogWriter.
 */
public interface LoggerMaker
{
	/*
	makes a logger on top of the given writer
	 */
	public Logger make(LogWriter logWriter);
}
