/*
 * A Logger subtype that declares no members of its own.
 */
package com.solroren.swe.diffpatcher.contracts.logging;

public interface AppLogger
	extends Logger
{
}
