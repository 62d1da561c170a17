/*
 * Declares an empty class with no members and no declared supertype.
 */
package com.brinono.ssbs.swegamification.sync;

public class SyncException {
}
