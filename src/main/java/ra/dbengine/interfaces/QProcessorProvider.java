/*
 * Gives QProcessor instances; QRaSQLiteProcessorProvider returns a new one on each call.
 */
package ra.dbengine.interfaces;

import ra.dbengine.QProcessor;

public interface QProcessorProvider {
	QProcessor get();
}
