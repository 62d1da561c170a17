package com.solroren.swe.diffpatcher.contracts.logging;

import com.solroren.swe.diffpatcher.contracts.Action;

/**
 * Log that collects its text in memory so it can be read back by pop().
 */
public interface StringLog
	extends Log
{
	/*
	subscribes listener to end messages
	 */
	public void subscribeToEnd(Action listener);

	/*
	returns collected output
	 */
	public String pop();
}
