/*
 * Callback with one method, onDbDisconnecting, which DbEngine registers and unregisters.
 */
package ra.dbengine.interfaces;

public interface DbDisconnectingListener {
	void onDbDisconnecting();
}
