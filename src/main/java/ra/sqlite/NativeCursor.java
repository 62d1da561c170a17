package ra.sqlite;

/**
 * A cursor backed by a native cursor handle; 0 means it has none.
 */
public interface NativeCursor {
	int getHandle();
}
