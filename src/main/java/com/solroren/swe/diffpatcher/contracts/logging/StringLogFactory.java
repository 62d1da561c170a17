/*
 * A factory that returns a StringLog from each create call.
 */
package com.solroren.swe.diffpatcher.contracts.logging;

public interface StringLogFactory
{
	public StringLog create();
}
