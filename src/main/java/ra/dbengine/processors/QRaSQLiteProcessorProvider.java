package ra.dbengine.processors;

import ra.dbengine.QProcessor;
import ra.dbengine.interfaces.QProcessorProvider;

/**
 * Gives processors for the RA SQLite back end; the processor reaches the database through the
 * provider the engine sets on it.
 */
public class QRaSQLiteProcessorProvider implements QProcessorProvider {
	@Override
	public QProcessor get() {
		return new QProcessor();
	}
}
