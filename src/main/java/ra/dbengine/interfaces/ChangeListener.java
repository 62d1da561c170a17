package ra.dbengine.interfaces;

/**
 * Told that data it follows has changed; sender is what caused the change, or null.
 */
public interface ChangeListener {
	void onChanged(Object sender);
}
