/*
 * Four choices for where log output goes, one of them turning it off.
 */
package com.solroren.swe.diffpatcher.contracts.logging;

public enum LogMode
{
    Console,
    FileSystem,
    ConsoleAndFileSystem,
    Off
}
